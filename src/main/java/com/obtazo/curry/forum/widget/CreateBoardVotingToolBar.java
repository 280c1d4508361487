/*
 * A toolbar for a voting board with a single emoji button that toggles an emoji picker below the
 * button row. Unlike the article toolbar, the picker opens at once, with no delay, keyboard
 * handling or drawer-open callback. The host can set the emoji listener, enable or disable the
 * button and collapse the picker.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obtazo.curry.R;

public class CreateBoardVotingToolBar extends LinearLayout {


	
	private final EmojiPicker emojiPicker;
	private final ViewGroup buttonContainer;
	private View emojiBtn;
	
	public boolean isExpand(){
		return emojiPicker.getVisibility() == View.VISIBLE;
	}

	public CreateBoardVotingToolBar(Context context) {
        this(context, null);
    }


    public void setOnEmojiSelectListener(EmojiPicker.OnEmojiSelectListener onEmojiSelectListener) {
    		emojiPicker.setOnEmojiSelectListener(onEmojiSelectListener);

    }        
            
   
    
    public CreateBoardVotingToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_create_board_voting_toolbar, this, true);
        buttonContainer = (ViewGroup) findViewById(R.id.buttonContainer);
        emojiPicker = (EmojiPicker) findViewById(R.id.emojiPicker);
        emojiBtn = findViewById(R.id.emojiBtn);
        emojiBtn.setOnClickListener(v -> {
							// Open or close is decided before collapsing, so pressing while the
							// picker is visible only closes it.
							boolean openEmoji = emojiPicker.getVisibility() == View.GONE ? true : false;
							clearAdnCollapseAll();
							if(openEmoji){
								emojiPicker.setVisibility(View.VISIBLE);
								setButtonSelected(v);
							}
		});
                
    }
    
    /**
     * Clears the selected state of every child of buttonContainer, not only the emoji button, then
     * hides the picker.
     */
    public void clearAdnCollapseAll(){
    	deselectAllButtons();
    	emojiPicker.setVisibility(View.GONE);
    }
    
    private void deselectAllButtons(){
    	for(int i = 0; i < buttonContainer.getChildCount(); i++)
    		buttonContainer.getChildAt(i).setSelected(false);
    	
    }
    
    /**
     * Only the child equal to btn stays selected, and a view outside buttonContainer leaves all of
     * them deselected.
     */
    private void setButtonSelected(View btn){
    	for(int i = 0; i < buttonContainer.getChildCount(); i++){
			final View subView = buttonContainer.getChildAt(i);				
			subView.setSelected(subView.equals(btn));
		}
    }  

    /**
     * Only the enabled state changes; a picker already open stays open.
     */
    public void setEmojiBtnEnable(boolean enable){
    	emojiBtn.setEnabled(enable);
    }  

}
