/*
 * Hands out endpoint servers one at a time from a small shuffled cache. When the cache runs empty,
 * it asks the node service for the current server list. A non-empty answer is saved to preferences
 * on the handler's thread; otherwise it falls back to saved preferences and then to the current
 * environment's defaults. It then refills with at most five distinct entries in random order.
 */
package com.obtazo.curry.client.home;

import android.os.Handler;

import com.obtazo.curry.client.ServerInfo;
import com.obtazo.curry.client.ServerType;
import com.obtazo.curry.client.service.NodeService;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Pref;
import com.obtazo.curry.util.ServerRegions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class EndPointServerPicker {

  private final Logger logger = Logger.getInstance();
  /**
   * Cache consumed from the front by pickServer and refilled only once empty.
   */
  private final List<ServerInfo> serverInfos = new ArrayList<ServerInfo>();
  private final Pref pref;
  private final NodeService nodeService;
  private final ServerType serverType;
  private final Handler handler;

  public EndPointServerPicker(Pref pref, NodeService nodeService, ServerType serverType, Handler handler) {
    this.pref = pref;
    this.nodeService = nodeService;
    this.serverType = serverType;
    this.handler = handler;
  }

  public ServerInfo pickServer() {
    if (serverInfos.size() == 0) {
      List<ServerRegions.Server> servers = nodeService.listEndPointServers();
      
      final List<ServerInfo> newServerInfos = new ArrayList<ServerInfo>();
      for (ServerRegions.Server server : servers) {
        newServerInfos.add(serverType.createEndPointServerInfo(server.getHost(), server.getPort()));
      }

      List<ServerInfo> refresh = null;
      if (newServerInfos.size() > 0) {
        // Saving is posted to the handler rather than done inline, so it runs later on that
        // handler's thread; newServerInfos is only read afterwards here.
        handler.post(new Runnable() {
          @Override
          public void run() {
            pref.saveEndPointServers(newServerInfos);
          }
        });
        refresh = newServerInfos;
      } else {
        refresh = restoreServerInfos();
      }

      serverInfos.addAll(shuffleTop5(refresh));
      logger.info("retrieved endpoint servers:" + serverInfos);
    }

    // Each call removes the head, so successive calls return different servers; for example, eight
    // distinct servers leave five cached, five calls use them up, and the sixth call refetches.
    return serverInfos.remove(0);

  }

  private final List<ServerInfo> restoreServerInfos() {
    List<ServerInfo> endpointServers = pref.listEndPointServers();
    if (endpointServers.size() <= 0) {
      // Falls back to the environment's built-in list, wrapped read-only because it is the enum's
      // own list.
      endpointServers = Collections.unmodifiableList(ServerType.getCurrent().getEndpointServerInfos());
    }
    return endpointServers;
  }

  private List<ServerInfo> shuffleTop5(List<ServerInfo> refresh) {
    // The HashSet drops duplicates by ServerInfo equality, which for LOCAL collapses every entry
    // to its single shared first server; copying into an ArrayList gives shuffle a mutable list.
    List<ServerInfo> set = new ArrayList<ServerInfo>(new HashSet<ServerInfo>(refresh));
    Collections.shuffle(set);
    // subList returns a view, but addAll in pickServer copies its elements, so the view is not
    // kept past the call.
    return set.subList(0, Math.min(5, set.size()));
  }

}
