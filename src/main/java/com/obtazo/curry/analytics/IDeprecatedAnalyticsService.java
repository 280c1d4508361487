/*
 * Collects retired analytics events, and every method here carries @Deprecated. IAnalyticsService
 * extends this interface, so any implementation must still define all of them, and callers compile
 * with deprecation warnings. Several entries mirror live events: the Facebook connect group
 * parallels the live Twitter one, and the share-board event matches a deprecated ShareMediaVia
 * constant.
 */
package com.obtazo.curry.analytics;

import com.obtazo.curry.android.provider.MediaInfo;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.model.forum.BoardCategoryDto;
import com.obtazo.curry.util.CurryProfileUrl;

import java.util.List;

public interface IDeprecatedAnalyticsService {
    @Deprecated
    public void showAdwaysAdsBanner();

    @Deprecated
    public void finishAdwaysCampaign(String campaignName, String result);

    @Deprecated
    public void clickOnNoticeAds();

    @Deprecated
    public void clickOnPaintSettingBtn();

    @Deprecated
    public void setPasscodeLock();

    @Deprecated
    public void shareAppWithFriend();

    @Deprecated
    public void goToNoticeView();

    @Deprecated
    public void savePaintInChattingActivity();

    @Deprecated
    public void clickOnLocationSettingBtn();

    /**
     * Belongs to a Facebook group with connectToFacebook, connectToFacebookOnError,
     * connectToFacebookOnCancel and cancelOnLoginToFacebook. It parallels the live
     * beginConnectToTwitter, connectToTwitter and cancelOrFailOnLoginToTwitter.
     */
    @Deprecated
    public void beginConnectToFacebook(String name);

    @Deprecated
    public void followCurryOnTwitter();

    @Deprecated
    public void connectToFacebook();

    @Deprecated
    public void upgradeCurryWhenReceiveUnknownStickerMessage();

    @Deprecated
    public void goToCubieSpace();

    @Deprecated
    public void onForumCategorySelect(BoardCategoryDto categoryDto);

    @Deprecated
    public void sharePaintInChattingActivity();

    /**
     * Overloaded by beginAuthorizeOnError(Throwable) in IAnalyticsService. A literal null argument
     * is therefore ambiguous between the two overloads and will not compile without a cast.
     */
    @Deprecated
    public void beginAuthorizeOnError(String errorCode);

    @Deprecated
    public void replyInChattingActivity();

    @Deprecated
    public void backupManually();

    @Deprecated
    public void changeProfileUserIcon();

    /**
     * Identifies where the paste began by a Class object rather than by an enum source.
     */
    @Deprecated
    public void pasteToDrawingBoard(Class<?> from, String fileName);

    @Deprecated
    public void changeProfileNickname();

    @Deprecated
    public void connectToFacebookOnError(Throwable e);

    @Deprecated
    public void importFriends(String service, int friendCount);

    @Deprecated
    public void migrateFromC2DMToGCM();

    @Deprecated
    public void downloadStickerWhenReceiveUnknownStickerMessage(String value);

    @Deprecated
    public void clickAdwaysCampaignApp(String adId);

    @Deprecated
    public void clickAdwaysCampaignSticker(String stickerName);

    @Deprecated
    public void cancelOnLoginToFacebook();

    @Deprecated
    public void clickAdwaysStickerShopBanner();

    @Deprecated
    public void shareImageWithOtherApps(String path);

    @Deprecated
    public void hideFriendRelationship(boolean isAfterFriend);

    @Deprecated
    public void exportChatGroupMessages();

    @Deprecated
    public void curryProfileUrl(CurryProfileUrl.TrackingKey key);

    @Deprecated
    public void shareVideoWithOtherApps(String path);

    @Deprecated
    public void changeProfileCover();

    @Deprecated
    public void connectToFacebookOnCancel();

    /**
     * Pairs with ShareMediaVia.share_board, which is also deprecated but still listed in
     * EXTERNAL_VIAS.
     */
    @Deprecated
    public void shareMediaViaShareBoard(MediaInfo[] mediaInfos, List<ChatGroup> chatGroups);

    @Deprecated
    public void muteChatGroup(boolean isMute);

    @Deprecated
    public void importFriendsSkip(String store);

    @Deprecated
    public void viewStickerItem(String packageId);

    @Deprecated
    public void changeWallpaperWithDownloaded(String name);

    @Deprecated
    public void changeWallpaperUsingCustomizedPhoto();

    @Deprecated
    public void shareAppBySms(String content);

    @Deprecated
    public void likeCurryFacebookPage();

    @Deprecated
    public void goToStickerManage(String tabName);

    @Deprecated
    public void goToDesktopPage();

    @Deprecated
    public void goToMediaLibrary();

}
