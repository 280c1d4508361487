/*
 * Coordinates the chat screen's panels (input bar, media bar, emoji and sticker picker, paint
 * editor with its text, sticker and emoji sub-panels, YouTube player), which are kept in one map
 * keyed by Widget type. Each init method finds its view under rootView, wires listeners that route
 * back into toggleWidget, and registers the view in the map; later calls assume the matching init
 * has already run. toggleWidget closes every other visible togglable panel, flips the target, then
 * runs onWidgetOpen or onWidgetClose, which hide or restore the input and media bars, show or hide
 * the emoji mask, and notify the open/close listener. A flag set by closeMediaFromLayout keeps the
 * media bar hidden until openMediaFromLayout clears it.
 */
package com.obtazo.curry.chat;

import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;

import com.obtazo.curry.R;
import com.obtazo.curry.chat.EmojiUtil.EmojiCategory;
import com.obtazo.curry.chat.paint.PaintEmojiWidget;
import com.obtazo.curry.chat.paint.PaintStickerWidget;
import com.obtazo.curry.chat.paint.PaintTextWidget;
import com.obtazo.curry.chat.paint.PaintWidget;
import com.obtazo.curry.chat.widget.ChattingWidget;
import com.obtazo.curry.chat.widget.ChattingWidget.Widget;
import com.obtazo.curry.chat.widget.EmojiWidget;
import com.obtazo.curry.chat.widget.InputMessageWidget;
import com.obtazo.curry.chat.widget.MediaWidget;
import com.obtazo.curry.chat.widget.YoutubeWidget;
import com.obtazo.curry.message.model.YoutubeMessage;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.Logger;
import com.obtazo.future.Consumer;
import com.obtazo.future.IFuture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetManager {
	/**
	 * The picker checks isValid asynchronously before sending a chosen sticker, and onStickerSend
	 * is called only when that future yields true.
	 */
	public static interface OnStickerSendListener {
		void onStickerSend(String stickerCode);
		IFuture<Boolean> isValid();
	}
	
	public static interface OnWidgetOpenCloseListener {
		void onWidgetOpen(Widget widgetType);
		void onWidgetClose(Widget widgetType);
	}
	
	public static Logger debugLogger = Logger.getInstance(WidgetManager.class);
	/**
	 * Starts as a no-op so the open and close paths can call it without a null check until
	 * setOnWidgetOpenCloseListener replaces it.
	 */
	private OnWidgetOpenCloseListener onWidgetOpenCloseListener = new OnWidgetOpenCloseListener() {
		@Override public void onWidgetOpen(Widget widgetType) { }
		@Override public void onWidgetClose(Widget widgetType) { }
	};
	private final View rootView;
	private final ImageLoader imageLoader;
	/**
	 * Assigned only in initEmojiWidget, and onWidgetOpen and onWidgetClose use it for EMOJI, so
	 * that init must run before EMOJI is toggled.
	 */
	private View emojiMask;
	private final Map<ChattingWidget.Widget, ChattingWidget> widgets = new HashMap<ChattingWidget.Widget, ChattingWidget> ();
	/**
	 * While true, openMedia does nothing, so the media bar stays hidden even when onWidgetClose
	 * tries to restore it after another panel closes.
	 */
	private boolean hideMediaBarBecauseOfKeyboardOnOrInLandscaped;
	
	public WidgetManager(View rootView, ImageLoader imageLoader) {
		super();
		this.rootView = rootView;
		this.imageLoader = imageLoader;
	}
	
	/**
	 * Acts only when the media bar is showing, and it sets the flag after closing so later restore
	 * attempts are suppressed.
	 */
	public void closeMediaFromLayout() {
		if (isVisible(Widget.MEDIA)) {
			debugLogger.debug("closeMediaFromLayout");
			closeMedia();
			hideMediaBarBecauseOfKeyboardOnOrInLandscaped = true;
		}
	}

	/**
	 * Skips the call if the media bar is already up or a conflicting panel is visible. Otherwise
	 * it clears the flag and posts openMedia to a Handler bound to the calling thread's Looper, so
	 * the opening happens on a later pass of that thread's message queue.
	 */
	public void openMediaFromLayout() {
		if (isVisible(Widget.MEDIA) || conflictWithMedia()) {
			return;
		} else {
			hideMediaBarBecauseOfKeyboardOnOrInLandscaped = false;
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					openMedia();
				}
			});
		}
	}
	
	private boolean conflictWithMedia() {
		// Stops at the first conflicting panel that is visible.
		for (Widget widget : MediaWidget.conflictingWidgets) {
			if (isVisible(widget)) {
				debugLogger.debug("conflicWithMedia:" + widget);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null for any type whose init method has not run.
	 */
	public ChattingWidget get(Widget widgetType) {
		return widgets.get(widgetType);
	}
	
	public void hideInputWidgetKeyboard() {
		InputMessageWidget widget = (InputMessageWidget)get(Widget.INPUT);
		if (widget != null) {
			widget.hideKeyboard();
		}
	}
	
	/**
	 * Registers the picker under EMOJI and routes each sticker pick to the paint editor, the send
	 * listener, or a plain close. The mask consumes every touch, while a touch reaching the picker
	 * view itself closes the picker only when it is visible.
	 */
	public void initEmojiWidget(final View.OnClickListener onDownloadNewStickerBtnOnClickListener, final EmojiWidget.OnSelectListener onSelectListener, final OnStickerSendListener onStickerSendListener, List<EmojiCategory> emojiCategories) {
		this.emojiMask = rootView.findViewById(R.id.emojiPopupMask);
		final EmojiWidget emojiWidget = (EmojiWidget)rootView.findViewById(R.id.emojiWindow);
		emojiWidget.init(rootView.getContext(), imageLoader, emojiCategories);
		emojiWidget.setDownloadNewStickerBtnOnClickListener(onDownloadNewStickerBtnOnClickListener);
		// Swallow touches so they don't reach the views behind the emoji popup
		emojiMask.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		emojiWidget.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Toggling here goes through toggleWidget, so the mask is hidden and the bars are
				// restored. Returning false while hidden lets the touch pass on.
				if (widgets.get(Widget.EMOJI).isVisible()) {
					toggleWidget(Widget.EMOJI);
					return true;
				}
				return false;
			}
		});
		widgets.put(Widget.EMOJI, emojiWidget);
		
		emojiWidget.setOnStickerSelectListener(new EmojiWidget.OnSelectListener() {
			@Override
			public void onSelect(final String stickerCode, EmojiWidget.SelectionContext selectionContext) {
				// The paint editor stores this context on the picker before opening it, so the
				// pick is placed into the drawing. PAINT is toggled only when the paint widget
				// accepts the sticker.
				if (selectionContext instanceof PaintWidget.CreatePaintDecorationContext) {
					PaintWidget paintWidget = (PaintWidget)widgets.get(ChattingWidget.Widget.PAINT);
					final boolean success = paintWidget.completeCreateSticker(stickerCode, ((PaintWidget.CreatePaintDecorationContext)selectionContext).getProperty());
					if (success) {
						toggleWidget(Widget.PAINT);
					}
				} else if (onStickerSendListener != null) {
					// The callback may run later. If isValid gives false, nothing is sent and the
					// picker stays open.
					onStickerSendListener.isValid().consume(new Consumer<Boolean>() {
						@Override
						public void accept(Boolean isValid) throws Exception {
							if (isValid) {
								onStickerSendListener.onStickerSend(stickerCode);
								toggleWidget(Widget.EMOJI);
							}
						}
					});					
				} else {
					// With no send listener, a sticker pick just closes the picker.
					toggleWidget(Widget.EMOJI);
				}
			}
		});
		emojiWidget.setOnEmojiSelectListener(onSelectListener);
	}
	
	/**
	 * Supplies the default emoji handler. Unlike the sticker path, PAINT is toggled after
	 * completeCreateEmoji whatever it does; outside paint the emoji goes into the input bar.
	 */
	public void initEmojiWidget(final View.OnClickListener onDownloadNewStickerBtnOnClickListener, final OnStickerSendListener onStickerSendListener, List<EmojiCategory> emojiCategories) {
		initEmojiWidget(onDownloadNewStickerBtnOnClickListener, new EmojiWidget.OnSelectListener() {
			@Override
			public void onSelect(String emojiCode, EmojiWidget.SelectionContext selectionContext) {
				if (selectionContext instanceof PaintWidget.CreatePaintDecorationContext) {
					PaintWidget paintWidget = (PaintWidget)widgets.get(ChattingWidget.Widget.PAINT);
					paintWidget.completeCreateEmoji(emojiCode, ((PaintWidget.CreatePaintDecorationContext)selectionContext).getProperty());
					toggleWidget(Widget.PAINT);
				} else {
					inputEmojiToEditText(emojiCode);
				}
			}
			
			private void inputEmojiToEditText(String emojiCode) {
				// Requires initInputMessageWidget to have run, since the INPUT entry is cast and
				// used directly.
				InputMessageWidget inputWidget = (InputMessageWidget)widgets.get(ChattingWidget.Widget.INPUT);
				inputWidget.inputEmoji(emojiCode);
			}
			
		}, onStickerSendListener, emojiCategories);
	}
	
	/**
	 * Sets up the input bar in text mode, where the emoji button is wired, with an empty typing
	 * callback, then turns on the gallery button.
	 */
	public InputMessageWidget initForumReplyInputWidget(InputMessageWidget.OnSendButtonClickedListener onSendButtonClickedListener, View.OnClickListener openGallery) {
		InputMessageWidget inputWidget = initInputMessageWidget(false, onSendButtonClickedListener, new Runnable() {
                    @Override
                    public void run() {
                    }
		});
		inputWidget.enableGalleryButton(openGallery);
		return inputWidget;
	}
	
	/**
	 * isImageMode decides which input-bar button gets a listener: image mode toggles PAINT from
	 * the paint button, and text mode toggles EMOJI from the emoji button. Registering under INPUT
	 * replaces any earlier entry.
	 */
	public InputMessageWidget initInputMessageWidget(boolean isImageMode, InputMessageWidget.OnSendButtonClickedListener onSendButtonClickedListener, Runnable onTypeListener) {
		InputMessageWidget inputMessageWidget = (InputMessageWidget)rootView.findViewById(R.id.inputMessageWidget);
		inputMessageWidget.setOnTypeListener(onTypeListener);
		inputMessageWidget.setOnSendButtonClickedListener(onSendButtonClickedListener);
		inputMessageWidget.setIsImageMode(isImageMode);
		if (isImageMode) {
			inputMessageWidget.setOnPaintButtonClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleWidget(Widget.PAINT);
				}
			});
		} else {
			inputMessageWidget.setOnEmojiButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleWidget(Widget.EMOJI);
                }
            });
		}
		widgets.put(Widget.INPUT, inputMessageWidget);
		
		return inputMessageWidget;
	}

	public void initMediaWidget(MediaWidget.OnActionClickListener onActionClickListener) {
		MediaWidget mediaWidget = (MediaWidget)rootView.findViewById(R.id.mediaWidget);
		mediaWidget.setOnActionClickListener(onActionClickListener);
		widgets.put(Widget.MEDIA, mediaWidget);
	}

	private void initPaintEmojiWidget(PaintWidget paintWidget) {
		PaintEmojiWidget paintEmojiWidget = (PaintEmojiWidget)rootView.findViewById(R.id.paintEmojiWidget);
		paintWidget.initPaintEmojiWidget(paintEmojiWidget);
		widgets.put(Widget.PAINT_EMOJI, paintEmojiWidget);
	}
	
	private void initPaintStickerWidget(PaintWidget paintWidget) {
		PaintStickerWidget paintStickerWidget = (PaintStickerWidget)rootView.findViewById(R.id.paintStickerWidget);
		paintWidget.initPaintStickerWidget(paintStickerWidget);
		widgets.put(Widget.PAINT_STICKER, paintStickerWidget);
	}
	
	private void initPaintTextWidget(PaintWidget paintWidget) {
		PaintTextWidget paintTextWidget = (PaintTextWidget)rootView.findViewById(R.id.paintTextWidget);
		paintWidget.initPaintTextWidget(paintTextWidget);
		widgets.put(Widget.PAINT_TEXT, paintTextWidget);
	}

	/**
	 * The close button and the switch callback both go through toggleWidget, so the other panels
	 * close and the bars update. Opening the picker from paint needs initEmojiWidget to have run,
	 * because the EMOJI entry is cast without a check.
	 */
	public void initPaintWidget(View.OnClickListener onPictureBtnClickListener, final PaintWidget.OnSendBtnClicked onSendBtnClickListener, final Runnable onPaintDrawingListener) {
		PaintWidget paintWidget = (PaintWidget)rootView.findViewById(R.id.paintWidget);
		widgets.put(Widget.PAINT, paintWidget);
		
		paintWidget.setOnCloseButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleWidget(Widget.PAINT);
			}
		});
		paintWidget.setOnPictureBtnClicked(onPictureBtnClickListener);
		paintWidget.setOnSendBtnClicked(onSendBtnClickListener);
		paintWidget.setOnPaintDrawingListener(onPaintDrawingListener);
		paintWidget.setOnOpenEmojiWidget(new PaintWidget.OnOpenEmojiWidget() {
			@Override
			public void onOpen(PaintWidget.CreatePaintDecorationContext selectionContext) {
				((EmojiWidget)widgets.get(Widget.EMOJI)).setSelectionContext(selectionContext);
				toggleWidget(Widget.EMOJI);
			}
		});
		paintWidget.setOnSwitchWidget(new PaintWidget.OnSwitchWidget() {
			@Override
			public void onSwitchWidget(Widget type) {
				toggleWidget(type);
			}
		});
		
		// The sub-panels get their own map keys, so onSwitchWidget can toggle between them like
		// any other panel.
		initPaintTextWidget(paintWidget);
		initPaintStickerWidget(paintWidget);
		initPaintEmojiWidget(paintWidget);
	}
	
	public void initYoutubeWidget(OnClickListener onClippedButtonClickListener) {
		YoutubeWidget youtubeWidget = (YoutubeWidget) rootView.findViewById(R.id.youtubeWidget);
        widgets.put(Widget.YOUTUBE, youtubeWidget);
        youtubeWidget.setOnClippedButtonClickListener(onClippedButtonClickListener);
	}
	
    /**
     * Ignores unregistered types and fires no callbacks. Only the bar helpers below call it, and
     * they notify the listener themselves.
     */
    private void close(Widget widgetType) {
        debugLogger.debug("close:widgetType:" + widgetType);
        if (widgets.containsKey(widgetType)) {
            widgets.get(widgetType).close();
        }
    }
    
    /**
     * Goes through toggleWidget, unlike close, so other panels, the bars and the listener are all
     * updated.
     */
    public void closeIfVisible(Widget widgetType) {
        debugLogger.debug("closeIfVisible:widgetType:" + widgetType);
        if (widgets.containsKey(widgetType) && widgets.get(widgetType).isVisible()) {
            toggleWidget(widgetType);
        }
    }

    /**
     * Notifies the listener even when INPUT was never registered.
     */
    private void closeInput() {
        debugLogger.debug("closeInput");
        close(Widget.INPUT);
        onWidgetOpenCloseListener.onWidgetClose(Widget.INPUT);
    }

    private void closeMedia() {
        debugLogger.debug("closeMedia");
        close(Widget.MEDIA);
        onWidgetOpenCloseListener.onWidgetClose(Widget.MEDIA);
    }
	
    /**
     * Unregistered types count as not visible.
     */
    public boolean isVisible(Widget widgetType) {
        return widgets.containsKey(widgetType) ? widgets.get(widgetType).isVisible() : false;
    }
	
    /**
     * Resumes only the panels that are currently visible.
     */
    public void onResume() {
        for (ChattingWidget widget : widgets.values()) {
            if (widget.isVisible()) {
                widget.onResume();
            }
        }
    }

    /**
     * Runs after any toggled panel closes. It reopens the input bar, reopens the media bar unless
     * the flag is set, and hides the mask for EMOJI, so the listener gets INPUT and MEDIA open
     * events before this panel's close event.
     */
    private void onWidgetClose(Widget widgetType) {
        debugLogger.debug("onWidgetClose:widgetType:" + widgetType);
        openInput();
        openMedia();
        
        switch (widgetType) {
            case EMOJI:
                emojiMask.setVisibility(View.GONE);
            default:
        }
        
        onWidgetOpenCloseListener.onWidgetClose(widgetType);
    }

    /**
     * Hides each bar whose conflict set contains the opened type, then shows the mask for EMOJI
     * before notifying the listener.
     */
    private void onWidgetOpen(Widget widgetType) {
        debugLogger.debug("onWidgetOpen:widgetType:" + widgetType);
        if (InputMessageWidget.conflictingWidgets.contains(widgetType)) {
            closeInput();
        }
        if (MediaWidget.conflictingWidgets .contains(widgetType)) {
            closeMedia();
        }
        switch (widgetType) {
            case EMOJI:
                emojiMask.setVisibility(View.VISIBLE);
            default:
        }
        
        onWidgetOpenCloseListener.onWidgetOpen(widgetType);
    }
	
	private void open(Widget widgetType) {
        debugLogger.debug("open:widgetType:" + widgetType);
        if (widgets.containsKey(widgetType)) {
            widgets.get(widgetType).open();
        }
    }

    public void openIfNotVisible(Widget widgetType) {
        debugLogger.debug("openIfNotVisible: widgetType:" + widgetType);
        if (widgets.containsKey(widgetType) && !widgets.get(widgetType).isVisible()) {
            toggleWidget(widgetType);
        }
    }

    private void openInput() {
        debugLogger.debug("openInput");
        open(Widget.INPUT);
        onWidgetOpenCloseListener.onWidgetOpen(Widget.INPUT);
    }

    /**
     * The flag gates both the opening and the notification, so a suppressed media bar produces no
     * onWidgetOpen(MEDIA).
     */
    private void openMedia() {
    	debugLogger.debug("openMedia:hideMediaBarBecauseOfKeyboardOnOrInLandscaped:" + hideMediaBarBecauseOfKeyboardOnOrInLandscaped);
    	if (!hideMediaBarBecauseOfKeyboardOnOrInLandscaped) {
	        open(Widget.MEDIA);
	        onWidgetOpenCloseListener.onWidgetOpen(Widget.MEDIA);
    	}
    }

    public final void setOnWidgetOpenCloseListener(final OnWidgetOpenCloseListener onWidgetOpenCloseListener) {
        this.onWidgetOpenCloseListener = onWidgetOpenCloseListener;
    }

    /**
     * Toggles the first visible togglable panel and returns true, or returns false if none is
     * open. The choice follows HashMap iteration order, which is not defined when several panels
     * are open.
     */
    public boolean toggleAnyVisibleWidget() {
        debugLogger.debug("toggleAnyVisibleWidget");
        for (Map.Entry<Widget, ChattingWidget> entry : widgets.entrySet()) {
            Widget type = entry.getKey();
            ChattingWidget widget = entry.getValue();
            if (widget.isVisible() && widget.isTogglable()) {
                toggleWidget(type);
                return true;
            }
        }
        return false;
    }
	
	/**
	 * For example, with EMOJI open and PAINT toggled: EMOJI closes, onWidgetClose(EMOJI) restores
	 * the bars and hides the mask, PAINT opens, and onWidgetOpen(PAINT) hides the conflicting
	 * bars. Panels that are not togglable are skipped. The target must be registered, or the get
	 * call below throws a NullPointerException.
	 */
	public void toggleWidget(Widget widgetType) {
        debugLogger.debug("toggleWidget:widgetType:" + widgetType);
        for (Map.Entry<Widget, ChattingWidget> entry : widgets.entrySet()) {
            Widget type = entry.getKey();
            ChattingWidget widget = entry.getValue();
            if (type != null && widgetType != type && widget.isVisible() && widget.isTogglable()) {
                widget.close();
                onWidgetClose(type);
            }
        }
        // Visibility is read after the toggle to decide which callback runs.
        widgets.get(widgetType).toggle();
        if (widgets.get(widgetType).isVisible()) {
            onWidgetOpen(widgetType);
        } else {
            onWidgetClose(widgetType);
        }
    }
	
	/**
	 * Sets the video first. A player that is already open is reloaded in place, because toggling
	 * would close it; a closed player is toggled open. Requires initYoutubeWidget to have run.
	 */
	public void watchYoutube(YoutubeMessage youtubeMessage) {
        ((YoutubeWidget) get(Widget.YOUTUBE)).setVideoId(youtubeMessage.getVideoId());
        
        if (isVisible(Widget.YOUTUBE)) {
            ((YoutubeWidget) get(Widget.YOUTUBE)).reload();
        } else {
            toggleWidget(Widget.YOUTUBE);
        }
    }
	
	/**
	 * Passes the intent to the picker when one is registered, and does nothing otherwise.
	 */
	public void handleExtraFileTransferEvent(Intent intent) {
		EmojiWidget emojiWidget = (EmojiWidget)get(Widget.EMOJI);
		if (emojiWidget != null) {
			emojiWidget.handleExtraFileTransferEvent(intent);
		}
	}

}
