/*
 * Field-less domain error that relies on the implicit default constructor, so i18nValues stays
 * null.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME)
public class GamilyPointNotEnoughException extends DomainException {
	private static final long serialVersionUID = 640353824012343L;

	public String getI18nKey() {
		return "gamily_point_not_enough";
	}
}
