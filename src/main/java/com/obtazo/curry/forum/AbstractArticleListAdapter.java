/*
 * Maps a list of article view models to RecyclerView rows, choosing one of five holder kinds per
 * item. getItemViewType encodes each item as an int, onCreateViewHolder decodes that int back into
 * a holder, and onBindViewHolder binds by checking the holder's class. Subclasses fill and clear
 * the list through addAll and reset and implement the abstract update methods; addAll and reset
 * both call notifyDataSetChanged after changing the list.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.ArticleViewModel;
import com.obtazo.curry.forum.model.article.ArticleReply;
import com.obtazo.curry.forum.model.article.BoardVotingArticle;
import com.obtazo.curry.forum.model.article.IArticleBody;
import com.obtazo.curry.forum.model.article.NormalArticle;
import com.obtazo.curry.forum.model.article.YoutubeArticle;
import com.obtazo.curry.forum.widget.OnLikeListener;
import com.obtazo.curry.util.Optional;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractArticleListAdapter<T extends ArticleViewModel>
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final OnClickListener<ArticleViewModel> onItemClickListener;

  /**
   * View type ints below ARTICLE_NORMAL's ordinal are these ordinals directly. ARTICLE_NORMAL's
   * ordinal and everything above it means ARTICLE_NORMAL plus a picture display type ordinal,
   * which is why ARTICLE_NORMAL has to stay last: a constant added after it would collide with the
   * picture types.
   */
  private enum ViewType {
    ARTICLE_EMPTY,
    ARTICLE_UNKNOWN,
    ARTICLE_BOARD_VOTING,
    ARTICLE_YOUTUBE,
    ARTICLE_NORMAL /*must put normals in the end*/
  }

  /**
   * Live backing list that getItems hands out directly, so changes made through it reach the
   * RecyclerView only after a notify call.
   */
  protected final List<T> articlesViewModels;

  public AbstractArticleListAdapter(OnLikeListener<ArticleViewModel> onLikeListener,
                                    OnClickListener<ArticleViewModel> onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
    articlesViewModels = new ArrayList<>();
  }

  public void addAll(List<T> articlesViewModels) {
    this.articlesViewModels.addAll(articlesViewModels);
    notifyDataSetChanged();
  }

  public void reset(){
    articlesViewModels.clear();
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Context context = parent.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);
    RecyclerView.ViewHolder holder = null;
    // Decodes the int from getItemViewType. A present value is the picture display type ordinal
    // for a normal article; an absent one means viewType is itself a ViewType ordinal.
    Optional<Integer> pictureDisplayTypeOrdinal = resolveArticlePictureDisplayType(viewType);
    if (pictureDisplayTypeOrdinal.isPresent()) {
      holder = new NormalArticleVMViewHolder(inflater.inflate(R.layout.item_article, parent, false), pictureDisplayTypeOrdinal.get(), onItemClickListener);
    } else {
      ViewType articleViewType = ViewType.values()[viewType];
      switch (articleViewType) {
        case ARTICLE_EMPTY:
          holder = EmptyArticleViewHolder.create(parent);
          break;
        case ARTICLE_UNKNOWN:
          holder = new UnknownArticleVMViewHolder(inflater.inflate(R.layout.item_unknown_article, parent, false), onItemClickListener);
          break;
        case ARTICLE_BOARD_VOTING:
          holder = new BoardVotingArticleVMViewHolder(inflater.inflate(R.layout.item_article_board_voting, parent, false), onItemClickListener);
          break;
        case ARTICLE_YOUTUBE:
          holder = new YoutubeArticleVMViewHolder(inflater.inflate(R.layout.item_article_youtube, parent, false), onItemClickListener);
        default:
          break;
      }
    }
    return holder;
  }

  private Optional<Integer> resolveArticlePictureDisplayType(int articleListViewType) {
    // Example: ARTICLE_NORMAL is ordinal 4, so view type 6 gives picture ordinal 2, while view
    // type 3 (ARTICLE_YOUTUBE) gives -1 and comes back absent.
    int pictureDisplayTypeOrdinal = articleListViewType - ViewType.ARTICLE_NORMAL.ordinal();
    if (pictureDisplayTypeOrdinal >= 0) {
      return Optional.of(pictureDisplayTypeOrdinal);
    }
    return Optional.absent();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Empty holders show nothing, so no model is bound to them; the other branches hand the model
    // at this position to the matching holder.
    if (holder instanceof EmptyArticleViewHolder) {
    } else if (holder instanceof UnknownArticleVMViewHolder) {
      ((UnknownArticleVMViewHolder) holder).bind(articlesViewModels.get(position));
    } else if (holder instanceof NormalArticleVMViewHolder) {
      ((NormalArticleVMViewHolder) holder).bind(articlesViewModels.get(position));
    } else if (holder instanceof YoutubeArticleVMViewHolder) {
      ((YoutubeArticleVMViewHolder) holder).bind(articlesViewModels.get(position));
    } else if (holder instanceof BoardVotingArticleVMViewHolder) {
      ((BoardVotingArticleVMViewHolder) holder).bind(articlesViewModels.get(position));
    }
  }

  private int resolveArticlePictureType(ArticleViewModel articleViewModel) {
    // Inverse of resolveArticlePictureDisplayType: picture ordinal 2 becomes 4 + 2 = 6.
    return ViewType.ARTICLE_NORMAL.ordinal() + articleViewModel.getPictureDisplayType().get().ordinal();
  }

  @Override
  public int getItemViewType(int position) {
    ArticleViewModel articleViewModel = articlesViewModels.get(position);
    int viewType;
    // Reported or excluded articles, and deleted ones while the preference to show deleted
    // articles is off, collapse to an empty row. These checks come before isUnknown and the body
    // type, so they take precedence over both.
    if (articleViewModel.isReported() || (articleViewModel.isDeleted() && !CurryManagers.pref.isShowDeleteArticle())
            || articleViewModel.isExcluded()) {
      viewType = ViewType.ARTICLE_EMPTY.ordinal();
    } else if (articleViewModel.isUnknown()) {
      viewType = ViewType.ARTICLE_UNKNOWN.ordinal();
    } else {
      IArticleBody articleBody = articleViewModel.getArticleBody();
      if (articleBody instanceof NormalArticle) {
        viewType = resolveArticlePictureType(articleViewModel);
      } else if (articleBody instanceof YoutubeArticle) {
        viewType = ViewType.ARTICLE_YOUTUBE.ordinal();
      } else if (articleBody instanceof BoardVotingArticle) {
        viewType = ViewType.ARTICLE_BOARD_VOTING.ordinal();
      } else {
        // A body of any other class gets ARTICLE_NORMAL's ordinal, which onCreateViewHolder
        // decodes as a normal article holder with picture display ordinal 0.
        viewType = ViewType.ARTICLE_NORMAL.ordinal();
      }
    }
    return viewType;
  }

  @Override
  public int getItemCount() {
    return articlesViewModels.size();
  }

  public List<T> getItems() {
    return articlesViewModels;
  }

  public abstract void updateLocalLike(String articleId, @Nullable Long like);

  public abstract void updateReportedArticle(String articleId);

  public abstract void updateDeletedArticle(String articleId);

  public abstract void updateReplyCount(String articleId, ArticleReply reply, int size);
}
