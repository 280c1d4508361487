/*
 * Holds an article draft, a header plus its paragraphs, created by Jackson from the JSON
 * properties "articleHeader" and "paragraphDtos". Equality compares both fields, and nulls are
 * allowed.
 */
package com.obtazo.curry.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

public class DraftDto {
    private final String articleHeader;
    private final List<ParagraphDto> paragraphDtos;

    @JsonCreator
    public DraftDto(
            @JsonProperty("articleHeader")String articleHeader,
            @JsonProperty("paragraphDtos")List<ParagraphDto> paragraphDtos
    ) {
        this.articleHeader = articleHeader;
        this.paragraphDtos = paragraphDtos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DraftDto draftDto = (DraftDto) o;

        // Null-tolerant comparison: two drafts with null lists are equal, but a null list and an
        // empty list are not, even though getParagraphDtos returns an empty list for both.
        if (articleHeader != null ? !articleHeader.equals(draftDto.articleHeader) : draftDto.articleHeader != null)
            return false;
        return paragraphDtos != null ? paragraphDtos.equals(draftDto.paragraphDtos) : draftDto.paragraphDtos == null;

    }

    @Override
    public int hashCode() {
        int result = articleHeader != null ? articleHeader.hashCode() : 0;
        // Combines the two field hashes with the multiplier 31 and the same null handling as
        // equals, so equal drafts hash alike.
        result = 31 * result + (paragraphDtos != null ? paragraphDtos.hashCode() : 0);
        return result;
    }

    public String getArticleHeader() {
        return articleHeader;
    }

    public List<ParagraphDto> getParagraphDtos() {
        // Callers never get null, because a null stored list is returned as an empty list.
        return paragraphDtos == null ? Collections.<ParagraphDto>emptyList() : paragraphDtos;
    }
}
