/*
 * Immutable pairing of a board id with its title, built by Jackson from the two named properties.
 * equals and hashCode use both fields, so two copies of the same board with different titles
 * compare unequal.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

public class BoardTitleDto implements IDataTransferObject {
    private final String boardId;
    private final String title;

    @JsonCreator
    public BoardTitleDto(@JsonProperty("boardId") String boardId, @JsonProperty("title") String title) {
        this.boardId = boardId;
        this.title = title;
    }

    public String getBoardId() {
        return boardId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BoardTitleDto that = (BoardTitleDto) o;

        // Either field may be null, and null matches only null. This agrees with hashCode, which
        // uses 0 for a null field, so equal objects always hash alike.
        if (boardId != null ? !boardId.equals(that.boardId) : that.boardId != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = boardId != null ? boardId.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BoardTitleDto{" +
                "boardId='" + boardId + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
