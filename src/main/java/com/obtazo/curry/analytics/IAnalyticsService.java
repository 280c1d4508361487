/*
 * Declares the analytics events the app reports, one method per user action or state change, with
 * nested enums that name where or how an action happened. Callers obtain an implementation through
 * AnalyticsServices.getInstance and call the matching method. Many enums are parameters of the
 * methods here, while a few are not taken by any method in this interface. Because it extends
 * IDeprecatedAnalyticsService, an implementation must also define every retired event.
 */
package com.obtazo.curry.analytics;

import android.app.Activity;

import com.obtazo.curry.android.provider.MediaInfo;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.model.forum.BoardCategoryDto;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public interface IAnalyticsService extends IDeprecatedAnalyticsService {

    /**
     * Tells how a picture was liked; it is passed to sendLikePictureMessage.
     */
    public enum LikeVia {
        button, double_tap,
    }

    /**
     * Names the screen from which a user timeline was opened; it is the argument of enterTimeline.
     */
    public enum EnterTimelineFrom {
        replies_list_article, // reply
        chat_group_list, // group
        replies_list_reply, // reply
        my_pals, // profile
        search_curryga_id, // main
        fb_friend_list, // profile
        pals_tab_recommend, // profile
        profile_url, // profile
        chat_group_info, // group
        chatting, // group
        chat_group_member, // group
        settings_me, // settings
        tong_zhi, // main
        pals_tab_me, // profile
        my_following, // profile
        my_follower, // profile
        user_groups_page, // profile

    }

    /**
     * Names the source of a friend request; it is taken by addFriendFrom.
     */
    public enum AddFriendFrom {
        dialog_group_info, // group
        dialog_system_message, // group
        dialog_long_click, // group
        add_all, // group
        profile, // profile
        receive_confirm, // profile
    }

    /**
     * Names the place where a chat member was blocked; it is taken by blockChatMember.
     */
    public enum BlockChatMember {
        message, apply, memberlist
    }

    /**
     * Argument of enterSearchBoard.
     */
    public enum SearchBoardFrom {
        home, board_list, favorite
    }

    /**
     * Argument of updateProfile; it tells whether the edit began from the article list or from the
     * profile.
     */
    public enum UpdateProfileFrom {
        article_list, profile
    }

    /**
     * 送出文字或貼圖訊息的來源
     *
     */
    public enum ShareTextOrStickerVia {
        // 從 App 內按下送出訊息的按鈕
        activity,
        // 從快捷開鍵送出訊息
        lite,
        // 從 Intent 外送出訊息
        intent
    }

    /**
     * Passed to chattingSendCameraPictureMessage together with a ShareMediaVia; it separates
     * normal shots from ask_message shots.
     */
    public enum ShareCameraPicFrom {
        normal, ask_message,
    }

    /**
     * Curry 點對點送出照片或影片的來源
     *
     */
    public enum ShareMediaVia {
        // 從 Curry 的 chat window
        chat,

        // 從 Curry 主畫面
        main,

        // 從 Curry 外部送出訊息, 對象為自己, 或是最近傳訊息的點對點或群組
        external_intent,

        // 從 Board 送出訊息
        @Deprecated
        share_board,

        // 從 Curry 內的相機拍攝
        camera,

        // 從外部分享偵測到的圖片或影片
        detected_external_image,

        /**
         * The semicolon ends the constant list so that the static set below can follow the
         * constants.
         */
        ;

        /**
         * Groups the three vias that match shareMediaViaExternalIntent,
         * shareMediaViaDetectedExternalImage and the deprecated shareMediaViaShareBoard.
         * EXTERNAL_VIAS.contains(via) therefore splits external sources from chat, main and
         * camera, and share_board stays a member although it is deprecated.
         */
        public static final EnumSet<ShareMediaVia> EXTERNAL_VIAS = EnumSet.of(external_intent,
                share_board, detected_external_image);
    }

    /**
     * Names the origin of a secret picture; it is the first argument of
     * chattingSendSecretPictureMessage.
     */
    public enum ShareSecretPictureFrom {
        gallery, camera, paint
    }

    /**
     * Tells how an Open API app message was acted on; with OpenApiAppMessageActionResult it forms
     * the arguments of clickOnOpenApiAppMessage.
     */
    public enum OpenApiAppMessageActionType {
        link, // 用 Link 的方式開啟 App
        button, // 用 Button 的方式開啟 App
    }

    /**
     * Outcome passed to clickOnOpenApiAppMessage along with the app identifier and the action
     * type.
     */
    public enum OpenApiAppMessageActionResult {
        // 可以順利開啟 App
        open_app,
        // App 尚未安裝, 轉往 store 下載 App
        open_store,
        // App 尚未安裝, 但是 store 上沒有 App, 無法下載 App
        not_available,
    }

    /**
     * Names the relationship shown on a profile page; it is passed to goToProfilePage.
     */
    public enum TimelineType {
        user,
        add, // 可以加入朋友
        friend, // 已是朋友
        wait_accept, // 等待確認接受
        wait_confirm, // 等待對方確認
        stranger, // 尚未註冊
        block,
    };

    /**
     * Names the source of an invitation; it is taken by inviteCurrygaFriendFrom, while
     * inviteFriendFrom takes a plain String instead.
     */
    public enum InviteFriendFrom {
        facebook, // main - facebook list
        twitter, // main - twitter list
        search_username, // main
        recommend, // main - recommend
        recommend_in_main,
        resend, // pal info - resend
        forum, // forum/user forum - make friend
        forum_article_reply, // forum - reply
        forum_article, // forum - create forum article
        recommend_pal, // main - recommend friends in curryhood
        my_pals, // main - my pals page
        search_profile_url, // profile - search profile url invite
        my_following,
        my_follower,
        guild_setting,
    }

    /**
     * Names where a forum article was opened from. No method here takes it; enterArticlePage
     * receives its source as a String.
     */
    public enum ForumArticleFrom {
        hot, article_list, tong_zhi, notify_forum_reply_digest, timeline, notify_forum_mention_digest, restart, url, hashtag, favorite, chat_room, article_most_recent_banner,
    }

    /**
     * Names the entry point for writing an article. It is not a parameter of any method here, and
     * createForumArticle takes its source as a String.
     */
    public enum CreateArticleFrom {
        home_first_picture_btn, home_second_picture_btn, home_normal_btn, home_paste_btn, home_camera_btn, home, article_list, sdk, web_share, finish_create_voting, explore_page
    }

    /**
     * Names the route into a forum board; it is the first argument of enterForumBoard.
     */
    public enum ForumBoardFrom {
        favorite, recommend, search, creator, web, hot, create_article, game, reply_list_board_banner, sdk, voting_gcm, tong_zhi, voting_article, url, secure_board_share, forum_article_reply, board_invite, chatroom, explore, tag, article_most_recent_banner,

    }

    /**
     * Argument of enterCategory, passed together with the category name.
     */
    public enum EnterCategoryFrom {
        home, search, board, tag,
    }

    /**
     * Argument of clickToFeedback.
     */
    public enum FeedbackFrom {
        help_setting, search, rate,
    }

    /**
     * Names why a board was favorited; it is taken by favoriteBoardFrom, while unfavoriteBoard
     * uses a String source instead.
     */
    public enum JoinForumBoardFrom {
        like, share, create_article, article_list, reply_article, invite, board_chat_list, promote_code,
    }

    /**
     * Argument of shareForumBoard, passed together with the board id and category.
     */
    public enum ShareForumBoardFrom {
        group_info, group_page,
    }

    /**
     * Names the kind of content shared to chat groups; it is taken by shareContentToChatGroups.
     */
    public enum ShareContentToGroups {
        chat_text, chat_picture, chat_video, chat_youtube, chat_paint, chat_sticker, chat_articlePreview,
    }

    /**
     * Argument of goToStickerShop.
     */
    public enum EnterShopFrom {
        // 開啟 emoji panel 後點「至商店」
        emoji_widget,
        // 透過 chattinglite 進商店
        chattinglite,
        // 透過 main 的頁籤進商店
        main,
        // 透過 group list 的 contextMenu 進商店
        main_chat_group_list,
        // 透過 點對點/群聊天室 的 contextMenu 進商店
        chat_sticker,
        // 從回覆頁的功能選單進商店
        reply_sticker,
        // from the long-press menu of a chat message bubble
        chat_bubble,
    }

    /**
     * Names the camera used for a recorded video; it is taken by chattingSendCameraVideoMessage
     * together with the duration.
     */
    public enum CameraFacing {
        front, rear, unknown
    }

    /**
     * Names an ad callback, reported through either adMobEvent overload.
     */
    public enum AdMobEvent {
        onDismissScreen, onFailedToReceiveAd, onLeaveApplication, onPresentScreen, onReceiveAd,
    }

    /**
     * Argument of enterRoomManage.
     */
    public enum EnterRoomManage {
        tong_zhi, // from Tong Zhi
        chatting,
        notification, // from Notification
    }

    public void setNotificationChange(Map<String, String> oldNewNotficationValueMap);

    public void updateProfile(UpdateProfileFrom from);

    public void sendJoinRoomRequest();

    public void ownerAcceptJoinRequest();

    public void likeArticle(String articleId, String boardId);

    public void deleteAccount(String value);

    public void selectMyAccountIcon();

    public void selectMyAccountIconSkip();

    public void registerSubAccount();

    public void enterArticlePage(String articleId, String boardId, String from);

    public void skipSyncingDataFromServer();

    /**
     * Reports media shared through ShareMediaVia.external_intent, with the media items and the
     * chat groups they were sent to.
     */
    public void shareMediaViaExternalIntent(MediaInfo[] uris, List<ChatGroup> chatGroups);

    public void shareAppFromFacebook();

    public void shareAppFromTwitterDM();

    public void shareAppFromTwitterTimelines();

    public void shareAppFromFbTimelines();

    public void shareAppUsingOtherApps(String app);

    public void shareAppSuccessFromFacebook();

    public void shareAppSuccessFromTwitterDM();

    public void shareAppSuccessFromTwitterTimelines();

    public void shareAppSuccessFromFbTimelines();

    public void setGroup(int count);

    public void setFriend(int count);

    public void sharePaintToFacebookInChattingActivity(String imagePath);

    public void acceptMedal(String medal);

    public void reportArticle();

    /**
     * Counterpart of shareMediaViaExternalIntent for ShareMediaVia.detected_external_image; it
     * takes the same media array and group list.
     */
    public void shareMediaViaDetectedExternalImage(MediaInfo[] uris, List<ChatGroup> chatGroups);

    public void shareMediaMessageViaImageViewer(String messageId, String messageType);

    public void receiveTextMessage();

    public void receiveVoiceMessage();

    public void receiveYoutubeMessage();

    public void receiveSecretTextMessage();

    public void goToProfilePage(TimelineType type);

    public void addFriendFrom(AddFriendFrom from);

    public void receiveAudioMessage();

    public void receivePaintMessage();

    public void receiveStickerMessage();

    public void receiveLocationMessage();

    public void receiveLikePictureMessage();

    public void receivePictureMessage();

    public void chattingSendVoiceMessage(int duration);

    /**
     * Takes the chosen groups, the picture origin and via, the PictureParameters collected for the
     * picture, and the display time in seconds.
     */
    public void chattingSendSecretPictureMessage(ShareSecretPictureFrom from, List<ChatGroup> groups, ShareMediaVia via, PictureParameters parameters, int durationInSecond);

    /**
     * The same ShareTextOrStickerVia is used by the text, secret text and sticker send events, so
     * the three can be compared by source.
     */
    public void chattingSendStickerMessage(String stickerId, int chatGroupCount, ShareTextOrStickerVia via);

    public void chattingSendTextMessage(int chatGroupCount, ShareTextOrStickerVia via);

    public void chattingSendSecretTextMessage(int chatGroupCount, ShareTextOrStickerVia via);

    public void chattingSendPaintMessage(int numPaintText, int numPaintSticker, int totalNumPaint);

    public void chattingSendYoutubeMessage(List<ChatGroup> groups, String videoId);

    public void forwardMessage(DomainMessage message, int chatGroupCount, String from);

    public void enterTimeline(EnterTimelineFrom from);

    public void receiveAskPictureMessage();

    public void receiveAskLocationMessage();

    public void receiveFriendInvitation(int checkInCount);

    public void sendLikePictureMessage(LikeVia via);

    /**
     * numPaint is passed apart from parameters, which can also carry paint counts under
     * PictureParameters.Key.
     */
    public void chattingSendPictureMessage(List<ChatGroup> groups, ShareMediaVia via, int numPaint, PictureParameters parameters);

    public void chattingSendVideoMessage(List<ChatGroup> groups, ShareMediaVia via, int fileSize);

    public void chattingSendCameraPictureMessage(List<ChatGroup> groups, ShareCameraPicFrom from, ShareMediaVia via, PictureParameters parameters);

    public void chattingSendCameraVideoMessage(List<ChatGroup> groups, ShareMediaVia via, CameraFacing facing, long duration);

    public void addGroupManager(String username);

    public void removeGroupManager(String username);

    public void blockChatMember(BlockChatMember from);

    public void cancelOrFailOnLoginToTwitter(String errorMessage);

    public void goToStickerShop(EnterShopFrom from);

    public void inviteFriendFrom(String from);

    public void connectToTwitter();

    public void enableReceiveMessage(boolean enable);

    public void firstSelectCountry();

    public void beginAuthorize(String verifyCode);

    public void createCurrygaId();

    public void setChatGroupCountForGroup(int size);

    public void setChatGroupCountForOneToOne(int size);

    public void addInstallRefferer(String referrer);

    public void clickToFeedback(FeedbackFrom from);

    public void searchSubmit();

    public void beginConnectToTwitter();

    public void leaveIntroduction(String from, long seconds);

    public void leaveChatroom();

    public void syncContactsInMainActivity(int count);

    public void syncContactsDaily(int count);

    public void inviteCurrygaFriendFrom(InviteFriendFrom from);

    public void setHasApp(Map<String, Boolean> hasAppMap);

    /**
     * Takes a boxed Boolean, so callers may pass null as well as true or false.
     */
    public void boardApplyVote(Boolean vote);

    public void finishAuthorize();

    public void createForumBoard(BoardCategoryDto category);

    public void editPhoto();

    public void shareArticle(String articleId, String boardId);

    public void beginSignUpAccount();

    public void finishSignUpAccount();

    public void unfollow();

    public void follow();

    public void beginRestoringData();

    public void finishRestoringData();

    public void finishRestoringDataOnError();

    /**
     * These are activity-scoped session hooks. Each of the five takes the Activity it concerns,
     * and their names pair start with end and create with destroy.
     */
    public void startSessionInActivity(Activity activity);

    public void createInActivity(Activity activity);

    public void resumeSessionInActivity(Activity activity);

    public void endSessionInActivity(Activity activity);

    public void destroyInActivity(Activity activity);

    public void enterJournal();

    public void enterTagPage(String tag);

    /**
     * Deprecated generic error event; errors in specific flows go through typed events such as
     * beginAuthorizeOnError and phoneVerificationError.
     */
    @Deprecated
    public void error(String errorName, Exception e);

    public void favoriteBoardFrom(JoinForumBoardFrom from, String currentCategory, BoardCategoryDto board);

    public void unfavoriteBoard(BoardCategoryDto category, String from);

    public void enterCategory(String categoryName, EnterCategoryFrom from);

    public void enterSearchBoard(SearchBoardFrom from);

    public void boardApply(BoardCategoryDto category);

    public void brokenDataMissingAccount();

    /**
     * Overloads the deprecated beginAuthorizeOnError(String) inherited from
     * IDeprecatedAnalyticsService with a Throwable parameter.
     */
    public void beginAuthorizeOnError(Throwable e);

    public void boardApplyArticle();

    public void beginAuthorizeOnCancel();

    public void phoneVerificationError(String phoneNumber, Exception e);

    public void beginRegistrationCurry();

    public void createChatGroup(BoardCategoryDto category, String from, boolean privateGroup);

    public void joinChatGroup(BoardCategoryDto category, String from);

    public void publicFavoriteBoards(boolean isPublic);

    public void createForumArticleReply(BoardCategoryDto category, boolean hasImage, boolean hasVideo);

    public void purchaseSuccessWithStickerItem(String value, String value2);

    public void purchaseSuccessWithProduct(String value, String value2);

    public void spacePublicProfileSetting(boolean publicProfile);

    public void enterIntroduction();

    public void firstTimeEnteringMainActivity();

    public void enterUserForumBoardList();

    public void enterMyChatGroup();

    public void createForumArticle(BoardCategoryDto category, String value, String selectedOption, String from, int size, int count);

    public void enterForumBoard(ForumBoardFrom from, BoardCategoryDto category, String value, String selectedOption);

    public void enterRoomManage(EnterRoomManage from);

    public void enterCreateForumBoard(BoardCategoryDto category);

    public void enterCreateChatRoom(String category, String from);

    public void shareForumBoard(String boardId, String category, ShareForumBoardFrom from);

    public void shareContentToChatGroups(ShareContentToGroups content);

    public void enterMyFollowing();

    public void enterMyFollower();

    public void receiveOpenApiAppMessage();

    // 統計 OpenApiAppMessage 被按壓的結果
    public void clickOnOpenApiAppMessage(String openApiAppIdentifier, OpenApiAppMessageActionType type,
            OpenApiAppMessageActionResult result);

    /**
     * It is declared without public, but interface methods are public anyway, like the rest here.
     */
    void receivePubChannelMessage();

    void clickOnPubChanneMessage(String channelName);

    public void receiveReactivationStickerNotification();

    @Deprecated
    public void clickReactivationStickerNotification();

    public void limitedTimeOfferReactivationSticker();

    /**
     * The arguments line up with ConsumableAdItem: the DTO's getAdId, getDisplayCount and
     * getTypeName. An UnknownAdItemDto gives ad id -1 and type "UnknownAdItemDto".
     */
    public void clickOnAdItem(long adId, int displayCount, String type);

    public void clickOnStickerItemButton(String packageName, String text, String buttonText);

    public void receiveVideoMessage();

    /**
     * This overload adds a result string; the one-argument form below reports the event alone.
     */
    public void adMobEvent(AdMobEvent event, String result);

    public void adMobEvent(AdMobEvent event);

    public void refererFromFacebookUrl(String param);

    public void createUser(String username);

    public void enterMigrateIntro();

    /**
     * Records which S3 endpoint was chosen, together with its latency.
     */
    public void pickS3EndPoint(String endPoint, long latency);

}
