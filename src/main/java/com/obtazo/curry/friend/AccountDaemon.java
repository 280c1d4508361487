/*
 * Gathers account, profile and follow operations behind one object, most of them passing straight
 * through to the account, follow and activation services held by CurryManagers and returning their
 * futures. A few methods add local logic. findGoogleProfileIcon turns the device owner's contact
 * photo into a square JPEG temp file. canShowAddPalTutorial combines stored preferences with the
 * friend list before asking the server. resolveIconUrl prefers the signed-in user's stored
 * thumbnail over the account's own. Throughout, the signed-in uid from preferences is what
 * separates the user's own account from everyone else's.
 */
package com.obtazo.curry.friend;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.obtazo.curry.Constants;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.friend.model.Account;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.account.AccountCreditDto;
import com.obtazo.curry.model.account.AccountDto;
import com.obtazo.curry.model.account.AccountInfoDto;
import com.obtazo.curry.model.account.AccountThumbnail;
import com.obtazo.curry.model.account.ProfileDto;
import com.obtazo.curry.model.follow.FollowerInfoDto;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.curry.util.DeviceSupport;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Optional;
import com.obtazo.curry.util.UrlImageVm;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class AccountDaemon {
    /**
     * Sent with each following and follower page request, together with the caller's start id.
     */
    public static final int PAGING_SIZE = 30;
    /**
     * Width passed to the square crop in findGoogleProfileIcon.
     */
    public static final int ACCOUNT_ICON_FILE_WIDTH = 250;

    private static final Logger logger = Logger.getInstance(AccountDaemon.class);

    private final Context context;

    public AccountDaemon(Context context) {
        this.context = context;
    }

    /**
     * Returns a temp file holding the profile photo cropped square and re-encoded as JPEG. It
     * returns null when there is no profile row, no photo column or a blank photo URI, when the
     * image cannot be decoded, or when an I/O or runtime failure occurs while copying. Failures
     * are logged and swallowed rather than thrown, and once the temp file exists it is deleted on
     * each failure path.
     */
    public File findGoogleProfileIcon() {
        String[] onlyPhotoUri = {ContactsContract.Profile.PHOTO_URI};
        Cursor cursor = null;
        try {
            // Reads the device owner's profile photo
            cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, onlyPhotoUri, null, null, null);
            if (cursor == null) {
                return null;
            }
            // Only the first profile row is read; an empty cursor falls through to the final
            // return null.
            if (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex(ContactsContract.Profile.PHOTO_URI);
                if (columnIndex < 0) {
                    return null;
                }
                String photoUriAsString = cursor.getString(columnIndex);
                if (StringUtils.isBlank(photoUriAsString)) {
                    return null;
                }
                File tempFile = CurryManagers.curryFileService.getTempFile();

                InputStream input = null;
                FileOutputStream output = null;
                try {
                    Uri photoUri = Uri.parse(photoUriAsString);
                    input = context.getContentResolver().openInputStream(photoUri);
                    output = new FileOutputStream(tempFile);
                    // The photo is copied to a file first because the cropping helper reads from a
                    // File, not from a content stream.
                    IOUtils.copy(input, output);

                    Bitmap bitmap = ImageUtils.decodeAndCropAsSquare(tempFile, ACCOUNT_ICON_FILE_WIDTH);
                    if (bitmap == null) {
                        tempFile.delete();
                        return null;
                    }
                    // Writes the cropped bitmap back over the same temp file, replacing the copied
                    // original.
                    ImageUtils.compressBitmapTo(Bitmap.CompressFormat.JPEG, bitmap, tempFile);

                    return tempFile;
                } catch (IOException e) {
                    tempFile.delete();
                    logger.warn("IOException when preload Google profile icon, ignore");
                    return null;
                } catch (RuntimeException e) {
                    tempFile.delete();
                    logger.warn("RuntimeException when preload Google profile icon, ignore");
                    return null;
                } finally {
                    IOUtils.closeQuietly(input);
                    IOUtils.closeQuietly(output);
                }
            }
        } finally {
            // The cursor is closed here on every exit, including the early returns inside the row
            // branch.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public IFuture<Boolean> isPublicProfile(String publicUid) {
        return CurryManagers.accountService.isPublicProfile(publicUid);
    }

    public IFuture<ProfileDto> findMyProfile() {
        return CurryManagers.accountService.findProfile();
    }

    public IFuture<String> findProfileUrl() {
        return CurryManagers.accountService.findProfileUrl(CurryManagers.pref.getUid());
    }

    /**
     * The id is stored in preferences only in the map step on the service future, not before the
     * request is made.
     */
    public IFuture<Void> createCurrygaId(String requestId, String password) {
        return CurryManagers.accountService.createCurrygaId(requestId, password).map(nil -> {
            CurryManagers.pref.setCurrygaId(requestId);
            return nil;
        });
    }

    public IFuture<Void> updateCurrygaIdPassword(String password) {
        return CurryManagers.accountService.updateCurrygaIdPassword(password);
    }

    public IFuture<AccountInfoDto> getAccountInfoByUid(String uid){
        return CurryManagers.accountService.getAccountInfo(uid);
    }

    public IFuture<AccountCreditDto> getCreditByUid(String uid){
        return CurryManagers.accountService.getCreditByUid(uid);
    }

    /**
     * The second argument is true exactly when uid is the signed-in user's own uid.
     */
    public IFuture<AccountDto> findAccount(String uid) {
        return CurryManagers.accountService.findAccountByUid(uid, CurryManagers.pref.getUid().equals(uid));
    }

    /**
     * Answers false without a network call when the tutorial is already done, when fewer than 3
     * articles have been entered, or when canBeFriend rejects uid. Only after those checks does
     * the server's answer about whether uid's profile is public decide. For example, an enter
     * count of 2 stops at the second check.
     */
    public IFuture<Boolean> canShowAddPalTutorial(String uid) {
        if (CurryManagers.pref.isAddPalTutorialComplete()) {
            return Futures.value(false);
        }
        if (CurryManagers.pref.getEnterArticleCount() < 3) {
            return Futures.value(false);
        }

        if (!canBeFriend(uid)) {
            return Futures.value(false);
        } else {
            return CurryManagers.accountService.isPublicProfile(uid);
        }
    }

    /**
     * False for the signed-in user and for listed accounts that are already friends or blocked.
     * True for uids missing from the friend list and for listed accounts in neither state.
     */
    private boolean canBeFriend(String uid) {
        if (CurryManagers.pref.getUid().equals(uid)) {
            return false;
        } else {
            Account account = CurryManagers.friendManager.findFriendByFriendId(uid);
            if (account == null) {
                return true;
            } else {
                if (account.isFriend()) {
                    return false;
                } else if (account.isBlocked()) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    public IFuture<Void> follow(String uid) {
        return CurryManagers.followService.follow(uid);
    }

    public IFuture<Void> unfollow(String uid) {
        return CurryManagers.followService.unfollow(uid);
    }

    @Deprecated
    public IFuture<Bitmap> findAvatarSmallBitmap(String uid) {
        // Fetches the account without the own-account flag, resolves its small thumbnail URL
        // through resolveIconUrl, then downloads that URL as a bitmap.
        return CurryManagers.accountService.findAccountByUid(uid, false)
                .map(account -> resolveIconUrl(account.toAccountThumbnail()).resolveSmall())
                .flatMap(CurryManagers.volleyEnv::imageLoaderDownload);
    }

    public IFuture<Boolean> isFollowing(String uid) {
        return CurryManagers.followService.isFollowing(uid);
    }

    public IFuture<List<AccountDto>> listFollowings(String startId) {
        return CurryManagers.followService.listFollowings(startId, PAGING_SIZE);
    }

    public IFuture<List<FollowerInfoDto>> listFollowers(String startId) {
        return CurryManagers.followService.listFollowerInfos(startId, PAGING_SIZE);
    }

    @Deprecated
    public ThumbnailUrl resolveIconUrl(AccountThumbnail account) {
        final ThumbnailUrl url;
        if (StringUtils.equals(CurryManagers.pref.getUid(), account.getUid())) {
            Optional<ThumbnailUrl> googlePlusIconUrl = CurryManagers.pref.getThumbnailUrl();
            // For the signed-in user the stored thumbnail wins over the account's own. With none
            // stored, a ThumbnailUrl of four empty strings is returned instead of null.
            url = googlePlusIconUrl.isPresent() ? googlePlusIconUrl.get() : new ThumbnailUrl("", "", "", "");
        } else {
            url = account.getThumbnailUrl();
        }
        return url;
    }

    public IFuture<Boolean> registerIfRequired(IManagedActivity context) {
        return Futures.value(true);
    }

    @Deprecated
    public UrlImageVm createUrl(Account account) {
        // Null accounts and accounts without an icon get the default drawable alone. Otherwise the
        // small thumbnail URL is used, with the same drawable also passed in.
        if (account == null || !account.isIconExists()) {
            return UrlImageVm.createDefault(R.drawable.default_account_icon);
        }
        return UrlImageVm.create(resolveIconUrl(account.toAccountThumbnail()).resolveSmall(), R.drawable.default_account_icon);
    }

    /**
     * Reports the platform name, OS release, phone model, default locale and app version, then
     * records the submission time in preferences through consume.
     */
    public IFuture<Void> submitActivation() {
        return CurryManagers.activeService.submitActivation("android",
                Build.VERSION.RELEASE,
                DeviceSupport.createPhoneModel(),
                Locale.getDefault().toString(),
                Constants.CURRENT_VERSION.toString()).consume(nil -> CurryManagers.pref.saveLastSubmitActivationTime());
    }
}
