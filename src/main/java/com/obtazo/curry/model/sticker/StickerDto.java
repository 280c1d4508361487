/*
 * Describes one sticker by its code, width and height, a frames list, an optional thumbnail path
 * and two GIF flags, bound to JSON by Jackson with null fields omitted. resolvePaths and
 * resolveThumbnailPath turn the code, a package code and a decoration into asset paths. A GIF
 * sticker maps to a single .gif path, and any other sticker maps to one numbered .png per frame.
 * isOneFrame answers the same question for both kinds, from oneFrameGif for GIFs and from the
 * frame count otherwise.
 */
package com.obtazo.curry.model.sticker;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;
import com.obtazo.util.StringLean;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class StickerDto implements IDataTransferObject {
	private static final long serialVersionUID = 3338156848237237214L;
	private final String code;
	private final int width;
	private final int height;
	/**
	 * Only the size of this list is read here, to count PNG paths and to decide isOneFrame; its
	 * integer values are not used in this class.
	 */
	private final List<Integer> frames;
	private final String thumbnailPath;
	private final boolean gif;
	private final boolean oneFrameGif;

	@JsonCreator
	public StickerDto(@JsonProperty("code") String code,
			@JsonProperty("width") int width, @JsonProperty("height") int height,
			@JsonProperty("frames") List<Integer> frames,
			@JsonProperty("thumbnailPath") String thumbnailPath,
			@JsonProperty("gif") boolean gif,
			@JsonProperty("oneFrameGif") boolean oneFrameGif
	) {
		this.code = code;
		this.width = width;
		this.height = height;
		this.frames = frames;
		this.thumbnailPath = thumbnailPath;
		this.gif = gif;
		this.oneFrameGif = oneFrameGif;
	}

    public boolean isOneFrameGif() {
        return oneFrameGif;
    }

    @Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		StickerDto that = (StickerDto) o;

		// Primitives are compared first; frames is compared with List.equals, element by element
		// in order, and the strings are compared null-safely.
		return width == that.width && height == that.height && gif == that.gif && oneFrameGif == that.oneFrameGif && (code != null ? code.equals(that.code) : that.code == null) && (frames != null ? frames.equals(that.frames) : that.frames == null) && (thumbnailPath != null ? thumbnailPath.equals(that.thumbnailPath) : that.thumbnailPath == null);
	}

	@Override
	public int hashCode() {
		int result = code != null		? code.hashCode()				: 0;
		result = 31 * result + width;
		result = 31 * result + height;
		result = 31 * result + (frames != null ? frames.hashCode()		: 0);
		result = 31 * result + (thumbnailPath != null ? thumbnailPath.hashCode()			: 0);
		result = 31 * result + (gif ? 1 : 0);
		result = 31 * result + (oneFrameGif ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		return "StickerDto{" +
				"code='" + code + '\'' +
				", width=" + width +
				", height=" + height +
				", frames=" + frames +
				", thumbnailPath='" + thumbnailPath + '\'' +
				", gif=" + gif +
				", oneFrameGif=" + oneFrameGif +
				'}';
	}

	public boolean isGif() {
		return gif;
	}

	@JsonProperty
	public final String getCode() {
		return code;
	}

	@JsonProperty
	public final List<Integer> getFrames() {
		return frames;
	}

	@JsonProperty
	public final int getHeight() {
		return height;
	}

	@JsonProperty
	public final String getThumbnailPath() {
		return thumbnailPath;
	}

	@JsonProperty
	public final int getWidth() {
		return width;
	}

	public final List<String> resolvePaths(String packageCode, String decoration) {
		List<String> paths = new ArrayList<String>();
		if (isGif()) {
			paths.add("sticker/" + packageCode + "/sticker_" + getCode() + ".gif");
		} else {
			for (int i = 1; i <= getFrames().size(); i++) {
				paths.add("sticker/" + packageCode + "/sticker_" + getCode() + "_" + i + decoration + ".png");
			}
		}
		return paths;
	}
	
	public final String resolveThumbnailPath(String packageCode, String decoration) {
		if (!StringLean.isBlank(getThumbnailPath())) {
			return getThumbnailPath();
		}
		else {
			return "sticker/" + packageCode + "/mini_sticker_" + getCode() + decoration + ".png";
		}
	}

	/**
	 * For GIFs frames is never read, so it may be null there; a non-GIF needs a non-null list,
	 * where one frame gives true and two give false.
	 */
	public boolean isOneFrame() {
		boolean result;
		if (gif) {
            result = oneFrameGif;
        } else {
            result = (frames.size() == 1);
        }
		return result;
	}
	
}
