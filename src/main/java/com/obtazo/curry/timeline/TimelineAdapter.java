/*
 * Turns a board timeline into RecyclerView rows: a header, an article bar showing the member's
 * article count, then either a single no-article row or one row per article. Until the first
 * addArticles call, the list counts as empty, so row 2 is a hidden placeholder. Row positions map
 * to article indexes by subtracting the top row count, which is 3 when empty and 2 otherwise.
 * ViewType ordinals serve as the RecyclerView view type ids, so onCreateViewHolder indexes the
 * enum with them. Header rebinds with a payload go to forceUpdate, while all other binds go
 * through the plain bind path.
 */
package com.obtazo.curry.timeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.ArticleReplyListActivity;
import com.obtazo.curry.forum.EmptyArticleViewHolder;
import com.obtazo.curry.forum.UnknownArticleViewHolder;
import com.obtazo.curry.forum.model.ArticleViewModel;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.article.IArticleBody;
import com.obtazo.curry.forum.model.article.NormalArticle;
import com.obtazo.curry.forum.model.article.YoutubeArticle;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.model.forum.ForumBoardMemberCreditDto;
import com.obtazo.curry.widget.AsyncTextViewVm;

import java.util.ArrayList;
import java.util.List;

class TimelineAdapter extends RecyclerView.Adapter {

  /**
   * Shared by the header and article bar, both of which bind from uid and board id only.
   */
  private final AccountAliasKey accountAliasKey;
  private final IAnalyticsService.InviteFriendFrom from;

  /**
   * Returns the live list, not a copy; the activity hands it to the article loader.
   */
  public List<Article> getArticles() {
    return articles;
  }

  private List<Article> articles = new ArrayList<>();
  /**
   * False until the first addArticles call, and never reset afterwards.
   */
  private boolean articlesLoaded;

  TimelineAdapter(String uid, String boardId, IAnalyticsService.InviteFriendFrom from) {
    accountAliasKey = new AccountAliasKey(uid, boardId);
    this.from = from;
  }

