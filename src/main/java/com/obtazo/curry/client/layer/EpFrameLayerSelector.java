/*
 * Singleton that picks which frame layer a new connection uses: the lite secure protocol or the
 * SSL string protocol. Layers report outcomes through the hint methods, which raise or clear a
 * shared bad score. select weighs that score against a forced rule, saved registration data, a
 * recorded incompatible version and a window of recent lite secure starts. A score past the limit
 * stays until hintSuccess is called.
 */
package com.obtazo.curry.client.layer;

import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.Constants;
import com.obtazo.curry.CurryVersion;
import com.obtazo.curry.analytics.CrittercismService;
import com.obtazo.curry.endpoint.frame.IEpFrameMapper;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Pref;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public enum EpFrameLayerSelector {
    INSTANCE;

    public enum SelectRule {
        DEFAULT, ALWAYS_LITE_SECURE, ALWAYS_SSL;
    }

    /**
     * Serves two limits: a bad score above 5 forces SSL, and the rate window keeps the last 5 lite
     * secure start times.
     */
    private static final int MAX_BAD_SCORE = 5;

    private final Logger logger = Logger.getInstance(EpFrameLayerSelector.class);

    /**
     * A forced rule overrides every other check in select; DEFAULT lets the score and history
     * decide.
     */
    private volatile SelectRule selectRule = SelectRule.DEFAULT;


    /**
     * Grows by 1 per warning and 2 per error, and jumps to 1000 on a fatal error; e.g. three
     * errors give 6, which exceeds 5 and sends select to SSL until hintSuccess resets it to 0.
     */
    private volatile long badScore = 0;

    private enum LiteSecureConnectRate {
        INSTANCE;

        private final ArrayList<Long> liteSecureStartTimes = new ArrayList<Long>();

        /**
         * True only with 5 recorded starts whose newest and oldest lie less than 120 seconds
         * apart; e.g. starts at 0, 20, 40, 60 and 80 s span 80 s and count as high.
         */
        private synchronized boolean isHighRate() {
            if (liteSecureStartTimes.size() < MAX_BAD_SCORE) {
                return false;
            } else {
                Long maxTime = liteSecureStartTimes.get(liteSecureStartTimes.size() - 1);
                Long minTime = liteSecureStartTimes.get(0);
                return maxTime - minTime < 120 * 1000;
            }
        }

        private synchronized void reset() {
            liteSecureStartTimes.clear();
        }

        /**
         * Appends the current time and drops the oldest beyond 5, so the list is a sliding window
         * of the latest starts in call order.
         */
        private synchronized void started() {
            liteSecureStartTimes.add(System.currentTimeMillis());
            if (liteSecureStartTimes.size() > MAX_BAD_SCORE) {
                liteSecureStartTimes.remove(0);
            }
        }
    }

    public void hintError(Exception e) {
        badScore = badScore + 2;
    }

    public void hintFatalError(Exception e) {
        // Set far above the limit, so later warnings or errors make no difference and only
        // hintSuccess brings lite secure back.
        badScore = 1000;
        if (BuildConfig.SIGNED_AS_RELEASE) {
            CrittercismService.getInstance().logException(e);
        } else {
            logger.error("lite secure layer hint fatal error");
        }
    }

    public void hintSuccess() {
        badScore = 0;
    }

    public void hintWarning(Exception e) {
        badScore = badScore + 1;
    }

    /**
     * Checks run in order: a forced rule, then a blank uid or device id, then the bad score, then
     * a recorded incompatible version that the running version is not newer than, then the start
     * rate. A high rate clears the window and yields one SSL connection. A runtime exception while
     * building the lite secure layer also falls back to SSL.
     */
    public EpFrameLayer select(Pref pref, String currentDeviceId, IEpFrameMapper epFrameMapper) {
        if (selectRule == SelectRule.ALWAYS_SSL) {
            return new SslStringLayer(epFrameMapper);
        } else if (selectRule == SelectRule.ALWAYS_LITE_SECURE) {
            return new LiteSecureLayer(pref, currentDeviceId, epFrameMapper);
        } else if (StringUtils.isBlank(pref.getUid()) || StringUtils.isBlank(currentDeviceId)) {
            return new SslStringLayer(epFrameMapper);
        } else if (badScore > MAX_BAD_SCORE) {
            logger.warn("lite secure layer exceed min badScore, fallback to SSL");
            return new SslStringLayer(epFrameMapper);
        } else {
            CurryVersion incompatibleVersion = pref.findLiteSecureProtocolIncompatibleVersion();
            if (incompatibleVersion != null && !Constants.CURRENT_VERSION.isNewer(incompatibleVersion)) {
                return new SslStringLayer(epFrameMapper);
            } else {
                if (LiteSecureConnectRate.INSTANCE.isHighRate()) {
                    LiteSecureConnectRate.INSTANCE.reset();
                    logger.warn("lite secure connect too much in short time, give ssl layer a chance.");
                    return new SslStringLayer(epFrameMapper);
                } else {
                    try {
                        // Recorded before construction, so a failing constructor still counts
                        // toward the rate window.
                        LiteSecureConnectRate.INSTANCE.started();
                        return new LiteSecureLayer(pref, currentDeviceId, epFrameMapper);
                    } catch (RuntimeException e) {
                        logger.error("construct lite secure layer failed, fall back to ssl", e);
                        if (BuildConfig.SIGNED_AS_RELEASE) {
                            CrittercismService.getInstance().logException(e);
                        }
                        return new SslStringLayer(epFrameMapper);
                    }
                }
            }
        }

    }

    public void setSelectRule(SelectRule rule) {
        this.selectRule = rule;
    }

    /**
     * Stores the running version, so select keeps choosing SSL until the app runs a version newer
     * than this one.
     */
    public void setVersionIncompatible(Pref pref) {
        pref.setLiteSecureProtocolIncompatibleVersion(Constants.CURRENT_VERSION);
    }
}
