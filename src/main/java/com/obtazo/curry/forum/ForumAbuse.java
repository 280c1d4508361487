/*
 * Builds the list labels for abuse reports, one per ForumAbuseReason in declaration order, each
 * looked up as a string resource by name.
 */
package com.obtazo.curry.forum;

import android.content.Context;

import com.obtazo.curry.model.forum.ForumAbuseReason;
import com.obtazo.curry.util.Contexts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ForumAbuse {

    public static CharSequence[] getReasonItems(Context context) {
        List<String> items = new ArrayList<>();
        for(ForumAbuseReason forumAbuseReason : ForumAbuseReason.values()) {
            // Locale.US keeps the lowercasing independent of the device locale, so a constant FOO
            // resolves to report_reason_foo.
            items.add(context.getString(Contexts.getStringResourceId(context, "report_reason_" + forumAbuseReason.name().toLowerCase(Locale.US))));
        }
        return items.toArray(new String[items.size()]);
    }
}
