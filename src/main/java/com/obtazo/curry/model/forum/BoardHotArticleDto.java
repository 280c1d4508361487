/*
 * Holds one server reply: a list of boards plus all their hot articles in one flat list. Articles
 * are regrouped per board on demand by matching each article's board id. Jackson builds the object
 * from the boards and articles properties, and both lists are stored and handed back exactly as
 * given.
 */
package com.obtazo.curry.model.forum;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obtazo.curry.rpc.IDataTransferObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot articles of the joined boards. Each article names its board by boardId, and the boards
 * keep the server's order.
 */
public class BoardHotArticleDto implements IDataTransferObject {

	private static final long serialVersionUID = -3485732645918157861L;

	private final List<ForumBoardDto> boards;
	private final List<ForumArticleDto> articles;

	@JsonCreator
	public BoardHotArticleDto(@JsonProperty("boards") List<ForumBoardDto> boards, @JsonProperty("articles") List<ForumArticleDto> articles) {
		this.boards = boards;
		this.articles = articles;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<ForumBoardDto> listBoards() {
		return boards;
	}

	/**
	 * Articles of the board in the server's order; an empty list when it has none.
	 */
	public List<ForumArticleDto> listArticlesByBoard(String boardId) {
		// Builds a fresh list on each call and keeps the articles' existing order. For example,
		// articles A(b1), B(b2), C(b1) with boardId b1 give [A, C]. boardId must not be null, and
		// an article whose board id is null never matches.
		List<ForumArticleDto> result = new ArrayList<>();
		for (ForumArticleDto article : articles) {
			if (boardId.equals(article.getBoardId())) {
				result.add(article);
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BoardHotArticleDto that = (BoardHotArticleDto) o;

		if (boards != null ? !boards.equals(that.boards) : that.boards != null) return false;
		if (articles != null ? !articles.equals(that.articles) : that.articles != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = boards != null ? boards.hashCode() : 0;
		result = 31 * result + (articles != null ? articles.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "BoardHotArticleDto{" +
				"boards=" + boards +
				", articles=" + articles +
				'}';
	}
}
