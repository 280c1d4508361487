/*
 * Highlights @mentions in message text by attaching MentionSpan objects. The public method removes
 * existing mention spans, then runs the private overload once for each name. That overload splits
 * the text into ranges between ImageSpans and marks each "@name" occurrence that lies fully inside
 * one range.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.obtazo.curry.forum.widget.MentionSpan;
import com.obtazo.curry.message.model.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MessageViews {

    public static void setMentionHighlight(Spannable spannable, List<String> mentionNames, Context context) {
        // An empty list returns at once, leaving any existing mention spans in place.
        if (!mentionNames.isEmpty()) {
            String content = spannable.toString();
            // Old mention spans are removed first, so repeated calls do not stack highlights.
            for (MentionSpan span : spannable.getSpans(0, spannable.length() - 1, MentionSpan.class)) {
                spannable.removeSpan(span);
            }
            for (String name : mentionNames) {
                // This span only carries the name; the private method copies its uid and name into
                // a new span for each match.
                MentionSpan mentionSpan = new MentionSpan("", name, context);
                setMentionHighlight(spannable, content, mentionSpan, context);
            }
        }
    }

    private static void setMentionHighlight(Spannable spannable, String content, MentionSpan mentionSpan, Context context) {
        String atName = TextMessage.atMentionName(mentionSpan.getName());
        if (spannable == null || StringUtils.isBlank(mentionSpan.getName()) || StringUtils.isBlank(content)) {
            return;
        }
        // mentions are only matched in text outside of image spans
        ImageSpan[] spans = spannable.getSpans(0, spannable.length() - 1, ImageSpan.class);
        int startOfComparatedContent = 0;
        List<Range> rangesOfComparatedContent = new ArrayList<>();
        // Example: text of length 20 with image spans at [5,6) and [10,11) yields ranges [0,5),
        // [6,10) and [11,20).
        if (spans.length == 0) {
            rangesOfComparatedContent.add(new Range(0, spannable.length()));
        } else {
            for (ImageSpan span : spans) {
                int spanStart = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                if (startOfComparatedContent < spanStart) {
                    rangesOfComparatedContent.add(new Range(startOfComparatedContent, spanStart));
                }
                startOfComparatedContent = end;
            }
            if (startOfComparatedContent < spannable.length()) {
                rangesOfComparatedContent.add(new Range(startOfComparatedContent, spannable.length()));
            }
        }

        for (Range range : rangesOfComparatedContent) {
            int atMentionIndex = 0;
            // The search starts at range.start but scans the whole content string, so a match can
            // run past this range.
            for (atMentionIndex = content.indexOf(atName, range.start); atMentionIndex != -1; atMentionIndex = content.indexOf(atName, atMentionIndex)) {
                int end = atMentionIndex + atName.length();
                // Example: in range [6,10), "@ab" found at 8 ends at 11, past 10, so it is not
                // marked and this range is done.
                if (end > range.end) {
                    break;
                }
                // Exclusive on both ends, so text inserted at either edge is not absorbed into the
                // mention. Each match gets its own span, as setting one span again moves it.
                spannable.setSpan(new MentionSpan(mentionSpan.getUid(), mentionSpan.getName(), context), atMentionIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Resuming after the match keeps matches from overlapping.
                atMentionIndex = end;
            }
        }
    }

    private MessageViews() {
    }

    /**
     * A half-open span of text, start inclusive and end exclusive.
     */
    static class Range {
        public final int start;
        public final int end;

        private Range(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

}
