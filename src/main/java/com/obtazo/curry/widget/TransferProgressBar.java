/*
 * Sets a progress bar's visibility, mode and value from a media message's send and transfer state.
 * A message that was sent and whose local asset file exists always counts as complete; otherwise
 * the transfer state decides, and for a finished transfer by the current user, the chatting
 * manager's sending check decides between the transferring and pending views.
 */
package com.obtazo.curry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.message.model.AbstractMediaMessage;
import com.obtazo.curry.message.model.IMediaMessage;
import com.obtazo.curry.storage.LocalKeyPath;
import com.obtazo.curry.util.Files;

public class TransferProgressBar extends ProgressBar {

    public TransferProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update(AbstractMediaMessage message) {
        LocalKeyPath assetLocalKeyPath = message.getAssetLocalKeyPath();
        boolean assetExists = Files.exists(assetLocalKeyPath.toFile(CurryManagers.curryFileService));
        // A local copy plus a successful send overrides the transfer state entirely.
        if (message.isSendSuccess() && assetExists) {
            updateCompleteView();
        } else {
            switch (message.getTransferState()) {
                case PENDING:
                    updatePendingView(message);
                    break;
                case TRANSFERING:
                    updateTransferringView(message);
                    break;
                case COMPLETE:
                    // Messages from others are done once transferred; the user's own ones may
                    // still be uploading.
                    if (!message.isSender(CurryManagers.pref.getUid())) {
                        updateCompleteView();
                    } else {
                        if (CurryManagers.chattingManager.isSending(message)) {
                            updateTransferringView(message);
                        } else {
                            updatePendingView(message);
                        }
                    }
                    break;
                // Any other transfer state leaves the bar exactly as it was.
                default:
                    break;
            }
        }
    }

    private void updateCompleteView() {
        // Hidden, with progress forced to 100, so a later reveal does not show a stale value.
        setVisibility(GONE);
        setProgress(100);
        setIndeterminate(false);
    }

    private void updatePendingView(IMediaMessage message) {
        setVisibility(GONE);
        setIndeterminate(false);
        setProgress(0);
    }

    private void updateTransferringView(AbstractMediaMessage message) {
        setVisibility(VISIBLE);
        // A progress of 0 shows the indeterminate animation until the first real value arrives.
        setIndeterminate(message.getProgress() == 0);
        setProgress(message.getProgress());
    }

}
