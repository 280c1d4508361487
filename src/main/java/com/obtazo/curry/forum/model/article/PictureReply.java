/*
 * Immutable reply body holding text content with a list of picture URLs and an optional list of
 * thumbnail descriptors, built by Jackson through the annotated constructor. Callers read
 * thumbnails through resolveThumbnailUrls, which makes bare thumbnails from the picture URLs when
 * none were stored. withThumbnailUrls returns a copy that carries a new thumbnail list and keeps
 * the same content and pictures.
 */
package com.obtazo.curry.forum.model.article;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(use= JsonTypeInfo.Id.NAME)
public class PictureReply implements IArticleReplyBody {
    private static final long serialVersionUID = -416639132451107372L;
    private final String content;
    private final List<String> pictureUrls;
    private final List<ThumbnailUrl> thumbnailUrls;

    @JsonCreator
    public PictureReply(@JsonProperty("content")String content
    , @JsonProperty("pictureUrls") List<String> pictureUrls
    , @JsonProperty("thumbnailUrls") List<ThumbnailUrl> thumbnailUrls) {
        this.content = content;
        this.pictureUrls = pictureUrls;
        this.thumbnailUrls = thumbnailUrls;
    }
    
    /**
     * Equality and hashCode use only content and pictureUrls, so two replies that differ only in
     * thumbnails compare equal. The instanceof test also accepts subclasses.
     */
    @Override public boolean equals(Object o) {
    	if (this == o) return true;
    	else if (!(o instanceof PictureReply)) return false;

    	PictureReply that = (PictureReply) o;

    	if (content != null ? !content.equals(that.content) : that.content != null) return false;
    	return !(pictureUrls != null ? !pictureUrls.equals(that.pictureUrls) : that.pictureUrls != null);
    }

    @Override public int hashCode() {
        int result = content != null ? content.hashCode() : 0;
        result = 31 * result + (pictureUrls != null ? pictureUrls.hashCode() : 0);
        return result;
    }

    public String getContent() {
        return content;
    }
    
    public List<String> getPictureUrls() {
        return pictureUrls;
    }

    private List<ThumbnailUrl> getThumbnailUrls() { return thumbnailUrls; }

    /**
     * When no thumbnail list was stored, this builds one entry per picture URL, in the same order,
     * with the other three ThumbnailUrl arguments null, so two URLs give two thumbnails.
     * pictureUrls must then be non-null. A stored list, even an empty one, is returned as is.
     */
    public List<ThumbnailUrl> resolveThumbnailUrls() {
        final List<ThumbnailUrl> thumbnails;
        if (null == thumbnailUrls) {
            thumbnails = new ArrayList<>();
            for (String pictureUrl : pictureUrls) {
                ThumbnailUrl thumbnailUrl = new ThumbnailUrl(pictureUrl, null, null, null);
                thumbnails.add(thumbnailUrl);
            }
        } else {
            thumbnails = thumbnailUrls;
        }
        return thumbnails;
    }

    @Override public String toString() {
        return "PictureReply [content=" + content + ", pictureUrls=" + pictureUrls + "]";
    }

    public PictureReply withThumbnailUrls(List<ThumbnailUrl> newUrls) {
        return new PictureReply(content, pictureUrls, newUrls);
    }

    @Override
    public String getShortContent() {
        return content;
    }

}
