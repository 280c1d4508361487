/*
 * Base class for checked, serializable domain errors. Each subclass names an i18n key, and the
 * optional message arguments default to null through the no-argument constructor.
 */
package com.obtazo.curry.model;

import com.obtazo.curry.rpc.IDataTransferObject;

public abstract class DomainException extends Exception implements IDataTransferObject {

	private static final long serialVersionUID = 1171770627251096648L;

	private final Object[] i18nValues;

	public DomainException() {
		this(null);
	}

	public DomainException(Object[] i18nValues) {
		super();
		this.i18nValues = i18nValues;
	}

	public Object[] getI18nValues() {
		return i18nValues;
	}

	public abstract String getI18nKey();
}
