/*
 * The kinds of product a purchase can be for; STICKER is the only one.
 */
package com.obtazo.curry.model.purchase;

public enum ProductType {
	STICKER
}
