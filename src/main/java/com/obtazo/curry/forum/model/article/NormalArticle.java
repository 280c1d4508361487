/*
 * Main article body: a title, a header, pictures with dimensions, optional thumbnail URLs and
 * optional nested sub-paragraphs, each another IArticleBody. Every with* method builds a new
 * NormalArticle instead of changing this one. Jackson sees only @JsonProperty getters and the
 * @JsonCreator constructor because field detection is off, while sub-paragraphs travel under a
 * "subParagraphs" key through anyGetter and anySetter, which delegate to Paragraphs. Picture
 * lookups rely on thumbnail index i matching picture index i.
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

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class NormalArticle implements IMultiParagraph, IPictureBody {

	private static final long serialVersionUID = -1052812643492041394L;

	/**
	 * Builds one placeholder picture per thumbnail from its original URL with 0 by 0 dimensions,
	 * in the same order: two thumbnails give two pictures, picture 0 matching thumbnail 0.
	 */
	public static NormalArticle createWithThumbnailUrls (String title, String header, List<ThumbnailUrl> thumbnailUrls) {
		List<DimensionPicture> originalPictures = new ArrayList<>();
		for (ThumbnailUrl thumbnailUrl : thumbnailUrls) {
			originalPictures.add(new DimensionPicture(thumbnailUrl.getOriginal(), 0, 0));
		}
		return new NormalArticle(title, header, originalPictures, thumbnailUrls, null);
	}

	public static NormalArticle create (String title, String header, List<DimensionPicture> pictures) {
		return new NormalArticle(title, header, pictures, null, null);
	}

	public static NormalArticle createWithoutPicture (String title, String header) {
		return new NormalArticle(title, header, Collections.<DimensionPicture> emptyList(), null, null);
	}

	private NormalArticle (String title, String header, List<DimensionPicture> pictures, List<ThumbnailUrl> thumbnailUrls, List<IArticleBody> subParagraphs) {
		this.title = title;
		this.header = header;
		this.pictures = pictures;
		this.thumbnailUrls = thumbnailUrls;
		this.subParagraphs = subParagraphs;
	}

	/**
	 * subParagraphs is not a creator parameter; Jackson passes the "subParagraphs" property to
	 * anySetter after construction, which is why that field is not final.
	 */
	@JsonCreator
	public NormalArticle (@JsonProperty("title") String title, @JsonProperty("header") String header, @JsonProperty("pictures") List<DimensionPicture> pictures, @JsonProperty("thumbnailUrls") List<ThumbnailUrl> thumbnailUrls) {
		this(title, header, pictures, thumbnailUrls, null);
	}

	@JsonAnyGetter
	@SuppressWarnings("unused")
	private Map<String, List<IArticleBody>> anyGetter () {
		return Paragraphs.anyGetter(subParagraphs);
	}

	@JsonAnySetter
	@SuppressWarnings("unused")
	private void anySetter (String key, JsonNode value) {
		final List<IArticleBody> resolved = Paragraphs.anySetter(key, value);
		if (resolved != null)
			subParagraphs = resolved;
	}

	@JsonProperty
	@Override
	public String getHeader () {
		return header;
	}

	@Override
	public IArticleBody withHeader (String newHeader) {
		final NormalArticle article;
		if (subParagraphs != null && !subParagraphs.isEmpty()) {
			List<IArticleBody> newSubParagraphs = new ArrayList<>();
			for (IArticleBody subParagraph : subParagraphs) {
				newSubParagraphs.add(subParagraph.withHeader(newHeader));
			}
			article = new NormalArticle(title, newHeader, pictures, thumbnailUrls, newSubParagraphs);
		} else
			article = new NormalArticle(title, newHeader, pictures, thumbnailUrls, subParagraphs);
		return article;
	}

	@Override
	@JsonProperty
	public List<DimensionPicture> getPictures () {
		// A null list, as after JSON without "pictures", reads as empty, which lets hasImage and
		// resolveThumbnailUrls skip null checks.
		return pictures == null ? Collections.<DimensionPicture> emptyList() : pictures;
	}

	@Override
	public boolean hasImage () {
		return !getPictures().isEmpty();
	}

	@JsonProperty
	@Override
	public String getTitle () {
		return title;
	}

	@Override
	public IArticleBody withTitle (String newTitle) {
		return new NormalArticle(newTitle, header, pictures, thumbnailUrls, subParagraphs);
	}

	@Override
	public String toString () {
		return "NormalArticle{" +
				"title='" + title + '\'' +
				", header='" + header + '\'' +
				", pictures=" + pictures +
				", thumbnailUrls=" + thumbnailUrls +
				", subParagraphs=" + subParagraphs +
				'}';
	}

	@Override
	public boolean equals (Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		NormalArticle that = (NormalArticle) o;

		// All five fields take part, so two articles that differ only in nested paragraphs are
		// unequal.
		return !(title != null ? !title.equals(that.title) : that.title != null) &&
				!(header != null ? !header.equals(that.header) : that.header != null) &&
				!(pictures != null ? !pictures.equals(that.pictures) : that.pictures != null) &&
				!(thumbnailUrls != null ? !thumbnailUrls.equals(that.thumbnailUrls) : that.thumbnailUrls != null) &&
				!(subParagraphs != null ? !subParagraphs.equals(that.subParagraphs) : that.subParagraphs != null);
	}

	@Override
	public int hashCode () {
		int result = title != null ? title.hashCode() : 0;
		result = 31 * result + (header != null ? header.hashCode() : 0);
		result = 31 * result + (pictures != null ? pictures.hashCode() : 0);
		result = 31 * result + (thumbnailUrls != null ? thumbnailUrls.hashCode() : 0);
		result = 31 * result + (subParagraphs != null ? subParagraphs.hashCode() : 0);
		return result;
	}

	private final String title;

	private final String header;

	private final List<DimensionPicture> pictures;

	private final List<ThumbnailUrl> thumbnailUrls;

	// serialized through anyGetter / anySetter
	@JsonIgnore
	private List<IArticleBody> subParagraphs;

	/**
	 * Private but annotated, so Jackson writes the stored thumbnailUrls, not the derived list from
	 * resolveThumbnailUrls.
	 */
	@JsonProperty
	private List<ThumbnailUrl> getThumbnailUrls () {
		return thumbnailUrls;
	}

	@Override
	public List<ThumbnailUrl> resolveThumbnailUrls () {
		// Stored thumbnails are used when non-empty; otherwise one ThumbnailUrl per picture is
		// built from the picture URL with the other three parts null, so three pictures without
		// thumbnails yield three URLs in picture order.
		final List<ThumbnailUrl> thumbnailUrls;
		if (this.thumbnailUrls != null && !this.thumbnailUrls.isEmpty())
			thumbnailUrls = this.thumbnailUrls;
		else {
			thumbnailUrls = new ArrayList<>();
			for (DimensionPicture picture : getPictures()) {
				thumbnailUrls.add(new ThumbnailUrl(picture.getUrl(), null, null, null));
			}
		}
		return thumbnailUrls;
	}

	@Override
	public boolean isVertical (ThumbnailUrl thumbnailUrl) {
		return Paragraphs.deepIsVertical(this, subParagraphs, thumbnailUrl);
	}

	@Override
	public NormalArticle withTransformPictures (LeanFunction<List<DimensionPicture>, List<ThumbnailUrl>> convert) {
		final List<IArticleBody> newSubs = Paragraphs.deepTransformPictures(subParagraphs, convert);
		return new NormalArticle(this.title, this.header, this.pictures, convert.apply(getPictures()), newSubs);
	}

	@Override
	public List<IArticleBody> resolveAllParagraphs () {
		// Returns only this body plus its direct sub-paragraphs; nested sub-paragraphs of a
		// sub-paragraph are not expanded.
		return Paragraphs.resolveAllParagraphs(this, subParagraphs);
	}

	@Override
	public Set<String> resolveAllHashtags () {
		// Title hashtags come first, then the header's, then each sub-paragraph's in list order,
		// with each repeat kept at its first position.
		return Paragraphs.deepResolveHashtags(Arrays.<String> asList(title, header), subParagraphs);
	}

	@Override
	public NormalArticle withSubParagraphs (List<IArticleBody> newParagraphs) {
		return new NormalArticle(title, header, pictures, thumbnailUrls, newParagraphs);
	}
}
