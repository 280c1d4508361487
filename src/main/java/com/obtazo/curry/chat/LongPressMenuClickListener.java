/*
 * Acts on a choice from the long-press menu shown for one chat message. The constructor captures
 * the activity, the pressed message, its sender and the list of LongPressAction values that were
 * shown. onClick uses the clicked index to look up the action in that list, so the list must match
 * the order of the menu items. Most actions act at once (clipboard, delete, share, forward) or
 * hand off to ChattingActivity or CurryManagers services. BLOCK first opens a confirmation dialog,
 * and SAVE runs on a background AsyncTask.
 */
package com.obtazo.curry.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.chat.widget.ChattingWidget;
import com.obtazo.curry.chat.widget.InputMessageWidget;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.IMediaMessage;
import com.obtazo.curry.message.model.PaintMessage;
import com.obtazo.curry.message.model.PubChannelMessage;
import com.obtazo.curry.message.model.StickerMessage;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.share.ForwardActivity;
import com.obtazo.curry.sticker.StickerShopActivity;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.future.Consumer;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class LongPressMenuClickListener implements DialogInterface.OnClickListener {
    final ChattingActivity activity;
    final DomainMessage message;
    final AccountAliasDto sender;
    /**
     * Holds the actions in the order they appeared in the menu; the dialog's index i maps to
     * showOptions.get(i).
     */
    final List showOptions;

    LongPressMenuClickListener(ChattingActivity chattingActivity, List list, DomainMessage domainMessage, AccountAliasDto accountAliasDto) {
        this.activity = chattingActivity;
        this.showOptions = list;
        this.message = domainMessage;
        this.sender = accountAliasDto;
    }

    public void onClick(DialogInterface dialog, int i) {
        File photo;
        ClipboardManager cbm;
        // An index outside the list throws IndexOutOfBoundsException, and a null element makes the
        // enum switch throw NullPointerException.
        switch ((ChattingActivity.LongPressAction) this.showOptions.get(i)) {
            // Reply addresses the input widget using the sender captured at construction, not the
            // message.
            case REPLY:
                ((InputMessageWidget) this.activity.widgetManager.get(ChattingWidget.Widget.INPUT)).replyTo(this.sender);
                return;
            case EDIT:
                this.activity.editPhoto(this.message);
                return;
            case PASTE:
                this.activity.pasteToDrawingBoard(this.message, "message_long_click");
                return;
            case COPY:
                // The clipboard service is looked up by its string name and cast to
                // android.text.ClipboardManager. Only TextMessage and PubChannelMessage are
                // copied; any other type leaves the clipboard unchanged.
                cbm = (ClipboardManager) this.activity.getSystemService("clipboard");
                if (this.message instanceof TextMessage) {
                    cbm.setText(((TextMessage) this.message).getContent());
                    return;
                } else if (this.message instanceof PubChannelMessage) {
                    // trimToEmpty turns null channel text into an empty string and strips
                    // whitespace at both ends before the text is copied.
                    cbm.setText(StringUtils.trimToEmpty(((PubChannelMessage) this.message).getText()));
                    return;
                } else {
                    return;
                }
            case DELETE:
                // Deletion goes through the chatting manager, and the toast is shown right away
                // without waiting for any result.
                CurryManagers.chattingManager.deleteMessage(this.message);
                Toast.makeText(this.activity, this.activity.getText(R.string.message_deleted), Toast.LENGTH_SHORT).show();
                return;
            case STICKER_SHOP:
                // The shop opens only for sticker messages, at that sticker's code, after the
                // visit is logged with the source chat_sticker. Any other message type does
                // nothing.
                if (this.message instanceof StickerMessage) {
                    String stickerCode = ((StickerMessage) this.message).getCode();
                    AnalyticsServices.getInstance().goToStickerShop(IAnalyticsService.EnterShopFrom.chat_sticker);
                    this.activity.startActivity(StickerShopActivity.createIntentForStickerCode(this.activity, stickerCode));
                    return;
                }
                return;
            case REPORT:
                this.activity.openReportDialog(this.message);
                return;
            case BLOCK:
                // The menu dialog is closed before the confirmation dialog opens.
                dialog.dismiss();
                // The confirmation text is formatted with the sender's nickname.
                final String message = this.activity.getString(R.string.block_dialog_message, this.sender.getNickname());
                AlertDialog dialog2 = CustomAlertDialogBuilder.create(this.activity).setTitle(R.string.block_dialog_title).setMessage(message).setPositiveButton(R.string.block, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int i) {
                        // Blocks the captured message's sender id within the current chat group's
                        // topic. The returned future goes through activity.addToSession, and its
                        // callback dismisses the dialog and shows the success toast.
                        LongPressMenuClickListener.this.activity.addToSession(CurryManagers.chatGroupDaemon.block(LongPressMenuClickListener.this.activity.chatGroup.getTopic(), LongPressMenuClickListener.this.message.getSenderId(), IAnalyticsService.BlockChatMember.message)).consume(new Consumer() {
                            public void accept(Object ignore) throws Exception {
                                dialog.dismiss();
                                Toast.makeText(LongPressMenuClickListener.this.activity, R.string.block_dialog_success, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                dialog2.show();
                // Runs after show(), once the dialog's views have been built.
                CustomAlertDialogBuilder.hackDividerColor(this.activity, dialog2);
                return;
            case SAVE:
                // Saving runs in doInBackground off the main thread, and onPostExecute shows the
                // success or failure toast on the main thread. The message is cast to
                // PaintMessage, so any other type throws ClassCastException.
                new AsyncTask<Void, Void, Boolean>() {
                    protected Boolean doInBackground(Void... voids) {
                        return Boolean.valueOf(CurryManagers.chattingManager.savePaint(LongPressMenuClickListener.this.activity, (PaintMessage) LongPressMenuClickListener.this.message));
                    }

                    protected void onPostExecute(Boolean result) {
                        if (result.booleanValue()) {
                            Toast.makeText(LongPressMenuClickListener.this.activity, R.string.save_paint_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LongPressMenuClickListener.this.activity, R.string.save_paint_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }.execute(new Void[0]);
                return;
            case FORWARD:
                // A media message is forwarded only while every local file it refers to still
                // exists; otherwise a toast says the media is missing and nothing is forwarded.
                // Other message types skip this check.
                if (this.message instanceof IMediaMessage) {
                    if (!CurryManagers.curryFileService.isAllLocalKeyPathFileExist(((IMediaMessage) this.message).getAllLocalKeyPaths())) {
                        Toast.makeText(this.activity, R.string.media_not_download_or_deleted, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Intent intent = new Intent(this.activity, ForwardActivity.class);
                // ForwardActivity receives only the message id and the origin tag, not the message
                // object.
                intent.putExtra("MSG_UID", this.message.getMessageId());
                intent.putExtra("MSG_FROM", "message_long_click");
                this.activity.startActivity(intent);
                return;
            case SHARE:
                Intent shareIntent = new Intent("android.intent.action.SEND");
                // Share casts the message to PaintMessage. A null file from the manager stops the
                // share with a try-later toast.
                photo = CurryManagers.chattingManager.createSharablePaintFile((PaintMessage) this.message);
                if (photo == null) {
                    Toast.makeText(this.activity, this.activity.getText(R.string.error_please_try_later), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The photo URI goes into the EXTRA_STREAM extra with an image MIME type. The
                // chooser is started for a result with the INTENT_SHARE ordinal as its request
                // code.
                Uri photoUri = Uri.fromFile(photo);
                shareIntent.setData(photoUri);
                shareIntent.setType("image/*");
                shareIntent.putExtra("android.intent.extra.STREAM", photoUri);
                this.activity.startActivityForResult(Intent.createChooser(shareIntent, this.activity.getText(R.string.share)), ChattingRequestCode.INTENT_SHARE.ordinal());
                return;
            // Any action without a case here is ignored.
            default:
                return;
        }
    }
}
