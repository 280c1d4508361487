/*
 * Lays out one forum article and its replies as rows of a RecyclerView. The constructor flattens
 * the article into two parallel lists, a section type and a content object per row, and the bind
 * step reads each row's content by its position. Replies live in a separate ReplyListAdapter and
 * are reached through one REPLY marker appended to the type list. Item counts, view types and
 * reply indexes all derive from that marker, so replies occupy the tail positions after the fixed
 * article rows.
 */
package com.obtazo.curry.forum.view.reply;

import android.app.Activity;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.forum.OnLongClickListener;
import com.obtazo.curry.forum.ReplyListAdapter;
import com.obtazo.curry.forum.UnknownArticleViewHolder;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.model.article.BoardVotingArticle;
import com.obtazo.curry.forum.model.article.IArticleBody;
import com.obtazo.curry.forum.model.article.NormalArticle;
import com.obtazo.curry.forum.model.article.YoutubeArticle;
import com.obtazo.curry.forum.model.voting.BoardVotingAllInfo;
import com.obtazo.curry.forum.view.ArticleReplyView;
import com.obtazo.curry.forum.view.Mentionable;
import com.obtazo.curry.forum.widget.OnLikeListener;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ArticleAndReplyListAdapter extends Adapter<ViewHolder> {
	/**
	 * Row kinds whose ordinals double as RecyclerView view types. ITEM_VIEW_TYPE_ARTICLE_REPLY
	 * must stay last: reply rows use its ordinal plus the reply adapter's own view type, and every
	 * value at or above it is read as a reply.
	 */
	public enum ArticleAndReplySection {
		ITEM_VIEW_TYPE_ARTICLE_TITLE_AND_CREATOR,
		ITEM_VIEW_TYPE_ARTICLE_VIEW_CONTENT,
		ITEM_VIEW_TYPE_ARTICLE_VIEW_CONTENT_VOTING,
		ITEM_VIEW_TYPE_ARTICLE_SUB_PARAGRAPH_HEADER,
		ITEM_VIEW_TYPE_ARTICLE_SUB_PARAGRAPH_TITLE,
		ITEM_VIEW_TYPE_ARTICLE_SUB_PARAGRAPH_CONTENT_YOUTUBE,
		ITEM_VIEW_TYPE_ARTICLE_SUB_PARAGRAPH_CONTENT_NORMAL,
		ITEM_VIEW_TYPE_ARTICLE_INFO,
		ITEM_VIEW_TYPE_SHARE_TOOLBAR, ITEM_VIEW_TYPE_SUGGEST_ARTICLE, ITEM_VIEW_TYPE_BACK_TO_BOARD, ITEM_VIEW_TYPE_ARTICLE_VIEW_CONTENT_UNKNOWN, ITEM_VIEW_TYPE_ARTICLE_REPLY;
	}

	private final View.OnLongClickListener onLongClickListener;
	private final OnLikeListener onLikeButtonClick;
	private final ReplyListAdapter replyList;
	/**
	 * One entry per article row, plus at most one trailing ITEM_VIEW_TYPE_ARTICLE_REPLY marker
	 * that stands for all replies.
	 */
	private List<ArticleAndReplySection> dataTypeList = new ArrayList<>();
	/**
	 * Content for the row at the same index in dataTypeList. The reply marker has no entry here,
	 * so the two lists agree on every index before it.
	 */
	private List<Object> dataContentList = new ArrayList<>();
	private ForumBoardDto boardDto;
	private Article article;
	private Activity managedActivity;
	private View.OnClickListener onBackToGroupListener;
	private OnClickListener<Article> onSuggestListener;
	private Set<String> allHashtags;
	private ArticleReplyView.OnReplyListener onReplyListener;
	/**
	 * Bound into the voting row; stays null until updateBoardVotingAllInfo is called.
	 */
	private BoardVotingAllInfo boardVotingAllInfo;
	/**
	 * Created once and handed back for every title row, so getIconPoint reads the same instance.
	 */
	private ArticleTitleAndCreatorViewHolder titleAndCreatorViewHolder;
	private View.OnClickListener onVoteAgree;
	private View.OnClickListener onVoteDisagree;
	private final OnLongClickListener<Object> onEditArticleListener;

	public void setOnReplyListener(ArticleReplyView.OnReplyListener onReplyListener) {
		this.onReplyListener = onReplyListener;
	}

	public void setOnVoteListener(View.OnClickListener onVoteAgree, View.OnClickListener onVoteDisagree) {
		this.onVoteAgree = onVoteAgree;
		this.onVoteDisagree = onVoteDisagree;
	}

	public ArticleAndReplyListAdapter(android.view.View.OnLongClickListener onLongClickListener, OnLikeListener onLikeButtonClick, Article article, ForumBoardDto boardDto, OnLongClickListener<Object> onEditArticleListener, Activity activity,
									  android.view.View.OnClickListener onBackToGroupListener, OnClickListener<Article> onSuggestListener) {
		super();
		this.onLongClickListener = onLongClickListener;
		this.onLikeButtonClick = onLikeButtonClick;
		this.managedActivity = activity;
		this.onBackToGroupListener = onBackToGroupListener;
		this.onSuggestListener = onSuggestListener;
		// Replies start empty; the REPLY marker is added only once addLocalReply or
		// addRemoteReplies brings some in.
		this.replyList = new ReplyListAdapter();
		this.onEditArticleListener = onEditArticleListener;

		updateBoardDto(boardDto);
		updateArticle(article);
	}

	private void updateBoardDto(ForumBoardDto boardDto) {
		this.boardDto = boardDto;
		notifyDataSetChanged();
	}

	/**
	 * Appends rows to the current lists without clearing them; only the constructor calls it, on
	 * empty lists. Order: optional header of the first paragraph, title and creator, then per
	 * paragraph an optional title row and its content rows, then info, share toolbar, suggestion
	 * and back-to-board.
	 */
	private void updateArticle(Article article) {
		this.article = article;

		List<IArticleBody> paras = article.getArticleBody().resolveAllParagraphs();

		// Reads paragraph 0, so the article needs at least one paragraph or get throws.
		if (StringUtils.isNotEmpty(paras.get(0).getHeader())) {
			dataTypeList.add(ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_SUB_PARAGRAPH_HEADER);
			dataContentList.add(paras.get(0));
		}

		dataTypeList.add(ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_TITLE_AND_CREATOR);
		dataContentList.add(article);

		allHashtags = article.getArticleBody().resolveAllHashtags();

		for (IArticleBody para : paras) {
			if (StringUtils.isNotEmpty(para.getTitle())) {
				dataTypeList.add(ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_SUB_PARAGRAPH_TITLE);
				dataContentList.add(para);
			}
			if (para instanceof NormalArticle) {
				NormalArticle normalArticle = (NormalArticle) para;
				List<ThumbnailUrl> thumbnails = normalArticle.resolveThumbnailUrls();

				// A normal paragraph yields one row per thumbnail, none if it has none. Each pair
				// carries the whole article, which onBindViewHolder casts back to Article.
				for (ThumbnailUrl thumbnail : thumbnails) {
					dataTypeList.add(ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_SUB_PARAGRAPH_CONTENT_NORMAL);
					dataContentList.add(new Pair<>(thumbnail, article));
				}
			} else if (para instanceof YoutubeArticle) {
				dataTypeList.add(ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_SUB_PARAGRAPH_CONTENT_YOUTUBE);
				dataContentList.add(para);
			} else if (para instanceof BoardVotingArticle) {
				dataTypeList.add(ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_VIEW_CONTENT_VOTING);
				dataContentList.add(para);
			} else {
				// Any other paragraph kind gets a placeholder row.
				dataTypeList.add(ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_VIEW_CONTENT_UNKNOWN);
				dataContentList.add(para);
			}

		}

		dataTypeList.add(ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_INFO);
		dataContentList.add(article);

		dataTypeList.add(ArticleAndReplySection.ITEM_VIEW_TYPE_SHARE_TOOLBAR);
		dataContentList.add(article);

		dataTypeList.add(ArticleAndReplySection.ITEM_VIEW_TYPE_SUGGEST_ARTICLE);
		// Null until updateSuggestHotArticle supplies an article.
		dataContentList.add(null);

		dataTypeList.add(ArticleAndReplySection.ITEM_VIEW_TYPE_BACK_TO_BOARD);
		dataContentList.add(null);

		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;

		// Subtracting the REPLY ordinal recovers the view type that ReplyListAdapter produced in
		// getItemViewType.
		if (viewType >= ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_REPLY.ordinal()) {
			ArticleReplyView replyView = replyList.createView(parent, viewType - ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_REPLY.ordinal());
			replyView.setOnReplyListener(onReplyListener);
			holder = new ReplyViewHolder(replyView);
			holder.itemView.setOnLongClickListener(onLongClickListener);
		} else {
			ArticleAndReplySection type = ArticleAndReplySection.values()[viewType];

			switch (type) {

				case ITEM_VIEW_TYPE_ARTICLE_TITLE_AND_CREATOR:
					// Inflated only the first time; later title rows get the cached holder back.
					if (titleAndCreatorViewHolder == null) {
						View titleAndAuthorView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_article_title_and_creator, parent, false);

						titleAndCreatorViewHolder = new ArticleTitleAndCreatorViewHolder(titleAndAuthorView);
					}

					holder = titleAndCreatorViewHolder;
					break;

				case ITEM_VIEW_TYPE_ARTICLE_VIEW_CONTENT:
				case ITEM_VIEW_TYPE_ARTICLE_SUB_PARAGRAPH_CONTENT_YOUTUBE:
				case ITEM_VIEW_TYPE_ARTICLE_SUB_PARAGRAPH_CONTENT_NORMAL:
				case ITEM_VIEW_TYPE_ARTICLE_VIEW_CONTENT_VOTING:
					holder = getArticleViewHolder(parent, type);
					break;

				case ITEM_VIEW_TYPE_ARTICLE_INFO:
					View articleInfoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_article_info, parent, false);
					holder = new ArticleInfoViewHolder(articleInfoView);
					break;

				case ITEM_VIEW_TYPE_ARTICLE_SUB_PARAGRAPH_TITLE:
					holder = new ArticleTitleViewHolder(parent, onEditArticleListener);
					break;

				case ITEM_VIEW_TYPE_ARTICLE_SUB_PARAGRAPH_HEADER:
					holder = new ArticleHeaderViewHolder(parent, onEditArticleListener);
					break;

				case ITEM_VIEW_TYPE_SHARE_TOOLBAR:
					View innerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_article_share_toolbar, parent, false);
					holder = new ArticleShareToolbarViewHolder(innerView);
					break;

				case ITEM_VIEW_TYPE_SUGGEST_ARTICLE:
					View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_article_suggest, parent, false);
					holder = new ArticleSuggestViewHolder(sView, onSuggestListener);
					break;

				case ITEM_VIEW_TYPE_BACK_TO_BOARD:
					View backToBoardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_article_back_to_board, parent, false);
					holder = new ArticleBackToBoardViewHolder(backToBoardView, onBackToGroupListener);
					break;

				case ITEM_VIEW_TYPE_ARTICLE_VIEW_CONTENT_UNKNOWN:
					holder = new UnknownArticleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_article_unknown, parent, false));
					break;

				default:
					holder = null;
					break;
			}
		}

		return holder;
	}


	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		if (holder instanceof NormalArticleViewHolder) {
			NormalArticleViewHolder normalArticleViewHolder = (NormalArticleViewHolder) holder;
			// Thumbnail rows hold the Pair built in updateArticle; only the original image url and
			// the article are passed on.
			Pair<ThumbnailUrl, IArticleBody> contentPair = (Pair<ThumbnailUrl, IArticleBody>) dataContentList.get(position);
			ThumbnailUrl thumbnailUrl = contentPair.first;
			normalArticleViewHolder.bind(thumbnailUrl.getOriginal(), (Article) contentPair.second);

		} else if (holder instanceof YoutubeArticleViewHolder) {
			YoutubeArticleViewHolder youtubeArticleViewHolder = (YoutubeArticleViewHolder) holder;
			youtubeArticleViewHolder.bind((YoutubeArticle) dataContentList.get(position));

		} else if (holder instanceof BoardVotingArticleViewHolder) {
			BoardVotingArticleViewHolder boardVotingArticleViewHolder = (BoardVotingArticleViewHolder) holder;
			// Binds adapter-wide info and listeners rather than its list content, so it shows
			// whatever updateBoardVotingAllInfo last set, possibly null.
			boardVotingArticleViewHolder.bind(boardVotingAllInfo, onVoteAgree, onVoteDisagree);

		} else if (holder instanceof UnknownArticleViewHolder) {
			// unknown content has nothing to bind

		} else {
			if (holder instanceof ArticleTitleAndCreatorViewHolder) {
				((ArticleTitleAndCreatorViewHolder) holder).bind(article, boardDto);
			} else if (holder instanceof ArticleInfoViewHolder) {
				((ArticleInfoViewHolder) holder).bind(article, onLikeButtonClick, replyList.getCount(), managedActivity, boardDto);
			} else if (holder instanceof ArticleTitleViewHolder) {
				((ArticleTitleViewHolder) holder).bind((IArticleBody) dataContentList.get(position), allHashtags);
			} else if (holder instanceof ReplyViewHolder) {
				// Counts back from the end: with 8 article rows and 3 replies the count is 11, so
				// position 8 gives 3 - (11 - 8) = 0, the first reply.
				int replyIndex = replyList.getCount() - (getItemCount() - position);
				((ReplyViewHolder) holder).bind(replyList.getItem(replyIndex), boardDto, onLongClickListener);

			} else if (holder instanceof ArticleShareToolbarViewHolder) {
				((ArticleShareToolbarViewHolder) holder).bind((Article) dataContentList.get(position));

			} else if (holder instanceof ArticleHeaderViewHolder) {
				((ArticleHeaderViewHolder) holder).bind((IArticleBody) dataContentList.get(position), allHashtags);

			} else if (holder instanceof ArticleSuggestViewHolder) {
				((ArticleSuggestViewHolder) holder).bind((Article) dataContentList.get(position));
			}
		}
	}

	@Override
	public int getItemCount() {
		int size = dataTypeList.size();
		if (getReplyCount() != 0) {
			// 有留言則需要扣除 ITEM_VIEW_TYPE_ARTICLE_REPLY
			size = size - 1;
		}

		// Example: 8 article rows plus the marker make 9 entries; with 3 replies this returns 3 +
		// 8 = 11.
		return replyList.getCount() + size;
	}

	@Override
	public int getItemViewType(int position) {

		// Once replies exist the marker sits at dataTypeList.size() - 1, which is also the first
		// reply's position; with 9 entries, position 8 maps to reply 0 and position 10 to reply 2.
		if (position >= dataTypeList.size() - 1 && getReplyCount() > 0) {
			return ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_REPLY.ordinal() + replyList.getItemViewType(position - dataTypeList.size() + 1);
		}

		// Article rows map straight to their section ordinal.
		return dataTypeList.get(position).ordinal();
	}

	/**
	 * Both CONTENT and SUB_PARAGRAPH_CONTENT_NORMAL get the normal-article layout and holder; any
	 * other type falls back to the unknown layout.
	 */
	private ViewHolder getArticleViewHolder(ViewGroup parent, ArticleAndReplySection type) {
		ViewHolder holder;
		if (type == ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_SUB_PARAGRAPH_CONTENT_NORMAL) {
			View articleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_article_normal, parent, false);
			holder = new NormalArticleViewHolder(articleView);
		} else if (type == ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_SUB_PARAGRAPH_CONTENT_YOUTUBE) {
			View youtubeArticleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_article_youtube, parent, false);
			holder = new YoutubeArticleViewHolder(youtubeArticleView);
		} else if (type == ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_VIEW_CONTENT_VOTING) {
			View boardVotingArticleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_article_voting, parent, false);
			holder = new BoardVotingArticleViewHolder(boardVotingArticleView);
		} else if (type == ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_VIEW_CONTENT) {
			View articleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_article_normal, parent, false);
			holder = new NormalArticleViewHolder(articleView);
		} else {
			View unknownArticleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_article_unknown, parent, false);
			holder = new UnknownArticleViewHolder(unknownArticleView);
		}
		return holder;
	}

	public String getLastReplyId() {
		return replyList.getLastReplyId();
	}

	public void addLocalReply(ArticleReply reply) {
		// Adds the marker unless the list already ends with it, keeping at most one.
		if (dataTypeList.get(dataTypeList.size() - 1) != ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_REPLY) {
			dataTypeList.add(ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_REPLY);
		}
		replyList.addLocalReply(reply);
		notifyDataSetChanged();
	}

	public void addRemoteReplies(List<ArticleReply> list) {
		replyList.addRemoteReplies(list);
		// Unlike addLocalReply, the marker is added only when replies exist after the merge, so an
		// empty page leaves the rows unchanged.
		if (getReplyCount() > 0 && dataTypeList.get(dataTypeList.size() - 1) != ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_REPLY) {
			dataTypeList.add(ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_REPLY);
		}
		notifyDataSetChanged();
	}

	public int getReplyCount() {
		return replyList.getCount();
	}

	public void markReported(ArticleReply reply) {
		// The reply adapter returns the reply's index, or -1 when it isn't found, in which case
		// nothing is redrawn.
		final int positionFromReplyList = replyList.markReported(reply);
		if (positionFromReplyList != -1) {
			// The marker's index equals the first reply's position, so adding the reply index
			// gives its row; the info row is redrawn too, since its bind reads the reply count.
			notifyItemChanged(getStartPosition(ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_REPLY) + positionFromReplyList);
			notifyItemChanged(getStartPosition(ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_INFO));
		}
	}

	public void markAuthorDeleted(ArticleReply reply) {
		// Same two-row refresh as markReported, after the reply adapter marks the reply.
		final int positionFromReplyList = replyList.markAuthorDeleted(reply);
		if (positionFromReplyList != -1) {
			notifyItemChanged(getStartPosition(ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_REPLY) + positionFromReplyList);
			notifyItemChanged(getStartPosition(ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_INFO));
		}
	}

	/**
	 * First index of the given section, or -1 if absent. For the reply marker this is the position
	 * of the first reply.
	 */
	private int getStartPosition(ArticleAndReplySection itemViewTypeArticleReply) {
		return dataTypeList.indexOf(itemViewTypeArticleReply);
	}

	public List<Mentionable> getMentionalbes() {
		return replyList.getMentionalbes();
	}

	private void notifyArticleViewContentUpdate(ArticleAndReplySection type) {
		// Only the first row of that section is redrawn.
		int position = getStartPosition(type);
		notifyItemChanged(position);
	}

	public void updateBoardVotingAllInfo(BoardVotingAllInfo boardVotingAllInfo) {
		this.boardVotingAllInfo = boardVotingAllInfo;
		notifyArticleViewContentUpdate(ArticleAndReplySection.ITEM_VIEW_TYPE_ARTICLE_VIEW_CONTENT_VOTING);
	}

	public Point getIconPoint() {
		// Needs a title row to have been created at least once; before that the cached holder is
		// null.
		return titleAndCreatorViewHolder.getPoint();
	}

	public void updateSuggestHotArticle(Article article) {
		// This index also fits dataContentList because the reply marker, the only entry without
		// content, always comes after it. If the row is missing nothing changes.
		int position = dataTypeList.indexOf(ArticleAndReplySection.ITEM_VIEW_TYPE_SUGGEST_ARTICLE);
		if (position >= 0) {
			dataContentList.set(position, article);
			notifyItemChanged(position);
		}
	}
}
