package backend;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obtazo.curry.model.forum.ForumArticleDeleteReason;
import com.obtazo.curry.model.tongzhi.ArticleByFriendTongZhiBody;
import com.obtazo.curry.model.tongzhi.ArticleDeletedTongZhiBody;
import com.obtazo.curry.model.tongzhi.ArticleLikeTongZhiBody;
import com.obtazo.curry.model.tongzhi.ArticleMentionTongZhiBody;
import com.obtazo.curry.model.tongzhi.ArticleReplyTongZhiBody;
import com.obtazo.curry.model.tongzhi.ITongZhiBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend (see Backend): the forum. Categories (one seeded,
 * "Games", with the tag "Popular"), boards with their members, moderators, share URLs and promote
 * codes, articles (their body is the app's encoded articleData, kept as it came but for each picture
 * body's thumbnailUrls, made from its pictures), replies, likes and
 * abuse reports, all in memory:
 * <ul>
 * <li>categories: listBoardCategoryExploreDtos(ByTag, ByIds), listDisplayCategoryTags,
 * listBoardCategoryFullDtos, getBoardCategoryFullDtoById, getBoardCategoryCredit, findCategoryI18n;</li>
 * <li>boards: createBoard, editBoard, listBoardsByCategory, listBoardsByIds, joinBoard, updateBoardMember(Nickname),
 * leaveBoard, isJoinedBoard (without boardId, as for a room of no board: false), listJoinedBoardsByUser, listJoinedBoards, findForumBoardMember, getAccountAlias (without boardId: the account's own nickname and icon),
 * listBoardMembers, searchBoardMember, add/removeBoardModerator, acquireBoardShare, findBoardByShareUrl,
 * acquireBoardPromoteCode, findBoardByPromoteCode, applyBoardPromoteCode, hasAppliedBoardPromoteCode,
 * checkInBoard, getForumBoardCredit, getBoardMemberCredit, listAliasInBoard, toggleBoardHiddenFromHot;</li>
 * <li>articles: createArticle, updateArticle, findArticle, listArticles, listArticlesByTimeScore,
 * listArticlesByUidInBoard, listArticlesByUid, deleteArticleByAuthor/ByBoardCreator, updateTopArticleByBoardCreator,
 * likeArticle, articleViewed, findByArticleShortUrl, listJoinedBoardHotArticle(ByBoardId, without boardId: none);</li>
 * <li>replies: createArticleReplyWithMentions, listArticleReplies, deleteArticleReplyByAuthor;</li>
 * <li>search: searchBoardTitles, searchForumBoards, searchSiteTitles and searchSite (categories, then boards),
 * suggestHashtags,
 * listArticlesForTag, listTrendingTags (hashtags are the "#word"s of article data);</li>
 * <li>reports: reportBoardAbuse, reportArticleAbuse, reportArticleReplyAbuse; and accountService
 * getCreditByUid, an account's articles, replies, likes and reports;</li>
 * <li>staff-made content: createBoardCategory, listPinnedBoards (pinBoard), listPublishedCampaigns
 * (publishCampaign), findForumBoardBannerItem (putBanner), logBoardBannerClick; listArticlesByUsername;
 * resolvePage (the page's title and og:image, read from the page itself).</li>
 * </ul>
 * Writing to a board (article, reply, like) requires being its member, as the app's checkJoin
 * assumes; a board's creator is its first member. A member's first check-in of a board, his articles
 * and replies earn him 1 karma and 1 point each, his likes 1 point, as entries of his exp journal
 * (Points); an article earns the medal "first_post", and 100 likes of an author's articles
 * "hundred_likes" (Achievements). A share link to no board or article finds
 * nothing (an empty answer), and an unknown article id is ForumArticleNotFoundException. The
 * accounts concerned get notifications (Notices): the author of a like, a reply or a deletion by
 * the board's creator, the mentioned, and the friends and followers of a new article's author.
 */
public final class Forum {

	static final String SHARE_URL_PREFIX = "https://share.example/";
	private static final String ARTICLE_CLASS = "com.obtazo.curry.model.forum.ForumArticleDto";
	private static final String REPLY_CLASS = "com.obtazo.curry.model.forum.ForumArticleReplyDto";

	static final class Category {
		final String id;
		final String title;
		final String description;
		final String iconUrl;
		final List<String> tagIds = new ArrayList<String>();

		Category(String id, String title, String description, String iconUrl) {
			this.id = id;
			this.title = title;
			this.description = description;
			this.iconUrl = iconUrl;
		}
	}

	static final class Alias {
		String nickname;
		String iconUrl;
		final long joinTime;

		Alias(String nickname, String iconUrl, long joinTime) {
			this.nickname = nickname;
			this.iconUrl = iconUrl;
			this.joinTime = joinTime;
		}
	}

	public static final class Board {
		public final String id;
		String title;
		String description;
		String iconUrl;
		final String categoryId;
		final String creatorUid;
		final String country;
		final Set<String> moderatorUids = new LinkedHashSet<String>();
		final Map<String, Alias> members = new LinkedHashMap<String, Alias>();
		final Set<String> checkedIn = new LinkedHashSet<String>();
		long lastUpdateTime;
		boolean hiddenFromHot;

		Board(String id, String title, String description, String iconUrl, String categoryId, String creatorUid, String country, long now) {
			this.id = id;
			this.title = title;
			this.description = description;
			this.iconUrl = iconUrl;
			this.categoryId = categoryId;
			this.creatorUid = creatorUid;
			this.country = country;
			this.lastUpdateTime = now;
		}
	}

	static final class Article {
		final String id;
		final String boardId;
		final String creatorUid;
		final long createTime;
		long lastUpdateTime;
		String data;
		boolean deleted;
		String deletedReason;
		boolean top;
		final Set<String> likers = new LinkedHashSet<String>();
		final Set<String> viewers = new LinkedHashSet<String>();
		final List<Reply> replies = new ArrayList<Reply>();

		Article(String id, String boardId, String creatorUid, String data, long now) {
			this.id = id;
			this.boardId = boardId;
			this.creatorUid = creatorUid;
			this.data = data;
			this.createTime = now;
			this.lastUpdateTime = now;
		}

		List<Reply> liveReplies() {
			List<Reply> live = new ArrayList<Reply>();
			for (Reply reply : replies) {
				if (!reply.deleted) {
					live.add(reply);
				}
			}
			return live;
		}
	}

	static final class Reply {
		final String id;
		final String creatorUid;
		final long createTime;
		final String data;
		final JsonNode mentions;
		boolean deleted;

		Reply(String id, String creatorUid, String data, JsonNode mentions, long now) {
			this.id = id;
			this.creatorUid = creatorUid;
			this.data = data;
			this.mentions = mentions;
			this.createTime = now;
		}
	}

	/** One abuse report: kind is "board", "article" or "reply". */
	public static final class Report {
		public final String reporterUid;
		public final String kind;
		public final String targetId;
		public final String reason;

		Report(String reporterUid, String kind, String targetId, String reason) {
			this.reporterUid = reporterUid;
			this.kind = kind;
			this.targetId = targetId;
			this.reason = reason;
		}
	}

	final Map<String, Category> categories = new LinkedHashMap<String, Category>();
	final Map<String, String> tags = new LinkedHashMap<String, String>();
	final Map<String, Board> boards = new LinkedHashMap<String, Board>();
	final Map<String, Article> articles = new LinkedHashMap<String, Article>();
	/** promote code → boardId + "/" + inviter uid. */
	private final Map<String, String> promoteCodes = new HashMap<String, String>();
	private final Map<String, Integer> promoteCodeApplyCounts = new HashMap<String, Integer>();
	private final Set<String> promoteCodeAppliers = new LinkedHashSet<String>();
	public final List<Report> reports = new ArrayList<Report>();
	private final Set<String> pinnedBoardIds = new LinkedHashSet<String>();
	/** boardCategoryId → its published campaigns, as ForumCampaignDto JSON. */
	private final Map<String, List<ObjectNode>> campaigns = new HashMap<String, List<ObjectNode>>();
	/** boardId → its banner, as IForumBoardBannerItemDto JSON. */
	private final Map<String, ObjectNode> banners = new HashMap<String, ObjectNode>();
	/** boardId + "/" + bannerId → clicks. */
	private final Map<String, Integer> bannerClicks = new HashMap<String, Integer>();
	private final Accounts accounts;
	private final Points points;
	private final Achievements achievements;
	private final Notices notices;
	private final Friends friends;
	private long nextId = 1;
	private long clock = System.currentTimeMillis();

	Forum(Accounts accounts, Points points, Achievements achievements, Notices notices, Friends friends) {
		this.accounts = accounts;
		this.points = points;
		this.achievements = achievements;
		this.notices = notices;
		this.friends = friends;
		Category games = new Category("c1", "Games", "Boards about games", "https://cdn.example/category/c1.png");
		categories.put(games.id, games);
		tags.put("t1", "Popular");
		games.tagIds.add("t1");
	}

	void registerTo(RpcServer rpc) {
		// categories
		rpc.register("/forumService/listBoardCategoryExploreDtos", call -> exploreDtos(new ArrayList<Category>(categories.values()), call));
		rpc.register("/forumService/listBoardCategoryExploreDtosByTag", call -> {
			List<Category> tagged = new ArrayList<Category>();
			for (Category category : categories.values()) {
				if (category.tagIds.contains(call.requireParam("categoryTagId"))) {
					tagged.add(category);
				}
			}
			return exploreDtos(tagged, call);
		});
		rpc.register("/forumService/listBoardCategoryExploreDtosByIds", call -> {
			List<Category> listed = new ArrayList<Category>();
			for (String id : call.listParam("boardCategoryIds")) {
				if (categories.containsKey(id)) {
					listed.add(categories.get(id));
				}
			}
			return exploreDtos(listed, null);
		});
		rpc.register("/forumService/listDisplayCategoryTags", call -> {
			ArrayNode result = Json.MAPPER.createArrayNode();
			for (Map.Entry<String, String> tag : tags.entrySet()) {
				result.addObject().put("categoryTagId", tag.getKey()).put("i18nTitle", tag.getValue());
			}
			return result;
		});
		rpc.register("/forumService/listBoardCategoryFullDtos", call -> {
			ArrayNode result = Json.MAPPER.createArrayNode();
			for (Category category : page(new ArrayList<Category>(categories.values()), call)) {
				result.add(categoryFullDto(category));
			}
			return result;
		});
		rpc.register("/forumService/getBoardCategoryFullDtoById", call -> categoryFullDto(category(call.requireParam("boardCategoryId"))));
		rpc.register("/forumService/getBoardCategoryCredit", call -> categoryCredit(category(call.requireParam("boardCategoryId"))));
		rpc.register("/forumService/findCategoryI18n", call -> {
			Category category = category(call.requireParam("boardCategoryId"));
			return Json.MAPPER.createObjectNode().put("boardCategoryId", category.id).put("title", category.title);
		});

		// boards
		rpc.register("/forumService/createBoard", call -> boardDto(createBoard(call.uid(), call.requireParam("title"),
				call.param("description"), call.param("iconUrl"), call.requireParam("boardCategoryId"), call.param("country"))));
		rpc.register("/forumService/editBoard", call -> {
			synchronized (this) {
				Board board = moderatedBoard(call.uid(), call.requireParam("boardId"));
				if (call.param("title") != null) {
					board.title = call.param("title");
				}
				if (call.param("description") != null) {
					board.description = call.param("description");
				}
				if (call.param("iconUrl") != null) {
					board.iconUrl = call.param("iconUrl");
				}
				board.lastUpdateTime = tick();
				return boardDto(board);
			}
		});
		rpc.register("/forumService/listBoardsByCategory", call -> {
			List<Board> inCategory = new ArrayList<Board>();
			synchronized (this) {
				for (Board board : boards.values()) {
					if (board.categoryId.equals(call.requireParam("boardCategoryId"))) {
						inCategory.add(board);
					}
				}
			}
			return boardDtos(page(inCategory, call));
		});
		rpc.register("/forumService/listBoardsByIds", call -> {
			List<Board> listed = new ArrayList<Board>();
			synchronized (this) {
				for (String id : call.listParam("boardIds")) {
					if (boards.containsKey(id)) {
						listed.add(boards.get(id));
					}
				}
			}
			return boardDtos(listed);
		});
		rpc.register("/forumService/joinBoard", call -> {
			join(call.uid(), call.requireParam("boardId"), call.requireParam("nickname"), call.param("iconUrl"));
			return null;
		});
		rpc.register("/forumService/updateBoardMember", call -> {
			join(call.uid(), call.requireParam("boardId"), call.requireParam("nickname"), call.param("iconUrl"));
			return null;
		});
		rpc.register("/forumService/updateBoardMemberNickname", call -> {
			synchronized (this) {
				member(call.uid(), call.requireParam("boardId")).nickname = call.requireParam("nickname");
			}
			return null;
		});
		rpc.register("/forumService/leaveBoard", call -> {
			synchronized (this) {
				Board board = board(call.requireParam("boardId"));
				board.members.remove(call.uid());
				board.moderatorUids.remove(call.uid());
			}
			return null;
		});
		rpc.register("/forumService/isJoinedBoard", call -> {
			synchronized (this) {
				return Json.data(call.param("boardId") != null && board(call.param("boardId")).members.containsKey(call.requireParam("uid")));
			}
		});
		rpc.register("/forumService/listJoinedBoardsByUser", call -> boardDtos(page(joinedBoards(call.uid()), call)));
		rpc.register("/forumService/listJoinedBoards", call -> boardDtos(joinedBoards(call.requireParam("targetUid"))));
		rpc.register("/forumService/findForumBoardMember", call -> {
			synchronized (this) {
				Board board = board(call.requireParam("boardId"));
				String uid = call.requireParam("uid");
				return board.members.containsKey(uid) ? memberDto(board, uid) : null;
			}
		});
		rpc.register("/forumService/getAccountAlias", call -> {
			synchronized (this) {
				if (call.param("boardId") == null) {
					return accountAliasDto(call.requireParam("uid"));
				}
				Board board = board(call.requireParam("boardId"));
				String uid = call.requireParam("uid");
				return board.members.containsKey(uid) ? aliasDto(board, uid) : null;
			}
		});
		rpc.register("/forumService/listBoardMembers", call -> {
			synchronized (this) {
				Board board = board(call.requireParam("boardId"));
				long startJoinTime = call.longParam("startJoinTime", Long.MAX_VALUE);
				ArrayNode result = Json.MAPPER.createArrayNode();
				for (Map.Entry<String, Alias> member : board.members.entrySet()) {
					if (member.getValue().joinTime < startJoinTime && result.size() < call.longParam("size", 20)) {
						result.add(memberDto(board, member.getKey()));
					}
				}
				return result;
			}
		});
		rpc.register("/forumService/searchBoardMember", call -> {
			synchronized (this) {
				Board board = board(call.requireParam("boardId"));
				String keyword = call.requireParam("keyword").toLowerCase(Locale.ROOT);
				ArrayNode result = Json.MAPPER.createArrayNode();
				for (Map.Entry<String, Alias> member : board.members.entrySet()) {
					if (member.getValue().nickname.toLowerCase(Locale.ROOT).contains(keyword) && result.size() < call.longParam("size", 20)) {
						result.add(memberDto(board, member.getKey()));
					}
				}
				return result;
			}
		});
		rpc.register("/forumService/addBoardModerator", call -> {
			synchronized (this) {
				Board board = board(call.requireParam("boardId"));
				if (!board.creatorUid.equals(call.uid())) {
					throw RpcError.badRequest("only the creator adds moderators");
				}
				String moderatorUid = call.requireParam("moderatorUid");
				member(moderatorUid, board.id);
				board.moderatorUids.add(moderatorUid);
			}
			return null;
		});
		rpc.register("/forumService/removeBoardModerator", call -> {
			synchronized (this) {
				Board board = board(call.requireParam("boardId"));
				if (!board.creatorUid.equals(call.uid())) {
					throw RpcError.badRequest("only the creator removes moderators");
				}
				board.moderatorUids.remove(call.requireParam("moderatorUid"));
			}
			return null;
		});
		rpc.register("/forumService/acquireBoardShare", call -> {
			Board board = board(call.requireParam("boardId"));
			return Json.MAPPER.createObjectNode().put("boardId", board.id).put("url", SHARE_URL_PREFIX + "g/" + board.id);
		});
		rpc.register("/forumService/findBoardByShareUrl", call -> {
			String url = call.json().path("shareUrl").asText();
			synchronized (this) {
				// Nothing for a link to no board, as the app's callers expect.
				Board board = url.startsWith(SHARE_URL_PREFIX + "g/") ? boards.get(url.substring((SHARE_URL_PREFIX + "g/").length())) : null;
				return board == null ? null : boardDto(board);
			}
		});
		rpc.register("/forumService/acquireBoardPromoteCode", call -> promoteCodeDto(call.uid(), call.requireParam("boardId")));
		rpc.register("/forumService/findBoardByPromoteCode", call -> {
			synchronized (this) {
				String owner = promoteCodes.get(call.requireParam("promoteCode").toUpperCase(Locale.ROOT));
				return owner == null ? null : boardDto(board(owner.split("/")[0]));
			}
		});
		rpc.register("/forumService/applyBoardPromoteCode", call -> {
			synchronized (this) {
				String code = call.requireParam("promoteCode").toUpperCase(Locale.ROOT);
				String owner = promoteCodes.get(code);
				String uid = call.uid();
				// A code counts once per account, never for its own inviter.
				if (owner == null || owner.endsWith("/" + uid) || !promoteCodeAppliers.add(uid)) {
					return Json.data(false);
				}
				promoteCodeApplyCounts.merge(code, 1, Integer::sum);
				return Json.data(true);
			}
		});
		rpc.register("/forumService/hasAppliedBoardPromoteCode", call -> {
			synchronized (this) {
				return Json.data(promoteCodeAppliers.contains(call.uid()));
			}
		});
		rpc.register("/forumService/checkInBoard", call -> {
			synchronized (this) {
				Board board = board(call.requireParam("boardId"));
				member(call.uid(), board.id);
				// The first check-in of the board earns 1 karma and 1 point; later ones nothing.
				int earned = board.checkedIn.add(call.uid()) ? 1 : 0;
				if (earned == 1) {
					points.reported(points.addJournal(call.uid(), 1, 1, "Checked in to " + board.title));
				}
				return Json.MAPPER.createObjectNode().put("karma", earned).put("gamilyPoint", earned).put("summary", earned == 0 ? "checked in already" : "checked in");
			}
		});
		rpc.register("/forumService/getForumBoardCredit", call -> {
			synchronized (this) {
				Board board = board(call.requireParam("boardId"));
				return Json.MAPPER.createObjectNode().put("forumBoardId", board.id).put("articleCount", liveArticles(board.id, null).size())
						.put("memberCount", board.members.size()).put("chatGroupCount", 0);
			}
		});
		rpc.register("/forumService/getBoardMemberCredit", call -> {
			synchronized (this) {
				Board board = board(call.requireParam("boardId"));
				return Json.MAPPER.createObjectNode().put("forumBoardId", board.id).put("uid", call.requireParam("uid"))
						.put("articleCount", liveArticles(board.id, call.requireParam("uid")).size());
			}
		});
		rpc.register("/forumService/listAliasInBoard", call -> {
			synchronized (this) {
				ArrayNode result = Json.MAPPER.createArrayNode();
				for (Board board : page(joinedBoards(call.uid()), call)) {
					ObjectNode alias = result.addObject();
					alias.set("forumBoard", boardDto(board));
					alias.set("accountAlias", aliasDto(board, call.uid()));
				}
				return result;
			}
		});
		rpc.register("/forumService/toggleBoardHiddenFromHot", call -> {
			synchronized (this) {
				Board board = board(call.requireParam("boardId"));
				board.hiddenFromHot = !board.hiddenFromHot;
				return Json.data(board.hiddenFromHot);
			}
		});

		// articles
		rpc.register("/forumService/createArticle", call -> {
			synchronized (this) {
				Board board = board(call.requireParam("boardId"));
				member(call.uid(), board.id);
				Article article = new Article("a" + nextId++, board.id, call.uid(), withThumbnails(call.requireParam("articleData")), tick());
				articles.put(article.id, article);
				points.addJournal(call.uid(), 1, 1, "Wrote an article in " + board.title);
				achievements.award(call.uid(), "first_post");
				board.lastUpdateTime = article.createTime;
				tellFriendsAndFollowers(article);
				return articleDto(article);
			}
		});
		rpc.register("/forumService/updateArticle", call -> {
			synchronized (this) {
				Article article = article(call.requireParam("articleId"));
				if (!article.creatorUid.equals(call.uid())) {
					throw RpcError.badRequest("only the author edits an article");
				}
				article.data = withThumbnails(call.requireParam("articleData"));
				article.lastUpdateTime = tick();
				return articleDto(article);
			}
		});
		rpc.register("/forumService/findArticle", call -> {
			synchronized (this) {
				return articleDto(article(call.requireParam("articleId")));
			}
		});
		rpc.register("/forumService/listArticles", call -> articleDtos(after(liveArticles(call.requireParam("boardId"), null), call.param("startArticleId")), call));
		rpc.register("/forumService/listArticlesByTimeScore", call -> {
			synchronized (this) {
				List<Article> list = liveArticles(call.requireParam("boardId"), null);
				// Pinned articles first, then the newest.
				list.sort((lhs, rhs) -> lhs.top != rhs.top ? (lhs.top ? -1 : 1) : Long.compare(rhs.createTime, lhs.createTime));
				return articleDtos(page(list, call), null);
			}
		});
		rpc.register("/forumService/listArticlesByUidInBoard", call ->
				articleDtos(after(liveArticles(call.requireParam("boardId"), call.requireParam("uid")), call.param("startArticleId")), call));
		rpc.register("/forumService/listArticlesByUid", call -> articleDtos(after(liveArticles(null, call.requireParam("uid")), call.param("startArticleId")), call));
		rpc.register("/forumService/deleteArticleByAuthor", call -> {
			synchronized (this) {
				Article article = article(call.requireParam("articleId"));
				if (!article.creatorUid.equals(call.uid())) {
					throw RpcError.badRequest("only the author deletes an article");
				}
				article.deleted = true;
				article.deletedReason = "DELETED_BY_AUTHOR";
			}
			return null;
		});
		rpc.register("/forumService/deleteArticleByBoardCreator", call -> {
			synchronized (this) {
				Article article = article(call.requireParam("articleId"));
				moderatedBoard(call.uid(), article.boardId);
				article.deleted = true;
				article.deletedReason = "DELETED_BY_BOARD_CREATOR";
				tell(article.creatorUid, call.uid(), new ArticleDeletedTongZhiBody(article.boardId, article.id, ForumArticleDeleteReason.BY_BOARD_CREATOR.name(), titleOf(article)));
			}
			return null;
		});
		rpc.register("/forumService/updateTopArticleByBoardCreator", call -> {
			synchronized (this) {
				Article article = article(call.requireParam("articleId"));
				moderatedBoard(call.uid(), article.boardId);
				article.top = Boolean.parseBoolean(call.requireParam("top"));
			}
			return null;
		});
		rpc.register("/forumService/likeArticle", call -> {
			synchronized (this) {
				Article article = article(call.requireParam("articleId"));
				member(call.uid(), article.boardId);
				boolean liked = article.likers.add(call.uid());
				if (liked) {
					tell(article.creatorUid, call.uid(), new ArticleLikeTongZhiBody(article.boardId, article.id, call.uid(), nickname(article.boardId, call.uid()), titleOf(article)));
					points.addJournal(call.uid(), 0, 1, "Liked an article in " + board(article.boardId).title);
					int likes = 0;
					for (Article written : liveArticles(null, article.creatorUid)) {
						likes += written.likers.size();
					}
					if (likes >= 100) {
						achievements.award(article.creatorUid, "hundred_likes");
					}
				}
				return Json.data(liked);
			}
		});
		rpc.register("/forumService/articleViewed", call -> {
			synchronized (this) {
				article(call.requireParam("articleId")).viewers.add(call.uid());
			}
			return null;
		});
		rpc.register("/forumService/findByArticleShortUrl", call -> {
			String url = call.json().path("shareUrl").asText();
			synchronized (this) {
				// Nothing for a link to no article, as the app's caller expects.
				Article article = url.startsWith(SHARE_URL_PREFIX + "a/") ? articles.get(url.substring((SHARE_URL_PREFIX + "a/").length()).split("[^A-Za-z0-9]")[0]) : null;
				return article == null ? null : articleDto(article);
			}
		});
		rpc.register("/forumService/listJoinedBoardHotArticle", call -> {
			synchronized (this) {
				return hotArticles(page(joinedBoards(call.requireParam("uid")), call));
			}
		});
		rpc.register("/forumService/listJoinedBoardHotArticleByBoardId", call -> {
			synchronized (this) {
				List<Board> one = new ArrayList<Board>();
				if (call.param("boardId") != null) {
					one.add(board(call.param("boardId")));
				}
				return hotArticles(one);
			}
		});

		// replies
		rpc.register("/forumService/createArticleReplyWithMentions", call -> {
			JsonNode body = call.json();
			synchronized (this) {
				Article article = article(body.path("articleId").asText());
				member(call.uid(), article.boardId);
				Reply reply = new Reply("r" + nextId++, call.uid(), body.path("data").asText(), body.get("mentions"), tick());
				article.replies.add(reply);
				points.addJournal(call.uid(), 1, 1, "Replied in " + board(article.boardId).title);
				tellOfReply(article, reply);
				return replyDto(board(article.boardId), reply);
			}
		});
		rpc.register("/forumService/listArticleReplies", call -> {
			synchronized (this) {
				Article article = article(call.requireParam("articleId"));
				Board board = board(article.boardId);
				List<Reply> live = article.liveReplies();
				int from = 0;
				String start = call.param("startReplyId");
				for (int i = 0; start != null && i < live.size(); i++) {
					if (live.get(i).id.equals(start)) {
						from = i + 1;
					}
				}
				ArrayNode result = Json.MAPPER.createArrayNode();
				for (int i = from; i < live.size() && result.size() < call.longParam("size", 20); i++) {
					result.add(replyDto(board, live.get(i)));
				}
				return result;
			}
		});
		rpc.register("/forumService/deleteArticleReplyByAuthor", call -> {
			synchronized (this) {
				for (Reply reply : article(call.requireParam("articleId")).replies) {
					if (reply.id.equals(call.requireParam("articleReplyId"))) {
						if (!reply.creatorUid.equals(call.uid())) {
							throw RpcError.badRequest("only the author deletes a reply");
						}
						reply.deleted = true;
					}
				}
			}
			return null;
		});

		// search
		rpc.register("/forumService/searchBoardTitles", call -> {
			ArrayNode result = Json.MAPPER.createArrayNode();
			for (Board board : searchBoards(call.requireParam("keyword"), call.longParam("size", 20))) {
				result.addObject().put("boardId", board.id).put("title", board.title);
			}
			return result;
		});
		rpc.register("/forumService/searchForumBoards", call -> boardDtos(searchBoards(call.requireParam("keyword"), call.longParam("size", 20))));
		rpc.register("/forumService/searchSiteTitles", call -> {
			ArrayNode result = Json.MAPPER.createArrayNode();
			for (Category category : searchCategories(call.requireParam("keyword"))) {
				result.addObject().put("title", category.title).put("board", false);
			}
			for (Board board : searchBoards(call.requireParam("keyword"), call.longParam("size", 20))) {
				result.addObject().put("title", board.title).put("board", true);
			}
			return result;
		});
		rpc.register("/forumService/searchSite", call -> {
			ArrayNode result = Json.MAPPER.createArrayNode();
			for (Category category : searchCategories(call.requireParam("keyword"))) {
				result.addObject().set("category", categoryFullDto(category));
			}
			for (Board board : searchBoards(call.requireParam("keyword"), call.longParam("size", 20))) {
				result.addObject().set("board", boardDto(board));
			}
			return result;
		});
		rpc.register("/forumService/suggestHashtags", call -> {
			ArrayNode result = Json.MAPPER.createArrayNode();
			String term = call.requireParam("term").toLowerCase(Locale.ROOT);
			for (String tag : hashtags()) {
				if (tag.toLowerCase(Locale.ROOT).startsWith(term)) {
					result.add(tag);
				}
			}
			return result;
		});
		rpc.register("/forumService/listArticlesForTag", call -> {
			synchronized (this) {
				List<Article> tagged = new ArrayList<Article>();
				for (Article article : liveArticles(null, null)) {
					if (hashtagsOf(article.data).contains(call.requireParam("tag"))) {
						tagged.add(article);
					}
				}
				return articleDtos(tagged, null);
			}
		});
		rpc.register("/forumService/listTrendingTags", call -> {
			ArrayNode result = Json.MAPPER.createArrayNode();
			for (String tag : page(new ArrayList<String>(hashtags()), call)) {
				result.add(tag);
			}
			return result;
		});

		// staff-made content
		rpc.register("/forumService/createBoardCategory", call -> {
			JsonNode body = call.json();
			synchronized (this) {
				String id = body.path("boardCategoryId").asText("");
				Category category = new Category(id.isEmpty() ? "c" + nextId++ : id, body.path("title").asText(),
						body.path("description").asText(), body.path("iconUrl").asText(null));
				if (category.title.trim().isEmpty()) {
					throw RpcError.badRequest("empty category title");
				}
				Category old = categories.put(category.id, category);
				if (old != null) {
					category.tagIds.addAll(old.tagIds);
				}
				return categoryDto(category);
			}
		});
		rpc.register("/forumService/listPinnedBoards", call -> {
			List<Board> pinned = new ArrayList<Board>();
			synchronized (this) {
				for (String id : pinnedBoardIds) {
					Board board = boards.get(id);
					if (board != null && (board.country == null || board.country.equals(call.param("country")))) {
						pinned.add(board);
					}
				}
			}
			return boardDtos(pinned);
		});
		rpc.register("/forumCampaignService/listPublishedCampaigns", call -> {
			synchronized (this) {
				ArrayNode result = Json.MAPPER.createArrayNode();
				result.addAll(campaigns.getOrDefault(call.requireParam("boardCategoryId"), new ArrayList<ObjectNode>()));
				return result;
			}
		});
		rpc.register("/forumService/findForumBoardBannerItem", call -> {
			synchronized (this) {
				return banners.get(board(call.requireParam("boardId")).id);
			}
		});
		rpc.register("/forumService/logBoardBannerClick", call -> {
			synchronized (this) {
				bannerClicks.merge(board(call.requireParam("boardId")).id + "/" + call.requireParam("forumBoardBannerId"), 1, Integer::sum);
			}
			return null;
		});
		rpc.register("/forumService/listArticlesByUsername", call -> {
			String uid = accounts.uidOfUsername(call.requireParam("username"));
			if (uid == null) {
				throw RpcError.badRequest("no account " + call.requireParam("username"));
			}
			return articleDtos(after(liveArticles(null, uid), call.param("startArticleId")), call);
		});
		rpc.register("/forumService/resolvePage", call -> resolvePage(call.json().path("url").asText(), call.json().path("title").asText(null)));

		// reports
		rpc.register("/accountService/getCreditByUid", call -> credit(call.requireParam("uid")));
		rpc.register("/forumService/reportBoardAbuse", call -> report(call.uid(), "board", call.requireParam("boardId"), call.requireParam("reason")));
		rpc.register("/forumService/reportArticleAbuse", call -> report(call.uid(), "article", call.requireParam("articleId"), call.requireParam("reason")));
		rpc.register("/forumService/reportArticleReplyAbuse", call -> report(call.uid(), "reply", call.requireParam("articleReplyId"), call.requireParam("reason")));
	}

	public synchronized Board createBoard(String creatorUid, String title, String description, String iconUrl, String categoryId, String country) {
		category(categoryId);
		if (title.trim().isEmpty()) {
			throw RpcError.badRequest("empty board title");
		}
		Board board = new Board("b" + nextId++, title, description, iconUrl, categoryId, creatorUid, country, tick());
		board.members.put(creatorUid, new Alias(creatorUid, null, board.lastUpdateTime));
		board.moderatorUids.add(creatorUid);
		boards.put(board.id, board);
		return board;
	}

	/** Pins a board: listPinnedBoards recommends it (in its country). */
	public synchronized void pinBoard(String boardId) {
		pinnedBoardIds.add(board(boardId).id);
	}

	/** Publishes a campaign card in a category's board lists. */
	public synchronized void publishCampaign(String boardCategoryId, String content, String imageUrl, String url) {
		campaigns.computeIfAbsent(category(boardCategoryId).id, id -> new ArrayList<ObjectNode>())
				.add(Json.MAPPER.createObjectNode().put("content", content).put("imageUrl", imageUrl).put("url", url));
	}

	/** Puts a button banner on a board. */
	public synchronized void putBanner(String boardId, String title, String iconUrl) {
		banners.put(board(boardId).id, Json.MAPPER.createObjectNode().put("@type", "ButtonBannerItemDto").put("title", title).put("iconUrl", iconUrl));
	}

	public synchronized int bannerClicks(String boardId, String bannerId) {
		return bannerClicks.getOrDefault(boardId + "/" + bannerId, 0);
	}

	/**
	 * The digest of a web page: its og:title or title (else the title the app gave) and its
	 * og:image; a page that cannot be read keeps the app's title and has no image.
	 */
	static ObjectNode resolvePage(String url, String title) {
		String html = "";
		try {
			java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			if (connection.getResponseCode() == 200) {
				try (java.io.InputStream in = connection.getInputStream()) {
					html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
				}
			}
		} catch (java.io.IOException | IllegalArgumentException e) {
			// unreadable page: the given title only
		}
		String pageTitle = firstGroup(html, "<meta[^>]+property=[\"']og:title[\"'][^>]+content=[\"']([^\"']*)");
		if (pageTitle == null) {
			pageTitle = firstGroup(html, "<title[^>]*>([^<]*)</title>");
		}
		return Json.MAPPER.createObjectNode().put("url", url).put("title", pageTitle == null ? title : pageTitle.trim())
				.put("imageUrl", firstGroup(html, "<meta[^>]+property=[\"']og:image[\"'][^>]+content=[\"']([^\"']*)"));
	}

	private static String firstGroup(String text, String regex) {
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(regex, java.util.regex.Pattern.CASE_INSENSITIVE).matcher(text);
		return matcher.find() ? matcher.group(1) : null;
	}

	public synchronized List<Report> reports() {
		return new ArrayList<Report>(reports);
	}

	/**
	 * An account's AccountCreditDto: its live articles and replies, the likes its articles got and
	 * the reports against its articles and replies.
	 */
	private synchronized ObjectNode credit(String uid) {
		Set<String> own = new LinkedHashSet<String>();
		long articleCount = 0;
		long replyCount = 0;
		long liked = 0;
		for (Article article : articles.values()) {
			if (article.creatorUid.equals(uid)) {
				own.add(article.id);
				articleCount += article.deleted ? 0 : 1;
				liked += article.likers.size();
			}
			for (Reply reply : article.replies) {
				if (reply.creatorUid.equals(uid)) {
					own.add(reply.id);
					replyCount += reply.deleted ? 0 : 1;
				}
			}
		}
		long reported = 0;
		for (Report report : reports) {
			reported += own.contains(report.targetId) ? 1 : 0;
		}
		return Json.MAPPER.createObjectNode().put("uid", uid).put("articleCreatedCount", articleCount).put("replyCreatedCount", replyCount)
				.put("beLikedCount", liked).put("beReportedScore", reported);
	}

	private synchronized Object report(String uid, String kind, String targetId, String reason) {
		reports.add(new Report(uid, kind, targetId, reason));
		return null;
	}

	public synchronized void join(String uid, String boardId, String nickname, String iconUrl) {
		Board board = board(boardId);
		if (nickname.trim().isEmpty()) {
			throw RpcError.badRequest("empty nickname");
		}
		Alias alias = board.members.get(uid);
		if (alias == null) {
			board.members.put(uid, new Alias(nickname, iconUrl, tick()));
		} else {
			alias.nickname = nickname;
			alias.iconUrl = iconUrl;
		}
	}

	private synchronized ObjectNode promoteCodeDto(String uid, String boardId) {
		Board board = board(boardId);
		String code = null;
		for (Map.Entry<String, String> entry : promoteCodes.entrySet()) {
			if (entry.getValue().equals(board.id + "/" + uid)) {
				code = entry.getKey();
			}
		}
		if (code == null) {
			code = "P" + Long.toString(nextId++, 36).toUpperCase(Locale.ROOT) + Integer.toString(Math.abs(uid.hashCode()) % 1000);
			promoteCodes.put(code, board.id + "/" + uid);
		}
		return Json.MAPPER.createObjectNode().put("inviterUid", uid).put("forumBoardId", board.id).put("code", code)
				.put("applyCount", promoteCodeApplyCounts.getOrDefault(code, 0));
	}

	private synchronized ArrayNode exploreDtos(List<Category> list, RpcCall call) {
		ArrayNode result = Json.MAPPER.createArrayNode();
		for (Category category : call == null ? list : page(list, call)) {
			ObjectNode explore = result.addObject();
			explore.set("boardCategoryFullDto", categoryFullDto(category));
			List<Board> inCategory = new ArrayList<Board>();
			for (Board board : boards.values()) {
				if (board.categoryId.equals(category.id) && inCategory.size() < 3) {
					inCategory.add(board);
				}
			}
			explore.set("forumBoardDtos", boardDtos(inCategory));
		}
		return result;
	}

	private synchronized ObjectNode categoryFullDto(Category category) {
		ObjectNode full = Json.MAPPER.createObjectNode();
		full.set("category", categoryDto(category));
		full.put("i18nTitle", category.title);
		full.put("i18nDescription", category.description);
		full.set("credit", categoryCredit(category));
		return full;
	}

	private ObjectNode categoryDto(Category category) {
		ObjectNode dto = Json.MAPPER.createObjectNode();
		dto.put("boardCategoryId", category.id);
		dto.put("title", category.title);
		dto.put("description", category.description);
		dto.set("iconUrl", thumbnail(category.iconUrl));
		return dto;
	}

	private synchronized ObjectNode categoryCredit(Category category) {
		long boardCount = 0;
		long memberCount = 0;
		long articleCount = 0;
		for (Board board : boards.values()) {
			if (board.categoryId.equals(category.id)) {
				boardCount++;
				memberCount += board.members.size();
				articleCount += liveArticles(board.id, null).size();
			}
		}
		return Json.MAPPER.createObjectNode().put("boardCategoryId", category.id).put("boardCount", boardCount)
				.put("boardMemberCount", memberCount).put("articleCount", articleCount);
	}

	private synchronized ArrayNode boardDtos(List<Board> list) {
		ArrayNode result = Json.MAPPER.createArrayNode();
		for (Board board : list) {
			result.add(boardDto(board));
		}
		return result;
	}

	synchronized ObjectNode boardDto(Board board) {
		ObjectNode dto = Json.MAPPER.createObjectNode();
		dto.put("id", board.id);
		dto.put("title", board.title);
		dto.put("description", board.description);
		dto.put("icon", board.iconUrl);
		dto.set("iconThumbnailUrl", thumbnail(board.iconUrl));
		dto.set("boardCategoryDto", categoryDto(category(board.categoryId)));
		dto.set("creator", aliasDto(board, board.creatorUid));
		ArrayNode moderators = dto.putArray("moderators");
		for (String uid : board.moderatorUids) {
			moderators.add(aliasDto(board, uid));
		}
		dto.put("lastUpdateTime", board.lastUpdateTime);
		dto.put("memberCount", board.members.size());
		dto.put("deleted", false);
		dto.put("certified", false);
		return dto;
	}

	private ObjectNode aliasDto(Board board, String uid) {
		Alias alias = board.members.get(uid);
		ObjectNode dto = Json.MAPPER.createObjectNode();
		dto.put("uid", uid);
		dto.put("forumBoardId", board.id);
		dto.put("nickname", alias == null ? uid : alias.nickname);
		// The app reads the alias icon without a null check, so an alias without icon sends empty urls.
		dto.set("thumbnailUrl", thumbnail(alias == null ? null : alias.iconUrl));
		return dto;
	}

	/**
	 * Outside any board (a message of a chat that is no board room) a user's alias is the
	 * account's own nickname and icon; null for no such account.
	 */
	private ObjectNode accountAliasDto(String uid) {
		ObjectNode account = accounts.accountDto(uid);
		if (account == null) {
			return null;
		}
		ObjectNode dto = Json.MAPPER.createObjectNode();
		dto.put("uid", uid);
		dto.putNull("forumBoardId");
		dto.set("nickname", account.get("nickname"));
		dto.set("thumbnailUrl", account.get("thumbnailUrl"));
		return dto;
	}

	private ObjectNode memberDto(Board board, String uid) {
		ObjectNode dto = Json.MAPPER.createObjectNode();
		dto.set("member", aliasDto(board, uid));
		dto.set("reward", reward(board, uid));
		return dto;
	}

	/**
	 * A member's standing in a board: one karma for each article, reply and check-in there; no VIP.
	 */
	private synchronized ObjectNode reward(Board board, String uid) {
		long karma = board.checkedIn.contains(uid) ? 1 : 0;
		for (Article article : liveArticles(board.id, null)) {
			karma += article.creatorUid.equals(uid) ? 1 : 0;
			for (Reply reply : article.liveReplies()) {
				karma += reply.creatorUid.equals(uid) ? 1 : 0;
			}
		}
		return Json.MAPPER.createObjectNode().put("karma", karma).put("vip", false).put("moderator", board.moderatorUids.contains(uid));
	}

	private static ObjectNode thumbnail(String url) {
		ObjectNode thumbnail = Json.MAPPER.createObjectNode();
		thumbnail.put("original", url);
		thumbnail.put("small", url);
		thumbnail.put("small2", url);
		thumbnail.put("medium", url);
		return thumbnail;
	}

	/**
	 * Article data as the server keeps it: each picture body (the article and its sub-paragraphs)
	 * gets thumbnailUrls made from its pictures, one per picture, as thumbnail(url) does for icons.
	 */
	private static String withThumbnails(String data) throws IOException {
		JsonNode body = Json.MAPPER.readTree(data);
		fillThumbnails(body);
		return Json.MAPPER.writeValueAsString(body);
	}

	private static void fillThumbnails(JsonNode body) {
		if (body.path("pictures").isArray()) {
			ArrayNode thumbnails = ((ObjectNode) body).putArray("thumbnailUrls");
			for (JsonNode picture : body.get("pictures")) {
				thumbnails.add(thumbnail(picture.path("url").asText()));
			}
		}
		for (JsonNode paragraph : body.path("subParagraphs")) {
			fillThumbnails(paragraph);
		}
	}

	private synchronized ObjectNode articleDto(Article article) {
		Board board = board(article.boardId);
		ObjectNode dto = Json.MAPPER.createObjectNode();
		dto.put("@class", ARTICLE_CLASS);
		dto.put("id", article.id);
		dto.set("creator", aliasDto(board, article.creatorUid));
		dto.put("createTime", article.createTime);
		dto.put("lastUpdateTime", article.lastUpdateTime);
		dto.put("deleted", article.deleted);
		dto.put("data", article.data);
		List<Reply> live = article.liveReplies();
		dto.put("replyCount", live.size());
		dto.put("deletedReason", article.deletedReason);
		dto.put("likeCount", article.likers.size());
		dto.put("boardId", board.id);
		dto.put("boardCategoryId", board.categoryId);
		dto.put("top", article.top);
		ArrayNode recent = dto.putArray("recentReplies");
		for (int i = Math.max(0, live.size() - 3); i < live.size(); i++) {
			recent.add(replyDto(board, live.get(i)));
		}
		dto.put("shortUrl", SHARE_URL_PREFIX + "a/" + article.id);
		dto.set("creatorReward", reward(board, article.creatorUid));
		return dto;
	}

	private ObjectNode replyDto(Board board, Reply reply) {
		ObjectNode dto = Json.MAPPER.createObjectNode();
		dto.put("@class", REPLY_CLASS);
		dto.put("id", reply.id);
		dto.set("creator", aliasDto(board, reply.creatorUid));
		dto.put("createTime", reply.createTime);
		dto.put("data", reply.data);
		dto.put("deleted", reply.deleted);
		dto.put("likeCount", 0);
		dto.set("mentions", reply.mentions == null ? Json.MAPPER.createArrayNode() : reply.mentions);
		dto.set("creatorReward", reward(board, reply.creatorUid));
		return dto;
	}

	private synchronized ArrayNode articleDtos(List<Article> list, RpcCall call) {
		ArrayNode result = Json.MAPPER.createArrayNode();
		for (Article article : list) {
			if (call == null || result.size() < call.longParam("size", 20)) {
				result.add(articleDto(article));
			}
		}
		return result;
	}

	/** Each joined board with its newest article, boards with no article left out. */
	private ObjectNode hotArticles(List<Board> list) {
		ObjectNode dto = Json.MAPPER.createObjectNode();
		ArrayNode boardNodes = dto.putArray("boards");
		ArrayNode articleNodes = dto.putArray("articles");
		for (Board board : list) {
			if (board.hiddenFromHot) {
				continue;
			}
			boardNodes.add(boardDto(board));
			List<Article> live = liveArticles(board.id, null);
			if (!live.isEmpty()) {
				articleNodes.add(articleDto(live.get(live.size() - 1)));
			}
		}
		return dto;
	}

	/** Articles not deleted, oldest first; a null boardId or uid matches any. */
	private synchronized List<Article> liveArticles(String boardId, String uid) {
		List<Article> list = new ArrayList<Article>();
		for (Article article : articles.values()) {
			if (!article.deleted && (boardId == null || article.boardId.equals(boardId)) && (uid == null || article.creatorUid.equals(uid))) {
				list.add(article);
			}
		}
		return list;
	}

	/** The articles, newest first, that come after startArticleId (all of them without one). */
	private static List<Article> after(List<Article> oldestFirst, String startArticleId) {
		List<Article> list = new ArrayList<Article>();
		boolean started = startArticleId == null || startArticleId.isEmpty();
		for (int i = oldestFirst.size() - 1; i >= 0; i--) {
			if (started) {
				list.add(oldestFirst.get(i));
			}
			started = started || oldestFirst.get(i).id.equals(startArticleId);
		}
		return list;
	}

	private synchronized List<Board> joinedBoards(String uid) {
		List<Board> list = new ArrayList<Board>();
		for (Board board : boards.values()) {
			if (board.members.containsKey(uid)) {
				list.add(board);
			}
		}
		return list;
	}

	private synchronized List<Board> searchBoards(String keyword, long size) {
		List<Board> list = new ArrayList<Board>();
		String lower = keyword.toLowerCase(Locale.ROOT);
		for (Board board : boards.values()) {
			if (board.title.toLowerCase(Locale.ROOT).contains(lower) && list.size() < size) {
				list.add(board);
			}
		}
		return list;
	}

	/** Categories whose title contains keyword, ignoring case; site search lists them before boards. */
	private synchronized List<Category> searchCategories(String keyword) {
		List<Category> list = new ArrayList<Category>();
		for (Category category : categories.values()) {
			if (category.title.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
				list.add(category);
			}
		}
		return list;
	}

	private synchronized Set<String> hashtags() {
		Set<String> all = new LinkedHashSet<String>();
		for (Article article : liveArticles(null, null)) {
			all.addAll(hashtagsOf(article.data));
		}
		return all;
	}

	static Set<String> hashtagsOf(String data) {
		Set<String> found = new LinkedHashSet<String>();
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("#([\\p{L}\\p{N}_]+)").matcher(data == null ? "" : data);
		while (matcher.find()) {
			found.add(matcher.group(1));
		}
		return found;
	}

	private static <T> List<T> page(List<T> list, RpcCall call) {
		int offset = (int) Math.min(call.longParam("offset", 0), list.size());
		int size = (int) call.longParam("size", list.size());
		return new ArrayList<T>(list.subList(offset, Math.min(list.size(), offset + size)));
	}

	private Category category(String id) {
		Category category = categories.get(id);
		if (category == null) {
			throw RpcError.badRequest("no board category " + id);
		}
		return category;
	}

	synchronized Board board(String id) {
		Board board = boards.get(id);
		if (board == null) {
			throw RpcError.badRequest("no board " + id);
		}
		return board;
	}

	private Article article(String id) {
		Article article = articles.get(id);
		if (article == null) {
			throw RpcError.domain("ForumArticleNotFoundException");
		}
		return article;
	}

	private Alias member(String uid, String boardId) {
		Alias alias = board(boardId).members.get(uid);
		if (alias == null) {
			throw RpcError.badRequest(uid + " is not a member of board " + boardId);
		}
		return alias;
	}

	private Board moderatedBoard(String uid, String boardId) {
		Board board = board(boardId);
		if (!board.moderatorUids.contains(uid)) {
			throw RpcError.badRequest(uid + " does not moderate board " + boardId);
		}
		return board;
	}

	/** uid hears of another account's action (none of his own). */
	private void tell(String uid, String actorUid, ITongZhiBody body) throws JsonProcessingException {
		if (!uid.equals(actorUid)) {
			notices.notify(uid, body);
		}
	}

	private void tellFriendsAndFollowers(Article article) throws JsonProcessingException {
		for (Map.Entry<String, Boolean> reader : friends.friendsAndFollowersOf(article.creatorUid).entrySet()) {
			notices.notify(reader.getKey(), new ArticleByFriendTongZhiBody(article.boardId, article.id, article.creatorUid,
					nickname(article.boardId, article.creatorUid), titleOf(article), reader.getValue()));
		}
	}

	/** The article's author hears of a reply, and each account it mentions of the mention. */
	private void tellOfReply(Article article, Reply reply) throws JsonProcessingException {
		String nickname = nickname(article.boardId, reply.creatorUid);
		tell(article.creatorUid, reply.creatorUid, new ArticleReplyTongZhiBody(article.boardId, article.id, reply.creatorUid, nickname, titleOf(article)));
		for (JsonNode mention : reply.mentions == null ? Json.MAPPER.createArrayNode() : reply.mentions) {
			tell(mention.path("uid").asText(), reply.creatorUid, new ArticleMentionTongZhiBody(article.boardId, article.id, reply.creatorUid, nickname, titleOf(article)));
		}
	}

	/** A member's nickname in the board, as aliasDto gives it. */
	private String nickname(String boardId, String uid) {
		return aliasDto(board(boardId), uid).path("nickname").asText();
	}

	/** The title in an article's data, as the app writes it; empty for none. */
	private static String titleOf(Article article) {
		try {
			return Json.MAPPER.readTree(article.data).path("title").asText();
		} catch (IOException e) {
			return "";
		}
	}

	private long tick() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}
}
