package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's backend (see Backend): the S3 bucket "curry-cdn" for PUT, GET
 * and DELETE of a key, path style ("http://host:port/curry-cdn/<key>"), as the AWS SDK 2.2.22 client
 * of storage/aws sends them when its endpoint is this server; and awsSecurityService
 * getSessionCredentials, whose keys are the only ones it accepts (objects uploaded public-read can
 * also be read without); GET of a bare key ("http://host:port/<key>") reads it as the CDN in front of
 * the bucket does, host cdnHost(). The bucket starts with the public file whose download
 * S3EndPointPicker times (256 KB of text). Plain sockets rather than HttpServer, because the SDK reads the header
 * "ETag" case-sensitively, and HttpServer would write it as "Etag".
 */
public final class S3Server {

	static final String BUCKET = "curry-cdn";
	private static final Pattern ACCESS_KEY = Pattern.compile("Credential=([^/,\\s]+)/");

	private static final class S3Object {
		final byte[] content;
		final String contentType;
		final String cacheControl;
		final boolean publicRead;
		final String etag;

		S3Object(byte[] content, String contentType, String cacheControl, boolean publicRead) {
			this.content = content;
			this.contentType = contentType;
			this.cacheControl = cacheControl;
			this.publicRead = publicRead;
			this.etag = md5Hex(content);
		}
	}

	private static final class Request {
		String method;
		String key;
		String bucket;
		final Map<String, String> headers = new HashMap<String, String>();
		byte[] body = new byte[0];
	}

	private final ServerSocket serverSocket;
	private final SecureRandom random = new SecureRandom();
	private final ExecutorService threads = Executors.newCachedThreadPool();
	private final Map<String, S3Object> objects = new ConcurrentHashMap<String, S3Object>();
	/** secretAccessKey and sessionToken by the accessKeyId handed out. */
	private final Map<String, String[]> credentials = new ConcurrentHashMap<String, String[]>();

	S3Server(InetSocketAddress address) throws IOException {
		serverSocket = new ServerSocket();
		serverSocket.bind(address);
		objects.put("static/speed/s3-production-speed-test.txt", new S3Object("0123456789abcdef".repeat(16 * 1024).getBytes(StandardCharsets.US_ASCII),
				"text/plain", null, true));
	}

	/**
	 * The endpoint to give the S3 client, e.g. "http://127.0.0.1:4781".
	 */
	public String endpoint() {
		return "http://" + cdnHost();
	}

	/**
	 * The host the app's CDN URLs name, e.g. "127.0.0.1:4781" (the system property curry.cdn.host).
	 */
	public String cdnHost() {
		return serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
	}

	/**
	 * The stored content of key in the bucket, or null.
	 */
	public byte[] content(String key) {
		S3Object object = objects.get(key);
		return object == null ? null : object.content;
	}

	void registerTo(RpcServer rpc) {
		rpc.register("/awsSecurityService/getSessionCredentials", call -> {
			call.uid();
			return sessionCredentials();
		});
	}

	/**
	 * New keys, valid for a day: the app keeps them only if they last more than 12 hours.
	 */
	private ObjectNode sessionCredentials() {
		String accessKeyId = "ASIA" + Long.toString(random.nextLong() >>> 1, 36).toUpperCase(Locale.ROOT);
		String secretAccessKey = Long.toString(random.nextLong() >>> 1, 36) + Long.toString(random.nextLong() >>> 1, 36);
		String sessionToken = Long.toString(random.nextLong() >>> 1, 36) + Long.toString(random.nextLong() >>> 1, 36);
		credentials.put(accessKeyId, new String[] { secretAccessKey, sessionToken });
		ObjectNode dto = Json.MAPPER.createObjectNode();
		dto.put("accessKeyId", accessKeyId);
		dto.put("secretAccessKey", secretAccessKey);
		dto.put("sessionToken", sessionToken);
		dto.put("expiration", System.currentTimeMillis() + 24L * 60 * 60 * 1000);
		return dto;
	}

