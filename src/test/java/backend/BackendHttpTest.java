package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the stand-in backend over plain HTTP, as the app's Volley requests would.
 */
public class BackendHttpTest {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private Backend backend;

	@Before
	public void startBackend() throws IOException {
		backend = Backend.start();
	}

	@After
	public void stopBackend() throws IOException {
		backend.stop();
	}

	@Test
	public void emailRegistrationWithTheMailedPincodeGivesATokenThatFindProfileCarries() throws IOException {
		String email = "alice@example.com";
		assertEquals(200, post("/accountService/prepareEmailValidation", null, "email", email, "locale", "en_US", "device", "dev-1").status);
		String pincode = backend.accounts().mailedPincode(email);
		String wrongPincode = String.format("%04d", (Integer.parseInt(pincode) + 1) % 10000);

		assertFalse(post("/accountService/validateEmailPincode", null, "email", email, "pincode", wrongPincode, "device", "dev-1").json().get("data").asBoolean());
		assertTrue(post("/accountService/validateEmailPincode", null, "email", email, "pincode", pincode, "device", "dev-1").json().get("data").asBoolean());

		JsonNode created = post("/accountService/createProfileWithEmail", null, "email", email, "pincode", pincode, "device", "dev-1").json();
		String token = created.get("rpcAccessToken").asText();
		assertEquals(email, created.get("email").asText());
		assertFalse(created.get("guest").asBoolean());
		assertEquals("dev-1", backend.accounts().deviceOf(created.get("uid").asText()));

		Response found = get("/accountService/findProfile", token);
		assertEquals(200, found.status);
		assertEquals(created.get("uid").asText(), found.json().get("uid").asText());
		assertEquals(email, found.json().get("email").asText());
		assertEquals(401, get("/accountService/findProfile", null).status);
		assertEquals(401, get("/accountService/findProfile", token + "x").status);

		// Signing in again with a new PIN keeps the account and replaces its token.
		post("/accountService/prepareEmailValidation", null, "email", email, "locale", "en_US", "device", "dev-2");
		JsonNode again = post("/accountService/createProfileWithEmail", null, "email", email, "pincode", backend.accounts().mailedPincode(email), "device", "dev-2").json();
		assertEquals(created.get("uid").asText(), again.get("uid").asText());
		assertNotEquals(token, again.get("rpcAccessToken").asText());
		assertEquals(401, get("/accountService/findProfile", token).status);
	}

	@Test
	public void domainErrorsAre400WithTheirType() throws IOException {
		Response badPincode = post("/accountService/createProfileWithEmail", null, "email", "bob@example.com", "pincode", "1234", "device", "dev-1");
		assertEquals(400, badPincode.status);
		assertEquals("InvalidPincodeException", badPincode.json().get("@type").asText());
		assertEquals("1234", badPincode.json().get("pincode").asText());

		Response badEmail = post("/accountService/prepareEmailValidation", null, "email", "no-at-sign", "locale", "en_US", "device", "dev-1");
		assertEquals(400, badEmail.status);
		assertEquals("InvalidEmailException", badEmail.json().get("@type").asText());
		assertEquals("no-at-sign", badEmail.json().get("email").asText());
	}

	private static final class Response {
		final int status;
		final String body;

		Response(int status, String body) {
			this.status = status;
			this.body = body;
		}

		JsonNode json() throws IOException {
			return MAPPER.readTree(body);
		}
	}

	private Response get(String path, String token) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(backend.rpcUrlPrefix() + path).openConnection();
		return send(connection, token, null);
	}

	/**
	 * A form POST; the arguments after the token are name and value pairs.
	 */
	private Response post(String path, String token, String... params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(backend.rpcUrlPrefix() + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		return send(connection, token, form.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Response send(HttpURLConnection connection, String token, byte[] body) throws IOException {
		connection.setRequestProperty(RpcServer.ACCESS_TOKEN_HEADER, token == null ? "" : token);
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
		}
		int status = connection.getResponseCode();
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			return new Response(status, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
