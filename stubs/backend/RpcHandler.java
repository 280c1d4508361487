package backend;

/**
 * Part of the stand-in for the app's backend (see Backend): one RPC method, registered with
 * RpcServer.register under its "/<service>/<method>" path.
 */
@FunctionalInterface
public interface RpcHandler {

	/**
	 * Returns the answer, written as JSON (null gives 200 with an empty body, for the app's Void
	 * calls). Throw RpcError for a 400 domain exception or a 401.
	 */
	Object handle(RpcCall call) throws Exception;
}
