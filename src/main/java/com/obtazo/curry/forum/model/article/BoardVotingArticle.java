/*
 * Article body for a board voting post: a title, a header, a picture list, the voting's id, title
 * and icon, and optional precomputed thumbnail URLs. Instances come from create or from Jackson
 * through the annotated private constructor. The with... methods return copies, so instances stay
 * immutable. The body acts as its own single paragraph, scans only the title for hashtags, and
 * serves thumbnails either from the stored list or from its pictures.
 */
package com.obtazo.curry.forum.model.article;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.util.LeanFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Jackson writes a type name into the JSON so that polymorphic deserialization into an article
 * body can pick this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class BoardVotingArticle implements IArticleBody, IPictureBody
{
	private static final long serialVersionUID = -1890643492041394L;
	private final String title;
	private final String header;
	private final List<DimensionPicture> pictures;

	private final String boardVotingId;
	private final String boardVotingTitle;
	private final String boardVotingIcon;

	private final List<ThumbnailUrl> thumbnailUrls;

	public static BoardVotingArticle create(String title, String header, BoardVotingDto boardVotingDto) {
		// The picture list is the voting icon alone, with fixed 512 by 512 dimensions; because it
		// is square, DimensionPicture.isVertical is false for it. Thumbnails start null, so
		// resolveThumbnailUrls falls back to the picture.
		return new BoardVotingArticle(title, header, Collections.singletonList(new DimensionPicture(boardVotingDto.getIcon(), 512, 512)), boardVotingDto.getBoardVotingId(), boardVotingDto.getTitle(), boardVotingDto.getIcon(), null);
	}

	/**
	 * JSON keys must match these property names; any missing key arrives as null.
	 */
	@JsonCreator
	private BoardVotingArticle(@JsonProperty("title") String title, @JsonProperty("header") String header, @JsonProperty("pictures") List<DimensionPicture> pictures, @JsonProperty("boardVotingId") String boardVotingId, @JsonProperty("boardVotingTitle") String boardVotingTitle, @JsonProperty("boardVotingIcon") String boardVotingIcon, @JsonProperty("thumbnailUrls") List<ThumbnailUrl> thumbnailUrls) {
		this.title = title;
		this.header = header;
		this.pictures = pictures;
		this.boardVotingId = boardVotingId;
		this.boardVotingTitle = boardVotingTitle;
		this.boardVotingIcon = boardVotingIcon;
		this.thumbnailUrls = thumbnailUrls;
	}

	@Override
	public List<DimensionPicture> getPictures() {
		// A null list is reported as empty, which hasImage and resolveThumbnailUrls depend on.
		return pictures == null ? Collections.<DimensionPicture>emptyList() : pictures;
	}

	@Override
	public boolean hasImage() {
		return !getPictures().isEmpty();
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public IArticleBody withTitle(String newTitle) {
		return new BoardVotingArticle(newTitle, header, pictures, boardVotingId, boardVotingTitle, boardVotingIcon, thumbnailUrls);
	}

	@Override
	@JsonProperty
	public String getHeader() {
		return this.header;
	}

	@Override
	public IArticleBody withHeader(String newHeader) {
		return new BoardVotingArticle(title, newHeader, pictures, boardVotingId, boardVotingTitle, boardVotingIcon, thumbnailUrls);
	}

	@Override
	public List<IArticleBody> resolveAllParagraphs() {
		// Returns itself as the only paragraph. Article.resolveNormalThumbnailUrls therefore finds
		// no NormalArticle paragraph here and yields no thumbnails.
		return Collections.<IArticleBody>singletonList(this);
	}

	@Override
	public Set<String> resolveAllHashtags() {
		// Only the title is scanned; the header and the voting title are not.
		return Paragraphs.extractHashTags(title);
	}

	private List<ThumbnailUrl> getThumbnailUrls() {
		return thumbnailUrls;
	}

	@Override
	public List<ThumbnailUrl> resolveThumbnailUrls() {
		final List<ThumbnailUrl> thumbnails;
		// A non-empty stored list is returned as is. Otherwise a new list is built with one
		// ThumbnailUrl per picture, in which only the URL is set and the other three arguments are
		// null.
		if (this.thumbnailUrls != null && !this.thumbnailUrls.isEmpty()) {
			thumbnails = thumbnailUrls;
		} else {
			thumbnails = new ArrayList<ThumbnailUrl>();
			for (DimensionPicture picture : getPictures()) {
				thumbnails.add(new ThumbnailUrl(picture.getUrl(), null, null, null));
			}
		}
		return thumbnails;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BoardVotingArticle that = (BoardVotingArticle) o;

		if (title != null ? !title.equals(that.title) : that.title != null) return false;
		if (header != null ? !header.equals(that.header) : that.header != null) return false;
		if (pictures != null ? !pictures.equals(that.pictures) : that.pictures != null) return false;
		if (boardVotingId != null ? !boardVotingId.equals(that.boardVotingId) : that.boardVotingId != null)
			return false;
		if (boardVotingTitle != null ? !boardVotingTitle.equals(that.boardVotingTitle) : that.boardVotingTitle != null)
			return false;
		if (boardVotingIcon != null ? !boardVotingIcon.equals(that.boardVotingIcon) : that.boardVotingIcon != null)
			return false;
		// All seven fields take part, matching hashCode below.
		return !(thumbnailUrls != null ? !thumbnailUrls.equals(that.thumbnailUrls) : that.thumbnailUrls != null);

	}

	@Override
	public int hashCode() {
		int result = title != null ? title.hashCode() : 0;
		result = 31 * result + (header != null ? header.hashCode() : 0);
		result = 31 * result + (pictures != null ? pictures.hashCode() : 0);
		result = 31 * result + (boardVotingId != null ? boardVotingId.hashCode() : 0);
		result = 31 * result + (boardVotingTitle != null ? boardVotingTitle.hashCode() : 0);
		result = 31 * result + (boardVotingIcon != null ? boardVotingIcon.hashCode() : 0);
		result = 31 * result + (thumbnailUrls != null ? thumbnailUrls.hashCode() : 0);
		return result;
	}

	@Override
	public BoardVotingArticle withTransformPictures(LeanFunction<List<DimensionPicture>, List<ThumbnailUrl>> convert) {
		// The converter receives the non-null picture list, and its result becomes the stored
		// thumbnails; the pictures field itself is kept unchanged.
		return new BoardVotingArticle(title, header, pictures, boardVotingId, boardVotingTitle, boardVotingIcon, convert.apply(getPictures()));
	}

	@Override
	public String toString() {
		return "BoardVotingArticle{" + "title='" + title + '\'' + ", header='" + header + '\'' + ", pictures=" + pictures + ", boardVotingId='" + boardVotingId + '\'' + ", boardVotingTitle='" + boardVotingTitle + '\'' + ", boardVotingIcon='" + boardVotingIcon + '\'' + ", thumbnailUrls=" + thumbnailUrls + '}';
	}

	public String getBoardVotingTitle() {
		return boardVotingTitle;
	}

	public String getBoardVotingIcon() {
		return boardVotingIcon;
	}

	public String getBoardVotingId() {
		return boardVotingId;
	}

	@Override
	public boolean isVertical(ThumbnailUrl thumbnailUrl) {
		// Delegates with an empty list of other paragraphs, since this body is its own only
		// paragraph.
		return Paragraphs.deepIsVertical(this, Collections.<IArticleBody>emptyList(), thumbnailUrl);
	}
}
