/*
 * Hosts an article editor made of a single-line header field followed by up to ten paragraph rows,
 * each an auto-complete text field with its own attachment previewer, and an add button at the
 * bottom. Inside rootView the header sits at child 0, the paragraph rows come next, and the add
 * button is always the last child. paragraphList holds the same paragraphs in the same order, and
 * the close-button and removal code both rely on that match. focusedParagraph records which
 * paragraph was last focused (null while the header has focus) and decides where emoji, images,
 * videos, votes and titles go. Text watchers on every field rebuild hashtag spans, report each
 * edit through onEditTextChange, and recompute close-button visibility and sendability. toDraft
 * turns the header and all paragraphs into a DraftDto.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil;
import com.obtazo.curry.forum.CreateArticleFragment;
import com.obtazo.curry.forum.DraftDto;
import com.obtazo.curry.forum.ParagraphDto;
import com.obtazo.curry.forum.view.HashtagTargetAdapter;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.util.TrimWhiteSpaceTextWatcher;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.curry.youtube.YoutubeVideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class CreateArticleEditPreview extends LinearLayout implements CreateArticleFragment.OnModeChangeListener {
    /**
     * Matches a '#' followed by any run of Unicode letters, word characters or hyphens, possibly
     * none, so a bare '#' also matches and gives an empty tag.
     */
    private static final Pattern HASHTAG_UNICODE_PATTERN = Pattern.compile("(#[\\p{L}\\w\\-]*)", Pattern.MULTILINE);

    /**
     * Limit checked by addParagraph, both for adding a row and for showing the add button.
     */
    private static final int MAX_PARAGRAPH = 10;
    private LinearLayout rootView;
    private final CreateArticleAutoCompleteTextView headerEditText;
    private final View addBtnLayout;
    /**
     * Mode of the paragraph most recently added or switched; bindParagraphMode reads it, and the
     * remove button ignores clicks while it is VOTING.
     */
    private CreateArticleFragment.CreateArticleMode mode;
    private CreateArticleFragment.OnModeChangeListener onModeChangeListener;
    private List<Paragraph> paragraphList = new ArrayList<>();
    /**
     * Null while the header has focus; getFocusedIndex maps null, or a paragraph no longer in the
     * list, to index 0.
     */
    private Paragraph focusedParagraph;
    private CreateArticleFragment.OnEditTextChange onEditTextChange;

    public CreateArticleEditPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.linear_row_vertical, this, false);

        addBtnLayout = LayoutInflater.from(context).inflate(R.layout.item_add_paragraph_btn, this, false);
        initAddBtnLayout(addBtnLayout);

        final View headerView = LayoutInflater.from(context).inflate(R.layout.item_create_article_header, this, false);

        headerEditText = (CreateArticleAutoCompleteTextView) headerView.findViewById(R.id.headerEditText);
        headerEditText.setAdapter(new HashtagTargetAdapter(headerEditText));
        headerEditText.addTextChangedListener(new HashtagTextWatcher());
        headerEditText.addTextChangedListener(new InvalidateViewStateTextWatcher());
        headerEditText.addTextChangedListener(new TrimWhiteSpaceTextWatcher(headerEditText));
        // Consumes Enter key events so the header stays on one line; every other key passes
        // through.
        headerEditText.setOnKeyListener((v, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_ENTER;
        });


        headerEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the header clears focusedParagraph, so setEmojiCode then writes into
                // the header. onModeChangeListener is called here without a null check, so it must
                // be set before the header can gain focus.
                if (hasFocus) {
                    focusedParagraph = null;
                    onModeChangeListener.onModeChanged(CreateArticleFragment.CreateArticleMode.EMPTY, CreateArticleFragment.CreateArticleMode.HEADER);
                }
            }
        });

        rootView.addView(headerView);
        rootView.addView(addBtnLayout);

        addView(rootView);
    }

    public void setOnSendableStateChangeListener(OnSendableStateChangeListener onSendableStateChangeListener) {
        this.onSendableStateChangeListener = onSendableStateChangeListener;
    }

    private OnSendableStateChangeListener onSendableStateChangeListener;

    public CreateArticleEditPreview(Context context) {
        this(context, null);
    }

    private void initAddBtnLayout(View addBtnLayout) {
        View addBtn = addBtnLayout.findViewById(R.id.addParagraphBtn);
        addBtn.setOnClickListener(v -> addParagraph(Paragraph.emptyParagraph()));
    }

    public void addParagraph(ParagraphDto paragraphDto) {
        final String title = paragraphDto.getTitle();
        mode = parseArticleMode(paragraphDto);
        // The visibility check uses the count before the new row is added: with 9 paragraphs the
        // button stays visible and the 10th is added, with 10 the button is hidden and nothing is
        // added.
        addBtnLayout.setVisibility(paragraphList.size() < MAX_PARAGRAPH ? View.VISIBLE : View.GONE);
        if (paragraphList.size() < MAX_PARAGRAPH) {
            View paragraphView = LayoutInflater.from(getContext()).inflate(R.layout.widget_create_article_edittext, this, false);
            final CreateArticleAutoCompleteTextView editText = (CreateArticleAutoCompleteTextView) paragraphView.findViewById(R.id.articleTitleEditText);
            final View closeBtn = paragraphView.findViewById(R.id.closeBtn);

            editText.setAdapter(new HashtagTargetAdapter(editText));
            editText.addTextChangedListener(new HashtagTextWatcher());
            editText.addTextChangedListener(new InvalidateViewStateTextWatcher());

            // The edit text's tag holds its paragraph container, which the focus listener later
            // gives a border or no border.
            editText.setTag(paragraphView.findViewById(R.id.paragraph));
            editText.setOnFocusChangeListener(new ParagraphOnFocusChangeListener(editText));
            // setText fires the watchers, including invalidateViewState, before the row is
            // inserted, so onSendableStateChangeListener must already be set.
            editText.setText(EmojiUtil.decorateEmoji(getContext(), StringUtils.trim(title), (int) editText.getTextSize()));

            final CreateArticlePreviewer imagePreviewer = (CreateArticlePreviewer) paragraphView.findViewById(R.id.createArticlePreviewer);
            imagePreviewer.init();

            // Every paragraph starts in EMPTY mode; bindParagraphMode then adds the images, video
            // or voting for the DTO's mode.
            final Paragraph paragraph = new Paragraph(editText, imagePreviewer, CreateArticleFragment.CreateArticleMode.EMPTY);

            paragraphList.add(paragraph);

            // Only rows after the first take focus, so adding the first paragraph does not pull
            // focus away from the header.
            if (paragraphList.size() > 1) {
                editText.requestFocus();
            }
            // Inserting at childCount - 1 keeps the add button as the last child.
            rootView.addView(paragraphView, rootView.getChildCount() - 1);

            imagePreviewer.setTag(paragraph);
            // When a paragraph's attachments are cleared, focusedParagraph is pointed at that
            // paragraph while the mode change is reported, so anything reading it during the
            // callback sees this paragraph. The previous focus is then restored.
            imagePreviewer.setOnAttachmentsClearedListener(() -> {
                Paragraph prevFocusedParagraph = focusedParagraph;
                focusedParagraph = (Paragraph) imagePreviewer.getTag();
                onModeChangeListener.onModeChanged(CreateArticleFragment.CreateArticleMode.EMPTY, CreateArticleFragment.CreateArticleMode.EMPTY);
                ((Paragraph) imagePreviewer.getTag()).onModeChanged(CreateArticleFragment.CreateArticleMode.EMPTY, CreateArticleFragment.CreateArticleMode.EMPTY);
                focusedParagraph = prevFocusedParagraph;
                invalidateViewState();
            });

            // The close button carries both its row view and its Paragraph, so one click can
            // remove both.
            closeBtn.setTag(new Pair<View, Paragraph>(paragraphView, paragraph));
            closeBtn.setOnClickListener(new RemoveButtonOnClickListener(editText));

            bindParagraphMode(paragraphDto, paragraph);
            invalidateViewState();
        }
    }

    private void invalidateViewState() {
        invalidateCloseBtnVisibility();
        invalidateSendableState();
    }

    private void invalidateCloseBtnVisibility() {
        // Subtracts the header and the add button; for example, 4 children means 2 paragraph rows.
        int totalParagraphCount = rootView.getChildCount() - 2;
        // A lone paragraph shows its close button only when it has text, since clicking it would
        // only clear that text.
        if (totalParagraphCount == 1) {
            LinearLayout paragraphView = (LinearLayout) rootView.getChildAt(1);
            CreateArticleAutoCompleteTextView editText = (CreateArticleAutoCompleteTextView) paragraphView.findViewById(R.id.articleTitleEditText);
            View closeBtn = paragraphView.findViewById(R.id.closeBtn);

            if (StringUtils.isEmpty(editText.getText().toString())) {
                closeBtn.setVisibility(INVISIBLE);
            }
            else {
                closeBtn.setVisibility(VISIBLE);
            }
        } else {
            for (int i = 1; i < rootView.getChildCount() - 1; ++i) {
                LinearLayout paragraphView = (LinearLayout) rootView.getChildAt(i);
                View closeBtn = paragraphView.findViewById(R.id.closeBtn);
                closeBtn.setVisibility(VISIBLE);
            }
        }
    }

    private void invalidateSendableState() {
        // onSendableStateChangeListener has no null check, so it must be set before any text edit
        // or paragraph change.
        onSendableStateChangeListener.onSendableStateChange(isSendable());
    }

    private void bindParagraphMode(ParagraphDto paragraphDto, Paragraph paragraph) {
        List<Uri> images = parseImageUris(paragraphDto);
        YoutubeVideo youtubeVideo = parseYoutubeVideo(paragraphDto);
        BoardVotingDto votingDto = paragraphDto.getVotingDto();

        // Switches on the mode field that addParagraph has just set from the DTO; EMPTY and any
        // other mode attach nothing.
        switch (mode) {
            case PICTURE:
                paragraph.addImages(images);
                break;

            case YOUTUBE:
                paragraph.addYoutubeVideo(youtubeVideo);
                break;

            case VOTING:
                paragraph.setBoardVotingDto(votingDto);
                break;
        }
    }

    private CreateArticleFragment.CreateArticleMode parseArticleMode(ParagraphDto draft) {
        return draft.getArticleMode();
    }

    private YoutubeVideo parseYoutubeVideo(ParagraphDto draft) {
        // Always returns a video object, even when the draft has no YouTube id; it is used only
        // when the mode is YOUTUBE.
        YoutubeVideo video = new YoutubeVideo();
        video.setId(draft.getYoutubeId());
        return video;
    }

    private List<Uri> parseImageUris(ParagraphDto draft) {
        List<Uri> resultUri = new ArrayList<>();
        // Each thumbnail string becomes one Uri, in draft order.
        for (String s : draft.getThumbnails()) {
            resultUri.add(Uri.parse(s));
        }
        return resultUri;
    }

    public void addImage(Uri uri) {
        int focusedIndex = getFocusedIndex();
        paragraphList.get(focusedIndex).addImage(uri);
        // Attachment changes report true, while edits from HashtagTextWatcher report false.
        onEditTextChange.onTextChange(true);
        invalidateViewState();
    }

    public void addYoutubeVideo(YoutubeVideo youtubeVideo) {
        int focusedIndex = getFocusedIndex();
        paragraphList.get(focusedIndex).addYoutubeVideo(youtubeVideo);
        onEditTextChange.onTextChange(true);
        invalidateViewState();
    }

    /**
     * Callers index paragraphList with the result, so at least one paragraph must exist.
     */
    private int getFocusedIndex() {
        //when headerEditText focused.
        int i = paragraphList.indexOf(focusedParagraph);
        // indexOf gives -1 when the header is focused (null) or when the focused paragraph has
        // been removed, and both cases fall back to the first paragraph.
        if (i < 0) i = 0;
        return i;
    }

    public CreateArticleFragment.CreateArticleMode getCurrentMode() {
        return paragraphList.get(getFocusedIndex()).getMode();
    }

    public void setOnModeChangeListener(CreateArticleFragment.OnModeChangeListener onModeChangeListener) {
        this.onModeChangeListener = onModeChangeListener;
    }

    @Override
    public void onModeChanged(CreateArticleFragment.CreateArticleMode prev, CreateArticleFragment.CreateArticleMode now) {
        // Passes the change to the focused paragraph, then hides the add button in VOTING mode and
        // stores the mode for the remove button.
        if (focusedParagraph != null) {
            focusedParagraph.onModeChanged(prev, now);
        }

        if (now == CreateArticleFragment.CreateArticleMode.VOTING) {
            addBtnLayout.setVisibility(GONE);
        } else {
            addBtnLayout.setVisibility(VISIBLE);
        }

        this.mode = now;
    }

    public List<Paragraph> getParagraphs() {
        return paragraphList;
    }

    public String updateTitle(EditText editText, String emojiCode) {
        // The selection range is replaced by the emoji span, and the caret goes right after it:
        // with selection 3..5 and a span of length 2, characters 3..5 are replaced and the caret
        // ends at 5.
        int posStart = editText.getSelectionStart();
        int posEnd = editText.getSelectionEnd();

        CharSequence emojiSpanned = EmojiUtil.createEmojiSpanned(getContext(), emojiCode, editText.getTextSize());
        editText.getText().replace(posStart, posEnd, emojiSpanned);

        editText.requestFocus();
        editText.setSelection(emojiSpanned.length() + posStart);

        // Returns plain text, so the emoji spans are dropped from the returned string.
        return editText.getEditableText().toString();
    }

    public void setEmojiCode(String emojiCode) {
        if (focusedParagraph != null) {
            updateTitle(focusedParagraph.getEditTextView(), emojiCode);
        } else {
            updateTitle(headerEditText, emojiCode);
        }
    }

    public void setScroller(ScrollView scroller) {
        this.scroller = scroller;
    }

    public void setVotingPreview(BoardVotingDto dto) {
        // The voting goes to the focused paragraph, or to the first one when none is focused yet.
        paragraphList.get(getFocusedIndex()).setBoardVotingDto(dto);
    }

    /**
     * Paragraph DTOs follow the on-screen order, since paragraphs are appended to both
     * paragraphList and rootView and removed from both together.
     */
    public DraftDto toDraft() {
        List<ParagraphDto> draft = new ArrayList<>();
        for (Paragraph paragraph : paragraphList) {
            draft.add(paragraph.toDto());
        }
        return new DraftDto(headerEditText.getText().toString(), draft);
    }

    public void setTitle(String newTitle) {
        // With no paragraph focused, getFocusedIndex gives 0, so the first paragraph receives the
        // title.
        if (focusedParagraph == null) {
            paragraphList.get(getFocusedIndex()).getEditTextView().setText(newTitle);
        } else {
            focusedParagraph.getEditTextView().setText(newTitle);
        }
    }

    public String getTitle() {
        // Unlike setTitle this has no fallback, so a paragraph must be focused.
        return focusedParagraph.getTitle();
    }

    public void setSaveDraftCallback(CreateArticleFragment.OnEditTextChange onEditTextChange) {
        this.onEditTextChange = onEditTextChange;
    }

    public void clearAll() {
        paragraphList.clear();
        // Removes the childCount - 2 paragraph rows between the header and the add button.
        // focusedParagraph keeps its old value, which getFocusedIndex then maps to 0.
        rootView.removeViews(1, rootView.getChildCount() - 2);
    }

    public void addParagraphIfLastNotEmpty() {
        // An empty last paragraph is reused by marking it focused, without moving view focus.
        // Otherwise a new empty one is appended, which also happens when the list is empty.
        if (paragraphList.size() > 0 && paragraphList.get(paragraphList.size() - 1).isEmpty())
            focusedParagraph = paragraphList.get(paragraphList.size() - 1);
        else
            addParagraph(Paragraph.emptyParagraph());
    }

    public void setHeaderText(String headerText) {
        headerEditText.setText(headerText);
    }

    public String getHeaderText() {
        return headerEditText.getText().toString();
    }

    class RemoveButtonOnClickListener implements View.OnClickListener {
        private final CreateArticleAutoCompleteTextView editText;

        public RemoveButtonOnClickListener(CreateArticleAutoCompleteTextView editText) {
            this.editText = editText;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View button) {
            // In VOTING mode clicks on any close button are ignored.
            if (mode == CreateArticleFragment.CreateArticleMode.VOTING) {
                // does nothing
            } else {
                // A paragraph is removed only when others remain, so removal never empties the
                // list; a lone paragraph is cleared instead.
                if (paragraphList.size() != 1 && button.getTag() != null) {
                    onEditTextChange.onTextChange(true);
                    Pair<View, Paragraph> viewParagraphPair = (Pair<View, Paragraph>) button.getTag();

                    final View paragraphView = viewParagraphPair.first;
                    final Paragraph toBeRemove = viewParagraphPair.second;

                    // Empty paragraphs go at once; paragraphs with content first need a dialog
                    // confirming the removal.
                    if (toBeRemove.isEmpty()) {
                        paragraphList.remove(toBeRemove);
                        rootView.removeView(paragraphView);
                        invalidateViewState();
                    } else {
                        // The title is cut to at most 20 characters, ellipsis included, and the
                        // text field's size is used only to size the emoji in the message.
                        CharSequence brief = EmojiUtil.decorateEmoji(
                                getContext(),
                                getContext().getString(R.string.confirm_remove_paragraph, StringUtils.trim(StringUtils.abbreviate(toBeRemove.getTitle(), 20))),
                                (int) editText.getTextSize()
                        );

                        CustomAlertDialogBuilder.create(getContext())
                                .setMessage(brief)
                                .setTitle(R.string.confirm_remove_paragraph_title)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.remove, (dialog, which) -> {
                                    paragraphList.remove(toBeRemove);
                                    rootView.removeView(paragraphView);
                                    invalidateViewState();
                                })
                                .show();
                    }
                } else {
                    paragraphList.get(0).clear();
                }
            }
        }
    }

    private ScrollView scroller;

    class ParagraphOnFocusChangeListener implements OnFocusChangeListener {
        private final CreateArticleAutoCompleteTextView editText;

        public ParagraphOnFocusChangeListener(CreateArticleAutoCompleteTextView editText) {
            this.editText = editText;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Finds the paragraph that owns this field, borders its container, records it as
                // focused and reports its mode to the listener.
                for (Paragraph p : paragraphList) {
                    if (p.getEditTextView().equals(editText)) {
                        ((ViewGroup) editText.getTag()).setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.paragraph_border));
                        focusedParagraph = p;
                        if (onModeChangeListener != null) {
                            onModeChangeListener.onModeChanged(CreateArticleFragment.CreateArticleMode.EMPTY, focusedParagraph.getMode());
                        }
                    }
                    // scroller must be set through setScroller before any paragraph can gain
                    // focus. After 100 ms the row's top is compared with the top of the visible
                    // area, and the view scrolls down only when the row is below it: a row top of
                    // 900 against a visible top of 600 scrolls by 300.
                    scroller.postDelayed(() -> {
                        // The field's grandparent is taken as the row whose position is measured.
                        LinearLayout linearRow = (LinearLayout) editText.getParent().getParent();
                        final Rect rect = new Rect();
                        final Rect scrollViewRect = new Rect();
                        linearRow.getHitRect(rect);
                        scroller.getDrawingRect(scrollViewRect);
                        final int dy = rect.top - scrollViewRect.top;
                        if (dy > 0) {
                            scroller.scrollBy(0, dy);
                        }
                    }, 100);
                }
            } else {
                // Losing focus removes the border from the owning paragraph's container.
                for (Paragraph p : paragraphList) {
                    if (p.getEditTextView().equals(editText)) {
                        ((ViewGroup) editText.getTag()).setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.paragraph_noborder));
                    }
                }
            }
        }
    }

    class HashtagTextWatcher implements TextWatcher {

        private HashtagTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (onEditTextChange != null) {
                // Text edits report false, unlike attachment changes.
                onEditTextChange.onTextChange(false);
            }

            // Spans are rebuilt on every edit, so stale ones are dropped when a '#' disappears.
            if (s != null)
                makeHashtag(s);
        }

        /**
         * Removes all hashtag spans, then marks every occurrence of each distinct tag, longest
         * tags first.
         */
        private void makeHashtag(Editable editable) {
            final String s = editable.toString();
            HashtagSpan[] spans = editable.getSpans(0, s.length(), HashtagSpan.class);
            for (HashtagSpan span : spans) {
                editable.removeSpan(span);
            }
            List<String> tags = extractHashTags(s);
            // Sorting longest first lets longer tags claim their ranges before their prefixes. In
            // "#abc #ab" the tag abc spans 0..4; the tag ab is then found at 0 inside it and
            // skipped because a span overlaps, and it gets its own span at 5. Collections.sort is
            // stable, so tags of equal length keep the order they first appear in.
            Collections.sort(tags, (lhs, rhs) -> {
                if (lhs.length() > rhs.length()) {
                    return -1;
                } else if (lhs.length() < rhs.length()) {
                    return 1;
                } else {
                    return 0;
                }
            });

            for (String tag : tags) {
                int index = s.indexOf("#" + tag);
                while (index >= 0) {
                    // getSpans returns spans overlapping the range, so an occurrence inside an
                    // already marked longer tag is not marked again.
                    final HashtagSpan[] existSpans = editable.getSpans(index, index + tag.length() + 1, HashtagSpan.class);
                    if (existSpans.length <= 0) {
                        final HashtagSpan span = new HashtagSpan(getContext());
                        editable.setSpan(span, index, index + tag.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // Searching from index + 1 finds later and overlapping occurrences in the
                    // unchanged string snapshot.
                    index = s.indexOf("#" + tag, index + 1);
                }
            }
        }


        /**
         * The LinkedHashSet drops duplicates while keeping first-seen order; a bare '#' gives the
         * empty tag, which, being sorted last, marks any lone '#' not already covered as a
         * one-character span.
         */
        private List<String> extractHashTags(String s) {
            List<String> result = new ArrayList<>();
            if (s != null) {
                Matcher m = HASHTAG_UNICODE_PATTERN.matcher(s);
                Set<String> set = new LinkedHashSet<>();
                while (m.find()) {
                    // Removes only the leading '#', leaving any later '#' out of the tag anyway,
                    // since the pattern cannot match one.
                    String tag = m.group().replaceFirst("#", "");
                    set.add(tag);
                }
                result.addAll(set);
            }
            return result;
        }
    }

    /**
     * <code>TextWatcher</code> responsible for invalidate view state, including remove buttons and sendable state.
     */
    @SuppressWarnings("EmptyMethod")
    private class InvalidateViewStateTextWatcher implements TextWatcher {
        public InvalidateViewStateTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit of the header or of a paragraph, so a lone paragraph's close
            // button appears as soon as it has text.
            invalidateViewState();
        }
    }

    public interface OnSendableStateChangeListener {
        void onSendableStateChange(boolean isSendable);
    }

    /**
     * Returns true only when the header is non-empty and at least one paragraph is not empty; an
     * empty header makes it false whatever the paragraphs hold.
     */
    public boolean isSendable() {
        String headerText = headerEditText.getText().toString();
        if (!StringUtils.isEmpty(headerText)) {
            for (Paragraph paragraph: paragraphList) {
                if (!paragraph.isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }
}
