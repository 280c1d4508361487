package backend;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend (see Backend): the GCM registration id each user's app
 * last reported with accountService/updateGcmRegistrationId, the id the server would push to.
 */
public final class Push {

	private final Map<String, String> registrationIdByUid = new HashMap<String, String>();

	void registerTo(RpcServer rpc) {
		rpc.register("/accountService/updateGcmRegistrationId", call -> {
			update(call.uid(), call.requireParam("gcmRegistrationId"));
			return null;
		});
	}

	private synchronized void update(String uid, String registrationId) {
		registrationIdByUid.put(uid, registrationId);
	}

	/**
	 * The registration id uid's app reported last, null when none.
	 */
	public synchronized String registrationIdOf(String uid) {
		return registrationIdByUid.get(uid);
	}
}
