package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obtazo.curry.endpoint.record.LiteSecure;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Part of the stand-in for the app's backend (see Backend): the chat endpoint, one thread per
 * connection, on one port for both of the app's layers, told apart by the first byte: LiteSecure
 * over TCP, or the SSL string layer (TLS carrying JSON frames, each ended by a zero byte). Its TLS
 * key and certificate (CN localhost, SAN localhost and 127.0.0.1, self-signed) are in the key
 * store chat-endpoint.p12 beside this file (PKCS12, password "chat-endpoint"), made once with
 * keytool; the app's bundled key store res/raw/curry_client_auth_key_store.bks holds the same
 * certificate. After the LiteSecure handshake keyed by the device id of the authenticated uid, or
 * over TLS once a Login names a uid with its device id, it answers heartbeats (in the clear on
 * LiteSecure) and these JSON frames: Login with
 * LoginResponse; SendText with SendAck, and ReceiveText to the topic's other members (kept in
 * TopicMessages for those not connected), as are the messages TopicMessages posts; ReceiveAck;
 * SendLiteText forwarded as ReceiveLiteText.
 * System events of OfflineSysEvents go to a connected uid as ReceiveText without topic.
 * Tests can drop a uid's connections, stop answering heartbeats, or lose a uid's next SendText.
 */
public final class ChatEndpoint {

	private final ServerSocket serverSocket;
	private final Accounts accounts;
	private final TopicMessages topicMessages;
	private volatile OfflineSysEvents offlineSysEvents;
	private final SecureRandom random = new SecureRandom();
	private final KeyManager[] tlsKeys;
	private final ExecutorService threads = Executors.newCachedThreadPool();
	/** The logged-in connections of each uid. */
	private final ConcurrentHashMap<String, List<Connection>> online = new ConcurrentHashMap<String, List<Connection>>();
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	/** The connections past the handshake, logged in or not. */
	private final Set<Connection> authenticated = ConcurrentHashMap.newKeySet();
	private final ConcurrentHashMap<String, Integer> heartbeatsByUid = new ConcurrentHashMap<String, Integer>();
	private final Set<String> losingNextSendText = ConcurrentHashMap.newKeySet();
	private volatile boolean answeringHeartbeats = true;

