/*
 * Fills a share toolbar for an article: a generic share button that opens the system chooser, plus
 * one button for each supported share app that is installed. The constructor scans installed
 * packages once into installedApp. bind stores the article and wires the buttons. Each button
 * handler reads the stored article when tapped, so it shares the article bound most recently.
 * Every share records an analytics event with the board category and a channel label.
 */
package com.obtazo.curry.forum.view.reply;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.forum.model.article.Article;
import com.obtazo.curry.util.Optional;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleShareToolbarViewHolder extends RecyclerView.ViewHolder {
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
    private static final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";

    /**
     * Maps a package name to the channel label sent to analytics; a package missing from this map
     * is reported under its raw package name.
     */
    private static final Map<String, String> shareAppMap = Collections.unmodifiableMap(new HashMap<String, String>() {{
        put(TWITTER_PACKAGE_NAME, "curry_twitter");
        put(LINE_PACKAGE_NAME, "curry_line");
        put(FACEBOOK_PACKAGE_NAME, "curry_facebook");
        put(WHATSAPP_PACKAGE_NAME, "curry_whatsapp");
    }});

    /**
     * Packages looked for at construction; installedApp is complete once it holds as many entries
     * as this list.
     */
    private final List<String> appNames = new ArrayList<>(Arrays.asList(LINE_PACKAGE_NAME, FACEBOOK_PACKAGE_NAME, TWITTER_PACKAGE_NAME, WHATSAPP_PACKAGE_NAME));
    /**
     * Keys and values are both the matched package name, so a lookup returns a name only when that
     * app was found installed.
     */
    private final Map<String, String> installedApp = new HashMap<>();

    private final ImageButton shareButton;
    private Article article;

    public ArticleShareToolbarViewHolder(View itemView) {
        super(itemView);
        shareButton = (ImageButton) itemView.findViewById(R.id.share_btn_more);
        initInstalledApps();
    }

    public void bind(Article article) {
        shareButton.setOnClickListener(view -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, article.getArticleBody().getHeader());
            shareIntent.putExtra(Intent.EXTRA_TEXT, CurryManagers.forumDaemon.getShareTextForArticle(shareButton.getContext(), article));
            shareButton.getContext().startActivity(Intent.createChooser(shareIntent, shareButton.getContext().getString(R.string.share)));

            // The generic chooser button is reported as "more" in analytics, separate from the
            // per-app labels.
            AnalyticsServices.getInstance().shareArticle(article.getForumArticleDto().getBoardCategoryId(), "more");
        });
        // Stored for the per-app handlers, which read this field at tap time instead of capturing
        // the parameter.
        this.article = article;

        initApplicationButtons();
    }

    private void initInstalledApps() {
        PackageManager packageManager = itemView.getContext().getPackageManager();

        // Each package name is lower-cased before it is compared with the lower-case names in
        // appNames.
        final List<ApplicationInfo> m_appList = packageManager.getInstalledApplications(0);
        for (ApplicationInfo ai : m_appList) {
            String packageName = ai.packageName.toLowerCase();
            for (String appName : appNames) {
                if (packageName.equals(appName)) {
                    installedApp.put(appName, packageName);
                }
            }
            // Stops scanning as soon as every wanted package has been found; if fewer are
            // installed, the whole list is walked.
            if (appNames.size() == installedApp.size()) {
                break;
            }

        }

    }

    /**
     * Runs on every bind; a button is made visible and given a handler only for an app found at
     * construction.
     */
    private void initApplicationButtons() {
        // deal with line, whatsapp, facebook, and twitter.
        initAppWithPackageName(LINE_PACKAGE_NAME, R.id.share_btn_line);
        initAppWithPackageName(WHATSAPP_PACKAGE_NAME, R.id.share_btn_whatsapp);
        initAppWithPackageName(FACEBOOK_PACKAGE_NAME, R.id.share_btn_facebook);
        initTwitter();
    }

    private void initAppWithPackageName(String appName, int btnViewId) {
        // Empty when the app was not found, in which case the button is left as the layout defines
        // it.
        final Optional<String> applicationPackageName = findApplicationPackageName(appName);
        if (applicationPackageName.isPresent()) {
            ImageButton lineBtn = (ImageButton) itemView.findViewById(btnViewId);
            lineBtn.setVisibility(View.VISIBLE);
            lineBtn.setOnClickListener(v -> {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                // setPackage sends the share straight to the installed app, skipping the chooser.
                intent.setPackage(applicationPackageName.get());
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, article.getArticleBody().getHeader());
                intent.putExtra(Intent.EXTRA_TEXT, CurryManagers.forumDaemon.getShareTextForArticle(v.getContext(), article));


                // All four wanted packages are keys in shareAppMap, so the fallback to the raw
                // package name is taken only if appNames gains a package that has no label.
                AnalyticsServices.getInstance().shareArticle(article.getForumArticleDto().getBoardCategoryId(), shareAppMap.containsKey(applicationPackageName.get()) ? shareAppMap.get(applicationPackageName.get()) : applicationPackageName.get());

                v.getContext().startActivity(intent);
            });
        }
    }

    /**
     * Returns the installed package name for a wanted one, or empty if it was not found.
     */
    private Optional<String> findApplicationPackageName(String appPackageName) {
        return Optional.fromNullable(installedApp.get(appPackageName));
    }

    /**
     * This app gets a view intent on a web tweet URL instead of an ACTION_SEND intent.
     */
    private void initTwitter() {
        final Optional<String> applicationPackageName = findApplicationPackageName(TWITTER_PACKAGE_NAME);
        if (applicationPackageName.isPresent()) {
            ImageButton twitterBtn = (ImageButton) itemView.findViewById(R.id.share_btn_twitter);
            twitterBtn.setVisibility(View.VISIBLE);
            twitterBtn.setOnClickListener(v -> {
                // Only the share text is URL-encoded into the text parameter; the url parameter is
                // always filled with an empty string.
                String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                        URLEncoder.encode(CurryManagers.forumDaemon.getShareTextForArticle(v.getContext(), article)),
                        "");

                AnalyticsServices.getInstance().shareArticle(article.getForumArticleDto().getBoardCategoryId(), shareAppMap.containsKey(applicationPackageName.get()) ? shareAppMap.get(applicationPackageName.get()) : applicationPackageName.get());

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
                // With the package set, the URL is handled by the installed app and not by a
                // browser.
                intent.setPackage(applicationPackageName.get());
                itemView.getContext().startActivity(intent);
            });
        }
    }


}
