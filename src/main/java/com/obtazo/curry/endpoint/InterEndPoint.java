/*
 * Marker annotation for types; SOURCE retention means it is discarded at compile time and cannot
 * be read at runtime.
 */
package com.obtazo.curry.endpoint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface InterEndPoint {

}
