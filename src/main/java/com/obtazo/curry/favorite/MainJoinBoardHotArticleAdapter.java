/*
 * Shows one card per forum board, each listing that board's articles that are neither deleted nor
 * reported. The boards and their article lists sit in an insertion-ordered map, and an adapter
 * position picks the board and list at that index. Each card is built with exactly as many article
 * rows as it has visible articles, or with a placeholder when it has none. All rows share the list
 * of clicked article IDs to grey out headers, and every mutator calls notifyDataSetChanged so all
 * cards are rebound.
 */
package com.obtazo.curry.favorite;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.OnClickListener;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.forum.model.board.ForumBoard;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainJoinBoardHotArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * LinkedHashMap keeps insertion order, so position N is the Nth board added; putting a board
     * that is already present replaces its list but keeps its original position.
     */
    private Map<ForumBoard, List<Article>> items;
    /**
     * Only membership is ever checked, so duplicate IDs are harmless; contains is a linear scan.
     */
    private final List<String> clickedArticleIds = new ArrayList<>();
    private final OnClickListener<ForumBoard> onBoardClickListener;
    private final OnArticleClickListener onArticleClickListener;

    public MainJoinBoardHotArticleAdapter(Context context, OnClickListener<ForumBoard> onBoardClickListener, OnArticleClickListener onArticleClickListener) {
        this.items = new LinkedHashMap<>();
        this.context = context;
        this.onBoardClickListener = onBoardClickListener;
        this.onArticleClickListener = onArticleClickListener;
    }

    // The view type is the number of visible articles, so each holder is built with that many article rows.
    @Override
    public int getItemViewType(int position) {
        // The values are copied into a new list on every call just to index them, so each lookup
        // costs O(boards).
        final List<Article> articles = new ArrayList<>(items.values()).get(position);
        return getArticleCount(articles);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FavoriteWithArticleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_favorite_with_article, parent, false), onBoardClickListener, onArticleClickListener, viewType);
    }

    /**
     * keySet and values of the same LinkedHashMap iterate in the same order, so the same index
     * pairs a board with its own article list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FavoriteWithArticleViewHolder) holder).bind(new ArrayList<>(items.keySet()).get(position), new ArrayList<>(items.values()).get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Applies the same filter that bind uses to skip articles, so row count and bound articles
     * match; e.g. 5 articles with one deleted and one reported give 3, and an empty list gives 0.
     */
    private int getArticleCount(List<Article> articles) {
        int count = 0;
        for (Article article : articles) {
            if (!article.isDeleted() && !article.isReported()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Merges into the existing map rather than replacing it; the full refresh also makes the view
     * types be recomputed.
     */
    public void add(Map<ForumBoard, List<Article>> items) {
        this.items.putAll(items);
        notifyDataSetChanged();
    }

    public void addClickedArticleIds(List<String> articleids) {
        clickedArticleIds.addAll(articleids);
        notifyDataSetChanged();
    }

    public void addClickedArticleId(String articleId) {
        this.clickedArticleIds.add(articleId);
        notifyDataSetChanged();
    }

    /**
     * Clicked IDs are forgotten too, so headers go back to the dark colour after the next add.
     */
    public void clear() {
        this.items.clear();
        this.clickedArticleIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, so a caller that changes it bypasses notifyDataSetChanged.
     */
    public Map<ForumBoard, List<Article>> getItems(){
        return items;
    }

    class FavoriteWithArticleViewHolder extends RecyclerView.ViewHolder {

        private final TextView categoryName;
        private final List<ArticleView> articleViews = new ArrayList<>();
        private ForumBoard forumBoard;

        /**
         * articleCount is the view type, so the row count is fixed when the holder is created and
         * only cards with the same count reuse it.
         */
        public FavoriteWithArticleViewHolder(final View itemView, final OnClickListener<ForumBoard> onBoardClickListener, final OnArticleClickListener onArticleClickListener, final int articleCount) {
            super(itemView);
            final ViewGroup container = (ViewGroup) itemView.findViewById(R.id.container);
            final View categoryBar = itemView.findViewById(R.id.categoryBar);
            // The lambda reads forumBoard at click time, so it reports the board from the most
            // recent bind, not from creation.
            categoryBar.setOnClickListener(v -> onBoardClickListener.onClick(forumBoard));
            this.categoryName = (TextView) itemView.findViewById(R.id.categoryName);
            // A board with no visible articles gets a single placeholder view that opens the board
            // like the category bar does.
            if (articleCount == 0) {
                View remind = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_favorite_empty_article, container, false);
                container.addView(remind);
                remind.setOnClickListener(v -> onBoardClickListener.onClick(forumBoard));
            } else {
                for (int i = 0; i < articleCount; ++i) {
                    final View article = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_favorite_article, container, false);
                    articleViews.add(new ArticleView(article, onArticleClickListener));
                    container.addView(article);
                }
            }
        }

        /**
         * Walks the articles in order, filling row i with the i-th visible one; the break stops
         * writing past the last row if there are more visible articles than rows.
         */
        public void bind(final ForumBoard favorite, final List<Article> articles) {
            this.forumBoard = favorite;
            categoryName.setText(favorite.getForumBoardDto().getTitle());
            int i = 0;
            for (Article article : articles) {
                if (article.isDeleted() || article.isReported()) continue;
                if (i >= articleViews.size()) break;
                articleViews.get(i).bind(article, forumBoard.getForumBoardDto());
                i++;
            }

        }

    }


    /**
     * Non-static inner class, so bind can read the adapter's shared clickedArticleIds.
     */
    class ArticleView {

        private final Context context;
        private final TextView title;
        private final TextView header;
        private final TextView likeCount;
        private final TextView replyCount;
        private final NetworkImageView picture;
        private final View itemView;
        private Article article;
        private ForumBoardDto forumBoardDto;

        public ArticleView(View view, final OnArticleClickListener onArticleClickListener) {
            this.context = view.getContext();
            this.itemView = view;
            this.title = (TextView) view.findViewById(R.id.articleTitle);
            this.header = (TextView) view.findViewById(R.id.articleHeader);
            this.likeCount = (TextView) view.findViewById(R.id.likeCountTextView);
            this.replyCount = (TextView) view.findViewById(R.id.replyCountTextView);
            this.picture = (NetworkImageView) view.findViewById(R.id.articlePictureImageView);
            // Like the category bar, the click reports the article and board set by the latest
            // bind.
            view.setOnClickListener(v -> onArticleClickListener.onClick(forumBoardDto, article));
        }

        public void bind(Article forumArticleDto, ForumBoardDto forumBoardDto) {
            this.article = forumArticleDto;
            this.forumBoardDto = forumBoardDto;
            int lightColor = ContextCompat.getColor(itemView.getContext(), R.color.item_recycler_gray_text_color);
            int darkColor = ContextCompat.getColor(itemView.getContext(), android.R.color.black);
            // Already clicked articles get the light grey header and the rest black; an ID added
            // later only shows after the resulting rebind.
            header.setTextColor(clickedArticleIds.contains(article.getArticleId()) ? lightColor : darkColor);
            header.setText(forumArticleDto.getHeader());

            title.setText(forumArticleDto.getTitle());
            likeCount.setText(context.getString(R.string.article_like_count, forumArticleDto.getLikeCount()));
            replyCount.setText(context.getString(R.string.article_reply_count, forumArticleDto.getReplyCount()));


            final List<ThumbnailUrl> thumbnailUrls = forumArticleDto.resolveNormalThumbnailUrls();
            // Only the first thumbnail is shown; GONE collapses its space when there is none.
            if (thumbnailUrls.size() == 0) {
                picture.setVisibility(View.GONE);
            } else {
                picture.setVisibility(View.VISIBLE);
                picture.setImageUrl(thumbnailUrls.get(0).resolveSmall2(), CurryManagers.imageLoader);
            }
        }
    }

    /**
     * Receives the board DTO alongside the article so the handler knows which board the tapped
     * article came from.
     */
    public interface OnArticleClickListener {
        void onClick(final ForumBoardDto forumBoardDto, final Article article);
    }

}
