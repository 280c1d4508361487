package backend;

import com.google.android.c2dm.C2DMessaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend (see Backend): the GCM registration id each user's app
 * last reported with accountService/updateGcmRegistrationId, the id the server pushes to (send).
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

	/**
	 * Pushes data to uid's app through Google's push service (the C2DM stand-in); nothing when his
	 * app reported no id.
	 */
	public void send(String uid, Map<String, String> data) {
		String registrationId = registrationIdOf(uid);
		if (registrationId != null) {
			C2DMessaging.send(registrationId, data);
		}
	}
}
