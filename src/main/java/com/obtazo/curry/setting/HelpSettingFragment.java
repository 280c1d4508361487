/*
 * Builds the help settings screen from an XML resource, shows the app version, opens a prefilled
 * feedback email, and hides a set of engineer debug actions behind repeated taps on the version
 * entry. onCreatePreferences creates the IEngineerFunction array, and the version click listener
 * turns each entry into a Preference whose click calls executeFunction. One of those entries, the
 * inner reconnect function, manages the fragment's broadcast receiver: onResume registers it,
 * onPause unregisters it, and each connection broadcast it receives becomes that entry's title.
 * The feedback entry logs an analytics event and starts a mail chooser whose body is filled with
 * version, user and device details.
 */
package com.obtazo.curry.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.obtazo.curry.BaseActivityHelper;
import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.Constants;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.client.ServerInfo;
import com.obtazo.curry.setting.engineer.EngineerArchiveDb;
import com.obtazo.curry.setting.engineer.EngineerBroadCastForumArticleNetworkTime;
import com.obtazo.curry.setting.engineer.EngineerCleanBoardHotArticleBubble;
import com.obtazo.curry.setting.engineer.EngineerCleanSeenChatArticleId;
import com.obtazo.curry.setting.engineer.EngineerCleanStickers;
import com.obtazo.curry.setting.engineer.EngineerClearGenericKeyValue;
import com.obtazo.curry.setting.engineer.EngineerCreateBoardCategory;
import com.obtazo.curry.setting.engineer.EngineerDeleteAllUserIcons;
import com.obtazo.curry.setting.engineer.EngineerDeleteReportAbuseForum;
import com.obtazo.curry.setting.engineer.EngineerDeleteStickerImages;
import com.obtazo.curry.setting.engineer.EngineerDismissChat;
import com.obtazo.curry.setting.engineer.EngineerEvictAll;
import com.obtazo.curry.setting.engineer.EngineerExportDb;
import com.obtazo.curry.setting.engineer.EngineerIntro;
import com.obtazo.curry.setting.engineer.EngineerKarmaSnackBar;
import com.obtazo.curry.setting.engineer.EngineerMyUid;
import com.obtazo.curry.setting.engineer.EngineerNotifyNewAchievement;
import com.obtazo.curry.setting.engineer.EngineerPurgeAndSyncAds;
import com.obtazo.curry.setting.engineer.EngineerRate;
import com.obtazo.curry.setting.engineer.EngineerRecoverGooglePlayStickers;
import com.obtazo.curry.setting.engineer.EngineerReloadNotices;
import com.obtazo.curry.setting.engineer.EngineerRerunScheduler;
import com.obtazo.curry.setting.engineer.EngineerResetAllTips;
import com.obtazo.curry.setting.engineer.EngineerRunnable;
import com.obtazo.curry.setting.engineer.EngineerSendDeviceLog;
import com.obtazo.curry.setting.engineer.EngineerShowDeletedBoard;
import com.obtazo.curry.setting.engineer.EngineerShowMedalAnimation;
import com.obtazo.curry.setting.engineer.EngineerTestCrittercism;
import com.obtazo.curry.setting.engineer.EngineerTestInvalidSticker;
import com.obtazo.curry.setting.engineer.EngineerTestS3EndPoint;
import com.obtazo.curry.setting.engineer.EngineerThrowException;
import com.obtazo.curry.setting.engineer.EngineerToggleRpcAlwaysFail;
import com.obtazo.curry.setting.engineer.EngineerTriggerANR;
import com.obtazo.curry.setting.engineer.EngineerUseDevStickerConfig;
import com.obtazo.curry.setting.engineer.EnginnerListRecentInteractedBoards;
import com.obtazo.curry.setting.engineer.IEngineerFunction;

public class HelpSettingFragment extends BasePreferenceFragmentCompat {

