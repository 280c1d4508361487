package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.protobuf.ByteString;
import com.obtazo.curry.endpoint.record.LiteSecure;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Another member's device on the stand-in chat endpoint (see ChatEndpoint), for tests where the
 * app under test is one member and someone else must be online at the same time: it
 * authenticates with the device id of its uid, logs in, sends SendText and SendLiteText frames
 * and keeps the frames the endpoint sends it. Not part of the app.
 */
public final class ChatDevice implements Closeable {

	private final Socket socket;
	private final OutputStream out;
	private final LiteSecureSession session;
	private final LinkedBlockingQueue<JsonNode> received = new LinkedBlockingQueue<JsonNode>();

	/**
	 * Connects as uid (a registered account with a device) and waits for its LoginResponse.
	 */
	public static ChatDevice connect(Backend backend, String uid) throws IOException, GeneralSecurityException, InterruptedException {
		ChatDevice device = new ChatDevice(backend.chat(), uid, backend.accounts().deviceOf(uid));
		ObjectNode login = Json.typed("Login");
		login.put("uid", uid);
		login.put("device", backend.accounts().deviceOf(uid));
		login.putNull("clientVersion");
		login.put("sequenceId", 1L);
		device.send(login);
		if (!"LoginResponse".equals(device.await("LoginResponse", "LoginError").path("@type").asText())) {
			device.close();
			throw new IOException("login of " + uid + " refused");
		}
		return device;
	}

	private ChatDevice(ChatEndpoint endpoint, String uid, String deviceId) throws IOException, GeneralSecurityException {
		socket = new Socket(endpoint.host(), endpoint.port());
		out = socket.getOutputStream();
		InputStream in = new BufferedInputStream(socket.getInputStream());
		long sessionId = new SecureRandom().nextLong();
		LiteSecure.Command command = LiteSecure.Command.newBuilder().setAuthenticate(LiteSecure.Authenticate.newBuilder()
				.setSessionId(sessionId).setClientCurryVersion("test").setClientPlatform(LiteSecure.Authenticate.Platform.ANDROID)
				.setUid(uid)).build();
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(deviceId.getBytes("UTF-8"), "HmacSHA1"));
		out.write(LiteSecureSession.MAGIC_HEADER);
		LiteSecure.Record.newBuilder().setProtocolVersion(1).setCommand(command)
				.setMac(ByteString.copyFrom(mac.doFinal(command.toByteArray()))).build().writeDelimitedTo(out);
		out.flush();
		LiteSecure.Record answer = LiteSecure.Record.parseDelimitedFrom(in);
		if (answer == null || !answer.getCommand().hasAuthenticateResponse()) {
			socket.close();
			throw new IOException("authentication of " + uid + " refused: " + answer);
		}
		// Both ends key the session alike; what this end sends the endpoint receives in order.
		session = new LiteSecureSession(deviceId, sessionId, answer.getCommand().getAuthenticateResponse().getNonce(), new SecureRandom());
		Thread reader = new Thread(() -> {
			try {
				for (LiteSecure.Record record; (record = LiteSecure.Record.parseDelimitedFrom(in)) != null;) {
					if (record.hasBlockCipher()) {
						received.add(session.decrypt(record));
					}
				}
			} catch (IOException | GeneralSecurityException e) {
				// closed
			}
		}, "chat device " + uid);
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Sends a message (the app's encoded message data) to the topic; returns its message id. The
	 * destination is typed as in the app's frames: the endpoint passes it on in ReceiveText.
	 */
	public String sendText(String topic, String data) throws IOException, GeneralSecurityException {
		String messageId = UUID.randomUUID().toString();
		ObjectNode sendText = Json.typed("SendText");
		sendText.put("messageId", messageId);
		sendText.putObject("destination").put("@type", "Destination").put("topic", topic);
		sendText.put("data", data);
		sendText.put("requirePush", true);
		send(sendText);
		return messageId;
	}

	/**
	 * Sends a status (the app's encoded chat status) to the topic's other members.
	 */
	public void sendLiteText(String topic, String data) throws IOException, GeneralSecurityException {
		ObjectNode sendLiteText = Json.typed("SendLiteText");
		sendLiteText.put("messageId", UUID.randomUUID().toString());
		sendLiteText.putObject("destination").put("@type", "Destination").put("topic", topic);
		sendLiteText.put("data", data);
		send(sendLiteText);
	}

	/**
	 * The next frame received of one of the types, skipping others; waits up to 20 s.
	 */
	private JsonNode await(String... types) throws InterruptedException, IOException {
		long deadline = System.currentTimeMillis() + 20000;
		for (JsonNode frame; (frame = received.poll(Math.max(0, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null;) {
			for (String type : types) {
				if (type.equals(frame.path("@type").asText())) {
					return frame;
				}
			}
		}
		throw new IOException("no frame " + String.join("/", types) + " received");
	}

	/**
	 * The next frame of the type received so far, skipping others, or null (without waiting).
	 */
	public JsonNode next(String type) {
		for (JsonNode frame; (frame = received.poll()) != null;) {
			if (type.equals(frame.path("@type").asText())) {
				return frame;
			}
		}
		return null;
	}

	private void send(JsonNode frame) throws IOException, GeneralSecurityException {
		synchronized (out) {
			session.encrypt(frame).writeDelimitedTo(out);
			out.flush();
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
