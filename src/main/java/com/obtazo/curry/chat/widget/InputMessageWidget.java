/*
 * Chat input bar: a text field with mention autocompletion, emoji insertion, a length cap and a
 * send button, plus optional emoji, paint, gallery and chat-group buttons whose handlers callers
 * attach. Each text change goes through the inner watcher. It enables send only for non-blank
 * text, or always in image mode, re-applies emoji spans and reports typing at most once per eight
 * seconds. Pressing send asks the registered listener to validate the text asynchronously; on a
 * true result the widget resets the typing throttle, calls onSend and empties the field.
 * setOnSendButtonClickedListener has to run before the button is pressed, and
 * setOnPaintButtonClickListener before setPaintEnabled, since both fields start unset.
 */
package com.obtazo.curry.chat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.method.TextKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.forum.model.article.Mention;
import com.obtazo.curry.forum.view.MentionTargetAdapter;
import com.obtazo.curry.forum.widget.MentionSpan;
import com.obtazo.curry.forum.widget.SocialCompleteTextView;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.future.IFuture;
import com.obtazo.util.StringLean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InputMessageWidget extends ChattingWidget {
	
	/**
	 * When conflicting widgets is opening, the widget should be closed immediately
	 */
	public static List<Widget> conflictingWidgets = new ArrayList<Widget>();
	static {
		// Unlike the list in MediaWidget, this one leaves out EMOJI.
		conflictingWidgets.add(Widget.PAINT);    
		conflictingWidgets.add(Widget.PAINT_TEXT); 
		conflictingWidgets.add(Widget.PAINT_STICKER); 
		conflictingWidgets.add(Widget.PAINT_EMOJI); 
	}

	/**
	 * Read from styleable index 1 with a default of 5000; enforced both by the LengthFilter and by
	 * the explicit checks in inputEmoji, which can show a toast instead of silently truncating.
	 */
	private final int editTextMaxLength; 
	
	/**
	 * Starts as a no-op so the watcher can call it without a null check; setOnTypeListener ignores
	 * null to keep that true.
	 */
	private Runnable onTypeListener = () -> {	};

	protected View rootView;
	private final SocialCompleteTextView inputEditText;
	private final ImageButton sendMessageBtn;
	private final InputTextWatcher inputTextWatcher;
	private final MentionTargetAdapter mentionTargetAdapter;
	
	private OnSendButtonClickedListener onSendButtonClickedListener;
	/**
	 * In image mode the send button stays enabled even for blank text, and doSend skips the
	 * key-listener clear.
	 */
	private boolean isImageMode;
	private View paintBtn;

	public interface OnSendButtonClickedListener {
		IFuture<Boolean> isValid(String text, EditText inputEditText);
		void onSend();
	}
	
	public InputMessageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray customTypes = getContext().obtainStyledAttributes(attrs, R.styleable.InputMessageWidget);
		editTextMaxLength = customTypes.getInteger(1, 5000);
		customTypes.recycle();
		
		visible = true;
		
		rootView = LayoutInflater.from(context).inflate(R.layout.view_input_message_widget, this);

		sendMessageBtn = (ImageButton) rootView.findViewById(R.id.sendMessageBtn);
		// Send starts disabled and is only turned on by the watcher once text becomes non-blank.
		setSendEnabled(false);

		inputTextWatcher = new InputTextWatcher(context);
		inputEditText = (SocialCompleteTextView) rootView.findViewById(R.id.messageInputEditText);
		mentionTargetAdapter = new MentionTargetAdapter(inputEditText);
		inputEditText.setAdapter(mentionTargetAdapter);
		
		InputFilter[] inputFilters = {new InputFilter.LengthFilter(editTextMaxLength)};
		inputEditText.setFilters(inputFilters);
		
		// The no-extract flag, which keeps the IME from opening its full-screen editor, is set
		// only when the shorter screen side exceeds 320 in the units CurryUIs returns.
		if (Math.min(CurryUIs.getScreenHeight(getContext()), CurryUIs.getScreenWidth(getContext())) > 320) {
			inputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}
		
		inputEditText.addTextChangedListener(inputTextWatcher);
		
		// The validation result arrives through an IFuture, and doSend runs only when the consumed
		// value is true, so the listener can veto sending.
		sendMessageBtn.setOnClickListener ((v) -> {
			onSendButtonClickedListener.isValid(inputEditText.getText().toString(), inputEditText).consume((Boolean isValid) -> {  if (isValid) doSend(); });
		});
	}
	
	public String getText() {
		return inputEditText.getText().toString();
	}
	
	public void hideKeyboard() {
		CurryUIs.hideKeyboard(getContext(), inputEditText.getWindowToken());
	}
	
	/**
	 * Inserts the emoji's input text at the caret, or replaces the selection with it, and refuses
	 * with a toast if the result would pass editTextMaxLength. Example with a cap of 5000: 4995
	 * characters with 3 selected and a 10-character code give 4995 - 3 + 10 = 5002, so nothing is
	 * inserted.
	 */
	public void inputEmoji(String emojiCode){
		// The cast relies on the field's Editable being a SpannableStringBuilder; edits made
		// through it change the field's text directly.
		SpannableStringBuilder chatStringBuilder =(SpannableStringBuilder) inputEditText.getText();
		int selectionStart = inputEditText.getSelectionStart();
		int selectedLength = inputEditText.getSelectionEnd()-inputEditText.getSelectionStart();
		
		String emojiWithInputBrace = EmojiUtil.toInputText(emojiCode);
		// Equal selection ends other than -1 mean a bare caret, which takes the insert path; a
		// real selection goes to replace.
		if(inputEditText.getSelectionStart() == inputEditText.getSelectionEnd() && inputEditText.getSelectionStart() != -1){
			if (emojiWithInputBrace.length() + inputEditText.getText().length() > editTextMaxLength) {
				Toast.makeText(getContext(), R.string.chatting_text_over_max_length, Toast.LENGTH_SHORT).show();
				return;
			}
			chatStringBuilder.insert(inputEditText.getSelectionStart(), emojiWithInputBrace);
		}else{
			if (inputEditText.getText().length()- selectedLength + emojiWithInputBrace.length() > editTextMaxLength) {
				Toast.makeText(getContext(), R.string.chatting_text_over_max_length, Toast.LENGTH_SHORT).show();
				return;
			}
			chatStringBuilder.replace(inputEditText.getSelectionStart(), inputEditText.getSelectionEnd(), emojiWithInputBrace);
		}
		// selectionStart was captured before editing, so the span lookup starts where the emoji
		// text went in.
		EmojiUtil.setEmojiSpan(getContext(), chatStringBuilder, emojiCode, inputEditText.getTextSize(), selectionStart);
	}

	public void setMentionSearcher(MentionTargetAdapter.MentionSearcher mentionSearcher){
		mentionTargetAdapter.setMentionSearcher(mentionSearcher);
	}

	@Override
	public boolean isTogglable() {
		return false;
	}

	@Override
	public void updateMode() {
	}

	@Override
	protected void onClose() {
		setVisibility(View.GONE);
		hideKeyboard();
	}

	@Override
	protected void onOpen() {
		super.onOpen();
		setVisibility(View.VISIBLE);
	}
	
	public void replyTo(AccountAliasDto alias) {
		// A disabled field silently ignores the reply request.
		if(inputEditText.isEnabled()) {
			insertMention(alias.getUid(), alias.getNickname());
		}
	}

	/**
	 * The second insert reads the selection again; after the first insert the caret sits behind
	 * the mention, so the space lands after it rather than before.
	 */
	public void insertMention(String uid, String name) {
		Editable editable = inputEditText.getEditableText();
		Spannable spannable = new SpannableString(TextMessage.atMentionName(name));
		// EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the mention out of the span.
		spannable.setSpan(new MentionSpan(uid, name, getContext()), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		editable.insert(inputEditText.getSelectionStart(), spannable);
		editable.insert(inputEditText.getSelectionStart(), " ");
	}
	
	/**
	 * clearStatus resets the typing throttle so the next keystroke reports typing at once. onSend
	 * is called while the text is still in the field, so it can read getText().
	 */
	private void doSend() {
		inputTextWatcher.clearStatus();
		onSendButtonClickedListener.onSend();
		
		if (!isImageMode) {
			// Clears the input state that text key listeners keep on the Editable, going beyond
			// clearing the text itself.
			TextKeyListener.clear(inputEditText.getText());
		}
		
		inputEditText.setText("");
	}
	
	public void setIsImageMode(boolean isImageMode) {
		this.isImageMode = isImageMode;
	}

	public void setMaxLines(int maxLines) {
		inputEditText.setMaxLines(maxLines);
	}
	
	public void setOnEmojiButtonClickListener(View.OnClickListener listener) {
		View selectEmojiBtn = rootView.findViewById(R.id.selectEmojiBtn);
		selectEmojiBtn.setVisibility(View.VISIBLE);
		selectEmojiBtn.setOnClickListener(listener);
	}

	public void setOnEnterChatGroupButtonClickListener(View.OnClickListener listener) {
		View enterChatGroupBtn = rootView.findViewById(R.id.enterChatGroupBtn);
		enterChatGroupBtn.setVisibility(View.VISIBLE);
		enterChatGroupBtn.setOnClickListener(listener);
	}
	
	public void setOnPaintButtonClickListener(View.OnClickListener listener) {
		paintBtn = rootView.findViewById(R.id.paintBtn);
		paintBtn.setVisibility(View.VISIBLE);
		paintBtn.setOnClickListener(listener);
	}
	
	
	public void setOnSendButtonClickedListener(OnSendButtonClickedListener onSendButtonClickedListener) {
		this.onSendButtonClickedListener = onSendButtonClickedListener;
	}
	
	public void setOnTypeListener(Runnable listener) {
		if (listener != null) {
			this.onTypeListener = listener;
		}
	}
	
	public void setPaintEnabled(boolean enabled) {
		// paintBtn is only assigned in setOnPaintButtonClickListener.
		paintBtn.setEnabled(enabled);
	}
	
	public void setSendEnabled(boolean enabled) {
		sendMessageBtn.setEnabled(enabled);
	}
	
	public void setUnfinishedMessage(String unfinishedMessage) {
		// The field gets the trimmed text. The caret moves to its end only for non-blank input,
		// using the trimmed length.
		inputEditText.setText(StringUtils.trimToEmpty(unfinishedMessage));
		if (!StringUtils.isBlank(unfinishedMessage)) {
			inputEditText.setSelection(inputEditText.length());
		}
	}

	public List<Mention> getAllMentions() {
		return inputEditText.getAllMentions();
	}
	
	public void setHint(String hint) {
		inputEditText.setHint(hint);
	}
	
	public void enableGalleryButton(OnClickListener openGallery) {
		View galleryButton = findViewById(R.id.galleryButton);
		galleryButton.setOnClickListener(openGallery);
		galleryButton.setVisibility(VISIBLE);
	}
	
	private final  class InputTextWatcher implements TextWatcher {
		
		private final Context context;
		
		/**
		 * Zero means nothing has been reported yet, so the first inserting change always fires.
		 */
		private long lastTypingStatusTime = 0L;
		
		private InputTextWatcher(Context context) {
			this.context = context;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// no op
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only changes that add characters count; deletions never fire. Example: a keystroke
			// at 10000 ms after a report at 3000 ms is 7000 ms later, under 8000, so it is
			// skipped.
			if (count > 0 && System.currentTimeMillis() - lastTypingStatusTime > (DateUtils.SECOND_IN_MILLIS * 8)) {
				lastTypingStatusTime = System.currentTimeMillis();
				onTypeListener.run();
			}
		}

		@Override
		public void afterTextChanged(Editable spannable) {
			// Blankness is judged by StringLean. In image mode even empty text leaves send
			// enabled. Emoji spans are re-applied over the text by the overload without a start
			// index.
			if (StringLean.isBlank(spannable.toString()) && !isImageMode) {
				setSendEnabled(false);
			} else {
				setSendEnabled(true);
				EmojiUtil.setEmojiSpan(context, spannable, inputEditText.getTextSize());
			}
		}
		
		public void clearStatus() {
			lastTypingStatusTime = 0L;
		}
	}
}
