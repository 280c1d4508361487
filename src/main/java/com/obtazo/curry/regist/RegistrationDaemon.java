/*
 * Registers accounts on the device through several sign-in paths and then prepares the app for the
 * new account. Each creation method sends the device credential id to the account service. On
 * success it stores the profile, submits activation, reports the user to analytics and records the
 * registration type through afterProfileCreated. The future-based paths do this inside map, so it
 * runs only when creation succeeds; the phone path blocks and throws instead. finishRegistration
 * then clears cached RPC data, starts the scheduler, queues a sticker sync and restarts the
 * chatting service. Helpers check phone input, read carrier country data and request pincodes.
 */
package com.obtazo.curry.regist;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.c2dm.C2DMessaging;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.background.BackgroundIntentService;
import com.obtazo.curry.background.SyncStickerRootTask;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.CreateAccountDuplicateException;
import com.obtazo.curry.model.InvalidPhoneNumberException;
import com.obtazo.curry.model.InvalidPincodeException;
import com.obtazo.curry.model.InvalidSmsNumberException;
import com.obtazo.curry.model.account.ProfileDto;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Logger;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class RegistrationDaemon{

	public static final String ANDROID_PROVIDER_TELEPHONY_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	public static boolean isValidPhoneCharacters(final String rawPhone) {
	    if (StringUtils.isBlank(rawPhone)) return false;
	    // The whole string must match: optional surrounding whitespace, an optional leading '+',
	    // at least one digit, then an optional '#' followed by any digits. So " +12#34 " passes,
	    // while "12-34" and "#12" fail.
	    Pattern rawPhonePattern = Pattern.compile("\\s*\\+?[0-9]+\\#?[0-9]*\\s*"); //remember to escape '\''
	    return rawPhonePattern.matcher(rawPhone).matches();
	}

	private final Logger logger = Logger.getInstance();

	private final Context context;

	public RegistrationDaemon(final Context context){
		this.context = context;
	}

	/**
	 * The profile is stored before activation is submitted. A null type leaves any previously
	 * stored registration type unchanged.
	 */
	private void afterProfileCreated(final ProfileDto profile, @Nullable final RegistrationType type) {
		CurryManagers.pref.setProfile(profile);
		CurryManagers.accountDaemon.submitActivation();
		AnalyticsServices.getInstance().createUser(profile.getUsername());
		if (type != null) {
			CurryManagers.pref.setRegistrationType(type);
		}
	}

	public IFuture<Void> prepareEmailValidation(final String email) {
		return CurryManagers.accountService.prepareEmailValidation(email, DeviceCredential.id(context),
				Locale.getDefault().toString());
	}

	public IFuture<Boolean> validateEmailPincode(final String email, final String pincode){
		return CurryManagers.accountService.validateEmailPincode(email, DeviceCredential.id(context), pincode);
	}

	public IFuture<ProfileDto> createProfileWithEmail(final String email, final String pincode) {
		return CurryManagers.accountService.createProfileWithEmail(email, DeviceCredential.id(context), pincode).map(profile -> {
			AnalyticsServices.getInstance().finishAuthorize();
			afterProfileCreated(profile, RegistrationType.EMAIL);
			return profile;
		});
	}

	public IFuture<ProfileDto> createProfileWithFacebook(final String fbuid, final String accessToken) {
		return CurryManagers.accountService.createProfileWithFacebook(fbuid, accessToken, DeviceCredential.id(context)).map(profile -> {
			AnalyticsServices.getInstance().finishAuthorize();
			afterProfileCreated(profile, RegistrationType.FACEBOOOK);
			return profile;
		});
	}

	/**
	 * Unlike the other creation paths, this call blocks and throws directly, so a thrown exception
	 * skips both the analytics call and afterProfileCreated.
	 */
	public ProfileDto createProfileWithPhone(final String pincode, final String phoneNumber, final String countryCodeIso3166,
			final String nickname) throws InvalidPincodeException, CreateAccountDuplicateException,
			InvalidPhoneNumberException, AsyncException {
		ProfileDto profile = CurryManagers.accountService.createProfileWithPhone(pincode, phoneNumber,
				countryCodeIso3166, DeviceCredential.id(context), nickname);
		AnalyticsServices.getInstance().finishAuthorize();
		afterProfileCreated(profile, RegistrationType.PHONE);
		return profile;
	}
	public IFuture<ProfileDto> createProfileWithGoogle(final String idToken) {
		return CurryManagers.accountService.createProfileWithGoogle(idToken, DeviceCredential.id(context)).map(
				profile -> {
					AnalyticsServices.getInstance().finishAuthorize();
					afterProfileCreated(profile, RegistrationType.GOOGLE);

					return profile;
				});
	}
	/**
	 * Creates the profile from a raw phone string with no pincode, yet records it as a PHONE
	 * registration.
	 */
	public IFuture<ProfileDto> createProfileWithPhoneDebug(final String rawPhone) {
		return CurryManagers.accountService.createProfileWithPhoneDebug(rawPhone, DeviceCredential.id(context)).map(
				profile -> {
					AnalyticsServices.getInstance().finishAuthorize();
					afterProfileCreated(profile, RegistrationType.PHONE);

					return profile;
				});
	}

	public void finishRegistration() {
		// Drops cached RPC responses so that later calls don't return data fetched before the
		// account existed.
		CurryManagers.rpcRestClient.evictAll();

		CurryManagers.scheduler.init(context, System.currentTimeMillis());

		BackgroundIntentService.run(context, new SyncStickerRootTask());

		C2DMessaging.clearGcmRegistrationId(context);

		// restart the chatting service if it is already running
		if (isServiceRunning(ChattingAndroidService.class)) {
			// Stopping first makes the startService call below create a fresh instance. Otherwise
			// a running service would only receive another start command.
			context.stopService(new Intent(context, ChattingAndroidService.class));
		}
		context.startService(new Intent(context, ChattingAndroidService.class));

		// Guest accounts finish registration without the completion broadcast.
		if (!CurryManagers.pref.isGuest()) {
			CurryManagers.broadcastManager.broadcastRegistrationComplete();
		}
	}

	private boolean isServiceRunning(final Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the system reports. Entries are matched
		// by fully qualified class name.
		List<RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

		for (RunningServiceInfo s : services) {
			if (serviceClass.getName().equals(s.service.getClassName()))
				return true;
		}

		return false;
	}

	public Map<String, String> getCountryNameAndCodeData() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String iso = tm.getNetworkCountryIso();
		// With no network country (empty or null ISO), the caller gets an empty map and no lookup
		// is made.
		if(TextUtils.isEmpty(iso)){
			return Collections.emptyMap();
		}
		// Upper-casing with Locale.ENGLISH turns "tw" into "TW" whatever the device locale, so
		// locale-specific case rules cannot change the key.
		return CountryNameRegionCodeUtils.getInstance().getData(iso.toUpperCase(Locale.ENGLISH));
	}



	public boolean isFirstLogin(final ProfileDto profile) {
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, so this is true only while the profile's create
		// time is less than one day before the device clock.
		return System.currentTimeMillis() - profile.getCreateTime() < 24 * 60 * 60 * 1000;
	}

	public void requestPincode(final String phoneNumberInputByUser, final String countryCodeIso3166) throws InvalidPhoneNumberException,
			InvalidSmsNumberException, AsyncException {
		String mcc = "";
		String mnc = "";
		TelephonyManager tel = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tel != null) {
			String networkOperator = tel.getNetworkOperator();
			// The operator string is the 3-digit MCC followed by the MNC, and the length must
			// exceed 3 so the MNC is non-empty. For example, "31026" gives mcc "310" and mnc "26";
			// otherwise both are sent as empty strings.
			if (networkOperator != null && networkOperator.length() > 3) {
				mcc = networkOperator.substring(0, 3);
				mnc = networkOperator.substring(3);
			}
		}

		CurryManagers.registrationManager.requestPincode(phoneNumberInputByUser, countryCodeIso3166, mcc, mnc);
	}
	public boolean validateName(final Context context, final String profileName) {
		// Uses the context passed in, not the field, for the toast. A blank name or one longer
		// than 20 characters is rejected.
		if (StringUtils.isBlank(profileName) || StringUtils.length(profileName) > 20) {
			CurryUIs.showToast(context, R.string.nickname_length_error);
			return false;
		}
		return true;
	}
	public IFuture<ProfileDto> createCurrygaIdWithAutoPassword(final String autoGeneratedCurrygaId) {
		// The password is a random UUID string. flatMap makes the returned future yield the
		// re-fetched profile, and it fails without fetching if id creation fails.
		final String autoGeneratedPassword = UUID.randomUUID().toString();
		return CurryManagers.accountDaemon.createCurrygaId(autoGeneratedCurrygaId, autoGeneratedPassword).flatMap(
				r -> CurryManagers.accountDaemon.findMyProfile());
	}

	public IFuture<Void> preferCountry(final ForumCountry country) {
		CurryManagers.forumDaemon.changeForumCountry(country);
		// The country change happens synchronously, so the returned future is already completed
		// with null.
		return Futures.value(null);
	}
}