    /**
     * Set once the engineer entries have been appended, so later taps past the threshold do not
     * add a second copy of them.
     */
    private boolean isEngineerFunctionsEnabled;
    /**
     * Filled in onCreatePreferences and read only when the entries are revealed; the array order
     * is the order in which they appear below the XML preferences.
     */
    private IEngineerFunction[] engineerFunctions;
    /**
     * Created with the fragment rather than inside onCreatePreferences, because the receiver,
     * onPause and onResume use it outside the array.
     */
    private final EngineerEndPointReconnect engineerEndPointReconnect = new EngineerEndPointReconnect();

    /**
     * Forwards each broadcast it receives to the reconnect entry, which is the only code that
     * registers this receiver.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            engineerEndPointReconnect.updateDisconnectPreference(intent);
        }
    };

    @Override
    public void onPause() {
        // Unregisters before the superclass pause; the flag in the reconnect entry makes this do
        // nothing when no registration was made.
        engineerEndPointReconnect.unregistConnectionStateBroadcastReceiver();
        super.onPause();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // The reconnect entry is the shared field, not a new object, so broadcasts handled through
        // the field act on the same object that gets shown.
        engineerFunctions = new IEngineerFunction[] {
                engineerEndPointReconnect,
                new EngineerReloadNotices(getActivity()),
                new EngineerUseDevStickerConfig(this),
                new EngineerCleanStickers(this, getActivity()),
                new EngineerDeleteStickerImages(getActivity()),
                new EngineerResetAllTips(),
                new EngineerRerunScheduler(this),
                new EngineerMyUid(this),
                new EngineerTestInvalidSticker(),
                new EngineerToggleRpcAlwaysFail(),
                new EngineerTriggerANR(),
                new EngineerPurgeAndSyncAds(this, getActivity()),
                new EngineerThrowException(),
                new EngineerExportDb(),
                new EngineerArchiveDb(getActivity()),
                new EngineerTestS3EndPoint(this, getActivity()),
                new EngineerDeleteAllUserIcons(this),
                new EngineerSendDeviceLog(this),
                new EngineerDeleteReportAbuseForum(this),
                new EngineerRecoverGooglePlayStickers(this),
                new EnginnerListRecentInteractedBoards(this),
                new EngineerClearGenericKeyValue(),
                new EngineerBroadCastForumArticleNetworkTime(),
                new EngineerShowDeletedBoard(),
                new EngineerNotifyNewAchievement(),
                new EngineerShowMedalAnimation(getActivity()),
                new EngineerEvictAll(),
                new EngineerCreateBoardCategory(this),
                new EngineerStickerShop(this),
                new EngineerIntro(this),
                new EngineerRate(this),
                new EngineerDismissChat(),
                new EngineerCleanBoardHotArticleBubble(this),
                new EngineerTestCrittercism(this),
                new EngineerKarmaSnackBar(this),
                new EngineerCleanSeenChatArticleId(this),
        };

        // The lookups below expect this XML to define the keys version_preference and
        // feature_request_preference; without them findPreference returns null and the following
        // call fails.
        addPreferencesFromResource(R.xml.activity_help_setting);

        Preference verPreference =  getPreferenceScreen().findPreference("version_preference");
        // The version_summary string holds a format slot that receives the current version text.
        verPreference.setSummary(String.format(getText(R.string.version_summary).toString(), Constants.CURRENT_VERSION.toString()));
        // Repeated taps on the version entry reveal the engineer functions
        verPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            // Tap counter kept in this listener, so it restarts from zero whenever preferences are
            // created again.
            int enableTestIndexCount = 0;

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Release-signed builds need nine counted taps, so the tenth tap reveals the
                // entries; other builds need one, so the second tap does. In a release build, taps
                // 1 to 9 raise the count from 0 to 9, and tap 10 finds 9 >= 9 and enters this
                // branch.
                if (enableTestIndexCount >= (BuildConfig.SIGNED_AS_RELEASE ? 9 : 1)) {
                    if (!isEngineerFunctionsEnabled) {
                        // Registers the connection receiver right away, so the reconnect entry's
                        // title is filled without waiting for the next resume.
                        engineerEndPointReconnect.registConnectionStateBroadcastReceiver();
                        for(final IEngineerFunction engFunc : engineerFunctions) {
                            // Each function gets a fresh Preference built with the activity
                            // context, and showInPreference lets the function set its own text on
                            // it.
                            Preference pref = new Preference(getActivity());
                            engFunc.showInPreference(pref);
                            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    // Runs the function captured by this loop iteration; the final
                                    // loop variable is what the anonymous listener closes over.
                                    engFunc.executeFunction();
                                    return true;
                                }
                            });
                            // Added at the end of the root screen, after the preferences loaded
                            // from the XML.
                            getPreferenceScreen().addPreference(pref);
                        }
                        isEngineerFunctionsEnabled = true;
                    }
                } else {
                    enableTestIndexCount++;
                }
                // Returning false leaves the click marked as unhandled.
                return false;
            }
        });

        Preference requestPreference = getPreferenceScreen().findPreference("feature_request_preference");
        requestPreference.setOnPreferenceClickListener(preference -> {
            AnalyticsServices.getInstance().clickToFeedback(IAnalyticsService.FeedbackFrom.help_setting);
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle that scheme.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@feedback.example", null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feature_request_setting_title));
            // Fills the feature_request_email_example template with, in order: the app version,
            // the user id from preferences, the forum country in square brackets, and the device
            // model, manufacturer and device name.
            String content = getString(R.string.feature_request_email_example, Constants.CURRENT_VERSION.toString(), CurryManagers.pref.getCurrygaId(), "[" + CurryManagers.pref.getCurrentForumCountry() + "]", Build.MODEL, Build.MANUFACTURER, Build.DEVICE);
            emailIntent.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(Intent.createChooser(emailIntent, getString(R.string.action_choose_email_app)));

            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so the title tracks connection state only while
        // the screen is resumed.
        engineerEndPointReconnect.registConnectionStateBroadcastReceiver();
    }

    /**
     * Engineer entry that shows the current chat server connection and disconnects on click; it
     * owns registration of the fragment's receiver and keeps a flag so that unregistering happens
     * only after a registration.
     */
    private final class EngineerEndPointReconnect extends EngineerRunnable {

