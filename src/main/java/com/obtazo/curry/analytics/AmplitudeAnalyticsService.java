/*
 * Turns each analytics call into one debug line made of the event name and then its arguments as
 * name=value pairs in parameter order. For example, likeArticle("a1", "b2") gives "likeArticle
 * articleId=a1, boardId=b2". Every method is a single call to track and the class keeps no state
 * beyond its logger, so calls need no set order. Values render through their own toString, except
 * top-level object arrays, which are spelled out element by element.
 */
package com.obtazo.curry.analytics;

import android.app.Activity;

import com.obtazo.curry.android.provider.MediaInfo;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.model.forum.BoardCategoryDto;
import com.obtazo.curry.util.CurryProfileUrl;
import com.obtazo.curry.util.Logger;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * The app's analytics. Each call is one event, named after the method, whose properties are the
 * call's arguments by parameter name; events go to the analytics log.
 */
public class AmplitudeAnalyticsService implements IAnalyticsService {

    /**
     * Shared by every event method; track writes only through its debug call.
     */
    private final Logger logger = Logger.getInstance(AmplitudeAnalyticsService.class);

    /**
     * keyValues alternates property names and values, e.g. ("boardId", "b1", "from", "home").
     */
    private void track(String event, Object... keyValues) {
        // The event name starts the line; with no pairs the line is just the name, e.g. "follow".
        StringBuilder builder = new StringBuilder(event);
        // Steps two at a time and stops when no value follows, so a trailing key without a value
        // is dropped: ("a", 1, "b") adds only " a=1".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // The first pair follows the name after a space, later pairs after ", ". An Object[]
            // value such as MediaInfo[] becomes "[x, y]" through Arrays.toString, and any other
            // value, null included (printed "null"), goes through StringBuilder.append.
            builder.append(i == 0 ? " " : ", ").append(keyValues[i]).append('=').append(
                    keyValues[i + 1] instanceof Object[] ? Arrays.toString((Object[]) keyValues[i + 1]) : keyValues[i + 1]);
        }
        // The line is built in full first, so each event is a single log message.
        logger.debug(builder.toString());
    }

    @Override
    public void showAdwaysAdsBanner() {
        // No properties, so the logged line is the bare name "showAdwaysAdsBanner".
        track("showAdwaysAdsBanner");
    }

    @Override
    public void finishAdwaysCampaign(String campaignName, String result) {
        // Both strings are logged as given; a null result prints as "result=null".
        track("finishAdwaysCampaign", "campaignName", campaignName, "result", result);
    }

    @Override
    public void clickOnNoticeAds() {
        track("clickOnNoticeAds");
    }

    @Override
    public void clickOnPaintSettingBtn() {
        track("clickOnPaintSettingBtn");
    }

    @Override
    public void setPasscodeLock() {
        track("setPasscodeLock");
    }

    @Override
    public void shareAppWithFriend() {
        track("shareAppWithFriend");
    }

    @Override
    public void goToNoticeView() {
        track("goToNoticeView");
    }

    @Override
    public void savePaintInChattingActivity() {
        track("savePaintInChattingActivity");
    }

    @Override
    public void clickOnLocationSettingBtn() {
        track("clickOnLocationSettingBtn");
    }

    @Override
    public void beginConnectToFacebook(String name) {
        // The single property is logged under the key "name".
        track("beginConnectToFacebook", "name", name);
    }

    @Override
    public void followCurryOnTwitter() {
        track("followCurryOnTwitter");
    }

    @Override
    public void connectToFacebook() {
        track("connectToFacebook");
    }

    @Override
    public void upgradeCurryWhenReceiveUnknownStickerMessage() {
        track("upgradeCurryWhenReceiveUnknownStickerMessage");
    }

    @Override
    public void goToCubieSpace() {
        track("goToCubieSpace");
    }

    @Override
    public void onForumCategorySelect(BoardCategoryDto categoryDto) {
        // What the line shows of the category depends on BoardCategoryDto's toString.
        track("onForumCategorySelect", "categoryDto", categoryDto);
    }

    @Override
    public void sharePaintInChattingActivity() {
        track("sharePaintInChattingActivity");
    }

    @Override
    public void beginAuthorizeOnError(String errorCode) {
        track("beginAuthorizeOnError", "errorCode", errorCode);
    }

    @Override
    public void replyInChattingActivity() {
        track("replyInChattingActivity");
    }

    @Override
    public void backupManually() {
        track("backupManually");
    }

    @Override
    public void changeProfileUserIcon() {
        track("changeProfileUserIcon");
    }

    @Override
    public void pasteToDrawingBoard(Class<?> from, String fileName) {
        // A Class prints as "class " followed by its full name, so the line reads "from=class ..."
        // before the file name.
        track("pasteToDrawingBoard", "from", from, "fileName", fileName);
    }

    @Override
    public void changeProfileNickname() {
        track("changeProfileNickname");
    }

    @Override
    public void connectToFacebookOnError(Throwable e) {
        // The Throwable prints through its toString, class name then message, with no stack trace.
        track("connectToFacebookOnError", "e", e);
    }

    @Override
    public void importFriends(String service, int friendCount) {
        // friendCount is boxed and printed in decimal, e.g. "importFriends service=twitter,
        // friendCount=12".
        track("importFriends", "service", service, "friendCount", friendCount);
    }

    @Override
    public void migrateFromC2DMToGCM() {
        track("migrateFromC2DMToGCM");
    }

    @Override
    public void downloadStickerWhenReceiveUnknownStickerMessage(String value) {
        track("downloadStickerWhenReceiveUnknownStickerMessage", "value", value);
    }

    @Override
    public void clickAdwaysCampaignApp(String adId) {
        track("clickAdwaysCampaignApp", "adId", adId);
    }

    @Override
    public void clickAdwaysCampaignSticker(String stickerName) {
        track("clickAdwaysCampaignSticker", "stickerName", stickerName);
    }

    @Override
    public void cancelOnLoginToFacebook() {
        track("cancelOnLoginToFacebook");
    }

    @Override
    public void clickAdwaysStickerShopBanner() {
        track("clickAdwaysStickerShopBanner");
    }

    @Override
    public void shareImageWithOtherApps(String path) {
        track("shareImageWithOtherApps", "path", path);
    }

    @Override
    public void hideFriendRelationship(boolean isAfterFriend) {
        // A boolean prints as true or false.
        track("hideFriendRelationship", "isAfterFriend", isAfterFriend);
    }

    @Override
    public void exportChatGroupMessages() {
        track("exportChatGroupMessages");
    }

    @Override
    public void curryProfileUrl(CurryProfileUrl.TrackingKey key) {
        track("curryProfileUrl", "key", key);
    }

    @Override
    public void shareVideoWithOtherApps(String path) {
        track("shareVideoWithOtherApps", "path", path);
    }

    @Override
    public void changeProfileCover() {
        track("changeProfileCover");
    }

    @Override
    public void connectToFacebookOnCancel() {
        track("connectToFacebookOnCancel");
    }

    @Override
    public void shareMediaViaShareBoard(MediaInfo[] mediaInfos, List<ChatGroup> chatGroups) {
        // mediaInfos is an Object[] and is expanded element by element, while chatGroups is a List
        // printed through its own toString; for standard lists both read "[a, b]".
        track("shareMediaViaShareBoard", "mediaInfos", mediaInfos, "chatGroups", chatGroups);
    }

    @Override
    public void muteChatGroup(boolean isMute) {
        // Logs "isMute=true" when muting and "isMute=false" otherwise.
        track("muteChatGroup", "isMute", isMute);
    }

    @Override
    public void importFriendsSkip(String store) {
        track("importFriendsSkip", "store", store);
    }

    @Override
    public void viewStickerItem(String packageId) {
        track("viewStickerItem", "packageId", packageId);
    }

    @Override
    public void changeWallpaperWithDownloaded(String name) {
        track("changeWallpaperWithDownloaded", "name", name);
    }

    @Override
    public void changeWallpaperUsingCustomizedPhoto() {
        track("changeWallpaperUsingCustomizedPhoto");
    }

    @Override
    public void shareAppBySms(String content) {
        track("shareAppBySms", "content", content);
    }

    @Override
    public void likeCurryFacebookPage() {
        track("likeCurryFacebookPage");
    }

    @Override
    public void goToStickerManage(String tabName) {
        track("goToStickerManage", "tabName", tabName);
    }

    @Override
    public void goToDesktopPage() {
        track("goToDesktopPage");
    }

    @Override
    public void goToMediaLibrary() {
        track("goToMediaLibrary");
    }

    @Override
    public void setNotificationChange(Map<String, String> oldNewNotficationValueMap) {
        // The map prints through its toString, which for standard maps reads "{key=value, ...}" in
        // the map's iteration order.
        track("setNotificationChange", "oldNewNotficationValueMap", oldNewNotficationValueMap);
    }

    @Override
    public void updateProfile(UpdateProfileFrom from) {
        // The enum prints through its toString, which is the constant's name unless the enum
        // overrides it.
        track("updateProfile", "from", from);
    }

    @Override
    public void sendJoinRoomRequest() {
        track("sendJoinRoomRequest");
    }

    @Override
    public void ownerAcceptJoinRequest() {
        track("ownerAcceptJoinRequest");
    }

    @Override
    public void likeArticle(String articleId, String boardId) {
        // Two pairs in parameter order: "likeArticle articleId=..., boardId=...".
        track("likeArticle", "articleId", articleId, "boardId", boardId);
    }

    @Override
    public void deleteAccount(String value) {
        track("deleteAccount", "value", value);
    }

    @Override
    public void selectMyAccountIcon() {
        track("selectMyAccountIcon");
    }

    @Override
    public void selectMyAccountIconSkip() {
        track("selectMyAccountIconSkip");
    }

    @Override
    public void registerSubAccount() {
        track("registerSubAccount");
    }

    @Override
    public void enterArticlePage(String articleId, String boardId, String from) {
        // Three pairs, e.g. "enterArticlePage articleId=a1, boardId=b2, from=home".
        track("enterArticlePage", "articleId", articleId, "boardId", boardId, "from", from);
    }

    @Override
    public void skipSyncingDataFromServer() {
        track("skipSyncingDataFromServer");
    }

    @Override
    public void shareMediaViaExternalIntent(MediaInfo[] uris, List<ChatGroup> chatGroups) {
        // Rendered like shareMediaViaShareBoard, but the array is logged under the key "uris".
        track("shareMediaViaExternalIntent", "uris", uris, "chatGroups", chatGroups);
    }

    @Override
    public void shareAppFromFacebook() {
        track("shareAppFromFacebook");
    }

    @Override
    public void shareAppFromTwitterDM() {
        track("shareAppFromTwitterDM");
    }

    @Override
    public void shareAppFromTwitterTimelines() {
        track("shareAppFromTwitterTimelines");
    }

    @Override
    public void shareAppFromFbTimelines() {
        track("shareAppFromFbTimelines");
    }

    @Override
    public void shareAppUsingOtherApps(String app) {
        track("shareAppUsingOtherApps", "app", app);
    }

    @Override
    public void shareAppSuccessFromFacebook() {
        track("shareAppSuccessFromFacebook");
    }

    @Override
    public void shareAppSuccessFromTwitterDM() {
        track("shareAppSuccessFromTwitterDM");
    }

    @Override
    public void shareAppSuccessFromTwitterTimelines() {
        track("shareAppSuccessFromTwitterTimelines");
    }

    @Override
    public void shareAppSuccessFromFbTimelines() {
        track("shareAppSuccessFromFbTimelines");
    }

    @Override
    public void setGroup(int count) {
        // The group count is logged as "count=n" under the event name setGroup.
        track("setGroup", "count", count);
    }

    @Override
    public void setFriend(int count) {
        // Uses the same key "count" as setGroup, so only the event name tells friend counts from
        // group counts.
        track("setFriend", "count", count);
    }

    @Override
    public void sharePaintToFacebookInChattingActivity(String imagePath) {
        track("sharePaintToFacebookInChattingActivity", "imagePath", imagePath);
    }

    @Override
    public void acceptMedal(String medal) {
        // The medal string is logged as given.
        track("acceptMedal", "medal", medal);
    }

    @Override
    public void reportArticle() {
        track("reportArticle");
    }

    @Override
    public void shareMediaViaDetectedExternalImage(MediaInfo[] uris, List<ChatGroup> chatGroups) {
        // Same keys as shareMediaViaExternalIntent; only the event name differs.
        track("shareMediaViaDetectedExternalImage", "uris", uris, "chatGroups", chatGroups);
    }

    @Override
    public void shareMediaMessageViaImageViewer(String messageId, String messageType) {
        // Both ids are strings and print unchanged.
        track("shareMediaMessageViaImageViewer", "messageId", messageId, "messageType", messageType);
    }

    @Override
    public void receiveTextMessage() {
        track("receiveTextMessage");
    }

    @Override
    public void receiveVoiceMessage() {
        track("receiveVoiceMessage");
    }

    @Override
    public void receiveYoutubeMessage() {
        track("receiveYoutubeMessage");
    }

    @Override
    public void receiveSecretTextMessage() {
        track("receiveSecretTextMessage");
    }

    @Override
    public void goToProfilePage(TimelineType type) {
        // The timeline type prints through the enum's toString.
        track("goToProfilePage", "type", type);
    }

    @Override
    public void addFriendFrom(AddFriendFrom from) {
        track("addFriendFrom", "from", from);
    }

    @Override
    public void receiveAudioMessage() {
        track("receiveAudioMessage");
    }

    @Override
    public void receivePaintMessage() {
        track("receivePaintMessage");
    }

    @Override
    public void receiveStickerMessage() {
        track("receiveStickerMessage");
    }

    @Override
    public void receiveLocationMessage() {
        track("receiveLocationMessage");
    }

    @Override
    public void receiveLikePictureMessage() {
        track("receiveLikePictureMessage");
    }

    @Override
    public void receivePictureMessage() {
        track("receivePictureMessage");
    }

    @Override
    public void chattingSendVoiceMessage(int duration) {
        // duration is logged as the raw int with no unit attached.
        track("chattingSendVoiceMessage", "duration", duration);
    }

    @Override
    public void chattingSendSecretPictureMessage(ShareSecretPictureFrom from, List<ChatGroup> groups, ShareMediaVia via, PictureParameters parameters, int durationInSecond) {
        // Five pairs: groups as a list, the enums and parameters through their toString, and
        // durationInSecond as a number.
        track("chattingSendSecretPictureMessage", "from", from, "groups", groups, "via", via, "parameters", parameters, "durationInSecond", durationInSecond);
    }

    @Override
    public void chattingSendStickerMessage(String stickerId, int chatGroupCount, ShareTextOrStickerVia via) {
        // chatGroupCount is the number of groups the sticker went to, printed in decimal between
        // stickerId and via.
        track("chattingSendStickerMessage", "stickerId", stickerId, "chatGroupCount", chatGroupCount, "via", via);
    }

    @Override
    public void chattingSendTextMessage(int chatGroupCount, ShareTextOrStickerVia via) {
        track("chattingSendTextMessage", "chatGroupCount", chatGroupCount, "via", via);
    }

    @Override
    public void chattingSendSecretTextMessage(int chatGroupCount, ShareTextOrStickerVia via) {
        track("chattingSendSecretTextMessage", "chatGroupCount", chatGroupCount, "via", via);
    }

    @Override
    public void chattingSendPaintMessage(int numPaintText, int numPaintSticker, int totalNumPaint) {
        // The three counts are logged separately; track does not check that the first two add up
        // to totalNumPaint.
        track("chattingSendPaintMessage", "numPaintText", numPaintText, "numPaintSticker", numPaintSticker, "totalNumPaint", totalNumPaint);
    }

    @Override
    public void chattingSendYoutubeMessage(List<ChatGroup> groups, String videoId) {
        // The whole group list is logged, not its size, so the line grows with the number of
        // groups.
        track("chattingSendYoutubeMessage", "groups", groups, "videoId", videoId);
    }

    @Override
    public void forwardMessage(DomainMessage message, int chatGroupCount, String from) {
        // message prints through DomainMessage's toString; the count and source follow it.
        track("forwardMessage", "message", message, "chatGroupCount", chatGroupCount, "from", from);
    }

    @Override
    public void enterTimeline(EnterTimelineFrom from) {
        track("enterTimeline", "from", from);
    }

    @Override
    public void receiveAskPictureMessage() {
        track("receiveAskPictureMessage");
    }

    @Override
    public void receiveAskLocationMessage() {
        track("receiveAskLocationMessage");
    }

    @Override
    public void receiveFriendInvitation(int checkInCount) {
        // checkInCount is the only property.
        track("receiveFriendInvitation", "checkInCount", checkInCount);
    }

    @Override
    public void sendLikePictureMessage(LikeVia via) {
        track("sendLikePictureMessage", "via", via);
    }

    @Override
    public void chattingSendPictureMessage(List<ChatGroup> groups, ShareMediaVia via, int numPaint, PictureParameters parameters) {
        track("chattingSendPictureMessage", "groups", groups, "via", via, "numPaint", numPaint, "parameters", parameters);
    }

    @Override
    public void chattingSendVideoMessage(List<ChatGroup> groups, ShareMediaVia via, int fileSize) {
        // fileSize is logged as the raw int with no unit attached.
        track("chattingSendVideoMessage", "groups", groups, "via", via, "fileSize", fileSize);
    }

    @Override
    public void chattingSendCameraPictureMessage(List<ChatGroup> groups, ShareCameraPicFrom from, ShareMediaVia via, PictureParameters parameters) {
        track("chattingSendCameraPictureMessage", "groups", groups, "from", from, "via", via, "parameters", parameters);
    }

    @Override
    public void chattingSendCameraVideoMessage(List<ChatGroup> groups, ShareMediaVia via, CameraFacing facing, long duration) {
        // duration is a long, boxed and printed in full, e.g. "duration=15000".
        track("chattingSendCameraVideoMessage", "groups", groups, "via", via, "facing", facing, "duration", duration);
    }

    @Override
    public void addGroupManager(String username) {
        // The username is logged as given under "username".
        track("addGroupManager", "username", username);
    }

    @Override
    public void removeGroupManager(String username) {
        track("removeGroupManager", "username", username);
    }

    @Override
    public void blockChatMember(BlockChatMember from) {
        track("blockChatMember", "from", from);
    }

    @Override
    public void cancelOrFailOnLoginToTwitter(String errorMessage) {
        // A null message prints as "errorMessage=null".
        track("cancelOrFailOnLoginToTwitter", "errorMessage", errorMessage);
    }

    @Override
    public void goToStickerShop(EnterShopFrom from) {
        track("goToStickerShop", "from", from);
    }

    @Override
    public void inviteFriendFrom(String from) {
        track("inviteFriendFrom", "from", from);
    }

    @Override
    public void connectToTwitter() {
        track("connectToTwitter");
    }

    @Override
    public void enableReceiveMessage(boolean enable) {
        // The new setting prints as "enable=true" or "enable=false".
        track("enableReceiveMessage", "enable", enable);
    }

    @Override
    public void firstSelectCountry() {
        track("firstSelectCountry");
    }

    @Override
    public void beginAuthorize(String verifyCode) {
        track("beginAuthorize", "verifyCode", verifyCode);
    }

    @Override
    public void createCurrygaId() {
        track("createCurrygaId");
    }

    @Override
    public void setChatGroupCountForGroup(int size) {
        // Separate event names keep group counts and one-to-one counts apart under the same key
        // "size".
        track("setChatGroupCountForGroup", "size", size);
    }

    @Override
    public void setChatGroupCountForOneToOne(int size) {
        track("setChatGroupCountForOneToOne", "size", size);
    }

    @Override
    public void addInstallRefferer(String referrer) {
        // The referrer text is logged under the key "referrer", even though the event name spells
        // it differently.
        track("addInstallRefferer", "referrer", referrer);
    }

    @Override
    public void clickToFeedback(FeedbackFrom from) {
        track("clickToFeedback", "from", from);
    }

    @Override
    public void searchSubmit() {
        track("searchSubmit");
    }

    @Override
    public void beginConnectToTwitter() {
        track("beginConnectToTwitter");
    }

    @Override
    public void leaveIntroduction(String from, long seconds) {
        // seconds is a long and prints in decimal after from.
        track("leaveIntroduction", "from", from, "seconds", seconds);
    }

    @Override
    public void leaveChatroom() {
        track("leaveChatroom");
    }

    @Override
    public void syncContactsInMainActivity(int count) {
        track("syncContactsInMainActivity", "count", count);
    }

    @Override
    public void syncContactsDaily(int count) {
        track("syncContactsDaily", "count", count);
    }

    @Override
    public void inviteCurrygaFriendFrom(InviteFriendFrom from) {
        track("inviteCurrygaFriendFrom", "from", from);
    }

    @Override
    public void setHasApp(Map<String, Boolean> hasAppMap) {
        // A Map of booleans prints as "{name=true, ...}" for standard maps.
        track("setHasApp", "hasAppMap", hasAppMap);
    }

    @Override
    public void boardApplyVote(Boolean vote) {
        // vote is a boxed Boolean, so a null vote logs "vote=null" instead of failing.
        track("boardApplyVote", "vote", vote);
    }

    @Override
    public void finishAuthorize() {
        track("finishAuthorize");
    }

    @Override
    public void createForumBoard(BoardCategoryDto category) {
        // The category prints through BoardCategoryDto's toString.
        track("createForumBoard", "category", category);
    }

    @Override
    public void editPhoto() {
        track("editPhoto");
    }

    @Override
    public void shareArticle(String articleId, String boardId) {
        track("shareArticle", "articleId", articleId, "boardId", boardId);
    }

    @Override
    public void beginSignUpAccount() {
        track("beginSignUpAccount");
    }

    @Override
    public void finishSignUpAccount() {
        track("finishSignUpAccount");
    }

    @Override
    public void unfollow() {
        track("unfollow");
    }

    @Override
    public void follow() {
        track("follow");
    }

    @Override
    public void beginRestoringData() {
        track("beginRestoringData");
    }

    @Override
    public void finishRestoringData() {
        track("finishRestoringData");
    }

    @Override
    public void finishRestoringDataOnError() {
        track("finishRestoringDataOnError");
    }

    @Override
    public void startSessionInActivity(Activity activity) {
        // The Activity prints through its toString; each of the five lifecycle events logs it
        // under the key "activity".
        track("startSessionInActivity", "activity", activity);
    }

    @Override
    public void createInActivity(Activity activity) {
        track("createInActivity", "activity", activity);
    }

    @Override
    public void resumeSessionInActivity(Activity activity) {
        track("resumeSessionInActivity", "activity", activity);
    }

    @Override
    public void endSessionInActivity(Activity activity) {
        // The end of a session logs the same "activity" key as its start, so the two lines can be
        // matched by value.
        track("endSessionInActivity", "activity", activity);
    }

    @Override
    public void destroyInActivity(Activity activity) {
        track("destroyInActivity", "activity", activity);
    }

    @Override
    public void enterJournal() {
        track("enterJournal");
    }

    @Override
    public void enterTagPage(String tag) {
        track("enterTagPage", "tag", tag);
    }

    @Override
    public void error(String errorName, Exception e) {
        // e prints through its toString; the stack trace is not part of the line.
        track("error", "errorName", errorName, "e", e);
    }

    @Override
    public void favoriteBoardFrom(JoinForumBoardFrom from, String currentCategory, BoardCategoryDto board) {
        // Three pairs: the enum, the category string and the board through BoardCategoryDto's
        // toString.
        track("favoriteBoardFrom", "from", from, "currentCategory", currentCategory, "board", board);
    }

    @Override
    public void unfavoriteBoard(BoardCategoryDto category, String from) {
        // Unlike favoriteBoardFrom, the category comes first and from is a plain string.
        track("unfavoriteBoard", "category", category, "from", from);
    }

    @Override
    public void enterCategory(String categoryName, EnterCategoryFrom from) {
        track("enterCategory", "categoryName", categoryName, "from", from);
    }

    @Override
    public void enterSearchBoard(SearchBoardFrom from) {
        track("enterSearchBoard", "from", from);
    }

    @Override
    public void boardApply(BoardCategoryDto category) {
        track("boardApply", "category", category);
    }

    @Override
    public void brokenDataMissingAccount() {
        track("brokenDataMissingAccount");
    }

    @Override
    public void beginAuthorizeOnError(Throwable e) {
        // Shares the event name with beginAuthorizeOnError(String); the two are told apart only by
        // the key, "e" here and "errorCode" there.
        track("beginAuthorizeOnError", "e", e);
    }

    @Override
    public void boardApplyArticle() {
        track("boardApplyArticle");
    }

    @Override
    public void beginAuthorizeOnCancel() {
        track("beginAuthorizeOnCancel");
    }

    @Override
    public void phoneVerificationError(String phoneNumber, Exception e) {
        // The number and the exception print as two pairs, the exception through its toString.
        track("phoneVerificationError", "phoneNumber", phoneNumber, "e", e);
    }

    @Override
    public void beginRegistrationCurry() {
        track("beginRegistrationCurry");
    }

    @Override
    public void createChatGroup(BoardCategoryDto category, String from, boolean privateGroup) {
        // privateGroup prints as true or false after the category and source.
        track("createChatGroup", "category", category, "from", from, "privateGroup", privateGroup);
    }

    @Override
    public void joinChatGroup(BoardCategoryDto category, String from) {
        track("joinChatGroup", "category", category, "from", from);
    }

    @Override
    public void publicFavoriteBoards(boolean isPublic) {
        track("publicFavoriteBoards", "isPublic", isPublic);
    }

    @Override
    public void createForumArticleReply(BoardCategoryDto category, boolean hasImage, boolean hasVideo) {
        // The two flags print as true or false, so a text-only reply logs "hasImage=false,
        // hasVideo=false".
        track("createForumArticleReply", "category", category, "hasImage", hasImage, "hasVideo", hasVideo);
    }

    @Override
    public void purchaseSuccessWithStickerItem(String value, String value2) {
        // The keys are the literal parameter names "value" and "value2".
        track("purchaseSuccessWithStickerItem", "value", value, "value2", value2);
    }

    @Override
    public void purchaseSuccessWithProduct(String value, String value2) {
        track("purchaseSuccessWithProduct", "value", value, "value2", value2);
    }

    @Override
    public void spacePublicProfileSetting(boolean publicProfile) {
        track("spacePublicProfileSetting", "publicProfile", publicProfile);
    }

    @Override
    public void enterIntroduction() {
        track("enterIntroduction");
    }

    @Override
    public void firstTimeEnteringMainActivity() {
        track("firstTimeEnteringMainActivity");
    }

    @Override
    public void enterUserForumBoardList() {
        track("enterUserForumBoardList");
    }

    @Override
    public void enterMyChatGroup() {
        track("enterMyChatGroup");
    }

    @Override
    public void createForumArticle(BoardCategoryDto category, String value, String selectedOption, String from, int size, int count) {
        // Six pairs, the most of any event here: category, value, selectedOption, from, size and
        // count, in that order.
        track("createForumArticle", "category", category, "value", value, "selectedOption", selectedOption, "from", from, "size", size, "count", count);
    }

    @Override
    public void enterForumBoard(ForumBoardFrom from, BoardCategoryDto category, String value, String selectedOption) {
        // Four pairs, with from first because it is the first parameter.
        track("enterForumBoard", "from", from, "category", category, "value", value, "selectedOption", selectedOption);
    }

    @Override
    public void enterRoomManage(EnterRoomManage from) {
        track("enterRoomManage", "from", from);
    }

    @Override
    public void enterCreateForumBoard(BoardCategoryDto category) {
        track("enterCreateForumBoard", "category", category);
    }

    @Override
    public void enterCreateChatRoom(String category, String from) {
        track("enterCreateChatRoom", "category", category, "from", from);
    }

    @Override
    public void shareForumBoard(String boardId, String category, ShareForumBoardFrom from) {
        // boardId and category are strings; from prints through the enum's toString.
        track("shareForumBoard", "boardId", boardId, "category", category, "from", from);
    }

    @Override
    public void shareContentToChatGroups(ShareContentToGroups content) {
        // The single content object prints through its toString.
        track("shareContentToChatGroups", "content", content);
    }

    @Override
    public void enterMyFollowing() {
        track("enterMyFollowing");
    }

    @Override
    public void enterMyFollower() {
        track("enterMyFollower");
    }

    @Override
    public void receiveOpenApiAppMessage() {
        track("receiveOpenApiAppMessage");
    }

    @Override
    public void clickOnOpenApiAppMessage(String openApiAppIdentifier, OpenApiAppMessageActionType type, OpenApiAppMessageActionResult result) {
        // Both enums print through their toString after the app identifier.
        track("clickOnOpenApiAppMessage", "openApiAppIdentifier", openApiAppIdentifier, "type", type, "result", result);
    }

    @Override
    public void receiveReactivationStickerNotification() {
        track("receiveReactivationStickerNotification");
    }

    @Override
    public void clickReactivationStickerNotification() {
        track("clickReactivationStickerNotification");
    }

    @Override
    public void limitedTimeOfferReactivationSticker() {
        track("limitedTimeOfferReactivationSticker");
    }

    @Override
    public void clickOnAdItem(long adId, int displayCount, String type) {
        // adId is a long and displayCount an int; both print in decimal.
        track("clickOnAdItem", "adId", adId, "displayCount", displayCount, "type", type);
    }

    @Override
    public void clickOnStickerItemButton(String packageName, String text, String buttonText) {
        // The three strings print in parameter order.
        track("clickOnStickerItemButton", "packageName", packageName, "text", text, "buttonText", buttonText);
    }

    @Override
    public void receiveVideoMessage() {
        track("receiveVideoMessage");
    }

    @Override
    public void adMobEvent(AdMobEvent event, String result) {
        // Logs the event and its result; the one-argument overload below logs the same event name
        // with only the event pair.
        track("adMobEvent", "event", event, "result", result);
    }

    @Override
    public void adMobEvent(AdMobEvent event) {
        // Without a result the line ends after "event=...".
        track("adMobEvent", "event", event);
    }

    @Override
    public void refererFromFacebookUrl(String param) {
        track("refererFromFacebookUrl", "param", param);
    }

    @Override
    public void createUser(String username) {
        track("createUser", "username", username);
    }

    @Override
    public void enterMigrateIntro() {
        track("enterMigrateIntro");
    }

    @Override
    public void pickS3EndPoint(String endPoint, long latency) {
        // latency is printed as the raw long with no unit attached.
        track("pickS3EndPoint", "endPoint", endPoint, "latency", latency);
    }

    @Override
    public void receivePubChannelMessage() {
        track("receivePubChannelMessage");
    }

    @Override
    public void clickOnPubChanneMessage(String channelName) {
        // channelName is the only property, and the event name matches the method name exactly as
        // spelled.
        track("clickOnPubChanneMessage", "channelName", channelName);
    }
}
