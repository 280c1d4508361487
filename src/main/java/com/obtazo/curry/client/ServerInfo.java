package com.obtazo.curry.client;

import java.io.Serializable;

/**
 * Host and port of one chat endpoint server. Equal address and port make equal instances, so a set
 * keeps one entry per server.
 */
public class ServerInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String address;
  private final int port;

  public ServerInfo(String address, int port) {
    this.address = address;
    this.port = port;
  }

  public String getAddress() {
    return address;
  }

  public int getPort() {
    return port;
  }

  /**
   * "address:port", e.g. "control1.service.example:443".
   */
  public String shortString() {
    return address + ":" + port;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ServerInfo that = (ServerInfo) o;
    return port == that.port && (address == null ? that.address == null : address.equals(that.address));
  }

  @Override
  public int hashCode() {
    int result = address == null ? 0 : address.hashCode();
    result = 31 * result + port;
    return result;
  }

  @Override
  public String toString() {
    return "ServerInfo{" + "address='" + address + '\'' + ", port=" + port + '}';
  }
}
