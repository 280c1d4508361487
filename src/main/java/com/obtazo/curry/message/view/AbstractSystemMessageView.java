/*
 * Base for system-notice rows whose body is one text view wrapped in an AsyncTextViewVm. The body
 * is inflated from a chosen layout into the base class's body container. updateMessageBody is
 * final, so each subclass only supplies the text, and optionally its decoration, through
 * updateSystemText.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.widget.AsyncTextViewVm;

@SuppressWarnings("rawtypes")
public abstract class AbstractSystemMessageView extends AbstractMessageView {

    /**
     * Read only in initMessageBody, which runs from init() after construction, so it is set by
     * then.
     */
    private final int layoutResourceId;

    private AsyncTextViewVm<AccountAliasKey> systemText;

    public AbstractSystemMessageView(Context context) {
        this(context, R.layout.item_message_system);
    }

    public AbstractSystemMessageView(Context context, int layoutResourceId) {
        super(context);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public void initMessageBody(ViewGroup root) {
        LayoutInflater.from(getContext()).inflate(this.layoutResourceId, root);
        // findViewById searches this whole row, so the inflated layout must contain the
        // systemMessageTextView id.
        systemText = new AsyncTextViewVm<>((TextView) findViewById(R.id.systemMessageTextView));
        // With a preference of 16 the notice is drawn at 12 sp.
        systemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize() - FONT_DIZE_DIFF_BETWEEN_SYSTEM_TEXT_AND_TEXT);
    }

    @Override
    final void updateMessageBody(DomainMessage message) {
    	updateSystemText(systemText, message);
    }

	public abstract void updateSystemText(AsyncTextViewVm<AccountAliasKey> textViewWrapper,
            DomainMessage message);

}
