/*
 * Supplies the URL prefix for RPC requests from the server type given at construction.
 */
package com.obtazo.curry.client.rpcrest;

import com.obtazo.curry.client.ServerType;
import com.obtazo.volley.request.RequestInfo;
import com.obtazo.volley.request.UrlPrefixComposer;

final class RpcRestUrlComposer extends UrlPrefixComposer {
  
  private final ServerType serverType;

  public RpcRestUrlComposer(ServerType serverType) {
    this.serverType = serverType;
  }

  @Override
  protected String createUrlPrefix(RequestInfo requestInfo) {
    // A set system property "curry.rpc.urlPrefix" (e.g. a local stand-in backend) replaces the
    // prefix of every server type.
    String urlPrefix = System.getProperty("curry.rpc.urlPrefix");
    // The property is read on every call, so setting it at runtime affects the next prefix
    // computed.
    if (urlPrefix != null) {
      return urlPrefix;
    }
    // LOCAL and TEST use plain http on port 4780, while TEST_ON_PRODUCTION and PRODUCTION share
    // one https host. Any other server type throws IllegalStateException.
    switch (serverType) {
    case LOCAL:
      urlPrefix = "http://localvirtualbox.app.example:4780/rpc-api";
      break;
    case TEST:
      urlPrefix = "http://stage.app.example:4780/rpc-api";
      break;
    case TEST_ON_PRODUCTION:
    case PRODUCTION:
      urlPrefix = "https://rpc.app.example/rpc-api";
      break;
    default:
      throw new IllegalStateException();
    }
    
    return urlPrefix;
  }
  
}
