/*
 * Sign-in method that created the profile, stored after successful creation.
 */
package com.obtazo.curry.regist;

public enum RegistrationType {
	PHONE, FACEBOOOK, GOOGLE, EMAIL
}
