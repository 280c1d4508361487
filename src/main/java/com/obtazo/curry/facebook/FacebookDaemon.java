/*
 * Fetches the current Facebook user's profile through the Graph API and turns it into a
 * FacebookUser. It also supplies the read permissions and an invite link. getMe runs the blocking
 * request through Futures.async, maps the response JSON with Jackson, and sets the nested picture
 * URL by hand.
 */
package com.obtazo.curry.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obtazo.curry.util.Logger;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookDaemon {

  private final static Logger logger = Logger.getInstance(FacebookDaemon.class);

  public List<String> getReadPermissions() {
    // The list has a single element, the whole comma-separated string.
    return Collections.singletonList("public_profile,user_friends");
  }

  public IFuture<FacebookUser> getMe() {
    return Futures.async(this::newMeRequest).flatMap(response -> {
      ObjectMapper objectMapper = new ObjectMapper();
      IFuture<FacebookUser> retval;
      try {
        JSONObject jo = response.getJSONObject();
        FacebookUser facebookUser = objectMapper.readValue(jo.toString(), FacebookUser.class);
        // The URL is read from picture.data.url, as in {"picture":{"data":{"url":"..."}}}. A
        // missing key throws JSONException, and the future fails.
        facebookUser.setPictureUrl(jo.getJSONObject("picture").getJSONObject("data").getString("url"));
        retval = Futures.value(facebookUser);
      } catch (IOException e) {
        retval = Futures.error(e);
      } catch (JSONException e) {
        retval = Futures.error(e);
      }
      return retval;
    });
  }

  /**
   * executeAndWait blocks the calling thread until Facebook answers; getMe wraps this call in
   * Futures.async.
   */
  final GraphResponse newMeRequest() {
    GraphRequest request = GraphRequest.newMeRequest(
        AccessToken.getCurrentAccessToken(),
        (jsonObject, response) -> {
          // don't need callback, will return GraphResponse
        });
    Bundle parameters = new Bundle();
    // A 250 by 250 picture is requested, so the fields string ends with
    // picture.width(250).height(250).
    String pictureSize = String.valueOf(250);
    parameters.putString("fields", "id,name,gender,birthday,locale,picture.width(" + pictureSize + ").height(" + pictureSize + ")");
    request.setParameters(parameters);
    return request.executeAndWait();
  }

  public static String getAppInviteLink() {
    return "https://fb.me/YOUR_APP_INVITE_ID";
  }
}
