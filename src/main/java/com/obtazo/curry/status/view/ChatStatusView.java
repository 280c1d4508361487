/*
 * Shows another member's live chat status (typing, painting, camera or entering the group) as
 * their avatar plus a looping two-frame icon, then hides itself after a timeout. init must run
 * before any other method, because it inflates the layout and looks up every child view the rest
 * of the class uses. onReceivedStatus filters by topic, records the status and calls showIcon,
 * which fades and bounces the content in and schedules an automatic clear on the main-thread
 * handler. onAddMessage, reset and destroy can clear it earlier. Only one pending clear is kept in
 * delayClearStatus, so a new status replaces the old timeout instead of adding a second one.
 */
package com.obtazo.curry.status.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.obtazo.curry.R;
import com.obtazo.curry.forum.view.AccountAliasImageVm;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.model.forum.AccountAliasKey;
import com.obtazo.curry.status.model.CameraStatus;
import com.obtazo.curry.status.model.EnterGroupStatus;
import com.obtazo.curry.status.model.IChatStatus;
import com.obtazo.curry.status.model.PaintingStatus;
import com.obtazo.curry.status.model.ReceivedStatus;
import com.obtazo.curry.status.model.TypingStatus;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.volley.toolbox.NetworkImageView;
import com.nineoldandroids.animation.ObjectAnimator;

import org.apache.commons.lang3.StringUtils;

public class ChatStatusView extends ScrollView {
    private RelativeLayout chatStatusContainer;
    private RelativeLayout chatStatusIconContainer;
    private ImageView chatStatusIconView;
    private AccountAliasImageVm senderImageView;
    private NetworkImageView watchImageView;
    /**
     * Most recent accepted status, used by onAddMessage to match the message sender; only reset
     * sets it back to null, so the timed hide leaves it in place.
     */
    private ReceivedStatus lastStatus;
    /**
     * Bound to the main looper so the delayed clear runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The single pending timed clear, or null when none is scheduled.
     */
    private Runnable delayClearStatus;
    /**
     * Chosen in init: true fades the view out before hiding it, false hides it at once.
     */
    private boolean fullAnimation;
    private ImageLoader imageLoader;

    public ChatStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatStatusView(Context context) {
        super(context);
    }

