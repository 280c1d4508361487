/*
 * A vertical toolbar for writing an article: a row of buttons (camera, gallery, YouTube, emoji)
 * sits above two drawers, a picture quick picker and an emoji picker. The gallery and emoji
 * buttons toggle their drawer. Each press collapses both drawers, cancels the other drawer's
 * pending show, hides the keyboard, notifies the drawer-open listener and shows its own drawer 500
 * ms later. The camera and YouTube buttons collapse the drawers and pass the click to the host's
 * listeners. onModeChanged enables or disables the attachment buttons for the current article
 * mode, and every listener field is checked for null before use.
 */
package com.obtazo.curry.forum.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obtazo.curry.R;
import com.obtazo.curry.android.provider.PictureInfo;
import com.obtazo.curry.forum.CreateArticleFragment;
import com.obtazo.curry.util.CurryUIs;

public class CreateArticleToolBar extends LinearLayout implements CreateArticleFragment.OnModeChangeListener {
	
	private final EmojiPicker emojiPicker;
	private final PictureQuickPicker pictureQuickPicker;
	private final ViewGroup buttonContainer;
	private View cameraBtn;
	private View galleryBtn;
	private View youtubeBtn;
	
	private View.OnClickListener onMoreClickListener;
	private PictureQuickPicker.OnPictureSelectListener onPictureSelectListener;
	private View.OnClickListener onCameraListener;
	private View.OnClickListener onYoutubeClickListener;
	
	private CreateArticleFragment.OnDrawerOpenListener onDrawerOpenListener;
	
	/**
	 * Pending show tasks are kept in fields so the opposite drawer's button can cancel them with
	 * removeCallbacks before they fire; each open replaces the stored task.
	 */
	private Runnable showPictureRunnable;
	private Runnable showEmojiRunnable;
	
	
	public void setOnYoutubeClickListener(View.OnClickListener onYoutubeClickListener){
		this.onYoutubeClickListener = onYoutubeClickListener;
	}
	
	/**
	 * A drawer that has been posted but not yet shown (within its 500 ms delay) is still GONE, so
	 * it counts as collapsed here.
	 */
	public boolean isExpand(){
		return emojiPicker.getVisibility() == View.VISIBLE || pictureQuickPicker.getVisibility() == View.VISIBLE;
	}
	

	public CreateArticleToolBar(Context context) {
        this(context, null);
    }


    public void setOnEmojiSelectListener(EmojiPicker.OnEmojiSelectListener onEmojiSelectListener) {
    	emojiPicker.setOnEmojiSelectListener(onEmojiSelectListener);
    }      
        
    
    /**
     * Both listeners are only stored; the picker callbacks read these fields at event time, so
     * they may be set after construction or changed later.
     */
    public void setOnPictureSelectListener(PictureQuickPicker.OnPictureSelectListener onPictureSelectListener, View.OnClickListener onMoreClickListener){
    	this.onMoreClickListener = onMoreClickListener;
    	this.onPictureSelectListener = onPictureSelectListener;
    }

    public void setCameraOnClickListener(View.OnClickListener onCameraListener){
    	this.onCameraListener = onCameraListener;
    }
    
