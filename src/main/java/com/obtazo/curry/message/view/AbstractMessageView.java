/*
 * Builds one chat message row. The constructor inflates a shared layout that holds a date divider
 * and a body container. init() then sizes the divider from the font preference and hands the body
 * container to the subclass, and update() fills in a message. Callers must call init() once before
 * setDateDividerVisibility or update, because both use the divider looked up there. update passes
 * the message to markMessageAsReaded, lets the subclass fill the body, then shows the message's
 * creation date in the divider.
 */
package com.obtazo.curry.message.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.message.model.DomainMessage;

@SuppressWarnings("rawtypes")
public abstract class AbstractMessageView extends RelativeLayout {

	/**
	 * Each of these values is subtracted from the preferred font size in sp to size a secondary
	 * text; with a preference of 16, sender names get 14 sp and the date divider 12 sp.
	 */
	protected static final int FONT_DIZE_DIFF_BETWEEN_SENDER_NAME_AND_TEXT = 2;

    protected static final int FONT_SIZE_DIFF_BETWEEN_CREATE_TIME_AND_TEXT = 4;

    protected static final int FONT_DIZE_DIFF_BETWEEN_TICKER_TEXT_AND_TEXT = 6;

    protected static final int FONT_DIZE_DIFF_BETWEEN_SYSTEM_TEXT_AND_TEXT = 4;

    protected static final int FONT_DIZE_DIFF_BETWEEN_BIG_MEDIA_TEXT_AND_TEXT = 4;

    protected static final int FONT_DIZE_DIFF_BETWEEN_DATE_DIVIDER_AND_TEXT = 4;

	protected Context context;

	private TextView dateDividerTextView;

	public AbstractMessageView(Context context) {
        super(context);
        this.context = context;
        // Blocking descendant focus means the row itself takes focus rather than views inside it.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        LayoutInflater.from(context).inflate(R.layout.item_message_view, this);
    }

    /**
     * Runs after construction, not from the constructor, because subclass fields such as
     * layoutResourceId in AbstractSystemMessageView are only assigned once super() has returned.
     */
    public void init() {
        dateDividerTextView = (TextView) findViewById(R.id.dateDividerTextView);
        dateDividerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, CurryManagers.pref.getFontSize() - FONT_DIZE_DIFF_BETWEEN_DATE_DIVIDER_AND_TEXT);
        ViewGroup root = (ViewGroup) findViewById(R.id.messageBodyLayout);
        initMessageBody(root);
    }

    public void onRecycle() {
    }

    public void setDateDividerVisibility(int visibility) {
        dateDividerTextView.setVisibility(visibility);
    }

    public void update(DomainMessage message) {
        // Runs on every update call, so rebinding an already shown message calls
        // markMessageAsReaded again.
        CurryManagers.chattingManager.markMessageAsReaded(message);
        updateMessageBody(message);
        // Shows only the date; whether the divider is visible is left to the caller through
        // setDateDividerVisibility.
        dateDividerTextView.setText(DateFormat.format("yyyy/MM/dd", message.getCreateTime()));
    }

    public abstract void initMessageBody(ViewGroup root);

    /**
     * Package-private, so only classes in this package can implement the body update.
     */
    abstract void updateMessageBody(DomainMessage message);

}
