package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Part of the stand-in for the app's backend (see Backend): one parsed RPC request. Parameters
 * come from the query string and a form body alike (SERVER.md §1.2); a JSON body is kept as a
 * tree; the caller is the account whose token X-CURRY-RPC-ACCESS-TOKEN carries.
 */
public final class RpcCall {

	private final String path;
	private final Map<String, String> params;
	private final JsonNode json;
	private final String token;
	private final Function<String, String> uidOfToken;

	RpcCall(String path, Map<String, String> params, JsonNode json, String token, Function<String, String> uidOfToken) {
		this.path = path;
		this.params = params;
		this.json = json;
		this.token = token;
		this.uidOfToken = uidOfToken;
	}

	public String path() {
		return path;
	}

	/**
	 * null when the app did not send it (it drops parameters whose value is null).
	 */
	public String param(String name) {
		return params.get(name);
	}

	public String requireParam(String name) {
		String value = params.get(name);
		if (value == null) {
			throw RpcError.badRequest("missing parameter " + name + " of " + path);
		}
		return value;
	}

	public long longParam(String name, long defaultValue) {
		String value = params.get(name);
		return value == null || value.isEmpty() ? defaultValue : Long.parseLong(value);
	}

	/**
	 * A list parameter, which the app joins with ","; "" is the empty list.
	 */
	public List<String> listParam(String name) {
		String value = params.get(name);
		if (value == null || value.isEmpty()) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(Arrays.asList(value.split(",")));
	}

	/**
	 * The JSON body, or null when the request had none.
	 */
	public JsonNode json() {
		return json;
	}

	/**
	 * The uid of the calling account; a missing or unknown token is a 401.
	 */
	public String uid() {
		String uid = token == null || token.isEmpty() ? null : uidOfToken.apply(token);
		if (uid == null) {
			throw RpcError.unauthorized("invalid access token for " + path);
		}
		return uid;
	}
}
