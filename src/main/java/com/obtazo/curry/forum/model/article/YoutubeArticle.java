/*
 * Immutable article body that pairs a title, header and preview pictures with a video id and can
 * carry nested sub-paragraphs. Jackson sees only the getters, while sub-paragraphs travel as extra
 * top-level properties through the any-getter and any-setter, both of which delegate to
 * Paragraphs. Each with-method returns a new instance. withTransformPictures and withHeader also
 * rebuild the sub-paragraph list, and the resolve and isVertical methods hand the sub-paragraphs
 * to Paragraphs for deep traversal.
 */
package com.obtazo.curry.forum.model.article;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.util.LeanFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Field detection is off, so fields are never serialized directly; output comes from the getters
 * and the any-getter.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(use= JsonTypeInfo.Id.NAME)
public class YoutubeArticle implements IMultiParagraph, IPictureBody {

    private static final long serialVersionUID = -8203991989072475967L;

    private final String title;
    private final String header;
    private final List<DimensionPicture> pictures;
    private final List<ThumbnailUrl> thumbnailUrls;
    private final String youtubeVideoId;

    /**
     * This field is not among the constructor arguments read from JSON. anySetter fills it after
     * construction, which is why it is the one field that is not final.
     */
    @JsonIgnore
    private List<IArticleBody> subParagraphs;

    /**
     * Equality includes sub-paragraphs, so two articles with the same top-level fields but
     * different nested paragraphs are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YoutubeArticle that = (YoutubeArticle) o;

        return (title != null ? title.equals(that.title) : that.title == null)
          && (header != null ? header.equals(that.header) : that.header == null)
          && (pictures != null ? pictures.equals(that.pictures) : that.pictures == null)
          && (thumbnailUrls != null ? thumbnailUrls.equals(that.thumbnailUrls) : that.thumbnailUrls == null)
          && (youtubeVideoId != null ? youtubeVideoId.equals(that.youtubeVideoId) : that.youtubeVideoId == null)
                && (subParagraphs != null ? subParagraphs.equals(that.subParagraphs) : that.subParagraphs == null)
        ;
    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (header != null ? header.hashCode() : 0);
        result = 31 * result + (pictures != null ? pictures.hashCode() : 0);
        result = 31 * result + (thumbnailUrls != null ? thumbnailUrls.hashCode() : 0);
        result = 31 * result + (youtubeVideoId != null ? youtubeVideoId.hashCode() : 0);
        result = 31 * result + (subParagraphs != null ? subParagraphs.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "YoutubeArticle{" +
                "title='" + title + '\'' +
                ", header='" + header + '\'' +
                ", pictures=" + pictures +
                ", thumbnailUrls=" + thumbnailUrls +
                ", youtubeVideoId='" + youtubeVideoId + '\'' +
                ", subParagraphs=" + subParagraphs +
                '}';
    }

    /**
     * Starts with an empty thumbnail list and no sub-paragraphs, so resolveThumbnailUrls later
     * derives thumbnails from the pictures.
     */
    public static YoutubeArticle create(String title, String header, List<DimensionPicture> pictures, String youtubeVideoId) {
        return new YoutubeArticle(title, header, pictures, Collections.<ThumbnailUrl>emptyList(), youtubeVideoId, null);
    }

    /**
     * Only this constructor accepts sub-paragraphs. The JSON constructor passes null, and the
     * with-methods pass the current or a rebuilt list.
     */
    private YoutubeArticle(String title, String header, List<DimensionPicture> pictures, List<ThumbnailUrl> thumbnailUrls, String youtubeVideoId,
                           List<IArticleBody> subParagraphs)
    {
        this.title = title;
        this.header = header;
        this.pictures = pictures;
        this.thumbnailUrls = thumbnailUrls;
        this.youtubeVideoId = youtubeVideoId;
        this.subParagraphs = subParagraphs;
    }

    @JsonCreator
    public YoutubeArticle(@JsonProperty("title") String title
    		, @JsonProperty("header") String header
    		, @JsonProperty("pictures") List<DimensionPicture> pictures
            , @JsonProperty("thumbnailUrls") List<ThumbnailUrl> thumbnailUrls
    		, @JsonProperty("youtubeVideoId") String youtubeVideoId)
    {
        this(title, header, pictures, thumbnailUrls, youtubeVideoId, null);
    }

    @JsonAnyGetter
    private Map<String, List<IArticleBody>> anyGetter() {
        return Paragraphs.anyGetter(subParagraphs);
    }

