package backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Part of the stand-in for the app's backend (see Backend): an RPC failure with its HTTP status
 * and body, as the app's RpcRestClient maps them (SERVER.md §1.4).
 */
public final class RpcError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * 400 carrying a domain exception of com.obtazo.curry.model, e.g.
	 * domain("InvalidPincodeException", "pincode", "1234") gives
	 * {"@type":"InvalidPincodeException","pincode":"1234"}. Arguments after the type are
	 * property name and value pairs.
	 */
	public static RpcError domain(String type, Object... properties) {
		ObjectNode body = Json.typed(type);
		for (int i = 0; i < properties.length; i += 2) {
			body.set((String) properties[i], Json.MAPPER.valueToTree(properties[i + 1]));
		}
		return new RpcError(400, "application/json", body.toString(), type);
	}

	/**
	 * 401, the body the app reads into RpcAuthErrorResponse (5 is its SECURITY_ERROR code).
	 */
	public static RpcError unauthorized(String reason) {
		ObjectNode body = Json.MAPPER.createObjectNode();
		body.put("code", 5);
		body.put("reason", reason);
		body.put("forbidGuest", false);
		return new RpcError(401, "application/json", body.toString(), reason);
	}

	/**
	 * 400 without a domain exception, e.g. a missing parameter; the app sees a syntax error.
	 */
	public static RpcError badRequest(String reason) {
		return new RpcError(400, "text/plain; charset=UTF-8", reason, reason);
	}

	static RpcError notFound(String path) {
		return new RpcError(404, "text/plain; charset=UTF-8", "no such rpc: " + path, path);
	}

	final int status;
	final String contentType;
	final String body;

	private RpcError(int status, String contentType, String body, String message) {
		super(status + " " + message);
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}
}
