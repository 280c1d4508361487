package com.obtazo.curry.model;

/**
 * convert domain exception to string and vice versa.
 */
public interface IDomainExceptionMapper {
	/**
	 * Get string from domain exception.
	 */
	String encode(DomainException exception) throws ExceptionMappingException;
	
	/**
	 * Get domain exception from string.
	 */
	DomainException decode(String string) throws ExceptionMappingException;
}
