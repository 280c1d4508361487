package com.obtazo.curry.gimagesearch;

import java.util.List;

/**
 * Holds a decoded search reply whose responseData wraps the result list; hasContent is true only
 * when responseData is set and that list is non-empty, so an empty reply and a missing one both
 * count as no content.
 */
public class GimageSearchResponseData {
  public class ResponseData {

    private List<GimageSearch> results;

    public final List<GimageSearch> getResults() {
      return results;
    }

    public final void setResults(List<GimageSearch> results) {
      this.results = results;
    }
  }

  private ResponseData responseData;

  public void setResponseData(ResponseData responseData) {
    this.responseData = responseData;
  }

  public ResponseData getResponseData() {
    return responseData;
  }

  public boolean hasContent() {
    return responseData != null && !getResponseData().getResults().isEmpty();
  }
}
