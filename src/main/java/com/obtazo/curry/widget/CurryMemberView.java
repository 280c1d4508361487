/*
 * Shows a member's icon, name, karma, create time and moderator and VIP badges, using one of two
 * inflated layouts. Each constructor reads XML attributes into fields, then inflates the layout
 * for the chosen size, looks up its child views and pushes every stored field through its setter,
 * so each setter both saves its value and updates its view. The size is chosen only at
 * construction, and no setter re-inflates. Setters other than setCreateTime use their views
 * unchecked, so they rely on the inflated layout having those views.
 */
package com.obtazo.curry.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.volley.toolbox.NetworkImageView;

public class CurryMemberView extends FrameLayout {


    public static enum CurryMemberSize {
        SMALL,
        MEDIUM
    }

    private NetworkImageView memberIcon;
    private TextView memberTextView;
    private ImageView moderatorIcon;
    private ImageView vipIcon;
    private TextView karmaTextView;

    private String memberName;
    private String memberIconUrl;
    private String karma;
    private String createTime;

    /**
     * Holds a View visibility constant (VISIBLE, INVISIBLE or GONE) that is passed straight to the
     * badge view.
     */
    private int moderatorVisible;
    private int vipVisible;
    /**
     * Stays SMALL when no attributes are given, or when the size attribute is neither "small" nor
     * "medium" in any letter case.
     */
    private CurryMemberSize size = CurryMemberSize.SMALL;

    private TextView createTimeTextView;

    public CurryMemberView(Context context) {
        super(context);

        initMemberView(null);
    }

    public CurryMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initMemberView(attrs);
    }

    public CurryMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initMemberView(attrs);
    }

    /**
     * Attributes must be read first, since initLayout picks the layout from size and then applies
     * the stored values.
     */
    private void initMemberView(AttributeSet attributeSet) {
        initStyledAttributes(attributeSet);
        initLayout();
    }

    private void initStyledAttributes(AttributeSet attributeSet) {
        Context context = getContext();
        if (attributeSet != null) {
            // The getString calls below use hard-coded indices into the MemberView styleable
            // array, so they must stay matched to that array's order. The array is recycled in
            // finally even if a read throws.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.MemberView, 0, 0);
            try {
                memberName = typedArray.getString(1);
                memberIconUrl = typedArray.getString(2);
                karma = typedArray.getString(3);
                createTime = typedArray.getString(6);
                moderatorVisible = getViewVisibleByString(typedArray.getString(5));
                vipVisible = getViewVisibleByString(typedArray.getString(4));
                String size = typedArray.getString(0);
                if (size != null) {
                    size = size.toLowerCase();
                    if (size.equals("small")) {
                        this.size = CurryMemberSize.SMALL;
                    } else if (size.equals("medium")) {
                        this.size = CurryMemberSize.MEDIUM;
                    }
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    private void initLayout() {
        Context context = getContext();
        switch (size) {
            case SMALL:
                inflate(context, R.layout.view_member_small, this);
                break;
            case MEDIUM:
                inflate(context, R.layout.view_member_medium, this);
                break;
            default:
                inflate(context, R.layout.view_member_small, this);
                break;
        }
        memberIcon = (NetworkImageView) findViewById(R.id.memberIcon);
        memberTextView = (TextView) findViewById(R.id.memberName);
        moderatorIcon = (ImageView) findViewById(R.id.moderatorIcon);
        vipIcon = (ImageView) findViewById(R.id.vipIcon);
        karmaTextView = (TextView) findViewById(R.id.karmaValue);
        createTimeTextView = (TextView) findViewById(R.id.createTimeTextView);
        // The default icon is set only when the inflated layout has an icon view.
        if (memberIcon != null) {
            memberIcon.setDefaultImageResId(R.drawable.default_account_icon_small, ImageView.ScaleType.CENTER_CROP, CurryManagers.imageLoader);
        }
        // With no attributes every string is null, so karma and create time end up hidden and both
        // badges are GONE.
        setMemberIconUrl(memberIconUrl);
        setMemberName(memberName);
        setModeratorVisible(moderatorVisible);
        setVipVisible(vipVisible);
        setKarma(karma);
        setCreateTime(createTime);
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
        memberTextView.setText(memberName);
    }

    public String getMemberIconUrl() {
        return memberIconUrl;
    }

    public void setMemberIconUrl(String memberIconUrl) {
        this.memberIconUrl = memberIconUrl;
        memberIcon.setImageUrl(memberIconUrl, CurryManagers.imageLoader);
    }

    public String getKarma() {
        return karma;
    }

    public void setKarma(String karma) {
        this.karma = karma;
        // A null karma hides the label instead of showing empty text.
        karmaTextView.setVisibility(karma == null ? GONE : VISIBLE);
        karmaTextView.setText(karma);
    }

    public int getModeratorVisible() {
        return moderatorVisible;
    }

    public void setModeratorVisible(int moderatorVisible) {
        this.moderatorVisible = moderatorVisible;
        moderatorIcon.setVisibility(moderatorVisible);
    }

    public int getVipVisible() {
        return vipVisible;
    }

    public void setVipVisible(int vipVisible) {
        this.vipVisible = vipVisible;
        vipIcon.setVisibility(vipVisible);
    }

    public CurryMemberSize getSize() {
        return size;
    }

    /**
     * The static two-argument forms just delegate to the instance setters.
     */
    public static void setVipVisible(CurryMemberView memberView, int newVisible) {
        memberView.setVipVisible(newVisible);
    }

    public static void setModeratorVisible(CurryMemberView memberView, int newVisible) {
        memberView.setModeratorVisible(newVisible);
    }

    /**
     * Matching ignores case. Null or any other string yields GONE, so badges stay hidden unless an
     * attribute says visible or invisible.
     */
    private int getViewVisibleByString(String visibleString) {
        if (visibleString != null) {
            visibleString = visibleString.toLowerCase();
            switch (visibleString) {
                case "visible":
                    return VISIBLE;
                case "invisible":
                    return INVISIBLE;
                case "gone":
                    return GONE;
            }
        }
        return GONE;
    }

    public NetworkImageView getMemberIcon() {
        return memberIcon;
    }

    public ImageView getModeratorIcon() {
        return moderatorIcon;
    }

    public ImageView getVipIcon() {
        return vipIcon;
    }

    public TextView getMemberTextView() {
        return memberTextView;
    }

    public TextView getKarmaTextView() {
        return karmaTextView;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
        // Only the create-time view is optional here; a layout without it just keeps the value in
        // the field.
        if (createTimeTextView != null) {
            createTimeTextView.setText(createTime);
            createTimeTextView.setVisibility(createTime == null ? GONE : VISIBLE);
        }
    }

    public TextView getCreateTimeTextView() {
        return createTimeTextView;
    }

}
