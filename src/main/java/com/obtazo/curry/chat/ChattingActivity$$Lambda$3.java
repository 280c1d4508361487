/*
 * Routes MediaWidget action clicks to onMediaAction on the captured ChattingActivity, passing the
 * clicked Action through unchanged.
 */
package com.obtazo.curry.chat;

import com.obtazo.curry.chat.widget.MediaWidget;

import java.lang.invoke.LambdaForm$Hidden;

final class ChattingActivity$$Lambda$3 implements MediaWidget.OnActionClickListener {
    private final ChattingActivity arg$1;

    private ChattingActivity$$Lambda$3(ChattingActivity chattingActivity) {
        this.arg$1 = chattingActivity;
    }

    /**
     * Each call builds a new listener bound to the activity it was given.
     */
    public static MediaWidget.OnActionClickListener lambdaFactory$(ChattingActivity chattingActivity) {
        return new ChattingActivity$$Lambda$3(chattingActivity);
    }

    @LambdaForm$Hidden
    public void onActionClick(MediaWidget.Action action) {
        this.arg$1.onMediaAction(action);
    }
}
