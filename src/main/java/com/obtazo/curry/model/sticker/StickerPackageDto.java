/*
 * Holds one sticker package as an immutable value: its code, its title, the list of StickerDto
 * stickers it contains, and a gif flag. Jackson builds it through the annotated constructor,
 * leaves out null fields when writing, and tags the JSON with the class name. equals and hashCode
 * compare all four fields.
 */
package com.obtazo.curry.model.sticker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS)
public class StickerPackageDto implements IDataTransferObject {
	private static final long serialVersionUID = 5498045669950227855L;
	private final String code;
	private final List<StickerDto> stickers;
	private final String title;
	private final boolean gif;
	
	@JsonCreator
	public StickerPackageDto(@JsonProperty("code") String code,
							 @JsonProperty("stickers") List<StickerDto> stickers, 
							 @JsonProperty("title") String title,
							 @JsonProperty("gif") boolean gif) {
		super();
		this.code = code;
		this.stickers = stickers;		
		this.title = title;
		this.gif = gif;
	}

	public boolean isGif() {
		return gif;
	}
	@JsonProperty
	public String getCode() {
		return code;
	}

	@JsonProperty
	public List<StickerDto> getStickers() {
		return stickers;
	}

	@JsonProperty
	public String getTitle() {
		return title;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		StickerPackageDto that = (StickerPackageDto) o;

		if (gif != that.gif) return false;
		if (code != null ? !code.equals(that.code) : that.code != null) return false;
		// Two sticker lists are equal only when they hold equal StickerDto elements in the same
		// order, so a reordered package counts as different.
		if (stickers != null ? !stickers.equals(that.stickers) : that.stickers != null) return false;
		return !(title != null ? !title.equals(that.title) : that.title != null);

	}

	@Override
	public int hashCode() {
		int result = code != null ? code.hashCode() : 0;
		result = 31 * result + (stickers != null ? stickers.hashCode() : 0);
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (gif ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "StickerPackageDto{" +
				"code='" + code + '\'' +
				", stickers=" + stickers +
				", title='" + title + '\'' +
				", gif=" + gif +
				'}';
	}
}
