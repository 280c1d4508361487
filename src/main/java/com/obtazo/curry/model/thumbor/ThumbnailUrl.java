/*
 * Immutable holder of up to four image URL strings, an original plus three size variants, built by
 * Jackson through the annotated constructor and read through getters. The resolve methods give
 * callers a URL even when a variant is absent by falling back to the original. Equality and
 * hashing cover all four fields, and a null field counts as a value of its own.
 */
package com.obtazo.curry.model.thumbor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class ThumbnailUrl implements IDataTransferObject
{
	private static final long serialVersionUID = -52113888894L;
	
	private final String original;
	private final String small;
	private final String small2;
	private final String medium;

	/**
	 * Jackson maps each JSON property by name to its parameter, and a property missing from the
	 * input arrives as null.
	 */
	@JsonCreator
	public ThumbnailUrl(
			@JsonProperty("original") String original,
			@JsonProperty("small") String small,
			@JsonProperty("small2") String small2,
			@JsonProperty("medium") String medium)
	{
		super();
		this.original = original;
		this.small = small;
		this.small2 = small2;
		this.medium = medium;
	}

	@Override
	public String toString()
	{
		return "ThumbnailUrl{" +
				"original='" + original + '\'' +
				", small='" + small + '\'' +
				", small2='" + small2 + '\'' +
				", medium='" + medium + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ThumbnailUrl that = (ThumbnailUrl) o;

		return !(medium != null ? !medium.equals(that.medium) : that.medium != null)
				&& !(original != null ? !original.equals(that.original) : that.original != null)
				&& !(small != null ? !small.equals(that.small) : that.small != null)
				&& !(small2 != null ? !small2.equals(that.small2) : that.small2 != null);
	}

	/**
	 * Fields are folded in the order original, small, small2, medium, multiplying by 31 and using
	 * 0 for null. For example, original "a" (hash 97) with the rest null gives 97·31³ = 2,889,727.
	 */
	@Override
	public int hashCode()
	{
		int result = original != null ? original.hashCode() : 0;
		result = 31 * result + (small != null ? small.hashCode() : 0);
		result = 31 * result + (small2 != null ? small2.hashCode() : 0);
		result = 31 * result + (medium != null ? medium.hashCode() : 0);
		return result;
	}

	public String getOriginal()
	{
		return original;
	}

	public String getSmall()
	{
		return small;
	}

	public String getSmall2()
	{
		return small2;
	}

	public String getMedium()
	{
		return medium;
	}

	/**
	 * Returns small, or original when small is null, so the result is null only when both are
	 * null.
	 */
	public String resolveSmall()
	{
		return small==null?original:small;
	}

	public String resolveSmall2()
	{
		return small2==null?original:small2;
	}

	public String resolveMedium()
	{
		return medium==null?original:medium;
	}

}
