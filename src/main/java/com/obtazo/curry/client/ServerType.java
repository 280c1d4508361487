/*
 * Enumerates server environments, each holding a fixed list of endpoint hosts and ports used as
 * defaults. A class-wide current environment is fixed when the class loads, and endpoint entries
 * are built through the active constant.
 */
package com.obtazo.curry.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum ServerType {
  PRODUCTION (Arrays.asList(
      new ServerInfo("control1.service.example", 443),
      new ServerInfo("control2.service.example", 443),
      new ServerInfo("control3.service.example", 443))),
  TEST_ON_PRODUCTION (Arrays.asList(
      new ServerInfo("control1.service.example", 443),
      new ServerInfo("control2.service.example", 443),
      new ServerInfo("control3.service.example", 443))),
  TEST (Arrays.asList(
      new ServerInfo("preview.service.example", 5753))),
  LOCAL (Arrays.asList(
      new ServerInfo("devbox.service.example", 5753),
      new ServerInfo("devbox.service.example", 5755)));

  /**
   * Resolved once at class load; the string must match a constant name exactly, or valueOf throws
   * IllegalArgumentException during initialisation.
   */
  private static final ServerType CURRENT = ServerType.valueOf("PRODUCTION");

  private final List<ServerInfo> endpointServerInfos;

  private ServerType(List<ServerInfo> endpointServerInfos) {
    this.endpointServerInfos = endpointServerInfos;
  }

  /**
   * LOCAL ignores the given host and port and always answers its first entry, the devbox on 5753;
   * every other constant wraps the arguments as given.
   */
  public ServerInfo createEndPointServerInfo(String host, int port) {
    if (this == ServerType.LOCAL) {
      ArrayList<ServerInfo> localServers = new ArrayList<ServerInfo>(ServerType.LOCAL.endpointServerInfos);
      return localServers.get(0);
    } else {
      return new ServerInfo(host, port);
    }
  }

  /**
   * Returns the Arrays.asList list itself, which is fixed-size, so callers cannot add or remove
   * entries.
   */
  public List<ServerInfo> getEndpointServerInfos() {
    return endpointServerInfos;
  }

  public static ServerType getCurrent() {
    return CURRENT;
  }

}
