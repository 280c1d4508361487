/*
 * Turns a dialog button click into a call to ChattingActivity.onReportDialogClick. The call passes
 * the message captured at creation, together with the dialog and the clicked button index.
 */
package com.obtazo.curry.chat;

import android.content.DialogInterface;

import com.obtazo.curry.message.model.IDomainMessage;

import java.lang.invoke.LambdaForm$Hidden;

final class ChattingActivity$$Lambda$10 implements DialogInterface.OnClickListener {
    private final ChattingActivity arg$1;
    private final IDomainMessage arg$2;

    private ChattingActivity$$Lambda$10(ChattingActivity chattingActivity, IDomainMessage iDomainMessage) {
        this.arg$1 = chattingActivity;
        this.arg$2 = iDomainMessage;
    }

    /**
     * Binds the activity and the message being reported. Each call builds a new listener, so each
     * dialog keeps its own message.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(ChattingActivity chattingActivity, IDomainMessage iDomainMessage) {
        return new ChattingActivity$$Lambda$10(chattingActivity, iDomainMessage);
    }

    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        this.arg$1.onReportDialogClick(this.arg$2, dialogInterface, i);
    }
}
