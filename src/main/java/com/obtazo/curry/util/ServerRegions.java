package com.obtazo.curry.util;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Holder of the chat endpoint server entry that /nodeService/endpoints lists.
 */
public class ServerRegions {

	/**
	 * One chat endpoint, read from JSON {"host":"…","port":…}.
	 */
	public static class Server {
		private final String host;
		private final int port;

		@JsonCreator
		public Server(@JsonProperty("host") String host, @JsonProperty("port") int port) {
			this.host = host;
			this.port = port;
		}

		@JsonProperty
		public String getHost() {
			return host;
		}

		@JsonProperty
		public int getPort() {
			return port;
		}

		@Override
		public String toString() {
			return host + ":" + port;
		}
	}
}
