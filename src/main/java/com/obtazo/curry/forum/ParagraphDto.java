/*
 * Immutable value holding one paragraph of an article being composed: title, thumbnail strings,
 * YouTube id, an optional vote and the composing mode. Jackson builds it through the annotated
 * constructor, and the JSON key "mode" feeds articleMode. equals and hashCode cover all five
 * fields, so two paragraphs with the same content compare equal.
 */
package com.obtazo.curry.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;

import java.util.Collections;
import java.util.List;

public class ParagraphDto {
    private final String title;
    private final List<String> thumbnails;
    private final String youtubeId;
    private final BoardVotingDto votingDto;
    private final CreateArticleFragment.CreateArticleMode articleMode;


    /**
     * JsonCreator lets Jackson fill the final fields through this constructor; any key missing
     * from the JSON arrives as null.
     */
    @JsonCreator
    public ParagraphDto(@JsonProperty("title") String title, @JsonProperty("thumbnails") List<String> thumbnailUri, @JsonProperty("youtubeId") String youtubeId, @JsonProperty("votingDto") BoardVotingDto votingDto, @JsonProperty("mode") CreateArticleFragment.CreateArticleMode articleMode) {
        this.title = title;
        this.youtubeId = youtubeId;
        // A missing thumbnail list becomes an immutable empty list, so getThumbnails never returns
        // null, though adding to that list throws UnsupportedOperationException. A supplied list
        // is kept by reference.
        this.thumbnails = thumbnailUri == null ? Collections.emptyList() : thumbnailUri;
        this.votingDto = votingDto;
        this.articleMode = articleMode;
    }

    public String getTitle() {
        return this.title;
    }

    public BoardVotingDto getVotingDto() {
        return votingDto;
    }

    public List<String> getThumbnails() {
        return thumbnails;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public CreateArticleFragment.CreateArticleMode getArticleMode() {
        return articleMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParagraphDto that = (ParagraphDto) o;

        // Each object field is compared null-safely, and the enum mode is compared by identity.
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (votingDto != null ? !votingDto.equals(that.votingDto) : that.votingDto != null)
            return false;
        if (thumbnails != null ? !thumbnails.equals(that.thumbnails) : that.thumbnails != null)
            return false;
        if (youtubeId != null ? !youtubeId.equals(that.youtubeId) : that.youtubeId != null)
            return false;
        return articleMode == that.articleMode;
    }

    @Override
    public int hashCode() {
        // The same five fields feed the hash in the usual 31-multiplier chain, with null counting
        // as 0, so equal instances always produce equal hashes.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (votingDto != null ? votingDto.hashCode() : 0);
        result = 31 * result + (thumbnails != null ? thumbnails.hashCode() : 0);
        result = 31 * result + (youtubeId != null ? youtubeId.hashCode() : 0);
        result = 31 * result + (articleMode != null ? articleMode.hashCode() : 0);
        return result;
    }
}