	void start() {
		threads.execute(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					threads.execute(() -> serve(socket));
				} catch (IOException e) {
					// closed by stop
				}
			}
		});
	}

	void stop() throws IOException {
		serverSocket.close();
		threads.shutdownNow();
	}

	/**
	 * One request per connection, answered with "Connection: close".
	 */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			Request request = readHead(in);
			if (request == null) {
				return;
			}
			if ("100-continue".equalsIgnoreCase(request.headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
			request.body = readBody(in, request.headers);
			answer(request, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void answer(Request request, OutputStream out) throws IOException {
		if ("GET".equals(request.method) && !BUCKET.equals(request.bucket)) {
			// a read through the CDN in front of the bucket: the key alone, readable by anyone
			S3Object stored = objects.get(request.key.isEmpty() ? request.bucket : request.bucket + "/" + request.key);
			if (stored == null) {
				error(out, 404, "NoSuchKey", request.bucket + "/" + request.key);
			} else {
				write(out, 200, "", stored.contentType == null ? "binary/octet-stream" : stored.contentType, stored.content);
			}
			return;
		}
		if (!BUCKET.equals(request.bucket)) {
			error(out, 404, "NoSuchBucket", request.bucket);
			return;
		}
		S3Object stored = objects.get(request.key);
		boolean publicGet = "GET".equals(request.method) && stored != null && stored.publicRead;
		if (!publicGet && !knownCredentials(request.headers)) {
			error(out, 403, "InvalidAccessKeyId", request.key);
			return;
		}
		switch (request.method) {
		case "PUT":
			S3Object object = new S3Object(request.body, request.headers.get("content-type"),
					request.headers.get("cache-control"), "public-read".equals(request.headers.get("x-amz-acl")));
			objects.put(request.key, object);
			write(out, 200, "ETag: \"" + object.etag + "\"\r\n", null, new byte[0]);
			break;
		case "GET":
			if (stored == null) {
				error(out, 404, "NoSuchKey", request.key);
				return;
			}
			write(out, 200, "ETag: \"" + stored.etag + "\"\r\n"
					+ (stored.cacheControl == null ? "" : "Cache-Control: " + stored.cacheControl + "\r\n"),
					stored.contentType == null ? "binary/octet-stream" : stored.contentType, stored.content);
			break;
		case "DELETE":
			objects.remove(request.key);
			write(out, 204, "", null, new byte[0]);
			break;
		default:
			error(out, 405, "MethodNotAllowed", request.method);
		}
	}

	/**
	 * A signed request must name a handed-out access key and carry its session token.
	 */
	private boolean knownCredentials(Map<String, String> headers) {
		Matcher matcher = ACCESS_KEY.matcher(String.valueOf(headers.get("authorization")));
		String[] secretAndToken = matcher.find() ? credentials.get(matcher.group(1)) : null;
		return secretAndToken != null && secretAndToken[1].equals(headers.get("x-amz-security-token"));
	}

	private static Request readHead(InputStream in) throws IOException {
		String requestLine = readLine(in);
		if (requestLine == null || requestLine.isEmpty()) {
			return null;
		}
		Request request = new Request();
		String[] parts = requestLine.split(" ");
		request.method = parts[0];
		String path = parts[1];
		int query = path.indexOf('?');
		path = URLDecoder.decode((query < 0 ? path : path.substring(0, query)).replace("+", "%2B"), StandardCharsets.UTF_8);
		int slash = path.indexOf('/', 1);
		request.bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
		request.key = slash < 0 ? "" : path.substring(slash + 1);
		for (String line; (line = readLine(in)) != null && !line.isEmpty();) {
			int colon = line.indexOf(':');
			request.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
		}
		return request;
	}

	/**
	 * The body by Content-Length, with the SDK's signed chunks ("aws-chunked") taken apart.
	 */
	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		String length = headers.get("content-length");
		byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));
		if (!String.valueOf(headers.get("x-amz-content-sha256")).startsWith("STREAMING-")) {
			return body;
		}
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		int position = 0;
		while (position < body.length) {
			int lineEnd = indexOfCrLf(body, position);
			String chunkHeader = new String(body, position, lineEnd - position, StandardCharsets.US_ASCII);
			int size = Integer.parseInt(chunkHeader.split(";")[0], 16);
			content.write(body, lineEnd + 2, size);
			position = lineEnd + 2 + size + 2;
			if (size == 0) {
				break;
			}
		}
		return content.toByteArray();
	}

	private static int indexOfCrLf(byte[] bytes, int from) {
		for (int i = from; i + 1 < bytes.length; i++) {
			if (bytes[i] == '\r' && bytes[i + 1] == '\n') {
				return i;
			}
		}
		throw new IllegalArgumentException("broken aws-chunked body");
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			if (b == '\n') {
				return line.toString(StandardCharsets.US_ASCII).replaceFirst("\r$", "");
			}
			line.write(b);
		}
		return line.size() == 0 ? null : line.toString(StandardCharsets.US_ASCII);
	}

	private static void error(OutputStream out, int status, String code, String resource) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
				+ "</Message><Resource>" + resource + "</Resource><RequestId>0</RequestId></Error>";
		write(out, status, "", "application/xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void write(OutputStream out, int status, String headers, String contentType, byte[] body)
			throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(status < 300 ? " OK" : " Error").append("\r\n");
		head.append(headers);
		if (contentType != null) {
			head.append("Content-Type: ").append(contentType).append("\r\n");
		}
		head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	private static String md5Hex(byte[] content) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
