/*
 * Describes one sticker category by a code plus optional icon, pressed-icon and thumbnail paths,
 * read from and written to JSON by Jackson. The class annotation leaves null fields out of the
 * output. resolveIconPath and resolvePressedIconPath return the configured path when
 * StringLean.isBlank reports it non-blank. Otherwise they build a conventional path from the code
 * and a decoration supplied by the caller.
 */
package com.obtazo.curry.model.sticker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;
import com.obtazo.util.StringLean;

/**
 * NON_NULL drops null paths from serialized JSON, so a category with only a code serializes with
 * just the code key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class StickerCategoryDto implements IDataTransferObject {
	private static final long serialVersionUID = 7788701464268606062L;
	private final String code;
	private final String iconPath;
	private final String pressedIconPath;
	private final String thumbnailPath;

	@JsonCreator
	public StickerCategoryDto(
			@JsonProperty("code") String code,
			@JsonProperty("iconPath") String iconPath,
			@JsonProperty("pressedIconPath") String pressedIconPath,
			@JsonProperty("thumbnailPath") String thumbnailPath
		) {
		this.code = code;
		this.iconPath = iconPath;
		this.pressedIconPath = pressedIconPath;
		this.thumbnailPath = thumbnailPath;
	}

	/**
	 * All four fields are compared null-safely in declaration order, returning at the first
	 * mismatch. hashCode below uses the same four fields, so equal objects hash alike.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		StickerCategoryDto other = (StickerCategoryDto) obj;
		if (code == null) {
			if (other.code != null) {
				return false;
			}
		} else if (!code.equals(other.code)) {
			return false;
		}
		if (iconPath == null) {
			if (other.iconPath != null) {
				return false;
			}
		} else if (!iconPath.equals(other.iconPath)) {
			return false;
		}
		if (pressedIconPath == null) {
			if (other.pressedIconPath != null) {
				return false;
			}
		} else if (!pressedIconPath.equals(other.pressedIconPath)) {
			return false;
		}
		if (thumbnailPath == null) {
			if (other.thumbnailPath != null) {
				return false;
			}
		} else if (!thumbnailPath.equals(other.thumbnailPath)) {
			return false;
		}
		return true;
	}

	@JsonProperty
	public String getCode() {
		return code;
	}

	@JsonProperty
	public String getIconPath() {
		return iconPath;
	}

	@JsonProperty
	public String getPressedIconPath() {
		return pressedIconPath;
	}

	@JsonProperty
	public String getThumbnailPath() {
		return thumbnailPath;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		result = prime * result + ((iconPath == null) ? 0 : iconPath.hashCode());
		result = prime * result + ((pressedIconPath == null) ? 0 : pressedIconPath.hashCode());
		result = prime * result + ((thumbnailPath == null) ? 0 : thumbnailPath.hashCode());
		return result;
	}

	public final String resolveIconPath(String decoration) {
		if (!StringLean.isBlank(getIconPath())) {
			return getIconPath();
		} else {
			return "sticker/category/" + getCode() + decoration + ".png";
		}
	}
	
	public String resolvePressedIconPath(String decoration) {
		if (!StringLean.isBlank(getPressedIconPath())) {
			return getPressedIconPath();
		}
		else {
			return "sticker/category/" + getCode() + "_pressed" + decoration + ".png";
		}
	}
	

	@Override
	public String toString() {
		return "StickerCategoryDto [code=" + code + ", iconPath=" + iconPath
				+ ", pressedIconPath=" + pressedIconPath + ", thumbnailPath="
				+ thumbnailPath + "]";
	}
}
