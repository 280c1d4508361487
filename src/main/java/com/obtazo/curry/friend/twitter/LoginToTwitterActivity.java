package com.obtazo.curry.friend.twitter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Logger;
import com.obtazo.future.Futures;

import java.util.Locale;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs in to Twitter with OAuth in a WebView. The authorized token is stored in Pref, the Twitter
 * id is linked to the account on the server, and the Twitter friend list opens.
 */
public class LoginToTwitterActivity extends BaseActivity {
  /**
   * Twitter redirects here after the user allows access; the WebView stops at it and reads the
   * verifier.
   */
  static final String CALLBACK_URL = "curry-twitter://callback";

  private final Logger logger = Logger.getInstance(LoginToTwitterActivity.class);
  private Twitter twitter;
  private RequestToken requestToken;

  @Override
  protected void onLoggedInCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_login_to_twitter);
    twitter = new TwitterFactory().getInstance();
    twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
    WebView webView = (WebView) findViewById(R.id.loginToTwitterWebView);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith(CALLBACK_URL)) {
          return false;
        }
        String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
        // Denying access returns "denied" instead of a verifier.
        if (verifier == null) {
          fail("twitter authorization denied");
        } else {
          addToSession(Futures.async(() -> twitter.getOAuthAccessToken(requestToken, verifier)))
            .consume(accessToken -> onAuthorized(accessToken))
            .consumeError(Exception.class, e -> fail(e.getMessage()));
        }
        return true;
      }
    });
    addToSession(Futures.async(() -> twitter.getOAuthRequestToken(CALLBACK_URL)))
      .consume(token -> {
        requestToken = token;
        webView.loadUrl(token.getAuthorizationURL());
      })
      .consumeError(Exception.class, e -> fail(e.getMessage()));
  }

  /**
   * Stores the credential, links the Twitter id on the server, then shows the friend list.
   */
  void onAuthorized(AccessToken accessToken) {
    CurryManagers.pref.saveTwitterCredential(new TwitterAccessToken(accessToken.getToken(), accessToken.getTokenSecret()));
    long twitterId = accessToken.getUserId();
    addToSession(Futures.async(() -> {
      CurryManagers.userManager.connectTwitter(twitterId, Locale.getDefault().getLanguage());
      return twitterId;
    })).consume(id -> {
      CurryManagers.pref.setTwitterId(id);
      AnalyticsServices.getInstance().connectToTwitter();
      startActivity(new Intent(this, TwitterFriendListActivity.class));
      finish();
    }).consumeError(Exception.class, e -> fail(e.getMessage()));
  }

  private void fail(String message) {
    logger.debug(message);
    AnalyticsServices.getInstance().cancelOrFailOnLoginToTwitter(message);
    CurryUIs.showToast(this, R.string.error_twitter);
    finish();
  }
}
