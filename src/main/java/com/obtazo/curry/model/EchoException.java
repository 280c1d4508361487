/*
 * Domain error keyed "echo_failed" that carries one string, exposed to Jackson as "value" by both
 * the constructor parameter and the getter. toString shows that string, while equals and hashCode
 * stay the inherited identity-based ones.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class EchoException extends DomainException {

	private static final long serialVersionUID = -7473173251713224499L;

	private final String value;

	public EchoException(@JsonProperty("value") String value) {
		super();
		this.value = value;
	}

	public String getI18nKey() {
		return "echo_failed";
	}

	@JsonProperty
	public String getValue(){
		return value;
	}

	@Override
	public String toString() {
		return "EchoException [value=" + value + "]";
	}
}