        private boolean isReceiverRegistered = false;

        public EngineerEndPointReconnect() {
            // Starts with an empty title, which updateDisconnectPreference replaces once a
            // connection broadcast arrives.
            super("", "Click to manually disconnect");
        }

        private void registConnectionStateBroadcastReceiver() {
            isReceiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.obtazo.curry.android.service.CONNECTION_EVENT");
            BaseActivityHelper.registerAppReceiver(getActivity(), receiver, intentFilter);
            // Asked after registration, so the reply broadcast finds the receiver already
            // listening.
            ChattingAndroidService.requestCurrentConnectionState(getActivity());
        }

        @Override
        public void run() {
            // A click asks the chat service to disconnect, using the fragment's activity as the
            // context.
            ChattingAndroidService.tryDisconnect(HelpSettingFragment.this.getActivity());
        }

        /**
         * The flag guard means a pause before any registration, or a second pause in a row, does
         * not try to unregister a receiver that is not registered.
         */
        private void unregistConnectionStateBroadcastReceiver() {
            if (isReceiverRegistered) {
                getActivity().unregisterReceiver(receiver);
                isReceiverRegistered = false;
            }
        }

        private void updateDisconnectPreference(Intent intent) {
            // The action is checked here as well, because the receiver forwards every intent it
            // receives.
            if ("com.obtazo.curry.android.service.CONNECTION_EVENT".equals(intent.getAction())) {
                ServerInfo serverInfo = (ServerInfo) intent.getSerializableExtra("com.obtazo.curry.android.service.KEY_SERVER_NAME");
                String layerType = intent.getStringExtra("com.obtazo.curry.android.service.KEY_LAYER_TYPE");
                // A missing server extra shows connecting...; otherwise the title joins the
                // server's short string and the layer type with " - ", so a short string S and
                // layer type L give "S - L".
                updateTitle(serverInfo == null ? "connecting..." : (serverInfo.shortString() + " - " + layerType));
            }
        }
    }
}
