/*
 * Names one tab of the sticker shop by its code and display name, built by Jackson through the
 * annotated constructor. NON_NULL inclusion leaves a null code or name out of the JSON that is
 * written, instead of writing null.
 */
package com.obtazo.curry.model.sticker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

/**
 * A tab of the sticker shop. Items list the codes of their tabs.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class StickerTabDto implements IDataTransferObject {

	private static final long serialVersionUID = 3200041319341647967L;

	private final String code;
	private final String name;

	@JsonCreator
	public StickerTabDto(@JsonProperty("code") String code, @JsonProperty("name") String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		StickerTabDto that = (StickerTabDto) o;

		// Both code and name take part in equality, so the same code with a different name is a
		// different tab value.
		if (code != null ? !code.equals(that.code) : that.code != null) return false;
		if (name != null ? !name.equals(that.name) : that.name != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = code != null ? code.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "StickerTabDto{" +
				"code='" + code + '\'' +
				", name='" + name + '\'' +
				'}';
	}
}
