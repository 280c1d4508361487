/*
 * Base for invite actions whose tracking reports the app share to analytics under the action's
 * tracking key.
 */
package com.obtazo.curry.targetedintent;

import com.obtazo.curry.analytics.AnalyticsServices;

abstract class InviteAction extends TargetedAction {
    public InviteAction(String trackingKey) {
        super(trackingKey);
    }

    @Override
    protected void track() {
        AnalyticsServices.getInstance().shareAppUsingOtherApps(trackingKey);
    }
}
