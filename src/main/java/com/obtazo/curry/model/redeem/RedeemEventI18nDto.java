/*
 * Holds a title and description pair bound to JSON by Jackson, with null-safe field-wise equality
 * and a hash built from the same two fields.
 */
package com.obtazo.curry.model.redeem;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class RedeemEventI18nDto implements IDataTransferObject {

	private final String title;
	private final String description;

	/**
	 * Either property missing from the JSON arrives as null; toString, equals and hashCode all
	 * tolerate that.
	 */
	@JsonCreator
	public RedeemEventI18nDto(@JsonProperty("title") String title,
	                          @JsonProperty("description") String description) {
		this.title = title;
		this.description = description;
	}

	@Override
	public String toString() {
		return "RedeemEventI18nDto{" +
				"title='" + title + '\'' +
				", description='" + description + '\'' +
				'}';
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RedeemEventI18nDto that = (RedeemEventI18nDto) o;

		return (title != null ? title.equals(that.title) : that.title == null) && (description != null		? description.equals(that.description)					: that.description == null);
	}

	@Override
	public int hashCode() {
		int result = title		!= null		? title.hashCode()			: 0;
		// Multiplying the title's hash by 31 before adding the description's makes order matter,
		// so swapping the two strings usually changes the hash.
		result = 31 * result	+ (		description != null		? description.hashCode()	: 0);
		return result;
	}
}