  @Override
  public int getItemViewType(int position) {
    int viewType;
    switch (position) {
      case 0:
        viewType = ViewType.HEADER.ordinal();
        break;
      case 1:
        viewType = ViewType.ARTICLE_BAR.ordinal();
        break;
      case 2:
        // When articles exist, case 2 falls through to default and row 2 becomes the first
        // article.
        if (isArticlesEmpty()) {
          viewType = ViewType.NO_ARTICLE.ordinal();
          break;
        }
      default:
        // Example: with 5 loaded articles, position 2 maps to articles[0] and position 6 to
        // articles[4].
        Article article = getArticle(position);
        // Reported or deleted articles are checked first, so they get the empty row whatever their
        // body type.
        if (article.isReported() || article.isDeleted()) {
          viewType = ViewType.ARTICLE_EMPTY.ordinal();
        } else if (article.isUnknown()) {
          viewType = ViewType.ARTICLE_UNKNOWN.ordinal();
        } else {
          IArticleBody articleBody = article.getArticleBody();
          if (articleBody instanceof NormalArticle) {
            viewType = ViewType.ARTICLE_NORMAL.ordinal();
          } else if (articleBody instanceof YoutubeArticle) {
            viewType = ViewType.ARTICLE_YOUTUBE.ordinal();
          } else {
            // Any other body type is drawn with the normal article layout.
            viewType = ViewType.ARTICLE_NORMAL.ordinal();
          }
        }
    }
    return viewType;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final Context context = parent.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);
    RecyclerView.ViewHolder holder;
    // The view type is used as an index into values(), so it must be one of the ordinals returned
    // by getItemViewType.
    switch (ViewType.values()[viewType]) {
      case HEADER:
        holder = HeaderViewHolder.create(parent);
        break;
      case ARTICLE_BAR:
        holder = new ArticleBarHolder(inflater.inflate(R.layout.item_timeline_article_bar, parent, false));
        break;
      case NO_ARTICLE:
        holder = NoArticleViewHolder.create(parent);
        break;
      case ARTICLE_EMPTY:
        holder = EmptyArticleViewHolder.create(parent);
        break;
      case ARTICLE_UNKNOWN:
        holder = new UnknownArticleViewHolder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.view_timeline_article_unknown, parent, false));
        break;
      case ARTICLE_YOUTUBE:
        holder = new TimelineYoutubeArticleHolder(inflater.inflate(R.layout.item_timeline_normal_article, parent, false),
          viewModel -> startReplyListActivity(context, viewModel));
        break;
      case ARTICLE_NORMAL:
        holder = new TimelineNormalArticleHolder(inflater.inflate(R.layout.item_timeline_normal_article, parent, false),
          viewModel -> startReplyListActivity(context, viewModel));
        break;
      default:
        holder = NoArticleViewHolder.create(parent);
        break;
    }
    return holder;
  }

  private void startReplyListActivity(Context context, ArticleViewModel viewModel) {
    context.startActivity(
      ArticleReplyListActivity.CreateIntent.of(context, viewModel.getBoardId(), viewModel.getArticleId(),
        IAnalyticsService.ForumArticleFrom.timeline));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof HeaderViewHolder) {
      HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
      headerViewHolder.bind(accountAliasKey);
    } else if (holder instanceof ArticleBarHolder) {
      ArticleBarHolder articleBarHolder = (ArticleBarHolder) holder;
      articleBarHolder.bind(accountAliasKey);
    } else if (holder instanceof NoArticleViewHolder) {
      NoArticleViewHolder noArticleViewHolder = (NoArticleViewHolder) holder;
      // Before the first load, the text is left hidden, so the placeholder row shows nothing while
      // loading.
      noArticleViewHolder.bind(articlesLoaded, articles);
    } else if (holder instanceof EmptyArticleViewHolder) {
      // nothing to bind
    } else if (holder instanceof UnknownArticleViewHolder) {
      // nothing to bind
    } else if (holder instanceof TimelineNormalArticleHolder) {
      TimelineNormalArticleHolder normalArticleHolder = (TimelineNormalArticleHolder) holder;
      normalArticleHolder.bind(getArticle(position));
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
    // A non-empty payload only refreshes the header; a payload on any other holder binds nothing.
    if(payloads != null && payloads.size() != 0) {
      if (holder instanceof HeaderViewHolder) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        headerViewHolder.forceUpdate(accountAliasKey);
      }
    }
    else {
      // With no payloads, the base adapter forwards to the two-argument onBindViewHolder for a
      // full bind.
      super.onBindViewHolder(holder, position, payloads);
    }
  }

  private Article getArticle(int position) {
    return articles.get(position - getTopRowsCount());
  }

  private int getTopRowsCount() {
    // isArticlesEmpty is also true before loading, so the placeholder row is counted then too.
    // Example: not loaded gives 3 rows; loaded with 4 articles gives 2 + 4 = 6.
    return isArticlesEmpty() ? 3 : 2;
  }

  @Override
  public int getItemCount() {
    return getTopRowsCount() + articles.size();
  }

  public void addArticles(List<Article> articles) {
    boolean dirty = false;
    if (!articlesLoaded) {
      articlesLoaded = true;
      dirty = true;
    }
    // The non-short-circuit | makes addAll run even when dirty is already true. Example: a first
    // call with an empty list adds nothing, but still refreshes so that the no-article text
    // appears; a later empty call changes nothing and skips the refresh.
    if (dirty | this.articles.addAll(articles)) {
      notifyDataSetChanged();
    }
  }

  private boolean isArticlesEmpty() {
    // Reports empty before loading so that getItemViewType and getTopRowsCount show the
    // placeholder row instead of indexing into articles.
    return articlesLoaded ? articles.isEmpty(): true;
  }

  static class ForumBoardMemberCreditDtoViewVM extends AsyncTextViewVm<String> {

    public ForumBoardMemberCreditDtoViewVM(TextView textView) {
      super(textView);
    }

    /**
     * Loads the member's credit for the board asynchronously and shows its article count as text,
     * keyed by uid.
     */
    public void bindAsync(String uid, String forumBoardId) {
      bindAsync(uid, CurryManagers.forumDaemon.getBoardMemberCredit(forumBoardId, uid).map(
        forumBoardMemberCreditDto -> String.valueOf(forumBoardMemberCreditDto.getArticleCount())), false);
    }
  }

  private static class NoArticleViewHolder extends RecyclerView.ViewHolder {

    private final TextView text;

    public static NoArticleViewHolder create(ViewGroup parent) {
      return new NoArticleViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_data_remind_text, parent, false));
    }

    private NoArticleViewHolder(View itemView) {
      super(itemView);
      text = (TextView) itemView.findViewById(R.id.text);
      text.setText(R.string.article_empty);
      // Hidden initially; only bind with loaded data can show it.
      text.setVisibility(View.GONE);
    }

    public void bind(boolean articlesLoaded, List<Article> articles) {
      if (articlesLoaded) {
        text.setVisibility(articles.isEmpty() ? TextView.VISIBLE : TextView.GONE);
      }
    }
  }

  private static class ArticleBarHolder extends RecyclerView.ViewHolder {

    private final TextView name;
    private final ForumBoardMemberCreditDtoViewVM count;

    public ArticleBarHolder(View itemView) {
      super(itemView);
      name = (TextView) itemView.findViewById(R.id.timelineArticleBarName);
      count = new ForumBoardMemberCreditDtoViewVM((TextView)itemView.findViewById(R.id.timelineArticleCount));
    }

    public void bind(AccountAliasKey key) {
      // The label is fixed; only the count depends on the key.
      name.setText(R.string.timeline_article_list_bar_name);
      count.bindAsync(key.getUid(), key.getForumBoardId());
    }

  }

  /**
   * The order is significant: ordinals are the adapter's view type ids, and the activity uses
   * HEADER's ordinal as the header row position.
   */
  public enum ViewType {
    HEADER,
    ARTICLE_BAR, 
    NO_ARTICLE,
    ARTICLE_EMPTY,
    ARTICLE_UNKNOWN,
    ARTICLE_YOUTUBE,
    ARTICLE_NORMAL,
  }

}
