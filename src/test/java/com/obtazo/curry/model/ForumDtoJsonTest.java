/*
 * Reads hand-written server JSON through ClientObjectMappers.getSimple() and checks what forum
 * DTOs derive from it: moderators, search hits, hot articles grouped by board, polymorphic banners
 * and reply bodies, and voting state. The JSON literals use single quotes that the read helpers
 * turn into double quotes before parsing. ForumCountry lookup is checked without any JSON.
 */
package com.obtazo.curry.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.forum.model.article.ForumArticleReplyDataMapper;
import com.obtazo.curry.forum.model.article.IArticleReplyBody;
import com.obtazo.curry.forum.model.article.TextReply;
import com.obtazo.curry.model.forum.BoardHotArticleDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.curry.model.forum.SearchSiteResultDto;
import com.obtazo.curry.model.forum.banner.ButtonBannerItemDto;
import com.obtazo.curry.model.forum.banner.IForumBoardBannerItemDto;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.model.forum.vote.BoardVotingState;
import com.obtazo.curry.util.ClientObjectMappers;

import org.junit.Test;

import java.util.List;

/**
 * Forum DTOs as the server sends them, read through the app's own mapper.
 */
public class ForumDtoJsonTest {

	/**
	 * u1 is the board's creator and u2 its only listed moderator; BOARD below embeds both.
	 */
	private static final String ALIAS_CREATOR = "{'uid':'u1','forumBoardId':'b1','nickname':'Neko','thumbnailUrl':{'original':'o','small':'s','small2':'s2','medium':'m'}}";
	private static final String ALIAS_MODERATOR = "{'uid':'u2','forumBoardId':'b1','nickname':'Inu'}";
	private static final String BOARD = "{'id':'b1','title':'Guild','description':'desc','icon':'http://icon',"
			+ "'iconThumbnailUrl':{'original':'io','small':'is','small2':'is2','medium':'im'},"
			+ "'boardCategoryDto':{'boardCategoryId':'c1','title':'Game','description':'d','iconUrl':{'original':'co'}},"
			+ "'creator':" + ALIAS_CREATOR + ",'moderators':[" + ALIAS_MODERATOR + "],"
			+ "'lastUpdateTime':1700000000000,'memberCount':42,'deleted':false,'certified':true}";

	/**
	 * Replaces every single quote, so a value that needs an apostrophe cannot be written in these
	 * literals.
	 */
	private static <T> T read(String json, Class<T> type) throws Exception {
		return ClientObjectMappers.getSimple().readValue(json.replace('\'', '"'), type);
	}

	/**
	 * The TypeReference overload is what lets a generic List type be read.
	 */
	private static <T> T read(String json, TypeReference<T> type) throws Exception {
		return ClientObjectMappers.getSimple().readValue(json.replace('\'', '"'), type);
	}

	@Test
	public void boardModeratorsAreItsCreatorAndListedModerators() throws Exception {
		ForumBoardDto board = read(BOARD, ForumBoardDto.class);
		// u1 appears only as the creator, yet counts as a moderator.
		assertTrue(board.isModerator("u1"));
		assertTrue(board.isModerator("u2"));
		assertFalse(board.isModerator("u3"));
	}

	@Test
	public void siteSearchHitIsEitherABoardOrACategory() throws Exception {
		List<SearchSiteResultDto> hits = read("[{'board':" + BOARD + "},"
				+ "{'category':{'category':{'boardCategoryId':'c1'},'i18nTitle':'Spiel','credit':{'boardCount':3}}}]",
				new TypeReference<List<SearchSiteResultDto>>() {});
		// Each hit carries either a board or a category, and the accessor for the other kind
		// returns null.
		assertNull(hits.get(0).findCategory());
		assertEquals("b1", hits.get(0).findBoard().getId());
		assertNull(hits.get(1).findBoard());
		assertEquals("Spiel", hits.get(1).findCategory().getI18nTitle());
	}

