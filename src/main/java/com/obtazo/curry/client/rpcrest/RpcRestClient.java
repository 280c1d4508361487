/*
 * Sends RPC calls through one Volley request queue, cookie manager and URL composer, and turns
 * each failure into the client's AsyncException or DomainException types. Callers pass a
 * RequestConfig that turns a builder from builder() into a request; that builder already carries
 * the access-token header, the HTTPS requirement and a 30-second policy with no retries. execute()
 * blocks on the result up to that timeout, while executeWithFuture() returns a future whose errors
 * are remapped the same way. Both paths pass a VolleyError to handleVolleyError, which dispatches
 * it to the static handler.
 */
package com.obtazo.curry.client.rpcrest;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.InterruptedErrorException;
import com.obtazo.curry.client.NetworkErrorException;
import com.obtazo.curry.client.PlatformErrorException;
import com.obtazo.curry.client.SecurityErrorException;
import com.obtazo.curry.client.SecurityErrorForbidGuestException;
import com.obtazo.curry.client.ServerType;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.client.TimeOutException;
import com.obtazo.curry.client.UnknownException;
import com.obtazo.curry.json.SimpleJsonMapper;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.ExceptionMappingException;
import com.obtazo.curry.model.JacksonDomainExceptionMapper;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Pref;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;
import com.obtazo.volley.request.UrlComposer;
import com.obtazo.volley.request.VolleyErrorDispatcher;
import com.obtazo.volley.request.VolleyErrorHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RpcRestClient {
  private static final Logger logger = Logger.getInstanceForNetwork();
  /**
   * Receives a prepared builder and returns the request to run; execute, executeWithFuture and
   * invalidateCache each call it again with a fresh builder.
   */
  public interface RequestConfig<T> {
    Requestable<T> config(RequestBuilder requestBuilder);
  }
  
  /**
   * Shape of a 401 response body as read by SimpleJsonMapper; only forbidGuest is consulted.
   */
  static class RpcAuthErrorResponse {
    int code;
    String reason;
    boolean forbidGuest;
  }

  /**
   * Each handler method ends by throwing, and the exception it throws is the outcome that
   * handleVolleyError catches and rethrows to callers.
   */
  private static final VolleyErrorHandler volleyErrorExceptionAdapter = new VolleyErrorHandler() {

    @Override
    public void handleDefault(VolleyError e) throws UnknownException {
      throw new UnknownException();
    }
    
    @Override
    public void handleAuthFailureError(AuthFailureError e) throws SecurityErrorException, SecurityErrorForbidGuestException {
      // Only a 401 body is parsed. Any other auth failure, a body without forbidGuest set, or a
      // body that fails to parse ends in SecurityErrorException.
      if (e.networkResponse.statusCode == 401) {
        try {
          RpcAuthErrorResponse response = SimpleJsonMapper.getInstance().readValue(e.networkResponse.data, RpcAuthErrorResponse.class);
          if (response.forbidGuest) {
            throw new SecurityErrorForbidGuestException();
          }
        } catch (IOException e1) {}
      }
      throw new SecurityErrorException();
    }

    @Override
    public void handleNoConnectionError(NoConnectionError e) throws NetworkErrorException {
      throw new NetworkErrorException();
    }

    @Override
    public void handleParseError(ParseError e) throws SyntaxErrorException {
      throw new SyntaxErrorException();
    }

    @Override
    public void handleNetworkError(NetworkError e) throws NetworkErrorException {
      throw new NetworkErrorException();
    }

    @Override
    public void handleServerError(ServerError e) throws PlatformErrorException, DomainException, SyntaxErrorException {
      NetworkResponse response = e.networkResponse;
      // A 400 body is decoded into a DomainException and thrown as is. Other codes from 401 to 499
      // give SyntaxErrorException, and all others, such as 500 or 503, give
      // PlatformErrorException.
      if (response.statusCode == 400) {
        String responseStr;
        try {
          responseStr = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
          throw new SyntaxErrorException();
        }
        try {
          throw JacksonDomainExceptionMapper.getInstance().decode(responseStr);
        } catch (ExceptionMappingException e1) {
          logger.error("status 400 but not domain exception: raw body:" + responseStr);
          throw new SyntaxErrorException();
        }
      } else if (response.statusCode > 400 && response.statusCode  < 500) {
        throw new SyntaxErrorException();
      } else {
        throw new PlatformErrorException();
      }
    }

    @Override
    public void handleTimeoutError(TimeoutError e) throws TimeOutException {
      throw new TimeOutException();
    }
  };
  
  private final Pref pref;
  private final CookieHandler cookieHandler;
  private final RequestQueue requestQueue;
  private final UrlComposer urlComposer;
  
  /**
   * Seconds. It serves both as the socket timeout in builder() and as the wait limit in execute().
   */
  private static final int RPC_TIMEOUT_INTERVAL = 30;
  
  private static RequestQueue createRpcRequestQueue(File cacheDir) {
    HttpStack stack = new HurlStack();
    Network network = new BasicNetwork(stack);
    // Uses five network dispatcher threads over a disk cache in cacheDir; start() must run before
    // requests are queued.
    RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network, 5);
    queue.start();
    logger.info("rpc rest client volley queue started");
    return queue;
  }
  
  /**
   * ServerType.getCurrent() is read once here, so the composer keeps that server type for the
   * client's lifetime.
   */
  public RpcRestClient(Pref pref, File cacheDir) {
    this(pref, cacheDir, new RpcRestUrlComposer(ServerType.getCurrent()));
  }

  RpcRestClient(Pref pref, File cacheDir, UrlComposer urlComposer) {
    this.pref = pref;
    this.urlComposer = urlComposer;
    // One CookieManager per client, handed to every request that builder() creates.
    this.cookieHandler = new CookieManager();
    this.requestQueue = createRpcRequestQueue(cacheDir);
  }
  
  /**
   * Empties the queue's disk cache, so responses cached earlier are no longer served from it.
   */
  public void evictAll() {
    this.requestQueue.getCache().clear();
  }
  
  /**
   * A new builder per request, so the access token is read from Pref each time and a changed token
   * applies to the next request.
   */
  private RequestBuilder builder() {
    // 30 * 1000 gives a 30000 ms timeout, with zero retries and a backoff multiplier of 1.0.
    DefaultRetryPolicy noRetryPolicy = new DefaultRetryPolicy(RPC_TIMEOUT_INTERVAL * 1000, 0, 1.0f);
    return new RequestBuilder(requestQueue, false)
    .withUrlComposer(urlComposer)
    .withRequireSecure(true)
    .withAddHeader("X-CURRY-RPC-ACCESS-TOKEN", pref.findRpcAccessToken())
    .withRetryPolicy(noRetryPolicy)
    .withCookieHandler(cookieHandler);
  }
  
  public <T> IFuture<T> executeWithFuture(final RequestConfig<T> requestConfig) {
    Requestable<T> requestable = requestConfig.config(builder());
    logger.debugFormat("RpcRestClient async: %s", requestable);
    // Every failure lands here. A VolleyError that handleVolleyError maps becomes the future's
    // error, and anything else ends as UnknownException.
    return requestable.requestAsync().flatMapError(Exception.class, cause -> {
          logger.error("volley rpc request error:" + requestable);
          if (cause instanceof VolleyError) {
            VolleyError volleyError = (VolleyError) cause;
            try {
              // A mapped error is thrown here and returned as a failed future. If the call returns
              // normally, control falls through to UnknownException below.
              handleVolleyError(volleyError);
            } catch (Exception e) {
              return Futures.error(e);
            }
          }

          logger.error("unexpected rpc volley request async exception", cause);
          return Futures.error(new UnknownException());
        });
  }
  
  /**
   * Runs the config against a fresh builder and calls invalidateCache on the result instead of
   * requesting it.
   */
  public void invalidateCache(RequestConfig<?> requestConfig) {
    requestConfig.config(builder()).invalidateCache();
  }
  
  public <T> T execute(RequestConfig<T> requestConfig) throws AsyncException, DomainException {
    Requestable<T> requestable = requestConfig.config(builder());
    try {
      logger.debugFormat("RpcRestClient sync: %s", requestable);
      // Blocks the calling thread for up to RPC_TIMEOUT_INTERVAL seconds, the same 30 seconds used
      // as the request timeout.
      return requestable.request().get(RPC_TIMEOUT_INTERVAL, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      logger.error("Interrupted volley rpc request:" + requestable);
      throw new InterruptedErrorException();
    } catch (TimeoutException e) {
      logger.error("volley rpc request timeout:" + requestable);
      throw new TimeOutException();
    } catch (ExecutionException e) {
      Throwable cause = e.getCause();
      if (cause instanceof VolleyError) {
        logger.error("volley rpc request error:" + requestable);
        VolleyError volleyError = (VolleyError) cause;
        handleVolleyError(volleyError);
      } else {
        logger.error("unexpected rpc volley request execution exception", cause);
      }
      // Reached when the cause is not a VolleyError, or when handleVolleyError returned without
      // throwing.
      throw new UnknownException();
    }
  }

  /**
   * Rethrows an AsyncException or DomainException from the dispatcher unchanged. Any other
   * exception is only logged, and the method then returns, so the caller must raise its own
   * fallback error.
   */
  private void handleVolleyError(VolleyError volleyError) throws AsyncException, DomainException {
    try {
      new VolleyErrorDispatcher(volleyErrorExceptionAdapter).dispatch(volleyError);
    } catch (Exception dispatched) {
      if (dispatched instanceof AsyncException) {
        throw (AsyncException) dispatched;
      } else if (dispatched instanceof DomainException) {
        throw (DomainException) dispatched;
      } else {
        logger.error("could not handle volley error", volleyError);
      }
    }
  }
}
