/*
 * Fetches image search results over HTTP and decodes them as GimageSearchResponseData. getResponse
 * sends one request for a block of PAGE_SIZE results and turns an invalid reply or a JSON decode
 * failure into an error future; getData fans out two such requests for one outer page, waits for
 * both and joins their results in order.
 */
package com.obtazo.curry.gimagesearch;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.NetworkErrorException;
import com.obtazo.curry.http.AsyncHttpClient;
import com.obtazo.curry.http.CurryHttpResult;
import com.obtazo.curry.json.SimpleJsonMapper;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GoogleImageSearchApiClient {

  public static final int PAGE_SIZE = 8;

  private AsyncHttpClient asyncHttpClient;

  public GoogleImageSearchApiClient(AsyncHttpClient asyncHttpClient) {
    this.asyncHttpClient = asyncHttpClient;
  }

  public IFuture<List<GimageSearch>> getData(String keyWord, int page) {
    List<IFuture<GimageSearchResponseData>> futures = new ArrayList<IFuture<GimageSearchResponseData>>();
    IFuture<List<GimageSearch>> responseFuture = null;

    // each outer page starts two inner pages further
    int start = page * 2;

    // Only inner pages 0 to 7 are requested, so outer pages 0 to 3 return data, and page 4 or
    // above (start 8 or more) completes at once with an empty list without any request.
    if (start >= PAGE_SIZE) {
      responseFuture = Futures.value(new ArrayList<GimageSearch>());
    } else {
      for (int i = start; i < start + 2; i++) {
        futures.add(getResponse(keyWord, i));
      }

      // Results are appended in request order, and a reply without responseData adds nothing. For
      // example, page 1 asks for inner pages 2 and 3, which start at offsets 16 and 24, giving up
      // to 16 results.
      responseFuture = Futures.wait(futures.toArray(new IFuture[futures.size()])).map(o -> {
        List<GimageSearchResponseData> input = (List<GimageSearchResponseData>) (List<?>) o;
        List<GimageSearch> list = new ArrayList<GimageSearch>();
        if (input.get(0).getResponseData() != null) {
          List<GimageSearch> firstResults = input.get(0).getResponseData().getResults();
          list.addAll(firstResults);
        }

        for (int i = 1; i < futures.size(); i++) {
          if (input.get(i).getResponseData() != null) {
            List<GimageSearch> searchResults = input.get(i).getResponseData().getResults();
            list.addAll(searchResults);
          }
        }

        return list;
      });
    }

    return responseFuture;
  }

  public IFuture<GimageSearchResponseData> getResponse(String keyword, int page) {
    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    params.add(new BasicNameValuePair("v", "1.0"));
    params.add(new BasicNameValuePair("q", keyword));
    // The start offset is the inner page times PAGE_SIZE, and rsz asks for PAGE_SIZE results, so
    // inner page 3 covers offsets 24 to 31.
    params.add(new BasicNameValuePair("start", String.valueOf(page * PAGE_SIZE)));
    params.add(new BasicNameValuePair("userip", CurryManagers.pref.getMyIP()));
    params.add(new BasicNameValuePair("rsz", String.valueOf(PAGE_SIZE)));
    params.add(new BasicNameValuePair("safe", "active"));
    params.add(new BasicNameValuePair("imgsz", "medium|large|xlarge"));

    return asyncHttpClient
        .get("https://ajax.googleapis.com/ajax/services/search/images?", params,
            Collections.<String, String> emptyMap()).flatMap(o -> {
          CurryHttpResult curryHttpResult = o;
          if (!curryHttpResult.isValidWithContent()) {
            return Futures.error(new NetworkErrorException());
          }

          try {
            return Futures.value(SimpleJsonMapper.getInstance().decode(curryHttpResult.getContent(),
                GimageSearchResponseData.class));
          } catch (IOException e) {
            return Futures.error(e);
          }
        });
  }
}