	@Test
	public void hotArticlesAreGroupedByTheirBoard() throws Exception {
		// '@class' names the concrete article type; a2 belongs to b2, which is not among the
		// listed boards.
		String article = "{'@class':'com.obtazo.curry.model.forum.ForumArticleDto','id':'%s','boardId':'%s','data':'{}','creator':" + ALIAS_CREATOR + "}";
		BoardHotArticleDto hot = read("{'boards':[" + BOARD + "],'articles':["
				+ String.format(article, "a1", "b1") + "," + String.format(article, "a2", "b2") + "," + String.format(article, "a3", "b1") + "]}",
				BoardHotArticleDto.class);

		assertEquals("b1", hot.listBoards().get(0).getId());
		List<com.obtazo.curry.model.forum.ForumArticleDto> ofB1 = hot.listArticlesByBoard("b1");
		// b1 gets a1 and a3 in the order they were sent, skipping a2 between them.
		assertEquals(2, ofB1.size());
		assertEquals("a1", ofB1.get(0).getId());
		assertEquals("a3", ofB1.get(1).getId());
		assertEquals("Neko", ofB1.get(0).getCreator().getNickname());
		// An unknown board gives an empty list, not null.
		assertTrue(hot.listArticlesByBoard("b9").isEmpty());
	}

	@Test
	public void polymorphicBannerAndReplyBodyResolveTheirTypeBySimpleName() throws Exception {
		// The '@type' value is the class's simple name, not its full name.
		IForumBoardBannerItemDto banner = read("{'@type':'ButtonBannerItemDto','title':'Join','iconUrl':'http://i'}", IForumBoardBannerItemDto.class);
		assertEquals("Join", ((ButtonBannerItemDto) banner).getTitle());
		assertEquals("http://i", ((ButtonBannerItemDto) banner).getIconUrl());

		ForumArticleReplyDataMapper mapper = new ForumArticleReplyDataMapper();
		String encoded = mapper.encode(new TextReply("hello"));
		assertTrue(encoded, encoded.contains("\"@type\":\"TextReply\""));
		// The encoded body keeps the simple type name and leaves shortContent out, while the
		// decoded body still reports it, derived from content ("hi").
		assertFalse(encoded, encoded.contains("shortContent"));
		IArticleReplyBody decoded = mapper.decode("{\"@type\":\"TextReply\",\"content\":\"hi\"}");
		assertEquals(new TextReply("hi"), decoded);
		assertEquals("hi", decoded.getShortContent());
	}

	@Test
	public void votingStateFollowsTargetBoardAndEndTime() throws Exception {
		long future = System.currentTimeMillis() + 86400000L;
		long past = System.currentTimeMillis() - 1000L;
		// The targetBoardId slot is filled raw: "null" gives JSON null, and "'b7'" becomes a
		// string once the quotes are replaced.
		String voting = "{'boardVotingId':'v1','title':'t','boardCategory':'c1','creatorUid':'u1','targetBoardId':%s,'endTime':%d}";

		BoardVotingDto progress = read(String.format(voting, "null", future), BoardVotingDto.class);
		// An end time a day ahead gives PROGRESS; once it has passed, no target board gives FAIL
		// and target b7 gives SUCCESS.
		assertEquals(BoardVotingState.PROGRESS, progress.resolveState());
		assertEquals("c1", progress.resolveCategory());
		assertEquals(BoardVotingState.FAIL, read(String.format(voting, "null", past), BoardVotingDto.class).resolveState());
		assertEquals(BoardVotingState.SUCCESS, read(String.format(voting, "'b7'", past), BoardVotingDto.class).resolveState());
	}

	@Test
	public void forumCountryBelongsByIsoCodeOrNameElseFallsBack() {
		assertEquals(ForumCountry.JP, ForumCountry.belong("JP"));
		// Lookup ignores case ("tw" finds TW), and an unknown code, null or a blank all fall back
		// to __.
		assertEquals(ForumCountry.TW, ForumCountry.belong("tw"));
		assertEquals(ForumCountry.__, ForumCountry.belong("ZZ"));
		assertEquals(ForumCountry.__, ForumCountry.belong(null));
		assertEquals(ForumCountry.__, ForumCountry.belong(" "));
		assertFalse(ForumCountry.listClientSupported().contains(ForumCountry.__));
		// Every constant except __ is client-supported.
		assertEquals(ForumCountry.values().length - 1, ForumCountry.listClientSupported().size());
	}
}
