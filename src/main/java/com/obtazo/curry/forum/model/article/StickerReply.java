/*
 * Immutable sticker reply body that describes a sticker by version, code, pixel size, frame
 * numbers and picture URLs. Two flags tell whether it is a GIF and whether it is a single-frame
 * GIF. Jackson builds it through the annotated constructor, where a missing int or boolean
 * property takes the primitive default 0 or false. isOneFrame combines the flags with the frame
 * list, and getShortContent always returns an empty string.
 */
package com.obtazo.curry.forum.model.article;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

@JsonTypeInfo(use= JsonTypeInfo.Id.NAME)
public class StickerReply implements IArticleReplyBody{

    private final int stickerVersion;
    private final String code;
    private final int width;
    private final int height;
    private final List<Integer> frames;
    private final List<String> pictureUrls;
    private final boolean gif;
    private final boolean oneFrameGif;

    @JsonCreator
    public StickerReply(@JsonProperty("stickerVersion") int stickerVersion
    		, @JsonProperty("code") String code
    		, @JsonProperty("width") int width
    		, @JsonProperty("height") int height
    		, @JsonProperty("frames") List<Integer> frames
    		, @JsonProperty("pictureUrls") List<String> pictureUrls
            , @JsonProperty("gif") boolean gif
            , @JsonProperty("oneFrameGif") boolean oneFrameGif) {
        this.stickerVersion = stickerVersion;
        this.code = code;
        this.width = width;
        this.height = height;
        this.frames = frames;
        this.pictureUrls = pictureUrls;
        this.gif = gif;
        this.oneFrameGif = oneFrameGif;
    }

    public boolean isOneFrameGif() {
        return oneFrameGif;
    }

    /**
     * Compares all eight fields and requires exactly the same class, so a subclass instance never
     * equals a StickerReply.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StickerReply that = (StickerReply) o;

        return stickerVersion == that.stickerVersion
                && width == that.width
                && height == that.height
                && gif == that.gif
                && oneFrameGif == that.oneFrameGif
                && (code != null ? code.equals(that.code) : that.code == null)
                && (frames != null ? frames.equals(that.frames) : that.frames == null)
                && (pictureUrls != null ? pictureUrls.equals(that.pictureUrls) : that.pictureUrls == null);
    }

    /**
     * Folds the same eight fields that equals compares, using multiplier 31 with booleans as 1 or
     * 0, so equal stickers hash alike. A null code or list contributes 0.
     */
    @Override
    public int hashCode() {
        int result = stickerVersion;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (frames != null ? frames.hashCode() : 0);
        result = 31 * result + (pictureUrls != null ? pictureUrls.hashCode() : 0);
        result = 31 * result + (gif ? 1 : 0);
        result = 31 * result + (oneFrameGif ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "StickerReply{" +
                "stickerVersion=" + stickerVersion +
                ", code='" + code + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", frames=" + frames +
                ", pictureUrls=" + pictureUrls +
                ", gif=" + gif +
                ", oneFrameGif=" + oneFrameGif +
                '}';
    }

    public int getStickerVersion() { return stickerVersion; }

    public String getCode() {
        return code;
    }

    public boolean isGif() {
        return gif;
    }
    
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
    
    public List<Integer> getFrames() {
        return frames;
    }
    
    public List<String> getPictureUrls() {
        return pictureUrls;
    }

    @Override
    public String getShortContent() {
        return "";
    }

    /**
     * For a GIF the stored oneFrameGif flag decides. Otherwise the frame count decides, so a
     * non-GIF with frames [5] is one frame and one with [1, 2] is not. frames must be non-null
     * when gif is false.
     */
    public boolean isOneFrame() {
        return gif ? oneFrameGif : frames.size() == 1;
    }
}