	ChatEndpoint(InetSocketAddress address, Accounts accounts, TopicMessages topicMessages) throws IOException {
		serverSocket = new ServerSocket() {
			@Override
			public Socket accept() throws IOException {
				Socket socket = new PeekableSocket();
				implAccept(socket);
				return socket;
			}
		};
		serverSocket.bind(address);
		this.accounts = accounts;
		this.topicMessages = topicMessages;
		char[] password = "chat-endpoint".toCharArray();
		try (InputStream in = ChatEndpoint.class.getResourceAsStream("chat-endpoint.p12")) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, password);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keyStore, password);
			tlsKeys = keyManagers.getKeyManagers();
		} catch (GeneralSecurityException e) {
			throw new IOException("chat endpoint key store", e);
		}
	}

	/**
	 * System events posted to offlineSysEvents for a uid that is online go to its connections too,
	 * and its ReceiveAck of one drops it there.
	 */
	void deliverSysEventsOf(OfflineSysEvents offlineSysEvents) {
		this.offlineSysEvents = offlineSysEvents;
		offlineSysEvents.deliverLiveBy(this);
	}

	public String host() {
		return serverSocket.getInetAddress().getHostAddress();
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	/**
	 * Whether uid has a logged-in connection now.
	 */
	public boolean isOnline(String uid) {
		List<Connection> connections = online.get(uid);
		return connections != null && !connections.isEmpty();
	}

	/**
	 * Whether uid has a connection past the LiteSecure handshake (or, over TLS, the login) now,
	 * logged in or not.
	 */
	public boolean isAuthenticated(String uid) {
		for (Connection connection : authenticated) {
			if (uid.equals(connection.uid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Closes uid's connections, as a server restart or a lost route would.
	 */
	public void disconnect(String uid) throws IOException {
		for (Connection connection : authenticated) {
			if (uid.equals(connection.uid)) {
				connection.socket.close();
			}
		}
	}

	/**
	 * How many heartbeats uid's connections have sent, answered or not.
	 */
	public int heartbeatsOf(String uid) {
		return heartbeatsByUid.getOrDefault(uid, 0);
	}

	/**
	 * Whether heartbeats get a response (true at the start).
	 */
	public void answerHeartbeats(boolean answering) {
		answeringHeartbeats = answering;
	}

	/**
	 * The next SendText of uid is read and dropped without an answer, as if lost on the way.
	 */
	public void loseNextSendText(String uid) {
		losingNextSendText.add(uid);
	}

	void start() {
		threads.execute(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					sockets.add(socket);
					threads.execute(new Connection(socket));
				} catch (IOException e) {
					// closed by stop
				}
			}
		});
	}

	void stop() throws IOException {
		serverSocket.close();
		for (Socket socket : sockets) {
			socket.close();
		}
		threads.shutdownNow();
	}

	private void deliver(String uid, JsonNode frame) {
		List<Connection> connections = online.get(uid);
		if (connections != null) {
			for (Connection connection : connections) {
				connection.send(frame);
			}
		}
	}

	/**
	 * A system event to uid's logged-in connections: ReceiveText whose destination has no topic,
	 * the event's sequence id as messageId, and the system as sender.
	 */
	void sysEvent(String uid, String sequenceId, String data) {
		ObjectNode receiveText = Json.typed("ReceiveText");
		receiveText.put("senderUid", "system");
		receiveText.put("messageId", sequenceId);
		receiveText.putObject("destination").put("@type", "Destination");
		receiveText.put("data", data);
		receiveText.put("sendTime", System.currentTimeMillis());
		deliver(uid, receiveText);
	}

	/**
	 * A message kept in TopicMessages to its recipients' logged-in connections, as ReceiveText.
	 */
	void receiveText(TopicMessages.Message message, JsonNode destination) {
		ObjectNode receiveText = Json.typed("ReceiveText");
		receiveText.put("senderUid", message.senderUid);
		receiveText.put("messageId", message.clientId);
		receiveText.set("destination", destination);
		receiveText.put("data", message.data);
		receiveText.put("requirePush", message.requirePush);
		receiveText.put("sendTime", message.sendTime);
		receiveText.put("serverId", message.serverId);
		for (String recipient : message.recipients) {
			deliver(recipient, receiveText);
		}
	}

	private static final int TLS_HANDSHAKE = 0x16;

	/**
	 * An accepted socket whose first byte can be looked at and left in place, for the TLS layer
	 * too, which reads through getInputStream.
	 */
	private static final class PeekableSocket extends Socket {
		private PushbackInputStream in;

		@Override
		public synchronized InputStream getInputStream() throws IOException {
			if (in == null) {
				in = new PushbackInputStream(super.getInputStream());
			}
			return in;
		}

		int peek() throws IOException {
			PushbackInputStream in = (PushbackInputStream) getInputStream();
			int first = in.read();
			if (first != -1) {
				in.unread(first);
			}
			return first;
		}
	}

	private final class Connection implements Runnable {
		private final Socket socket;
		private OutputStream out;
		private LiteSecureSession session;
		private String uid;
		private boolean loggedIn;

		Connection(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				if (((PeekableSocket) socket).peek() == TLS_HANDSHAKE) {
					// the JVM's TLS provider of the moment (the test JVM puts Conscrypt first)
					SSLContext tls = SSLContext.getInstance("TLS");
					tls.init(tlsKeys, null, null);
					SSLSocket tlsSocket = (SSLSocket) tls.getSocketFactory().createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
					tlsSocket.setUseClientMode(false);
					out = tlsSocket.getOutputStream();
					readZeroEndedFrames(new BufferedInputStream(tlsSocket.getInputStream()));
					return;
				}
				InputStream in = new BufferedInputStream(socket.getInputStream());
				out = socket.getOutputStream();
				byte[] magic = new byte[LiteSecureSession.MAGIC_HEADER.length];
				new DataInputStream(in).readFully(magic);
				if (!Arrays.equals(magic, LiteSecureSession.MAGIC_HEADER) || !authenticate(LiteSecure.Record.parseDelimitedFrom(in))) {
					return;
				}
				for (LiteSecure.Record record; (record = LiteSecure.Record.parseDelimitedFrom(in)) != null;) {
					if (record.hasCommand() && record.getCommand().hasHeartbeat()) {
						heartbeatsByUid.merge(uid, 1, Integer::sum);
						if (answeringHeartbeats) {
							write(LiteSecureSession.heartbeatResponse(record.getCommand().getHeartbeat().getHeartbeatId()));
						}
					} else if (record.hasBlockCipher()) {
						onFrame(session.decrypt(record));
					}
				}
			} catch (SocketException e) {
				// closed by either side
			} catch (IOException | GeneralSecurityException | RuntimeException e) {
				e.printStackTrace();
			} finally {
				if (loggedIn) {
					online.get(uid).remove(this);
				}
				authenticated.remove(this);
				sockets.remove(socket);
				try {
					socket.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}

		private void readZeroEndedFrames(InputStream in) throws IOException {
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				if (b != 0) {
					frame.write(b);
				} else {
					onFrame(Json.MAPPER.readTree(frame.toByteArray()));
					frame.reset();
				}
			}
		}

		/**
		 * Answers the Authenticate command: a response keyed by the uid's device id when its MAC
		 * holds, else AUTHENTICATION_FAIL.
		 */
		private boolean authenticate(LiteSecure.Record record) throws IOException, GeneralSecurityException {
			if (record == null || !record.hasCommand() || !record.getCommand().hasAuthenticate()) {
				return false;
			}
			LiteSecure.Authenticate authenticate = record.getCommand().getAuthenticate();
			String deviceId = accounts.deviceOf(authenticate.getUid());
			long nonce = random.nextLong();
			LiteSecureSession candidate = deviceId == null ? null
					: new LiteSecureSession(deviceId, authenticate.getSessionId(), nonce, random);
			if (candidate == null || !candidate.validCommandMac(record)) {
				write(LiteSecureSession.authenticateError(LiteSecure.AuthenticateError.Code.AUTHENTICATION_FAIL,
						"unknown device of uid " + authenticate.getUid()));
				return false;
			}
			session = candidate;
			uid = authenticate.getUid();
			authenticated.add(this);
			write(session.authenticateResponse(authenticate.getSessionId(), nonce, authenticate.getClientCurryVersion()));
			return true;
		}

		private void onFrame(JsonNode frame) {
			String type = frame.path("@type").asText();
			switch (type) {
			case "Login":
				login(frame);
				break;
			case "Heartbeat":
				heartbeatsByUid.merge(uid, 1, Integer::sum);
				if (!answeringHeartbeats) {
					break;
				}
				ObjectNode heartbeatResponse = Json.typed("HeartbeatResponse");
				heartbeatResponse.set("id", frame.get("id"));
				heartbeatResponse.put("serverTime", System.currentTimeMillis());
				send(heartbeatResponse);
				break;
			case "SendText":
				if (losingNextSendText.remove(uid)) {
					break;
				}
				sendText(frame);
				break;
			case "ReceiveAck":
				topicMessages.received(uid, frame.path("messageId").asText());
				if (offlineSysEvents != null) {
					offlineSysEvents.received(uid, frame.path("messageId").asText());
				}
				break;
			case "SendLiteText":
				sendLiteText(frame);
				break;
			default:
				System.err.println("chat endpoint: ignored frame " + frame);
			}
		}

		/**
		 * The login's uid ("uid" or "uid!subId") must be the authenticated one; over TLS, the first
		 * login authenticates its uid when its device is the uid's device id.
		 */
		private void login(JsonNode login) {
			String loginUid = login.path("uid").asText();
			int sub = loginUid.indexOf('!');
			String baseUid = sub < 0 ? loginUid : loginUid.substring(0, sub);
			if (session == null && uid == null && login.path("device").asText().equals(accounts.deviceOf(baseUid))) {
				uid = baseUid;
				authenticated.add(this);
			}
			ObjectNode answer;
			if (baseUid.equals(uid)) {
				answer = Json.typed("LoginResponse");
				answer.set("serverVersion", login.get("clientVersion"));
				answer.set("sequenceId", login.get("sequenceId"));
				answer.put("clientIP", socket.getInetAddress().getHostAddress());
				if (!loggedIn) {
					loggedIn = true;
					online.computeIfAbsent(uid, u -> new CopyOnWriteArrayList<Connection>()).add(this);
				}
			} else {
				answer = Json.typed("LoginError");
				answer.put("code", 1);
				answer.put("error", "login uid " + loginUid + " is not the authenticated " + uid);
				answer.set("serverVersion", login.get("clientVersion"));
				answer.set("sequenceId", login.get("sequenceId"));
			}
			send(answer);
		}

		private void sendText(JsonNode sendText) {
			JsonNode destination = sendText.path("destination");
			TopicMessages.Message message = loggedIn ? topicMessages.send(uid, sendText.path("messageId").asText(),
					destination.path("topic").asText(), only(destination), sendText.path("data").asText(null),
					sendText.path("requirePush").asBoolean()) : null;
			if (message == null) {
				ObjectNode sendError = Json.typed("SendError");
				sendError.set("sendText", sendText);
				send(sendError);
				return;
			}
			ObjectNode sendAck = Json.typed("SendAck");
			sendAck.put("messageId", message.clientId);
			sendAck.put("serverId", message.serverId);
			sendAck.put("sendTime", message.sendTime);
			send(sendAck);
			receiveText(message, destination);
		}

		/**
		 * Forwarded to the connected recipients only: destination.only, else the topic's other
		 * members. Nothing is kept.
		 */
		private void sendLiteText(JsonNode sendLiteText) {
			String topic = sendLiteText.path("destination").path("topic").asText(null);
			if (!loggedIn || !topicMessages.isMember(topic, uid)) {
				return;
			}
			ObjectNode receiveLiteText = Json.typed("ReceiveLiteText");
			receiveLiteText.put("senderUid", uid);
			receiveLiteText.set("messageId", sendLiteText.get("messageId"));
			receiveLiteText.put("topic", topic);
			receiveLiteText.set("data", sendLiteText.get("data"));
			receiveLiteText.put("sendTime", System.currentTimeMillis());
			Set<String> recipients = only(sendLiteText.path("destination"));
			if (recipients == null) {
				recipients = topicMessages.members(topic);
			}
			recipients.remove(uid);
			for (String recipient : recipients) {
				deliver(recipient, receiveLiteText);
			}
		}

		private Set<String> only(JsonNode destination) {
			if (!destination.has("only")) {
				return null;
			}
			Set<String> only = new HashSet<String>();
			for (JsonNode member : destination.get("only")) {
				only.add(member.asText());
			}
			return only;
		}

		/**
		 * Encrypts and writes a frame (over TLS: its JSON and a zero byte); a connection that fails
		 * is closed, so its reader ends.
		 */
		void send(JsonNode frame) {
			try {
				synchronized (this) {
					if (session == null) {
						out.write(Json.MAPPER.writeValueAsBytes(frame));
						out.write(0);
					} else {
						session.encrypt(frame).writeDelimitedTo(out);
					}
					out.flush();
				}
			} catch (IOException | GeneralSecurityException e) {
				try {
					socket.close();
				} catch (IOException closing) {
					// already closed
				}
			}
		}

		private void write(LiteSecure.Record record) throws IOException {
			synchronized (this) {
				record.writeDelimitedTo(out);
				out.flush();
			}
		}
	}
}