    /**
     * Cancels any pending timed clear and stops the icon loop before hiding, so a stale timeout
     * cannot fire later. If the view is not VISIBLE, nothing is hidden. With fullAnimation the
     * fade lasts 200 ms, or 0 ms when not animated, and the view becomes INVISIBLE only when the
     * fade ends.
     */
    private void clearStatus(boolean animated) {
        chatStatusContainer.setOnClickListener(null);
        if (delayClearStatus != null) {
            handler.removeCallbacks(delayClearStatus);
            delayClearStatus = null;
        }

        Drawable iconDrawable = chatStatusIconView.getDrawable();
        if (iconDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) iconDrawable).stop();
        }

        if (getVisibility() == View.VISIBLE) {
            if (fullAnimation) {
                Animation disappearAnim = new AlphaAnimation(1f, 0f);
                if (animated) {
                    disappearAnim.setDuration(200);
                } else {
                    disappearAnim.setDuration(0);
                }

                startAnimation(disappearAnim);
                disappearAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Removes the previous runnable before posting, so only the latest timeout fires. For example,
     * typing (10000 ms) followed by entering (3000 ms) clears 3000 ms after the second status.
     */
    private void delayToClearStatus(long delayInMs) {
        if (delayClearStatus != null) {
            handler.removeCallbacks(delayClearStatus);
        }

        delayClearStatus = new Runnable() {
            @Override
            public void run() {
                // Nulls the field only if this runnable is still the current one, so a newer
                // runnable is never dropped.
                if (delayClearStatus == this) {
                    delayClearStatus = null;
                }
                clearStatus(true);
            }
        };
        handler.postDelayed(delayClearStatus, delayInMs);
    }

    public void destroy() {
        reset();
    }

    /**
     * Inflates view_chat_status into this view and wraps the sender image. The view starts
     * INVISIBLE until the first status arrives.
     */
    public void init(ImageLoader imageLoader, boolean fullAnimation) {
        this.imageLoader = imageLoader;
        this.fullAnimation = fullAnimation;
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_chat_status, this);
        senderImageView = new AccountAliasImageVm((NetworkImageView) root.findViewById(R.id.chatStatusSenderImageView));
        chatStatusIconView = (ImageView) root.findViewById(R.id.chatStatusIconView);
        watchImageView = (NetworkImageView) root.findViewById(R.id.chatStatusImageView);
        chatStatusContainer = (RelativeLayout) root.findViewById(R.id.chatStatusContainer);
        chatStatusIconContainer = (RelativeLayout) root.findViewById(R.id.chatStatusIconContainer);
        setVisibility(View.INVISIBLE);
        // Returning true consumes every touch while the view is visible, so it neither scrolls nor
        // passes touches to views behind it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * reset status when sender add message
     */
    public void onAddMessage(DomainMessage message, ChatGroup chatGroup) {
        // Clears with a fade only when the message belongs to this group, a status is recorded and
        // its sender uid equals the message sender id.
        if (message.isSameChatGroup(chatGroup) && lastStatus != null) {
            if (lastStatus.getSenderUid().equals(message.getSenderId())) {
                clearStatus(true);
            }
        }
    }

    public void onReceivedStatus(ReceivedStatus receivedStatus, ChatGroup chatGroup) {
        // StringUtils.equals treats two null topics as equal. Status types not handled below still
        // update lastStatus but show nothing.
        if (receivedStatus.getChatStatus().isHidden() || !StringUtils.equals(receivedStatus.getTopic(), chatGroup.getTopic())) {
            return;
        }

        // The avatar is looked up by sender uid together with the group's forum board id.
        AccountAliasKey accountAliasKey = new AccountAliasKey(receivedStatus.getSenderUid(), chatGroup.getForumBoardId());
        lastStatus = receivedStatus;

        chatStatusContainer.setOnClickListener(null);
        IChatStatus chatStatus = receivedStatus.getChatStatus();
        if (chatStatus instanceof TypingStatus) {
            // Typing, painting and camera stay for 10000 ms; entering the group stays only 3000
            // ms.
            showIcon(accountAliasKey, new int[] { R.drawable.status_typing_1, R.drawable.status_typing_2 }, 10000);
        } else if (chatStatus instanceof PaintingStatus) {
            showIcon(accountAliasKey, new int[] { R.drawable.status_paint_1, R.drawable.status_paint_2 }, 10000);
        } else if (chatStatus instanceof CameraStatus) {
            showIcon(accountAliasKey, new int[] { R.drawable.status_camera_1, R.drawable.status_camera_2 }, 10000);
        } else if (chatStatus instanceof EnterGroupStatus) {
            showIcon(accountAliasKey, new int[] { R.drawable.status_enter_1, R.drawable.status_enter_2 }, 3000);
        }
    }

    /**
     * Forgets the status and hides without a fade (duration 0 when fullAnimation is set).
     */
    public void reset() {
        lastStatus = null;
        clearStatus(false);
    }

    /**
     * Swaps the watch image for the icon container, then decodes the given frames into a looping
     * AnimationDrawable at 500 ms per frame, so two frames make a one-second cycle. The start is
     * posted so it runs after the drawable has been set on the view.
     */
    private void showIcon(AccountAliasKey aliasKey, int[] imageResourceIds, int displayDurationInMs) {

        watchImageView.setVisibility(View.GONE);
        chatStatusIconContainer.setVisibility(View.VISIBLE);

        showWithAnimation(aliasKey, displayDurationInMs);

        final AnimationDrawable iconDrawable = new AnimationDrawable();
        for (int imageResourceId : imageResourceIds) {
            iconDrawable.addFrame(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), imageResourceId)), 500);
        }

        iconDrawable.setOneShot(false);
        chatStatusIconView.setImageDrawable(iconDrawable);

        chatStatusIconView.post(new Runnable() {
            @Override
            public void run() {
                iconDrawable.start();
            }
        });

    }

    /**
     * Restarts the clear timeout on every call. The avatar and the container fade in over 330 ms,
     * and fillAfter keeps them opaque. The container then drops 10 px into place with a bounce
     * lasting 210 ms after a 100 ms delay.
     */
    private void showWithAnimation(AccountAliasKey sender, final int displayDurationInMs) {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        senderImageView.bindAsync(sender);
        delayToClearStatus(displayDurationInMs);

        Animation appearAnim = new AlphaAnimation(0f, 1f);
        appearAnim.setDuration(330);
        appearAnim.setFillAfter(true);
        senderImageView.getImageView().startAnimation(appearAnim);
        Animation containerAppearAnim = new AlphaAnimation(0f, 1f);
        containerAppearAnim.setDuration(330);
        containerAppearAnim.setFillAfter(true);
        chatStatusContainer.startAnimation(containerAppearAnim);
        
        ObjectAnimator down = ObjectAnimator.ofFloat(chatStatusContainer, "translationY", -10f, 0f);
        down.setDuration(210);
        down.setInterpolator(new BounceInterpolator());
        down.setStartDelay(100);
        down.start();
    }

}
