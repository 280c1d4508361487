/*
 * Fixed set of abuse-report reasons. parse turns any string that is not an exact, case-sensitive
 * constant name into UNKNOWN instead of throwing.
 */
package com.obtazo.curry.model.forum;

public enum ForumAbuseReason {
    PORN_VIOLENCE,
    POLITICS_RELIGION,
    PRIVACY_INFRINGEMENT,
    SPAM,
    UNKNOWN;

    public static ForumAbuseReason parse(String reason) {
        try {
            return valueOf(reason);
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }
}
