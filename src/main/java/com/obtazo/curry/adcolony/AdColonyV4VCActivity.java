/*
 * Shows a rewarded AdColony video and reports in a toast how much experience the view earned. The
 * button stays disabled behind a spinner until the zone is active or the SDK reports availability.
 * Each press queues one completer, and the SDK reward callback completes the head of that queue.
 * That result is chained between two server lookups, one before the ad and one after the reward,
 * to find the newly gained experience. Pending completers are skipped on a new press and on
 * destroy.
 */
package com.obtazo.curry.adcolony;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.exp.AdColonyExpDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.future.Completer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.LinkedList;
import java.util.Queue;

public class AdColonyV4VCActivity extends BaseActivity implements AdColonyAdAvailabilityListener, AdColonyAdListener, AdColonyV4VCListener {

    private Button button;
    private ProgressBar progress;
    /**
     * Completers waiting for a reward callback, oldest first; prepareReward leaves at most one,
     * and onAdColonyV4VCReward takes from the head.
     */
    private final Queue<Completer<AdColonyV4VCReward>> rewardCompleters = new LinkedList<>();

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_adcolony);
        // Configuring first means the status check below and the ad shown on click both use the
        // configured SDK.
        String zoneId = CurryManagers.adColonyDaemon.configure(this);

        AdColony.addAdAvailabilityListener(this);
        AdColony.addV4VCListener(this);
        progress = (ProgressBar) findViewById(R.id.progress);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(view -> {
            prepareReward();
            // Both SDK dialogs are off and this activity is the listener, so the outcome reaches
            // the user only through the toast chain set up in prepareReward.
            final AdColonyV4VCAd ad = new AdColonyV4VCAd().withConfirmationDialog(false).withResultsDialog(false).withListener(this);
            ad.show();
        });

        // Covers a zone that is already active before any availability callback arrives.
        if (AdColony.statusForZone(zoneId).equals("active")) {
            button.setEnabled(true);
            progress.setVisibility(View.INVISIBLE);
        }
    }

    private void prepareReward() {
        // A new press means any earlier ad has ended, so completers still waiting will never get a reward.
        for (Completer<AdColonyV4VCReward> stale : rewardCompleters) {
            stale.getFuture().skipAll();
        }
        rewardCompleters.clear();
        final Completer<AdColonyV4VCReward> rewardCompleter = Futures.createCompleter();
        rewardCompleters.offer(rewardCompleter);
        // The record fetched before the ad is the baseline; after the reward, records after it are
        // fetched to see what this view added.
        IFuture<AdColonyExpDto> beforeListener = CurryManagers.adColonyDaemon.findAdColonyExpAfter(null);
        // The toast waits on both the baseline lookup and the reward; a failed reward completes
        // with RewardException, so no message is built for it.
        beforeListener.flatMap(existExp -> rewardCompleter.getFuture().flatMap(adColonyV4VCReward -> computeRewardFromServer(existExp, adColonyV4VCReward)))
                .consume(result -> {
                    CurryUIs.showToast(this, result);
                });

    }

    private IFuture<String> computeRewardFromServer(AdColonyExpDto existExp, AdColonyV4VCReward adColonyV4VCReward) {
        return CurryManagers.adColonyDaemon.findAdColonyExpAfter(existExp)
                .map(gainedExp -> {
                    String string;
                    // A missing record or an amount of zero or less counts as an exceeded quota;
                    // amount 5 with reward name gold fills the success text with 5 and gold.
                    if (gainedExp == null || gainedExp.getAmount() <= 0) {
                        string = getString(R.string.adcoloy_quota_exceed);
                    } else {
                        String name = adColonyV4VCReward.name();
                        string = getString(R.string.adcoloy_reward_success, String.valueOf(gainedExp.getAmount()), name);
                    }
                    return string;
                });
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, final String zone_id) {
        // View changes are posted to the UI thread, since Android views must only be touched
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (available) {
                    button.setEnabled(true);
                    progress.setVisibility(View.INVISIBLE);
                } else {
                    button.setEnabled(false);
                    progress.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd adColonyAd) {

    }

    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
        // A reward that arrives with no waiting completer is dropped.
        final Completer<AdColonyV4VCReward> completer = rewardCompleters.poll();
        if (completer != null) {
            if (reward.success()) {
                completer.complete(reward);
            } else {
                completer.completeError(new RewardException());
            }
        }
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
    }

    @Override
    protected void onDestroy() {
        if (!rewardCompleters.isEmpty()) {
            for (Completer<AdColonyV4VCReward> completer : rewardCompleters) {
                completer.getFuture().skipAll();
            }
            rewardCompleters.clear();
        }

        AdColony.removeAdAvailabilityListener(this);
        AdColony.removeV4VCListener(this);
        super.onDestroy();
    }

    @Override
    public void onLoggedInResume() {
        super.onLoggedInResume();
        AdColony.resume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AdColony.pause();
    }

    static class RewardException extends DomainException {
        @Override
        public String getI18nKey() {
            return "error_please_try_later";
        }
    }

}
