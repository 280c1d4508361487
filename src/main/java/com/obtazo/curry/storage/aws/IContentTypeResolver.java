/*
 * Maps an object key to a content type; a null or blank result sets none.
 */
package com.obtazo.curry.storage.aws;

public interface IContentTypeResolver {
	String resolve(String keyPath);
}
