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

/**
 * Handles a choice in the message long-press menu. The clicked index is looked up in showOptions,
 * so that list must be in the same order as the items shown.
 */
class ChattingActivity$22 implements DialogInterface.OnClickListener {
    final ChattingActivity this$0;
    final DomainMessage val$message;
    final AccountAliasDto val$sender;
    final List val$showOptions;

    ChattingActivity$22(ChattingActivity chattingActivity, List list, DomainMessage domainMessage, AccountAliasDto accountAliasDto) {
        this.this$0 = chattingActivity;
        this.val$showOptions = list;
        this.val$message = domainMessage;
        this.val$sender = accountAliasDto;
    }

    public void onClick(DialogInterface dialog, int i) {
        File photo;
        ClipboardManager cbm;
        // An index outside showOptions throws IndexOutOfBoundsException. A null entry throws
        // NullPointerException at the switch.
        switch ((ChattingActivity.LongPressAction) this.val$showOptions.get(i)) {
            case REPLY:
                ((InputMessageWidget) this.this$0.widgetManager.get(ChattingWidget.Widget.INPUT)).replyTo(this.val$sender);
                return;
            case EDIT:
                this.this$0.editPhoto(this.val$message);
                return;
            case PASTE:
                this.this$0.pasteToDrawingBoard(this.val$message, "message_long_click");
                return;
            case COPY:
                cbm = (ClipboardManager) this.this$0.getSystemService("clipboard");
                // Only text and public-channel messages are copied. For any other message type the
                // clipboard is left unchanged.
                if (this.val$message instanceof TextMessage) {
                    cbm.setText(((TextMessage) this.val$message).getContent());
                    return;
                } else if (this.val$message instanceof PubChannelMessage) {
                    // Null text is turned into an empty string before it reaches the clipboard.
                    cbm.setText(StringUtils.trimToEmpty(((PubChannelMessage) this.val$message).getText()));
                    return;
                } else {
                    return;
                }
            case DELETE:
                CurryManagers.chattingManager.deleteMessage(this.val$message);
                // A duration of 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this.this$0, this.this$0.getText(R.string.message_deleted), 0).show();
                return;
            case STICKER_SHOP:
                // This does nothing unless the message is a sticker, because the shop is opened
                // for that sticker's code.
                if (this.val$message instanceof StickerMessage) {
                    String stickerCode = ((StickerMessage) this.val$message).getCode();
                    AnalyticsServices.getInstance().goToStickerShop(IAnalyticsService.EnterShopFrom.chat_sticker);
                    this.this$0.startActivity(StickerShopActivity.createIntentForStickerCode(this.this$0, stickerCode));
                    return;
                }
                return;
            case REPORT:
                this.this$0.openReportDialog(this.val$message);
                return;
            case BLOCK:
                // The options dialog is dismissed before the block confirmation is built and
                // shown.
                dialog.dismiss();
                final String message = this.this$0.getString(R.string.block_dialog_message, this.val$sender.getNickname());
                AlertDialog dialog2 = CustomAlertDialogBuilder.create(this.this$0).setTitle(R.string.block_dialog_title).setMessage(message).setPositiveButton(R.string.block, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int i) {
                        // The block request is added to the session. The confirmation closes and
                        // the success toast shows only when its result arrives.
                        ChattingActivity$22.this.this$0.addToSession(CurryManagers.chatGroupDaemon.block(ChattingActivity$22.this.this$0.chatGroup.getTopic(), ChattingActivity$22.this.val$message.getSenderId(), IAnalyticsService.BlockChatMember.message)).consume(new Consumer() {
                            public void accept(Object ignore) throws Exception {
                                dialog.dismiss();
                                Toast.makeText(ChattingActivity$22.this.this$0, R.string.block_dialog_success, 0).show();
                            }
                        });
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                dialog2.show();
                CustomAlertDialogBuilder.hackDividerColor(this.this$0, dialog2);
                return;
            case SAVE:
                // Saving runs on a background thread and the result toast is posted in
                // onPostExecute. The cast requires a PaintMessage, so any other message throws.
                new AsyncTask<Void, Void, Boolean>() {
                    protected Boolean doInBackground(Void... voids) {
                        return Boolean.valueOf(CurryManagers.chattingManager.savePaint(ChattingActivity$22.this.this$0, (PaintMessage) ChattingActivity$22.this.val$message));
                    }

                    protected void onPostExecute(Boolean result) {
                        if (result.booleanValue()) {
                            Toast.makeText(ChattingActivity$22.this.this$0, R.string.save_paint_success, 0).show();
                        } else {
                            Toast.makeText(ChattingActivity$22.this.this$0, R.string.save_paint_fail, 0).show();
                        }
                    }
                }.execute(new Void[0]);
                return;
            case FORWARD:
                // A media message is forwarded only if every local file still exists. Other
                // messages skip this check.
                if (this.val$message instanceof IMediaMessage) {
                    if (!CurryManagers.curryFileService.isAllLocalKeyPathFileExist(((IMediaMessage) this.val$message).getAllLocalKeyPaths())) {
                        Toast.makeText(this.this$0, R.string.media_not_download_or_deleted, 0).show();
                        return;
                    }
                }
                Intent intent = new Intent(this.this$0, ForwardActivity.class);
                intent.putExtra("MSG_UID", this.val$message.getMessageId());
                intent.putExtra("MSG_FROM", "message_long_click");
                this.this$0.startActivity(intent);
                return;
            case SHARE:
                Intent shareIntent = new Intent("android.intent.action.SEND");
                // The cast requires a PaintMessage. A null file means no shareable copy was made,
                // and the user is asked to try later.
                photo = CurryManagers.chattingManager.createSharablePaintFile((PaintMessage) this.val$message);
                if (photo == null) {
                    Toast.makeText(this.this$0, this.this$0.getText(R.string.error_please_try_later), 0).show();
                    return;
                }
                Uri photoUri = Uri.fromFile(photo);
                shareIntent.setData(photoUri);
                shareIntent.setType("image/*");
                shareIntent.putExtra("android.intent.extra.STREAM", photoUri);
                // The request code is the enum's ordinal, so reordering ChattingRequestCode
                // changes the code the result comes back with.
                this.this$0.startActivityForResult(Intent.createChooser(shareIntent, this.this$0.getText(R.string.share)), ChattingRequestCode.INTENT_SHARE.ordinal());
                return;
            default:
                return;
        }
    }
}
