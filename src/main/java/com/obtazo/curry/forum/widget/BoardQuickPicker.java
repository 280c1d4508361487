/*
 * Shows six board slots. Suggested boards fill the first slots, a "more" button follows them, and
 * any slots after it are hidden. The list is fetched asynchronously from the forum manager each
 * time the view is attached, with the current selectedBoard passed to listSuggestedBoards. skipAll
 * is called on that request when the view is detached. Tapping a board stores it, updates the
 * selected state of every slot and notifies the listener, while the "more" slot forwards its
 * clicks to a separate listener.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.board.BoardIdAndName;
import com.obtazo.curry.forum.view.BoardTitleDrawable;
import com.obtazo.future.IFuture;

import java.util.List;

public class BoardQuickPicker extends FrameLayout {

    public static final int MAX_BOARD_ITEM_COUNT = 6;

    private TextView[] boardViews = new TextView[MAX_BOARD_ITEM_COUNT];

    private OnBoardSelectListener onBoardSelectListener;

    private View.OnClickListener onMoreClickListener;

    private BoardIdAndName selectedBoard;

    /**
     * Slot state lives in view tags. A board slot's tag is its BoardIdAndName, while "more" and
     * empty slots have null tags, so the null check keeps those slots unselected.
     */
    private View.OnClickListener onBoardClickListener = v -> {
        selectedBoard = (BoardIdAndName) v.getTag();
        for (TextView view : boardViews) {
            BoardIdAndName boardIdAndName = (BoardIdAndName) view.getTag();
            view.setSelected(boardIdAndName != null && selectedBoard.equals(boardIdAndName));
        }

        if (onBoardSelectListener != null)
            onBoardSelectListener.onBoardSelected(selectedBoard);
    };

    public BoardQuickPicker(Context context) {
        this(context, null);
    }

    public BoardQuickPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BoardQuickPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_board_quick_picker, this, true);

        Resources resources = getResources();
        for (int i = 0; i < MAX_BOARD_ITEM_COUNT; i++) {
            View boardViewLayout = findViewById(
                    resources.getIdentifier("boardView" + i, "id", getContext().getPackageName()));
            boardViews[i] = (TextView) boardViewLayout.findViewById(R.id.textBtn);
        }
    }

    /**
     * Holds the latest request so onDetachedFromWindow can call skipAll on it.
     */
    private IFuture<List<BoardIdAndName>> listIFuture;

    public void refreshBoardTable() {
        listIFuture = CurryManagers.forumManager.listSuggestedBoards(selectedBoard);
        listIFuture.consume(recentInteractedBoards -> {
            // Caps the list at five boards, one fewer than the slot count, so a slot is always
            // left for "more". With 8 suggestions, slots 0–4 get boards and slot 5 gets "more".
            // With 2 suggestions, slots 0–1 get boards, slot 2 gets "more" and slots 3–5 are
            // empty. With none, slot 0 is "more".
            List<BoardIdAndName> boards = recentInteractedBoards.subList(0,
                    Math.min(recentInteractedBoards.size(), MAX_BOARD_ITEM_COUNT - 1));
            for (int i = 0; i < MAX_BOARD_ITEM_COUNT; i++) {
                // The slot right after the last board becomes "more", and every slot past it is
                // blanked.
                if (i > boards.size()) {
                    bindEmpty(boardViews[i]);
                } else if (i == boards.size()) {
                    bindMore(boardViews[i]);
                } else {
                    bindBoard(boardViews[i], boards.get(i));
                }
            }
        });
    }

    private void bindBoard(TextView boardView, BoardIdAndName boardIdAndName) {
        boardView.setVisibility(VISIBLE);
        boardView.setBackgroundDrawable(new BoardTitleDrawable(-5720906, -921103, -16728681, Color.WHITE));
        boardView.setText(boardIdAndName.getTitle());
        boardView.setTextColor(getResources().getColor(R.color.curry_text_gray));
        boardView.setTag(boardIdAndName);

        // The selection is re-applied on every refresh, because the stored selectedBoard may or
        // may not appear in the new list.
        boardView.setSelected(selectedBoard != null && selectedBoard.equals(boardIdAndName));

        boardView.setOnClickListener(onBoardClickListener);
    }

    private void bindMore(TextView boardView) {
        boardView.setVisibility(VISIBLE);
        boardView.setBackgroundDrawable(new BoardTitleDrawable(getResources().getColor(R.color.color_accent)));
        boardView.setText(R.string.more);
        boardView.setTextColor(Color.WHITE);
        // A null tag keeps this slot out of the selection comparison in the click handler.
        boardView.setTag(null);
        boardView.setSelected(false);
        boardView.setOnClickListener(v -> {
            if (onMoreClickListener != null) {
                onMoreClickListener.onClick(v);
            }
        });
    }

    private void bindEmpty(TextView boardView) {
        // INVISIBLE keeps the slot's space in the layout, unlike GONE. Clearing the tag and
        // selection stops a slot reused from a board from looking selected.
        boardView.setVisibility(INVISIBLE);
        boardView.setTag(null);
        boardView.setSelected(false);
    }

    public BoardIdAndName getSelectedBoard() {
        return selectedBoard;
    }

    public void setSelectedBoard(BoardIdAndName selectedBoard) {
        // Only stores the value. Slot highlights change on the next refresh or tap, and the next
        // fetch receives this board.
        this.selectedBoard = selectedBoard;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshBoardTable();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Relies on onAttachedToWindow having already run refreshBoardTable, which assigns
        // listIFuture.
        listIFuture.skipAll();
        super.onDetachedFromWindow();
    }

    public void setOnBoardSelectListener(OnBoardSelectListener onBoardSelectListener) {
        this.onBoardSelectListener = onBoardSelectListener;
    }

    public void setOnMoreClickListener(View.OnClickListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }

    public interface OnBoardSelectListener {
        void onBoardSelected(BoardIdAndName board);
    }
}
