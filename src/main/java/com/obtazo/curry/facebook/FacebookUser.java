package com.obtazo.curry.facebook;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The current Facebook user as read from the Graph "me" request. Fields the app does not keep,
 * such as the nested "picture" node, are skipped; the picture URL is copied in by FacebookDaemon.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FacebookUser {

  private String id;

  private String pictureUrl;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getPictureUrl() {
    return pictureUrl;
  }

  public void setPictureUrl(String pictureUrl) {
    this.pictureUrl = pictureUrl;
  }
}
