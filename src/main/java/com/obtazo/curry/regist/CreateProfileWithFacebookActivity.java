/*
 * Runs a screen with no UI of its own that turns the current Facebook session into a new app
 * profile. It fetches the Facebook user, sends the user id and access token to the registration
 * service, and finishes with the created profile as its result. Every failure path shows a toast
 * and then cancels. The static start method launches the screen and converts its result back into
 * a future of the profile.
 */
package com.obtazo.curry.regist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.facebook.FacebookAsyncException;
import com.obtazo.curry.facebook.FacebookUser;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.account.ProfileDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.future.IFuture;

public class CreateProfileWithFacebookActivity extends AbstractRegistActivity {
    
    /**
     * Created when the activity is constructed, so posted work runs on that thread's looper rather
     * than the thread running a future callback.
     */
    private final Handler handler = new Handler();
    
    public static IFuture<ProfileDto> start(IManagedActivity managedActivity) {
        Intent startActivityIntent = new Intent(managedActivity.asActivity(),
                CreateProfileWithFacebookActivity.class);
        
        return new ActivityFutureResult.Builder<ProfileDto>()
                .withManagedActivity(managedActivity)
                .withConverter((resultCode, data) -> {
                    // Any result other than OK, including the cancel from failFacebookLogin,
                    // resolves the future with null instead of a profile.
                    if (resultCode != RESULT_OK) {
                        return null;
                    }
                
                    return ResultIntent.getProfileDto(data);
                }).build(startActivityIntent);
    }

    @Override
    protected void onNotLoggedInCreate(Bundle savedInstanceState) {
        // Without a current Facebook token nothing can be requested, so the screen cancels at once
        // and shows no toast.
        if (AccessToken.getCurrentAccessToken() == null) {
            failFacebookLogin();
            return;
        }
        
        CurryManagers.facebookDaemon.getMe()
                .consume(user -> {
                    createProfileToServer(user);
                })
                .consumeError(Exception.class, e -> {
                    showFacebookErrorToast();
                    failFacebookLogin();
                });
    }
    
    final void createProfileToServer(FacebookUser user) {
        // Reads the token again when the request is built, so the server receives the token
        // current at that moment.
        String token = AccessToken.getCurrentAccessToken().getToken();
        CurryManagers.registrationDaemon.createProfileWithFacebook(user.getId(), token)
                .consume(profileDto -> {
                    // The profile goes back through ResultIntent so the converter in start can
                    // read it with the same key.
                    setResult(RESULT_OK, new ResultIntent(profileDto));
                    finish();
                })
                .consumeError(DomainException.class, e -> {
                    // Domain errors carry their own message key, which is shown as is.
                    showToast(e.getI18nKey());
                    failFacebookLogin();
                })
                .consumeError(FacebookAsyncException.class, e -> {
                    showFacebookErrorToast();
                    failFacebookLogin();
                })
                .consumeError(AsyncException.class, e -> {
                    showAsyncErrorToast();
                    failFacebookLogin();
                });
    }

    @Override
    protected void onPause() {
        AppEventsLogger.deactivateApp(this);
        super.onPause();
    }

    @Override
    protected void onNotLoggedResume() {
        AppEventsLogger.activateApp(this);
    }
    
    /**
     * Shared end of every failure path; the caller's future then resolves with null.
     */
    private void failFacebookLogin() {
        setResult(RESULT_CANCELED);
        finish();
    }
    
    private void showAsyncErrorToast() {
        handler.post(() -> CurryUIs.showToast(this, R.string.error_please_try_later));
    }
    
    private void showFacebookErrorToast() {
        handler.post(() -> CurryUIs.showToast(this, R.string.error_facebook));
    }
    
    private void showToast(String i18nKey) {
        handler.post(() -> CurryUIs.showToastFromI18nKey(this, i18nKey));
    }
    
    /**
     * Both the constructor and getProfileDto use the "profileDto" key, so they must stay in step;
     * the getter casts the serializable extra back to ProfileDto.
     */
    private static class ResultIntent extends Intent {
        public ResultIntent(ProfileDto profileDto) {
            putExtra("profileDto", profileDto);
        }
        
        public static ProfileDto getProfileDto(Intent intent) {
            return (ProfileDto) intent.getSerializableExtra("profileDto");
        }
    }
}
