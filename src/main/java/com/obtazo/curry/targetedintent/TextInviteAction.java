/*
 * Invite action that sends plain text containing a download link to the chosen app, and shows a
 * bundled drawable in place of the target app's own icon.
 */
package com.obtazo.curry.targetedintent;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;

import org.apache.commons.lang3.StringUtils;

public class TextInviteAction extends InviteAction {
    private final Context context;
    private final String downloadUrl;
    private int iconRes;

    public TextInviteAction(Context context, String downloadUrl, String trackingKey, int iconRes) {
        super(trackingKey);
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.iconRes = iconRes;
    }

    @Override
    public Drawable getAppIcon() {
        // Uses the resource given at construction, so the resolved activity's icon is never shown
        // for this action.
        return context.getResources().getDrawable(iconRes);
    }

    @Override
    protected void decorate(Intent intent) {
        // The explicit intent from the target carries no type, so text/plain is set here before
        // the invite text is added as EXTRA_TEXT.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getInviteText(context, downloadUrl));
    }

    /**
     * The result is the share_app_desc string with downloadUrl substituted for its format
     * placeholder.
     */
    protected String getInviteText(Context context, String downloadUrl ) {
        String inviteText;
        if(StringUtils.isBlank(CurryManagers.pref.getCurrygaId())) {
            inviteText = String.format(context.getText(R.string.share_app_desc).toString(), downloadUrl);
        } else {
            inviteText = String.format(context.getText(R.string.share_app_desc).toString(), downloadUrl);
        }
        return inviteText;
    }
}