    /**
     * Jackson calls this for each property not bound to the constructor. Paragraphs.anySetter
     * decides whether the key holds sub-paragraphs, and a non-null result replaces the whole list,
     * so a later matching key overwrites an earlier one.
     */
    @JsonAnySetter
    private void anySetter(String key, JsonNode value) {
        List<IArticleBody> resolved = Paragraphs.anySetter(key, value);
        if (resolved != null){
            subParagraphs = resolved;
        }
    }

    @Override
    public YoutubeArticle withTransformPictures(LeanFunction<List<DimensionPicture>, List<ThumbnailUrl>> convert) {
        // Sub-paragraphs are converted first. Then convert runs on this article's own pictures,
        // and its result becomes the new thumbnail list, replacing any stored thumbnails.
        List<IArticleBody> newSubs = Paragraphs.deepTransformPictures(subParagraphs, convert);

        return new YoutubeArticle(title, header, pictures, convert.apply(getPictures()), youtubeVideoId, newSubs);
    }

    @Override
    public List<IArticleBody> resolveAllParagraphs() {
        return Paragraphs.resolveAllParagraphs(this, subParagraphs);
    }

    @Override
    public Set<String> resolveAllHashtags() {
        return Paragraphs.deepResolveHashtags(Arrays.asList(title, header), subParagraphs);
    }

    @Override
    public YoutubeArticle withSubParagraphs(List<IArticleBody> newParagraphs) {
        return new YoutubeArticle(title, header, pictures, thumbnailUrls, youtubeVideoId, newParagraphs);
    }

    @Override
    @JsonProperty
    public String getTitle() { return title; }

    /**
     * Sub-paragraphs are carried over unchanged, unlike in withHeader, which pushes the new header
     * into each of them.
     */
    @Override
    public IArticleBody withTitle(String newTitle) {
        return new YoutubeArticle(newTitle, header, pictures, thumbnailUrls, youtubeVideoId, subParagraphs);
    }

    @Override
    public IArticleBody withHeader(String newHeader) {
        final YoutubeArticle article;
        // With no sub-paragraphs, the list (null or empty) is passed through. Otherwise each
        // sub-paragraph gets the same header through its own withHeader, in order.
        if (subParagraphs == null || subParagraphs.isEmpty()) {
            article = new YoutubeArticle(title, newHeader, pictures, thumbnailUrls, youtubeVideoId, subParagraphs);
        } else {
            List<IArticleBody> newSubParagraphs = new ArrayList<>();
            for (IArticleBody subParagraph : subParagraphs) {
                newSubParagraphs.add(subParagraph.withHeader(newHeader));
            }
            article = new YoutubeArticle(title, newHeader, pictures, thumbnailUrls, youtubeVideoId, newSubParagraphs);
        }
        return article;
    }

    @JsonProperty
    public String getYoutubeVideoId() {
        return youtubeVideoId;
    }

    @JsonProperty
    @Override
    public String getHeader() {
        return header;
    }

    @JsonProperty
    @Override
    public List<DimensionPicture> getPictures() {
        return pictures;
    }

    @Override
    public boolean hasImage() {
        return null != pictures && !pictures.isEmpty();
    }

    @JsonProperty
    public List<ThumbnailUrl> getThumbnailUrls() {
        return thumbnailUrls;
    }

    @Override
    public List<ThumbnailUrl> resolveThumbnailUrls() {
        // The local list shadows the field, hence the explicit this. prefix on the field reads
        // below.
        final List<ThumbnailUrl> thumbnailUrls;
        // A null or empty stored list falls back to one ThumbnailUrl per picture URL, with the
        // other three arguments null, so two pictures give two thumbnails. pictures must be
        // non-null on this path. Articles made by create always take this path because their
        // thumbnail list is empty.
        if (null == this.thumbnailUrls || this.thumbnailUrls.isEmpty()) {
            thumbnailUrls = new ArrayList<>();
            for (DimensionPicture picture : pictures) {
                ThumbnailUrl thumbnailUrl = new ThumbnailUrl(picture.getUrl(), null, null, null);
                thumbnailUrls.add(thumbnailUrl);
            }
        } else {
            thumbnailUrls = this.thumbnailUrls;
        }
        return thumbnailUrls;
    }

    @Override
    public boolean isVertical(ThumbnailUrl thumbnailUrl) {
        return Paragraphs.deepIsVertical(this, subParagraphs, thumbnailUrl);
    }
}
