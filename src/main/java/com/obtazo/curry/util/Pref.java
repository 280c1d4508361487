/*
 * Stores the app's settings and account data in Android SharedPreferences. Most values go in a
 * private file named by CURRY_PREFERENCE_NAME, while the ringtone URI, the vibration flag and a
 * legacy notification flag live in the default shared preferences. Each getter reads one key with
 * a default, and each setter opens an editor, writes and then calls apply (asynchronous) or commit
 * (synchronous). List values are stored as comma-joined strings, and insertValueList keeps some of
 * them ordered most-recent-first with a size cap. backup copies the listed keys into a
 * PreferenceDao, and restore writes a DAO's values back after checking the owner uid.
 */
package com.obtazo.curry.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.obtazo.aws.AwsSessionCredentialsDto;
import com.obtazo.curry.Constants;
import com.obtazo.curry.CurryVersion;
import com.obtazo.curry.R;
import com.obtazo.curry.client.ServerInfo;
import com.obtazo.curry.db.PreferenceDao;
import com.obtazo.curry.forum.DraftDto;
import com.obtazo.curry.friend.twitter.TwitterAccessToken;
import com.obtazo.curry.json.SimpleJsonMapper;
import com.obtazo.curry.main.CameraMode;
import com.obtazo.curry.model.account.CompositeUid;
import com.obtazo.curry.model.account.ProfileDto;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.regist.RegistrationType;
import com.obtazo.util.StringLean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class Pref {

	private static final Logger debugLogger = Logger.getInstance(Pref.class);
	
	/**
	 * Defaults for the notification window when nothing is stored: it starts at 08:00 and ends at
	 * 23:00.
	 */
	private static final int DEFAULT_START_HOUR = 8;
	private static final int DEFAULT_START_MINUTE = 0;
	
	private static final int DEFAULT_END_HOUR = 23;
	private static final int DEFAULT_END_MINUTE = 0;
	
	/**
	 * Key for the account uid. It is also in keysToPreserved, so a backup carries the uid that
	 * restore compares with its ownerUid argument.
	 */
	private static final String UID = "com.obtazo.curry.USER_ID";
	private static final String NICKNAME = "com.obtazo.curry.NICKNAME";
	
	private static final String USERNAME = "com.obtazo.curry.USER_NAME";
	/**
	 * Unlike the other account keys this one has no package prefix. isGuest reads true when it is
	 * absent.
	 */
	private static final String GUEST = "GUEST";
	private static final String PHONE = "com.obtazo.curry.PHONE";
	
	/**
	 * Name of the private preferences file that getCurryPreferences opens in MODE_PRIVATE.
	 */
	private static final String CURRY_PREFERENCE_NAME = "com.obtazo.curry.preference";
	
	/**
	 * Up to 40 favorites are stored, but getFavoriteEmojis and getFavoriteStickers return only the
	 * first 20 of them.
	 */
	private static final int FAVORITE_EMOJI_OR_STICKER_MAX_SIZE = 40;
	
	public static final int RECENT_CATEGORY_MAX_SIZE = 30;

	/**
	 * Used to open both preference files and to read the default font size resource.
	 */
	private final Context context;
	
	/**
	 * Keys that backup copies into the PreferenceDao, each with the type the DAO stores it as.
	 * Keys not listed here are left out of a backup.
	 */
	private static final Map<String, PreferenceDao.Type> keysToPreserved = new HashMap<String, PreferenceDao.Type>();
	
	static {
		// The uid is included so that restore can refuse a backup made by a different account.
		keysToPreserved.put(UID, PreferenceDao.Type.STRING);
		
		keysToPreserved.put("SHOW_DRAG_HANDLE_TIPS", PreferenceDao.Type.BOOLEAN);
		keysToPreserved.put("SHOW_VOICE_MESSAGE_SETTING_TIPS", PreferenceDao.Type.BOOLEAN);
		
		keysToPreserved.put("PLAY_VOICE_MESSAGE_USING_EARPIECE", PreferenceDao.Type.BOOLEAN);
		keysToPreserved.put("ENABLE_ALL_NOTIFICATION", PreferenceDao.Type.BOOLEAN);
		keysToPreserved.put("ENABLE_RINGTONE_NOTIFICATION", PreferenceDao.Type.BOOLEAN);
		keysToPreserved.put("NOTIFICATION_SHOW_CONTENT", PreferenceDao.Type.BOOLEAN);
		
		// chatting Preference
		keysToPreserved.put("notify_new_arrival_at_bottom", PreferenceDao.Type.BOOLEAN);
		
		// forum preferences
		keysToPreserved.put("forum_reply_notification", PreferenceDao.Type.BOOLEAN);
		
		// The on/off flag and the four hour and minute values of the notification window are all
		// backed up, so a restore brings back the whole window.
		keysToPreserved.put("notification_time_enable", PreferenceDao.Type.BOOLEAN);
		keysToPreserved.put("notification_start_time_hour", PreferenceDao.Type.INT);
		keysToPreserved.put("notification_start_time_minute", PreferenceDao.Type.INT);
		keysToPreserved.put("notification_end_time_hour", PreferenceDao.Type.INT);
		keysToPreserved.put("notification_end_time_minute", PreferenceDao.Type.INT);
		
		keysToPreserved.put("REMOVE_MEDIA_FILES", PreferenceDao.Type.BOOLEAN);
	}
	
	public Pref(Context context) {
		this.context = context;
	}
	
	/**
	 * Scans only the private file, so values in the default shared preferences are never included.
	 * A listed key that was never set has no entry in getAll and is not written, so after a
	 * restore it reads back as its getter's default. Always returns true.
	 */
	public boolean backup(PreferenceDao preferenceDao) {
		Map<String, ?> all = getCurryPreferences().getAll();
		for (String key : all.keySet()) {
			if (keysToPreserved.containsKey(key)) {
				debugLogger.debug("backup:" + key + " => " + all.get(key) + " of " + keysToPreserved.get(key));
				preferenceDao.put(key, all.get(key), keysToPreserved.get(key));
			}
		}
		return true;
	}
	
	/**
	 * All four keys are removed in one editor. With AWS_EXPIRATION gone it reads as 0, so
	 * getAwsSessionCredentials returns null afterwards.
	 */
	public void clearAwsSessionCredentials() {
		Editor editor = getCurryPreferences().edit();
		editor.remove("AWS_ACCESS_KEY_ID");
		editor.remove("AWS_SECRET_ACCESS_KEY");
		editor.remove("AWS_SESSION_TOKEN");
		editor.remove("AWS_EXPIRATION");
		editor.apply();
	}
	
	/**
	 * Returns null when nothing is stored or when the stored text makes CurryVersion.fromString
	 * throw IllegalArgumentException.
	 */
	public CurryVersion findLiteSecureProtocolIncompatibleVersion() {
		String str = getCurryPreferences().getString("LITE_SECURE_PROTOCOL_INCOMPATIBLE_CURRY_VERSION", null);
		CurryVersion curryVersion = null;
		if (str != null) {
			try {
				curryVersion = CurryVersion.fromString(str);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return curryVersion;
	}

	/**
	 * Example: an expiration 13 hours ahead leaves 46,800,000 ms, which is not below 43,200,000,
	 * so the credentials are returned. A missing key reads as 0, and 0 minus the current time is
	 * negative, so the result is null.
	 */
	public AwsSessionCredentialsDto getAwsSessionCredentials() {
		SharedPreferences curryPreferences = getCurryPreferences();
		long expiration = curryPreferences.getLong("AWS_EXPIRATION", 0L);
		// credentials expiring within 12 hours are treated as unusable
		return expiration - System.currentTimeMillis() < 43200000L ? null : new AwsSessionCredentialsDto(
				curryPreferences.getString("AWS_ACCESS_KEY_ID", ""), 
				curryPreferences.getString("AWS_SECRET_ACCESS_KEY", ""),
				curryPreferences.getString("AWS_SESSION_TOKEN", ""),
				expiration);
	}

	/**
	 * When the default flag is set the fixed host is used and any stored endpoint is ignored.
	 * getS3EndPoint itself falls back to the same host when no endpoint is stored.
	 */
	public String getBestS3Endpoint() {
		return isUseDefaultS3EndPoint() ? "s3.amazonaws.com" : getS3EndPoint();
	}

	/**
	 * Reverses setCameraMode. Flash mode is null and camera id is 0 when nothing is stored.
	 */
	public CameraMode getCameraMode() {
		SharedPreferences sp = getCurryPreferences();
		boolean isVideo = sp.getBoolean("CAMERA_TAB_VIDEO_MODE", false);
		boolean isSecret = sp.getBoolean("CAMERA_TAB_SECRET_MODE", false);
		String flashMode = sp.getString("CAMERA_TAB_FLASH_MODE", null);
		int cameraId = sp.getInt("CAMERA_TAB_CAMERA_ID", 0);
		return new CameraMode(flashMode, cameraId, isVideo, isSecret);
	}

	/**
	 * All four fields go in one editor, so getCameraMode never sees a half-written mode.
	 */
	public void setCameraMode(CameraMode cameraModeConfig) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("CAMERA_TAB_VIDEO_MODE", cameraModeConfig.isVideoMode);
		editor.putBoolean("CAMERA_TAB_SECRET_MODE", cameraModeConfig.isSecretMode);
		editor.putString("CAMERA_TAB_FLASH_MODE", cameraModeConfig.flashMode);
		editor.putInt("CAMERA_TAB_CAMERA_ID", cameraModeConfig.cameraId);
		editor.apply();
	}

	/**
	 * Returns null when no uid is stored. The second part of the CompositeUid is always null here.
	 */
	public CompositeUid getComposteUid() {
		return getUid() != null ? new CompositeUid(getUid(), null) : null;
	}

	/**
	 * A missing key reads as "", which stringToList turns into an empty modifiable list.
	 */
	public List<String> getDisabledStickerCategories() {
		String disabledShop = getCurryPreferences().getString("DISABLED_STICKER_CATEGORIES", "");
		return stringToList(disabledShop);
	}
	
	/**
	 * An empty string gives an empty list. Trailing empty fields are dropped, so "a,b," gives
	 * [a, b]. The copy into an ArrayList makes the result modifiable.
	 */
	private List<String> stringToList(String disabledShop) {
		if (disabledShop.isEmpty()) {
			return new ArrayList<String>();
		}
		String[] split = disabledShop.split(",");
		return new ArrayList<String>(Arrays.asList(split));
	}
	
	/**
	 * listToString writes "" for an empty list, and getDisabledStickerCategories reads that back
	 * as an empty list.
	 */
	public void setDisabledStickerCategories(List<String> idList) {
		Editor editor = getCurryPreferences().edit();
		editor.putString("DISABLED_STICKER_CATEGORIES", listToString(idList));
		editor.apply();
	}

	/**
	 * A blank or missing value gives an immutable empty list. Otherwise at most the first 20
	 * entries come back, so 25 stored gives 20. The result is a view over a fixed-size list and
	 * cannot be added to.
	 */
	public List<String> getFavoriteEmojis() {
		String val = getCurryPreferences().getString("FAVORITE_EMOJI", null);
		List<String> emojiList;
		if (StringLean.isBlank(val)) {
			emojiList = Collections.emptyList();
		} else {
			List<String> list = Arrays.asList(val.split(","));
			emojiList = list.subList(0, Math.min(20, list.size()));
		}
		return emojiList;
	}

	/**
	 * Same rules as getFavoriteEmojis: blank gives an empty list, and otherwise at most the first
	 * 20 entries are returned.
	 */
	public List<String> getFavoriteStickers() {
		String val = getCurryPreferences().getString("FAVORITE_STICKER", null);
		List<String> favoriteStickerList;
		if (StringLean.isBlank(val)) {
			favoriteStickerList = Collections.emptyList();
		} else {
			List<String> list = Arrays.asList(val.split(","));
			favoriteStickerList = list.subList(0, Math.min(20, list.size()));
		}
		return favoriteStickerList;
	}
	
	public String getFbuid() {
		return getCurryPreferences().getString("fbuid", null);
	}
	
	/**
	 * Called from setProfile. commit writes to disk before returning.
	 */
	private void setFbuid(String fbuid) {
		Editor editor = getCurryPreferences().edit();
		editor.putString("fbuid", fbuid);
		editor.commit();
	}
	
	public String getGoogleUserId() {
		return getCurryPreferences().getString("googleUserId", null);
	}

	private void setGoogleUserId(String googleUserId) {
		Editor editor = getCurryPreferences().edit();
		editor.putString("googleUserId", googleUserId);
		editor.commit();
	}
	
	/**
	 * When no size is stored, the value of the text_size_1 integer resource is returned.
	 */
	public int getFontSize() {
		SharedPreferences sp = getCurryPreferences();
		return sp.getInt("FONT_SIZE", context.getResources().getInteger(R.integer.text_size_1));
	}

	public void setFontSize(int size) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putInt("FONT_SIZE", size);
		editor.apply();
	}

	/**
	 * Creates a random UUID the first time, or whenever the stored value is blank, and commits it
	 * synchronously. Calls on the same Pref object are serialized by the method lock, so they
	 * cannot each create a different id.
	 */
	public synchronized String getTrackingInstallId() {
		SharedPreferences sharedPreferences = getCurryPreferences();
		String name = sharedPreferences.getString("INSTALL_ID", "");
		if (StringUtils.isBlank(name)) {
			Editor edit = sharedPreferences.edit();
			name = UUID.randomUUID().toString();
			edit.putString("INSTALL_ID", name);
			edit.commit();
		}
		return name;
	}
	
	/**
	 * A missing referrer is passed to InstallReferrer as "".
	 */
	public InstallReferrer getInstallReferrer() {
		SharedPreferences sharedPreferences = getCurryPreferences();
		return new InstallReferrer(sharedPreferences.getString("install_referrer", ""));
	}
	
	/**
	 * A null referrer is stored as "" through defaultString.
	 */
	public void setInstallReferrer(InstallReferrer installReferrer) {
		Editor editor = getCurryPreferences().edit();
		editor.putString("install_referrer", StringLean.defaultString(installReferrer.getReferrer()));
		editor.apply();
	}

	public long getLastQueryNewAchievementsTime() {
		return getCurryPreferences().getLong("LAST_QUERY_NEW_ACHIEVEMENTS_TIME", 0L);
	}
	
	public long getLastCreateGuildTime() {
		return getCurryPreferences().getLong("LAST_CREATE_GUILD_TIME", 0L);
	}
	
	public long getLastCreateChatGroupTime() {
		return getCurryPreferences().getLong("LAST_CREATE_CHAT_GROUP_TIME", 0L);
	}
	
	/**
	 * Returns -1 when no notice id has been stored.
	 */
	public long getLastReadNoticeId() {
		return getCurryPreferences().getLong("LAST_READ_NOTICE_ID", -1L);
	}

	public void setLastReadNoticeId(long noticeId) {
		Editor editor = getCurryPreferences().edit();
		editor.putLong("LAST_READ_NOTICE_ID", noticeId);
		editor.apply();
	}
	
	public long getLastResumeTime() {
		return getCurryPreferences().getLong("LAST_RESUME_TIME", 0L);
	}
	
	public long getLastSubmitActivationTime() {
		return getCurryPreferences().getLong("LAST_SUBMIT_ACTIVATION_TIME", 0L);
	}
	
	public long getLastTrimTempCacheTime() {
		return getCurryPreferences().getLong("LAST_TRIM_TEMP_CACHE_TIME", 0L);
	}
	
	/**
	 * Returns "" when no address is stored.
	 */
	public String getMyIP() {
		return getCurryPreferences().getString("CLIENT_IP_ADDRESS", "");
	}

	public void setMyIP(String value) {
		Editor editor = getCurryPreferences().edit();
		editor.putString("CLIENT_IP_ADDRESS", value);
		editor.apply();
	}
	
	/**
	 * Every accessor in this class goes through here. The platform returns the same
	 * SharedPreferences instance for the same name within a process.
	 */
	public SharedPreferences getCurryPreferences() {
		return context.getSharedPreferences(CURRY_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * When nothing is stored, Constants.CURRENT_VERSION is returned, so a fresh install reads as
	 * the running version.
	 */
	public String getCurryVersion() {
		SharedPreferences sp = getCurryPreferences();
		return sp.getString("CURRY_VERSION", Constants.CURRENT_VERSION.toString());
	}
	
	public void setCurryVersion(String version) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putString("CURRY_VERSION", version);
		editor.apply();
	}


	/**
	 * Returns 0 when never set.
	 */
	public long getNextPickS3EndPointTime() {
		return getCurryPreferences().getLong("nextPickS3EndPointTime", 0L);
	}

	public void setNextPickS3EndPointTime(long date) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putLong("nextPickS3EndPointTime", date);
		editor.apply();
	}
	
	public String getNickname() {
		return getCurryPreferences().getString(NICKNAME, "");
	}
	
	public String getCurrygaId() {
		return getCurryPreferences().getString("com.obtazo.curry.CURRYGA_ID", "");
	}

	public void setCurrygaId(String currygaId) {
		Editor editor = getCurryPreferences().edit();
		editor.putString("com.obtazo.curry.CURRYGA_ID", currygaId);
		editor.commit();
	}
	
	/**
	 * Uses the deprecated Date(year, month, day, hour, minute) constructor. Year 0, month 0 and
	 * day 0 resolve to 31 December 1899, so only the hour and minute carry meaning. The default is
	 * 23:00.
	 */
	public Date getNotificationEndTime() {
		SharedPreferences sp = getCurryPreferences();
		int hour = sp.getInt("notification_end_time_hour", DEFAULT_END_HOUR);
		int minute = sp.getInt("notification_end_time_minute", DEFAULT_END_MINUTE);
		return  new Date(0, 0, 0, hour, minute);
	}
	
	/**
	 * Read from the default shared preferences, not the private file, so backup does not cover it.
	 * Returns null when unset.
	 */
	public String getNotificationSound() {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("NOTIFY_RING_TONE", null);
	}
	
	/**
	 * ringToneUri must not be null, because toString is called on it.
	 */
	public void setNotificationSound(Uri ringToneUri){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putString("NOTIFY_RING_TONE", ringToneUri.toString());
		editor.apply();
	}
	
	/**
	 * Built the same way as getNotificationEndTime. With nothing stored it gives 08:00.
	 */
	public Date getNotificationStartTime() {
		SharedPreferences sp = getCurryPreferences();
		int hour = sp.getInt("notification_start_time_hour", DEFAULT_START_HOUR);
		int minute = sp.getInt("notification_start_time_minute", DEFAULT_START_MINUTE);
		return  new Date(0, 0, 0, hour, minute);
	}
	
	/**
	 * Returns 0 when never set.
	 */
	public int getPickS3EndPointBackOffIndex() {
		return getCurryPreferences().getInt("pickS3EndPointBackOffIndex", 0);
	}

	public void setPickS3EndPointBackOffIndex(int index) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putInt("pickS3EndPointBackOffIndex", index);
		editor.apply();
	}

	private void setProfileCreateTime(long createTime) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putLong("PROFILE_CREATE_TIME", createTime);
		editor.apply();
	}

	/**
	 * Stores the enum constant's name.
	 */
	public void setRegistrationType(RegistrationType registrationType) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putString("REGISTRATION_TYPE", registrationType.name());
		editor.apply();
	}

	/**
	 * True only when the ringtone flag (default true) and the master switch are both on. The
	 * master switch check may run the legacy migration in isAllNotificationEnable.
	 */
	public boolean getRingtoneSetting(){
		return getCurryPreferences().getBoolean("ENABLE_RINGTONE_NOTIFICATION", true) && isAllNotificationEnable();
	}

	public void setRingtoneSetting(boolean ringToneEnabled){
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("ENABLE_RINGTONE_NOTIFICATION", ringToneEnabled);
		editor.apply();
	}

	public String getS3EndPoint() {
		return getCurryPreferences().getString("s3EndPoint", "s3.amazonaws.com");
	}

	public void setS3EndPoint(String s3EndPoint) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putString("s3EndPoint", s3EndPoint);
		editor.apply();
	}

	/**
	 * One key per task name, so a task named "sync" uses "LAST_RUN_TIME_sync". Returns 0 when the
	 * task has never been recorded.
	 */
	public long getScheduleTaskLastRunTime(String scheduleTaskName) {
		SharedPreferences sp = getCurryPreferences();
		return sp.getLong("LAST_RUN_TIME_" + scheduleTaskName, 0L);
	}

	/**
	 * With nothing stored the three default ids are returned. The list comes from Arrays.asList,
	 * so it is fixed-size.
	 */
	public List<String> getSelectedStickerCategories() {
		SharedPreferences sp = getCurryPreferences();
		String idsString = sp.getString("STICKER_CATEGORY", "cupcake,rabbit,rageface");
		return Arrays.asList(idsString.split(","));
	}

	public List<String> getSortedStickerCategories() {
		String shopOrderString = getCurryPreferences().getString("SORTED_STICKER_CATEGORIES", "");
		return stringToList(shopOrderString);
	}

	public void setSortedStickerCategories(List<String> shopOrderList) {
		Editor editor = getCurryPreferences().edit();
		editor.putString("SORTED_STICKER_CATEGORIES", listToString(shopOrderList));
		editor.apply();
	}
	
	private void setRpcAccessToken(String rpcAccessToken) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putString("RPC_ACCESS_TOKEN", rpcAccessToken);
		editor.commit();
	}

	/**
	 * Returns null unless both the token and the secret are present and non-blank.
	 */
	public TwitterAccessToken getTwitterCredential() {
		SharedPreferences sp = getCurryPreferences();
		String token = sp.getString("TWITTER_CREDENTIAL_TOKEN", null);
		String tokenSecret = sp.getString("TWITTER_CREDENTIAL_TOKEN_SECRET", null);
		return StringLean.isBlank(token) || StringLean.isBlank(tokenSecret) ? null : new TwitterAccessToken(token, tokenSecret);
	}
	
	/**
	 * 0 stands for no id: setTwitterId stores 0 for null, and a stored 0 reads back as null.
	 */
	public Long getTwitterId() {
		long twitterId = getCurryPreferences().getLong("twitterId", 0);
		return twitterId == 0 ? null : twitterId;
	}

	public void setTwitterId(Long twitterId) {
		Editor editor = getCurryPreferences().edit();
		editor.putLong("twitterId", twitterId == null ? 0 : twitterId);
		editor.commit();
	}

	public void setEmail(String email) {
		Editor editor = getCurryPreferences().edit();
		editor.putString("email", email);
		editor.commit();
	}
	
	public String getUid() {
		return getCurryPreferences().getString(UID, null);
	}
	
	public String getUsername() {
		return getCurryPreferences().getString(USERNAME, null);
	}

	/**
	 * Reads from the default shared preferences. It returns false whenever the master switch is
	 * off, whatever value is stored.
	 */
	public boolean getVibrationSetting(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		boolean enableNotify = isAllNotificationEnable();
		if (!enableNotify) {
			return false;
		}
		return settings.getBoolean("NOTIFY_VIBRATION", true);
	}

	public void setVibrationSetting(boolean vibrationEnabled){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("NOTIFY_VIBRATION", vibrationEnabled);
		editor.apply();
	}

	/**
	 * With nothing stored, the default string gives the two entries "K-pop" and "funny".
	 */
	public List<String> getYoutubeRecentSearchKeys() {
		List<String> resultList;
		String keyString = getCurryPreferences().getString("YOUTUBE_RECENT_SEARCH_KEY", "K-pop,funny");
		resultList = Arrays.asList(keyString.split(","));
		return resultList;
	}
	
	/**
	 * Passing null removes the key, so the next read returns the default list. An empty list
	 * stores "", and splitting "" gives one empty-string entry.
	 */
	public void setYoutubeRecentSearchKeys(List<String> queryList) {
		Editor editor = getCurryPreferences().edit();
		if (queryList == null) {
			editor.remove("YOUTUBE_RECENT_SEARCH_KEY");
		} else {
			String yvalue = listToString(queryList);
			editor.putString("YOUTUBE_RECENT_SEARCH_KEY", yvalue);
		}
		editor.apply();
	}

	/**
	 * False when the uid is missing or blank.
	 */
	public boolean isAccountExists() {
		return !StringLean.isBlank(getUid());
	}

	/**
	 * One-time migration. If the legacy ENABLE_NOTIFICATION flag in the default preferences is
	 * false, vibration, ringtone and the time window are turned off, and then the legacy flag is
	 * set to true. apply updates memory at once, so later calls skip this block. The master switch
	 * itself is read from the private file and defaults to true.
	 */
	public boolean isAllNotificationEnable() {
		if (!isPreviousNotificationEnable()) {
			setVibrationSetting(false);
			setRingtoneSetting(false);
			setNotificationTimeEnable(false);
			setPreviousNotification(true);
		}
		return getCurryPreferences().getBoolean("ENABLE_ALL_NOTIFICATION", true);
	}
	
	public void setAllNotificationEnable(boolean enableNotify) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("ENABLE_ALL_NOTIFICATION", enableNotify);
		editor.apply();
	}
	
	public boolean isAutoRotateInChattingActivity() {
		return getCurryPreferences().getBoolean("AUTO_ROTATE_CHATTING_ACTIVITY", true);
	}

	public void setAutoRotateInChattingActivity(boolean value) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("AUTO_ROTATE_CHATTING_ACTIVITY", value);
		editor.apply();
	}

	public boolean isDebugNetWorkSpeedEnabled() {
		return getCurryPreferences().getBoolean("DEBUG_NETWORK_SPEED", false);
	}

	public void setDebugNetWorkSpeedEnabled(boolean enableNetWorkSpeedInfo) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("DEBUG_NETWORK_SPEED", enableNetWorkSpeedInfo);
		editor.apply();
	}

	public boolean isEnterDeleteAccount() {
		return getCurryPreferences().getBoolean("ENTER_DELETE_ACCOUNT", false);
	}

	public void setEnterDeleteAccount(boolean enterDeleteAccount) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("ENTER_DELETE_ACCOUNT", enterDeleteAccount);
		editor.apply();
	}

	public boolean isImageFilesWrittenToFileSystem() {
		return getCurryPreferences().getBoolean("IMAGE_FILES_WRITTEN_TO_FILE_SYSTEM", false);
	}

	public void setImageFilesWrittenToFileSystem(boolean isImageFilesWrittenToFileSystem) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("IMAGE_FILES_WRITTEN_TO_FILE_SYSTEM", isImageFilesWrittenToFileSystem);
		editor.apply();
	}

	public boolean isMainActivityEntered() {
		return getCurryPreferences().getBoolean("MAIN_ACTIVITY_ENTERED", false);
	}

	public void setMainActivityEntered(boolean firstTimeEnteringMainActivity) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("MAIN_ACTIVITY_ENTERED", firstTimeEnteringMainActivity);
		editor.apply();
	}

	/**
	 * StringUtils.equals is null-safe, so with no uid stored, isMe(null) returns true.
	 */
	public boolean isMe(String uid) {
		return StringUtils.equals(getUid(), uid);
	}

	public boolean isMicAvailable() {
		SharedPreferences sp = getCurryPreferences();
		return sp.getBoolean("MIC_AVAILABLE", false);
	}

	public void setMicAvailable(boolean isMicAvailable) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("MIC_AVAILABLE", isMicAvailable);
		editor.apply();
	}
	
	/**
	 * Checks in a chain: show-content depends on chatting notifications, which depend on the
	 * master switch. Any one that is off gives false.
	 */
	public boolean isNotificationShowContent() {
		boolean enableNotify = isChattingNotificationEnable();
		if (!enableNotify) {
			return false;
		}
		return getCurryPreferences().getBoolean("NOTIFICATION_SHOW_CONTENT", true);
	}
	
	public void setNotificationShowContent(boolean notificationShowContent) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("NOTIFICATION_SHOW_CONTENT", notificationShowContent);
		editor.apply();
	}

	/**
	 * Returns false when the master switch is off. Otherwise it reads the chatting flag, which
	 * defaults to true.
	 */
	public boolean isChattingNotificationEnable() {
		boolean enableNotify = isAllNotificationEnable();
		if (!enableNotify) {
			return false;
		}
		return getCurryPreferences().getBoolean("chatting_notification", true);
	}
	
	public void setChattingNotificationEnable(boolean enableNotify) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("chatting_notification", enableNotify);
		editor.apply();
	}
	
	public boolean isNotificationTimeEnable() {
		return getCurryPreferences().getBoolean("notification_time_enable", false);
	}
	
	public void setNotificationTimeEnable(boolean isEnabled) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("notification_time_enable", isEnabled);
		editor.apply();
	}

	public boolean isPlayVoiceMessageUsingEarpiece() {
		return getCurryPreferences().getBoolean("PLAY_VOICE_MESSAGE_USING_EARPIECE", false);
	}

	public void setPlayVoiceMessageUsingEarpiece(boolean playUsingEarpiece) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("PLAY_VOICE_MESSAGE_USING_EARPIECE", playUsingEarpiece);
		editor.apply();
	}

	/**
	 * The legacy flag read from the default preferences and used by isAllNotificationEnable's
	 * migration. It defaults to true.
	 */
	public boolean isPreviousNotificationEnable() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ENABLE_NOTIFICATION", true);
	}
	
	public boolean isRemoveMediaFiles() {
		return getCurryPreferences().getBoolean("REMOVE_MEDIA_FILES", false);
	}

	public void setRemoveMediaFiles(boolean removeMediaFiles) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("REMOVE_MEDIA_FILES", removeMediaFiles);
		editor.apply();
	}

	public boolean isSaveOriginalPhoto() {
		return getCurryPreferences().getBoolean("SAVE_ORIGINAL_PHOTO", true);
	}

	public void setSaveOriginalPhoto(boolean saveOriginalPhoto) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("SAVE_ORIGINAL_PHOTO", saveOriginalPhoto);
		editor.apply();
	}

	public boolean isShowDragHandleTips() {
		return getCurryPreferences().getBoolean("SHOW_DRAG_HANDLE_TIPS", true);
	}

	public void setShowDragHandleTips(boolean showDragHandleTips) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("SHOW_DRAG_HANDLE_TIPS", showDragHandleTips);
		editor.apply();
	}
	
	public boolean isShowSDCardMemoryLowWarning() {
		return getCurryPreferences().getBoolean("SHOW_SD_CARD_MEMORY_LOW_WARNING", true);
	}

	/**
	 * Written with commit, so the value is on disk when this returns.
	 */
	public void setShowSDCardMemoryLowWarning(boolean showSDCardMemoryLowWarning) {
		getCurryPreferences().edit().putBoolean("SHOW_SD_CARD_MEMORY_LOW_WARNING", showSDCardMemoryLowWarning).commit();
	}

	public boolean isShowVoiceMessageSettingTips() {
		return getCurryPreferences().getBoolean("SHOW_VOICE_MESSAGE_SETTING_TIPS", true);
	}

	public void setShowVoiceMessageSettingTips(boolean showVoiceMessageSettingTips) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("SHOW_VOICE_MESSAGE_SETTING_TIPS", showVoiceMessageSettingTips);
		editor.apply();
	}

	public boolean isStickerShopUpdated() {
		return getCurryPreferences().getBoolean("IS_STICKER_INDEX_UPDATED", false);
	}

	public void setStickerShopUpdated(boolean stickerShopUpdated) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("IS_STICKER_INDEX_UPDATED", stickerShopUpdated);
		editor.apply();
	}

	public boolean isUseDefaultS3EndPoint() {
		return getCurryPreferences().getBoolean("USE_DEFAULT_S3_END_POINT", false);
	}

	public void setUseDefaultS3EndPoint(boolean useDefaultS3EndPoint) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("USE_DEFAULT_S3_END_POINT", useDefaultS3EndPoint);
		editor.apply();
	}

	public boolean isUseNativeGallery() {
		return getCurryPreferences().getBoolean("USE_NATIVE_GALLERY", false);
	}

	public void setUseNativeGallery(boolean useNativeGallery) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("USE_NATIVE_GALLERY", useNativeGallery);
		editor.apply();
	}

	/**
	 * Parses entries of the form "host:port," as written by saveEndPointServers. For example
	 * "hostA:443,hostB:80," gives two servers, and the empty piece after the last comma is
	 * skipped. A missing key gives an immutable empty list. A port that is not a number throws
	 * NumberFormatException, and an entry without a colon throws ArrayIndexOutOfBoundsException.
	 */
	public List<ServerInfo> listEndPointServers() {
		SharedPreferences sp = getCurryPreferences();
		String endPointServersString = sp.getString("ENDPOINT_SERVERS", null);
		List<ServerInfo> servers;
		if (endPointServersString != null) {
			servers = new ArrayList<ServerInfo>();
			String[] serverStrings = endPointServersString.split(",");
			for (String serverString : serverStrings) {
				if (serverString.isEmpty()) {
					continue;
				}
				String[] split = serverString.split(":");
				servers.add(new ServerInfo(split[0], Integer.parseInt(split[1])));
			}
		} else {
			servers = Collections.emptyList();
		}
		return servers;
	}

	/**
	 * Joins with commas and no trailing separator: [a, b, c] becomes "a,b,c" and an empty list
	 * becomes "". A null list throws NullPointerException.
	 */
	private String listToString(List<String> strings) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strings.size(); i++) {
			sb.append(strings.get(i));
			if (i != strings.size() - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * When the flag has never been written, the default is true if the patch number of
	 * CURRENT_VERSION is below 400. Once setPatchChatGroupOwnerDone stores false, the default no
	 * longer matters.
	 */
	public boolean requirePatchChatGroupOwner() {
		boolean defaultV = Constants.CURRENT_VERSION.getPatch() < 400 ? true : false;
		return getCurryPreferences().getBoolean("REQUIRE_PATCH_CHAT_GROUP_OWNER", defaultV);
	}

	/**
	 * A backup with no uid is still restored, and this is only logged. A backup whose uid differs
	 * from ownerUid returns false before anything is written. Every entry from listAll is written,
	 * not only the keys in keysToPreserved. Values that are not Boolean, Float, Integer, Long or
	 * String are logged and skipped. Changes are applied asynchronously.
	 */
	public boolean restore(String ownerUid, PreferenceDao backupPreferenceDao) {
		String uuid = backupPreferenceDao.getString(UID, null);
		if (uuid == null) {
			debugLogger.debug("uuid is null");
		}
		if (uuid != null && !uuid.equals(ownerUid)) {
			debugLogger.warn("uuid not matched:" + ownerUid + " " + uuid);
			return false;
		}
		
		Map<String, Object> all = backupPreferenceDao.listAll();
		Editor editor = getCurryPreferences().edit();
		for (String key : all.keySet()) {
			Object obj = all.get(key);
			debugLogger.debug("restore:" + key + " => " + obj);
			if (obj instanceof Boolean) {
				editor.putBoolean(key, (Boolean) obj);
			} else if (obj instanceof Float) {
				editor.putFloat(key, (Float) obj);
			} else if (obj instanceof Integer) {
				editor.putInt(key, (Integer) obj);
			} else if (obj instanceof Long) {
				editor.putLong(key, (Long) obj);
			} else if (obj instanceof String) {
				editor.putString(key, (String) obj);
			} else {
				debugLogger.warn("undefined type:" + key + " => " + obj);
			}
		}
		editor.apply();
		return true;
	}

	/**
	 * Each setter opens its own editor, so the fields are saved in separate writes. If a later
	 * step throws, for example a JSON error in setThumbnailUrl, the fields before it stay saved.
	 * Most steps commit synchronously, but the thumbnail and the create time use apply.
	 */
	public void setProfile(ProfileDto profile) {
		setAccountBasic(profile.getUid(), profile.getNickname(), profile.getUsername(), profile.isGuest());
		setPhone(profile.getPhone());
		setFbuid(profile.getFbuid());
		setGoogleUserId(profile.getGoogleUserId());
		setTwitterId(profile.getTwitterId());
		setEmail(profile.getEmail());
		setRpcAccessToken(profile.getRpcAccessToken());
		setCurrygaId(profile.getCurrygaId());
		setThumbnailUrl(profile.getThumbnailUrl());
		setProfileCreateTime(profile.getCreateTime());
	}

	private void setPhone(String phone) {
		Editor editor = getCurryPreferences().edit();
		editor.putString(PHONE, phone);
		editor.commit();
	}

	/**
	 * Uid, nickname, username and guest flag are committed in one editor, so they change together.
	 */
	private void setAccountBasic(String uid, String nickname, String username, boolean guest) {
		Editor editor = getCurryPreferences().edit();
		editor.putString(UID, uid);
		editor.putString(NICKNAME, nickname);
		editor.putString(USERNAME, username);
		editor.putBoolean(GUEST, guest);
		editor.commit();
	}

	/**
	 * Any exception, including NullPointerException for a null dto, is rethrown wrapped in
	 * UnsupportedOperationException.
	 */
	public void saveAwsSessionCredentials(AwsSessionCredentialsDto amazonSessionCredentialsDto) {
		try {
			SharedPreferences.Editor editor = getCurryPreferences().edit();
			editor.putString("AWS_ACCESS_KEY_ID", amazonSessionCredentialsDto.getAccessKeyId());
			editor.putString("AWS_SECRET_ACCESS_KEY", amazonSessionCredentialsDto.getSecretAccessKey());
			editor.putString("AWS_SESSION_TOKEN", amazonSessionCredentialsDto.getSessionToken());
			editor.putLong("AWS_EXPIRATION", amazonSessionCredentialsDto.getExpiration());
			editor.apply();
		} catch (Exception e) {
			throw new UnsupportedOperationException(e);
		}
	}

	/**
	 * Moves the new values to the front and removes their older copies. Example: stored "a,b,c"
	 * with new [c, d] gives [a, b] after removeAll, then [d, c] once reversed, then [d, c, a, b],
	 * and setValueList trims that to maxSize. The caller's list is reversed in place.
	 */
	private void insertValueList(String key, List<String> newValueList, int maxSize) {
		String valueString = getCurryPreferences().getString(key, null);
		
		List<String> list = new ArrayList<String>();
		if (valueString != null) {
			list.addAll(Arrays.asList(valueString.split(",")));
		}
		list.removeAll(newValueList);
		Collections.reverse(newValueList);
		list.addAll(0, newValueList);
		setValueList(key, list, maxSize);
	}

	/**
	 * Copies the values, keeps only the first maxSize, joins them with commas and applies. An
	 * empty list is stored as "".
	 */
	private void setValueList(String key, List<String> values, int maxSize) {
		SharedPreferences sp = getCurryPreferences();
		List<String> list = new ArrayList<String>(values);
		if (list.size() > maxSize) {
			list = list.subList(0, maxSize);
		}
		SharedPreferences.Editor editor =sp.edit();
		editor.putString(key, StringUtils.join(list, ","));
		editor.apply(); 
	}
	
	/**
	 * A comma follows every entry, including the last. An empty list stores "", which
	 * listEndPointServers skips as an empty piece and reads back as no servers.
	 */
	public void saveEndPointServers(List<ServerInfo> servers) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		StringBuilder sb = new StringBuilder();
		for (ServerInfo serverInfo : servers) {
			sb.append(serverInfo.getAddress()).append(":").append(serverInfo.getPort()).append(",");
		}
		editor.putString("ENDPOINT_SERVERS", sb.toString());
		editor.apply();
	}
	
	/**
	 * An empty list is ignored and the stored list is left unchanged.
	 */
	public void saveFavoriteEmoji(List<String> emojis) {
		if (!emojis.isEmpty()) {
			insertValueList("FAVORITE_EMOJI", emojis, FAVORITE_EMOJI_OR_STICKER_MAX_SIZE);
		}
	}
	
	/**
	 * A blank sticker id is ignored. Otherwise the sticker moves to the front, with at most 40
	 * kept.
	 */
	public void saveFavoriteSticker(String s) {
		if (!StringLean.isBlank(s)) {
			insertValueList("FAVORITE_STICKER", Collections.singletonList(s), FAVORITE_EMOJI_OR_STICKER_MAX_SIZE);
		}
	}
	
	/**
	 * A blank id is ignored. Otherwise the category moves to the front, with at most 30 kept.
	 */
	public void addRecentCategory(String boardCategoryId) {
		if (!StringLean.isBlank(boardCategoryId)) {
			insertValueList("RECENT_CATEGORY", Arrays.asList(boardCategoryId), RECENT_CATEGORY_MAX_SIZE);
		}
	}

	/**
	 * A blank or missing value gives an empty list. Otherwise the entries are returned newest
	 * first.
	 */
	public List<String> getRecentCategories() {
		String valueString = getCurryPreferences().getString("RECENT_CATEGORY", null);
		return StringLean.isBlank(valueString) ? Collections.<String> emptyList() : Arrays.asList(valueString.split(","));
	}
	
	/**
	 * Blank ids are ignored. The list keeps at most 200 ids, newest first.
	 */
	public void addRecentBoardAction(String boardId) {
		if (!StringLean.isBlank(boardId)) {
			insertValueList("RECENT_BOARD_ACTION", Arrays.asList(boardId), 200);
		}
	}
	
	/**
	 * Removes only the first matching entry, which is enough because insertValueList keeps ids
	 * unique. Removing the last id stores "", which getRecentBoardActions treats as blank.
	 */
	public void removeRecentBoardAction(String boardId) {
		String baListString = getCurryPreferences().getString("RECENT_BOARD_ACTION", null);
		if (!StringLean.isBlank(baListString)) {
			List<String> list = new ArrayList<String>(Arrays.asList(baListString.split(",")));
			list.remove(boardId);
			setValueList("RECENT_BOARD_ACTION", list, 200);
		}
	}

	public List<String> getRecentBoardActions() {
		String valueString = getCurryPreferences().getString("RECENT_BOARD_ACTION", null);
		return StringLean.isBlank(valueString) ? Collections.<String> emptyList() : Arrays.asList(valueString.split(","));
	}

	public void saveLastQueryNewAchievementsTime(long queryTime) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putLong("LAST_QUERY_NEW_ACHIEVEMENTS_TIME", queryTime);
		editor.apply();
	}

	public void saveLastCreateGuildTime(long createTime) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putLong("LAST_CREATE_GUILD_TIME", createTime);
		editor.apply();
	}

	public void saveLastCreateChatGroupTime(long createTime) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putLong("LAST_CREATE_CHAT_GROUP_TIME", createTime);
		editor.apply();
	}
	
	/**
	 * Records the current wall-clock time, not a time passed in by the caller.
	 */
	public void saveLastSubmitActivationTime() {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putLong("LAST_SUBMIT_ACTIVATION_TIME", System.currentTimeMillis());
		editor.apply();
	}
	
	public void saveLastTrimTempCacheTime() {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putLong("LAST_TRIM_TEMP_CACHE_TIME", System.currentTimeMillis());
		editor.apply();
	}

	public void saveTwitterCredential(TwitterAccessToken twitterAccessToken) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putString("TWITTER_CREDENTIAL_TOKEN", twitterAccessToken.getToken());
		editor.putString("TWITTER_CREDENTIAL_TOKEN_SECRET", twitterAccessToken.getTokenSecret());
		editor.apply();
	}
	
	public void setLastResumeTime() {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putLong("LAST_RESUME_TIME", System.currentTimeMillis());
		editor.apply();
	}
	
	/**
	 * A null version throws NullPointerException before anything is written.
	 */
	public void setLiteSecureProtocolIncompatibleVersion(CurryVersion curryVersion) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putString("LITE_SECURE_PROTOCOL_INCOMPATIBLE_CURRY_VERSION", curryVersion.toString());
		editor.apply();
	}

	/**
	 * Hour and minute are stored as given, with no range check.
	 */
	public void setNotificationEndTime(int hour, int minute) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putInt("notification_end_time_hour", hour);
		editor.putInt("notification_end_time_minute", minute);
		editor.apply();
	}

	public void setNotificationStartTime(int hour, int minute) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putInt("notification_start_time_hour", hour);
		editor.putInt("notification_start_time_minute", minute);
		editor.apply();
	}

	public void setPatchChatGroupOwnerDone() {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("REQUIRE_PATCH_CHAT_GROUP_OWNER", false);
		editor.apply();
	}

	/**
	 * Used only by the migration in isAllNotificationEnable, which sets it to true.
	 */
	private void setPreviousNotification(boolean enableNotify) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ENABLE_NOTIFICATION", enableNotify);
		editor.apply();
	}
	
	/**
	 * Writes the per-task key that getScheduleTaskLastRunTime reads.
	 */
	public void setScheduleTaskLastRunTime(String scheduleTaskName, long time) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putLong(("LAST_RUN_TIME_" + scheduleTaskName), time);
		editor.apply();
	}

	/**
	 * A missing key gives absent. A stored value that the mapper decodes to null also gives absent
	 * through fromNullable. A decode IOException is rethrown as RuntimeException.
	 */
	public Optional<ThumbnailUrl> getThumbnailUrl() {
		String p = getCurryPreferences().getString("com.obtazo.curry.THUMBNAIL_URL", null);
		Optional<ThumbnailUrl> t;
		if (p == null) {
			t = Optional.absent();
		} else {
			try {
				t = Optional.fromNullable(ClientObjectMappers.getSimple().readValue(p, ThumbnailUrl.class));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return t;
	}

	/**
	 * Stored as JSON produced by the same mapper getThumbnailUrl reads with. An encoding failure
	 * is rethrown as RuntimeException.
	 */
	public void setThumbnailUrl(ThumbnailUrl accountThumbnailUrl) {
		try {
			SharedPreferences.Editor editor = getCurryPreferences().edit();
			editor.putString("com.obtazo.curry.THUMBNAIL_URL", ClientObjectMappers.getSimple().writeValueAsString(accountThumbnailUrl));
			editor.apply();
		} catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns null when no token has been saved, for example before setProfile has run.
	 */
	public String findRpcAccessToken() {
		return getCurryPreferences().getString("RPC_ACCESS_TOKEN", null);
	}

	public String getCurrentForumCountry() {
		return getCurryPreferences().getString("CURRENT_FORUM_COUNTRY", "");
	}

	public void setCurrentForumCountry(String country) {
		Editor editor = getCurryPreferences().edit();
		editor.putString("CURRENT_FORUM_COUNTRY", country);
		editor.commit();
	}
	
	/**
	 * Returns false when the master switch is off, otherwise the forum flag, which defaults to
	 * true.
	 */
	public boolean isForumReplyNotificationEnable() {
		if (!isAllNotificationEnable()) {
			return false;
		}
		
		return getCurryPreferences().getBoolean("forum_reply_notification", true);
	}

	public void setForumReplyNotification(boolean value) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("forum_reply_notification", value);
		editor.apply();
	}
	
	/**
	 * A null draft removes the key, so getForumArticleDraft then returns null.
	 */
	public void saveForumArticleDraft(DraftDto forumArticleDraft) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		if (forumArticleDraft == null) {
			editor.remove("FORUM_ARTICLE_DRAFT");
		} else {
			String json = SimpleJsonMapper.getInstance().encode(forumArticleDraft);
			editor.putString("FORUM_ARTICLE_DRAFT", json);
		}
		editor.apply();
	}
	
	/**
	 * Returns null when no draft is stored or when decoding throws IOException.
	 */
	public DraftDto getForumArticleDraft() {
		String queryString = getCurryPreferences().getString("FORUM_ARTICLE_DRAFT", null);
		DraftDto posterDto = queryString == null ? null : null;
		if (queryString != null) {
			try {
				posterDto = SimpleJsonMapper.getInstance().decode(queryString, DraftDto.class);
			} catch (IOException e) {
			}
		}
		return posterDto;
	}

	/**
	 * Created once as "EXCHANGE_" followed by a random UUID and committed synchronously. After
	 * that the same value is returned.
	 */
	public String getSdkDistinctId() {
		SharedPreferences prefs = getCurryPreferences();
		String key = "CURRYGA_SDK_DISTINCT_ID";
		String distinctId = prefs.getString(key, null);
		if (distinctId == null) {
			distinctId = "EXCHANGE_" + UUID.randomUUID().toString();
			prefs.edit().putString(key, distinctId).commit();
		}
		return distinctId;
	}

	public boolean isAddPalTutorialComplete() {
		return getCurryPreferences().getBoolean("ADD_PAL_TUTORIAL_COMPLETE", false);
	}

	public void setAddPalTutorialComplete(boolean value) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("ADD_PAL_TUTORIAL_COMPLETE", value);
		editor.apply();
	}
	
	/**
	 * Same as calling the boolean overload with true.
	 */
	public void setAddPalTutorialComplete() {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("ADD_PAL_TUTORIAL_COMPLETE", true);
		editor.apply();
	}

	/**
	 * Reads the current count, 0 if absent, and stores it plus one with apply.
	 */
	public void increaseEnterArticleCount() {
		SharedPreferences prefs = getCurryPreferences();
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		int count = prefs.getInt("ENTER_ARTICLE_COUNT", 0);
		editor.putInt("ENTER_ARTICLE_COUNT", count+1);
		editor.apply();
	}
	
	public int getEnterArticleCount() {
		return getCurryPreferences().getInt("ENTER_ARTICLE_COUNT", 0);
	}

	public boolean isShowDeleteArticle() {
		return getCurryPreferences().getBoolean("SHOW_DELETED_ARTICLE", false);
	}
	
	public void setShowDeleteArticle(boolean show) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("SHOW_DELETED_ARTICLE", show);
		editor.apply();
	}

	public boolean isStickerPreviewEnabled() {
		return getCurryPreferences().getBoolean("STICKER_PREVIEW_IN_CHAT", true);
	}

	public void setStickerPreviewEnabled(boolean b) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("STICKER_PREVIEW_IN_CHAT", b);
		editor.apply();
	}

	public void setHasRetroactiveSticker() {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("HAS_RETROACTIVE_STICKER", true);
		editor.apply();
	}
	
	public boolean getHasRetroactiveSticker() {
		return getCurryPreferences().getBoolean("HAS_RETROACTIVE_STICKER", false);
	}

	/**
	 * Defaults to true, so the user counts as a guest until setProfile has stored the flag.
	 */
	public boolean isGuest() {
		return getCurryPreferences().getBoolean(Pref.GUEST, true);
	}
	
	/**
	 * The flag is stored inverted: setHasJoinBoard(true) writes false here.
	 */
	public boolean isFirstTimeJoinBoard() {
		return getCurryPreferences().getBoolean("FIRST_TIME_JOIN_BOARD", true);
	}
	
	public void setHasJoinBoard(boolean has) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("FIRST_TIME_JOIN_BOARD", !has);
		editor.apply();
	}

	public void setLastAliasIconUrl(String remoteKeyPath) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putString("LastIconKeyPath", remoteKeyPath);
		editor.apply();
	}
	
	public String findLastAliasIconUrl() {
		return getCurryPreferences().getString("LastIconKeyPath", null);
	}
	
	public void setLastAlias(String alias) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putString("LastAlias", alias);
		editor.apply();
	}
	
	public String findLastAlias() {
		return getCurryPreferences().getString("LastAlias", null);
	}
	
	/**
	 * A missing key gives a new empty modifiable list. An empty list saved by
	 * setFavoriteCollapsedList is stored as "", which reads back as one empty-string entry.
	 */
	public List<String> getFavoriteCollapsedList() {
		String code = getCurryPreferences().getString("FAVORITE_COLLAPSED_LIST", null);
		List<String> result;
		if (code == null) {
			result = new ArrayList<String>();
		} else {
			String[] split = code.split(",");
			result = new ArrayList<String>(Arrays.asList(split));
		}
		return result;
	}

	public void setFavoriteCollapsedList(List<String> codeList) {
		Editor editor = getCurryPreferences().edit();
		editor.putString("FAVORITE_COLLAPSED_LIST", listToString(codeList));
		editor.apply();
	}

	public boolean isRated() {
		return getCurryPreferences().getBoolean("SHOW_RATE", false);
	}

	public void setRated(boolean isRated) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("SHOW_RATE", isRated);
		editor.apply();
	}
	
	public long getRateTime() {
		return getCurryPreferences().getLong("RATE_TIME", 0L);
	}
	
	public void setRateTime(long date) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putLong("RATE_TIME", date);
		editor.apply();
	}

	public boolean isDismissChatEnable() {
		return getCurryPreferences().getBoolean("DISMISS_CHAT_ENABLE", false);
	}
	
	public void setDismissChatEnable(boolean enable) {
		SharedPreferences.Editor editor = getCurryPreferences().edit();
		editor.putBoolean("DISMISS_CHAT_ENABLE", enable);
		editor.apply();
	}
	
	/**
	 * Appends to the end with no size cap (Integer.MAX_VALUE). It writes only when the id is not
	 * already present, so duplicates are never stored.
	 */
	public void addSeenChatArticleId(String articleId){
		String valueString = getCurryPreferences().getString("SEEN_CHAT_ARTICLE", null);
		List<String> list = new ArrayList<String>();
		if (valueString != null) {
			list.addAll(Arrays.asList(valueString.split(",")));
		}
		if (!list.contains(articleId)) {
			list.add(articleId);
			setValueList("SEEN_CHAT_ARTICLE", list, Integer.MAX_VALUE);
		}
	}
	
	/**
	 * Splits the stored string and searches it in order. Returns false when nothing is stored.
	 */
	public boolean isSeenChatArticleId(String articleId) {
		String valueString = getCurryPreferences().getString("SEEN_CHAT_ARTICLE", null);
		boolean isCommonValue = false;
		if (valueString != null) {
			List<String> list = new ArrayList<String>();
			list.addAll(Arrays.asList(valueString.split(",")));
			isCommonValue = list.contains(articleId);
		}
		return isCommonValue;
	}
	
	/**
	 * Putting null is the same as removing the key in SharedPreferences, so isSeenChatArticleId
	 * returns false for every id afterwards.
	 */
	public void cleanSeenChatArticleId() {
		SharedPreferences sp = getCurryPreferences();
		SharedPreferences.Editor editor =sp.edit();
		editor.putString("SEEN_CHAT_ARTICLE", null);
		editor.apply();
	}
}