    /**
     * The inflated layout must hold every id looked up below; the casts assume those views are a
     * PictureQuickPicker, a ViewGroup and an EmojiPicker.
     */
    public CreateArticleToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_create_article_toolbar, this, true);
        pictureQuickPicker = (PictureQuickPicker) findViewById(R.id.picturePicker);
        buttonContainer = (ViewGroup) findViewById(R.id.buttonContainer);
        emojiPicker = (EmojiPicker) findViewById(R.id.emojiPicker);
        
		cameraBtn = findViewById(R.id.cameraBtn);
		
		
		pictureQuickPicker.setOnMoreClickListener(v -> {			
				if(CreateArticleToolBar.this.onMoreClickListener != null)
					onMoreClickListener.onClick(v);
		});
		
		pictureQuickPicker.setOnPictureSelectListener((PictureInfo info) -> {
			if(onPictureSelectListener != null)
				onPictureSelectListener.onPictureSelected(info);
			
		});
		
	
        
        // Drawers collapse and selection is cleared before the host handles the camera click.
        cameraBtn.setOnClickListener(v -> {
        		clearAndCollapseAll();
				if(onCameraListener != null)
					onCameraListener.onClick(v);
		});

        this.galleryBtn = findViewById(R.id.galleryBtn);
        galleryBtn.setOnClickListener(v -> {
					// Whether to open is decided before collapsing. If the picker is visible, the
					// press just closes it. During the 500 ms delay it is still GONE, so a second
					// quick press posts another show instead of closing.
					boolean openPicker = pictureQuickPicker.getVisibility() == View.GONE ? true : false;						
					clearAndCollapseAll();
					// Without this, an emoji show posted moments earlier could fire and appear
					// alongside the picture picker.
					emojiPicker.removeCallbacks(showEmojiRunnable);
					if(openPicker){
						CurryUIs.hideKeyboard(getContext(), buttonContainer.getWindowToken());
						if(CreateArticleToolBar.this.onDrawerOpenListener != null){
							onDrawerOpenListener.onDrawerOpen();						
						}
							
						// show the picker once the keyboard has gone
						showPictureRunnable = () -> {
								pictureQuickPicker.setVisibility(View.VISIBLE);
						};
						// The delay gives the keyboard time to close before the drawer takes its
						// place.
						pictureQuickPicker.postDelayed(showPictureRunnable, 500);
						
						
						setButtonSelected(v);
					}
						
		});

        this.youtubeBtn = findViewById(R.id.youtubeBtn);
        youtubeBtn.setOnClickListener(v -> {
        	
        		clearAndCollapseAll();
        		if(onYoutubeClickListener != null){
        			onYoutubeClickListener.onClick(v);
        		}
        	
        });

	         
        // The emoji button is not kept in a field and onModeChanged never touches it. It mirrors
        // the gallery flow with the roles swapped, but posts its show before notifying the
        // drawer-open listener.
        findViewById(R.id.emojiBtn).setOnClickListener(v -> {
							boolean openEmoji = emojiPicker.getVisibility() == View.GONE ? true : false;
							clearAndCollapseAll();
							pictureQuickPicker.removeCallbacks(showPictureRunnable);
							if(openEmoji){
								CurryUIs.hideKeyboard(getContext(), buttonContainer.getWindowToken());
								showEmojiRunnable = () -> {
										emojiPicker.setVisibility(View.VISIBLE);
								};
								emojiPicker.postDelayed(showEmojiRunnable, 500);
								if(CreateArticleToolBar.this.onDrawerOpenListener != null){
									onDrawerOpenListener.onDrawerOpen();									
								}
								setButtonSelected(v);
							}
		});
                
    }
    
    /**
     * Pending show tasks are not cancelled here, so a drawer posted less than 500 ms earlier can
     * still appear after this call.
     */
    public void clearAndCollapseAll(){
    	deselectAllButtons();
    	emojiPicker.setVisibility(View.GONE);
    	pictureQuickPicker.setVisibility(View.GONE);
    }
    
    private void deselectAllButtons(){
    	for(int i = 0; i < buttonContainer.getChildCount(); i++)
    		buttonContainer.getChildAt(i).setSelected(false);
    	
    }
    
    /**
     * Children are compared with equals, so a btn that is not a direct child of buttonContainer
     * leaves every button deselected.
     */
    private void setButtonSelected(View btn){
    	for(int i = 0; i < buttonContainer.getChildCount(); i++){
			final View subView = buttonContainer.getChildAt(i);				
			subView.setSelected(subView.equals(btn));
		}
    }  

    @Override
  
    public void onModeChanged(CreateArticleFragment.CreateArticleMode prev, CreateArticleFragment.CreateArticleMode now) {
      
        // YOUTUBE enables only YouTube, PICTURE enables camera and gallery, EMPTY enables all
        // three, and VOTING and HEADER disable all three. Any other mode leaves the states as they
        // were. prev is not used.
        switch(now){
        case YOUTUBE:
            cameraBtn.setEnabled(false);
            galleryBtn.setEnabled(false);
            youtubeBtn.setEnabled(true);
            break;
        case PICTURE:
            cameraBtn.setEnabled(true);
            galleryBtn.setEnabled(true);
            youtubeBtn.setEnabled(false);
            break;
        case EMPTY:      
            cameraBtn.setEnabled(true);
            galleryBtn.setEnabled(true);
            youtubeBtn.setEnabled(true);
            break;
        case VOTING:
        case HEADER:
            cameraBtn.setEnabled(false);
            galleryBtn.setEnabled(false);
            youtubeBtn.setEnabled(false);
            break;
        default:
			break;
        }
        
    }


	public void setOnDrawerOpenListener(CreateArticleFragment.OnDrawerOpenListener onDrawerOpenListener) {
		this.onDrawerOpenListener = onDrawerOpenListener;
	}


	public int getDrawerHeight() {
		// getHeight gives the last laid-out size, so a drawer that has never been laid out
		// contributes 0.
		return Math.max(pictureQuickPicker.getHeight(), emojiPicker.getHeight());
	}

}
