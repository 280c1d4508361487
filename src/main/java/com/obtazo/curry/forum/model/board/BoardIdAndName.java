/*
 * Holds a board id and title and turns the pair into a single "#"-joined string and back. Equality
 * and hashing use only the id, so two values with the same id but different titles are equal. The
 * static factories build one from a ForumBoard or its DTO and return null when given null.
 */
package com.obtazo.curry.forum.model.board;

import com.obtazo.curry.model.forum.ForumBoardDto;

import org.apache.commons.lang3.StringUtils;

public class BoardIdAndName {
    private String id;
    private String title;

    public BoardIdAndName(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String encode() {
        return id + "#" + title;
    }

    /**
     * The split stops after two parts, so only the first "#" separates: "b1#A#B" gives id "b1" and
     * title "A#B". A raw string with no "#" yields one element, so reading split[1] throws.
     */
    public static BoardIdAndName decode(String raw) {
        String[] split = StringUtils.split(raw, "#", 2);
        return new BoardIdAndName(split[0], split[1]);
    }

    /**
     * The title plays no part here, which matches hashCode using only the id.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BoardIdAndName)) return false;

        BoardIdAndName that = (BoardIdAndName) o;

        if (!id.equals(that.id)) return false;

        return true;
    }

    @Override public int hashCode() {
        return id.hashCode();
    }

    @Override public String toString() {
        return "BoardIdAndName{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    public static BoardIdAndName createFromBoard(ForumBoard board) {
        return board == null ? null : createFromBoardDto(board.getForumBoardDto());
    }

    public static BoardIdAndName createFromBoardDto(ForumBoardDto board) {
        return board == null ? null : new BoardIdAndName(board.getId(), board.getTitle());
    }
}
