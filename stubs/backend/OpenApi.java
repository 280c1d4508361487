package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend (see Backend): openApiService, the third-party apps
 * that use the SDK. A developer's app is created with createApp (its key and the signature hashes
 * of its Android builds); authorizeAndroidApp accepts a key only with one of those signatures;
 * connect gives the calling user an access token for one device of the app, which
 * disconnectDevice takes back.
 */
public final class OpenApi {

	static final String APP_CLASS = "com.obtazo.curry.model.openapi.OpenApiAppDto";
	/** How long an access token lasts. */
	static final long TOKEN_LIFETIME_MILLIS = 30L * 24 * 60 * 60 * 1000;

	public static final class App {
		public final String id;
		public final String appKey;
		public final String name;
		public final String imageUrl;
		public final String appPackage;
		final Set<String> signatures = new HashSet<String>();

		App(String id, String appKey, String name, String imageUrl, String appPackage) {
			this.id = id;
			this.appKey = appKey;
			this.name = name;
			this.imageUrl = imageUrl;
			this.appPackage = appPackage;
		}
	}

	/** One device of an app connected to a user. */
	public static final class Connection {
		public final String uid;
		public final String accessToken;
		public final long expireTime;

		Connection(String uid, String accessToken, long expireTime) {
			this.uid = uid;
			this.accessToken = accessToken;
			this.expireTime = expireTime;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, App> appsById = new HashMap<String, App>();
	private final Map<String, App> appsByKey = new HashMap<String, App>();
	/** by app id + "/" + the app's device id */
	private final Map<String, Connection> connections = new HashMap<String, Connection>();
	private int nextId = 1;

	void registerTo(RpcServer rpc) {
		rpc.register("/openApiService/authorizeAndroidApp", call -> {
			call.uid();
			return appDto(authorize(call.requireParam("appKey"), call.param("signature")));
		});
		rpc.register("/openApiService/connect", call -> connect(call.uid(), call.requireParam("openApiAppId"), call.requireParam("uniqueDeviceId")));
		rpc.register("/openApiService/disconnectDevice", call -> {
			disconnect(call.uid(), call.requireParam("openApiAppId"), call.requireParam("uniqueDeviceId"));
			return null;
		});
		rpc.register("/openApiService/getApp", call -> appDto(app(call.requireParam("openApiAppId"))));
	}

	/**
	 * A developer's app, with a new key, that accepts builds signed with signatureHash (Base64 of
	 * the SHA-1 of the signing certificate, as the app sends it).
	 */
	public synchronized App createApp(String name, String imageUrl, String appPackage, String signatureHash) {
		App app = new App("oa" + nextId++, Long.toString(random.nextLong() & Long.MAX_VALUE, 36), name, imageUrl, appPackage);
		app.signatures.add(signatureHash);
		appsById.put(app.id, app);
		appsByKey.put(app.appKey, app);
		return app;
	}

	/**
	 * The connection of the app's device, null when there is none.
	 */
	public synchronized Connection connectionOf(String openApiAppId, String uniqueDeviceId) {
		return connections.get(openApiAppId + "/" + uniqueDeviceId);
	}

	private synchronized App authorize(String appKey, String signature) {
		App app = appsByKey.get(appKey);
		if (app == null) {
			throw RpcError.domain("InvalidOpenApiAppKeyException");
		}
		if (signature == null || !app.signatures.contains(signature)) {
			throw RpcError.domain("InvalidOpenApiAppSignatureException");
		}
		return app;
	}

	private synchronized ObjectNode connect(String uid, String openApiAppId, String uniqueDeviceId) {
		App app = app(openApiAppId);
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		Connection connection = new Connection(uid, token.toString(), System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
		connections.put(app.id + "/" + uniqueDeviceId, connection);
		return Json.MAPPER.createObjectNode().put("uid", uid).put("openApiAppId", app.id)
				.put("accessToken", connection.accessToken).put("expireTime", connection.expireTime);
	}

	/** Only the user the device is connected to can disconnect it. */
	private synchronized void disconnect(String uid, String openApiAppId, String uniqueDeviceId) {
		String key = app(openApiAppId).id + "/" + uniqueDeviceId;
		Connection connection = connections.get(key);
		if (connection != null && connection.uid.equals(uid)) {
			connections.remove(key);
		}
	}

	private synchronized App app(String openApiAppId) {
		App app = appsById.get(openApiAppId);
		if (app == null) {
			throw RpcError.badRequest("no open api app " + openApiAppId);
		}
		return app;
	}

	private static ObjectNode appDto(App app) {
		ObjectNode dto = Json.MAPPER.createObjectNode();
		dto.put("@class", APP_CLASS);
		dto.put("openApiAppId", app.id);
		dto.put("name", app.name);
		dto.put("imageUrl", app.imageUrl);
		dto.put("appPackage", app.appPackage);
		return dto;
	}
}
