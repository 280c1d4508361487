/*
 * Shows a chat picker panel that switches among three grids (favorites, built-in emoji, downloaded
 * stickers) through a horizontally scrolling strip of tab buttons, each tagged with a category or
 * type code. init must run first: it inflates the layout, wires the grids to the shared click
 * listeners and loads favorites. onOpen then rebuilds the tab strip and restores the last selected
 * tab before fading in. Sticker download events arriving as intents either append tabs for newly
 * selected categories or refresh grid cells and tab icons. Emoji and sticker clicks are passed on
 * with whatever SelectionContext was last set, which onClose resets.
 */
package com.obtazo.curry.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.android.service.ExtraFileType;
import com.obtazo.curry.chat.EmojiUtil.EmojiCategory;
import com.obtazo.curry.chat.EmojiUtil.EmojiType;
import com.obtazo.curry.chat.model.ExtraFileTransferEvent;
import com.obtazo.curry.chat.widget.emoji.AbstractEmojiGrid;
import com.obtazo.curry.chat.widget.emoji.EmojiGrid;
import com.obtazo.curry.chat.widget.emoji.FavoriteGrid;
import com.obtazo.curry.chat.widget.emoji.StickerGrid;
import com.obtazo.curry.model.sticker.StickerCategoryDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.widget.HorizontalScrollViewWithScrollChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The constructor taking attributes does not call init, so init must be called before opening or
 * any sticker event, since categories, tabLayout and the grids are only assigned there.
 */
public class EmojiWidget extends ChattingWidget {

  /**
   * Marker type carried back to select listeners unchanged; the widget never inspects it.
   */
  public static interface SelectionContext {
  }

  public static interface OnSelectListener {
    public void onSelect(String code, SelectionContext selectionContext);
  }

  /**
   * Shared placeholder context used whenever no caller context is set, so listeners never receive
   * null unless a caller passes null to setSelectionContext.
   */
  private static final SelectionContext NONE = new SelectionContext() {
  };

  private FavoriteGrid favoriteGrid;
  private EmojiGrid emojiGrid;
  private StickerGrid stickerGrid;

  private HorizontalScrollViewWithScrollChangeListener horizontalScrollView;
  private OnSelectListener onEmojiSelectListener;
  private OnSelectListener onStickerSelectListener;
  private LinearLayout tabLayout;
  private List<String> favoriteEmoji;
  private List<EmojiCategory> categories;
  private Context context;
  /**
   * Tag of the tab to restore on the next onOpen; it outlives close and reopen and falls back to
   * FAVORITE when no current tab carries it.
   */
  private String selectedTabTag;
  private SelectionContext selectionContext;
  /**
   * Grid currently shown; onSwitch and onClose compare it with stickerGrid to decide whether the
   * sticker grid must be told it is hidden.
   */
  private AbstractEmojiGrid lastSelectedGrid;
  private View tabArrowLeft;
  private View tabArrowRight;

  /**
   * Maps each tab tag (category name, emoji type name or sticker category code) to its button, and
   * is used to find duplicates, reuse buttons and mark selection.
   */
  private final Map<String, View> tabs = new HashMap<String, View>();

  public EmojiWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.selectionContext = NONE;
    this.favoriteEmoji = new ArrayList<String>();
    this.selectedTabTag = EmojiCategory.FAVORITE.name();
  }

  /**
   * Fills in all EmojiCategory values, so every kind of tab is allowed in this form.
   */
  public EmojiWidget(Context context, ImageLoader imageLoader) {
    super(context);
    this.selectionContext = NONE;
    this.favoriteEmoji = new ArrayList<String>();
    this.selectedTabTag = EmojiCategory.FAVORITE.name();
    init(context, imageLoader, Arrays.asList(EmojiCategory.values()));
  }

  /**
   * Appends a tab for each selected sticker category whose code has no tab yet, in the manager's
   * order, at the end of the strip. Tabs are never removed or reordered here; initTabs does the
   * full rebuild on open. Does nothing if STICKER is not among the allowed categories.
   */
  public void addStickerTabsIfNecessary() {
    if (categories.contains(EmojiCategory.STICKER)) {
      List<StickerCategoryDto> selectedCategories = CurryManagers.stickerManager.listSelectedCategoriesByOrder();
      for (StickerCategoryDto stickerCategoryDtoNew : selectedCategories) {
        String categoryCode = stickerCategoryDtoNew.getCode();
        if (!tabs.containsKey(categoryCode)) {
          View tab = createEmojiTabBtn(context, categoryCode, stickerGrid,
              getStateListDrawable(context, stickerCategoryDtoNew));
          tabs.put(categoryCode, tab);
          tabLayout.addView(tab);
        }
      }
    }
  }

  /**
   * The click handler reads the tag back from the clicked view, so switching always uses the tag
   * set here; all buttons of one grid share that grid.
   */
  private View createEmojiTabBtn(Context context, String tag, final AbstractEmojiGrid grid, Drawable btnDrawable) {
    ImageButton emojiTabBtn = (ImageButton) LayoutInflater.from(context).inflate(
        R.layout.view_sticker_category_btn, null);
    emojiTabBtn.setTag(tag);
    emojiTabBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSwitch((String) v.getTag(), grid);
      }
    });
    emojiTabBtn.setImageDrawable(btnDrawable);
    return emojiTabBtn;
  }

  /**
   * Decodes the category's downloaded normal and pressed icons, scaled from an assumed source
   * density of 160 dpi (or 240 dpi when the screen density factor exceeds 1) to the device dpi.
   * For example, on a 320 dpi screen with high density the bitmaps are scaled by 320/240, about
   * 1.33. If either file is absent, built-in placeholder images are used and a download of the
   * category icons is requested.
   */
  private Drawable getStateListDrawable(Context context, StickerCategoryDto stickerCategoryDto) {
    boolean highDensity = CurryUIs.getDensity(context) > 1;
    File normalImageFile = CurryManagers.curryFileService.getExternalKeyPathFile(stickerCategoryDto.resolveIconPath(CurryManagers.stickerManager.getImagePathEndDecoration()));
    File pressedImageFile = CurryManagers.curryFileService.getExternalKeyPathFile(stickerCategoryDto.resolvePressedIconPath(CurryManagers.stickerManager.getImagePathEndDecoration()));
    Drawable normalDrawable;
    Drawable pressedDrawable;
    StateListDrawable bg = new StateListDrawable();
    if (Files.exists(normalImageFile) && Files.exists(pressedImageFile)) {
      DisplayMetrics mDisplayMetrics = new DisplayMetrics();
      WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inTargetDensity = mDisplayMetrics.densityDpi;
      double density = highDensity ? 1.5d : 1;
      opts.inDensity = (int) (160 * density);
      normalDrawable = new BitmapDrawable(BitmapFactory.decodeFile(normalImageFile.getAbsolutePath(), opts));
      ((BitmapDrawable) normalDrawable).setTargetDensity(mDisplayMetrics.densityDpi);
      pressedDrawable = new BitmapDrawable(BitmapFactory.decodeFile(pressedImageFile.getAbsolutePath(), opts));
      ((BitmapDrawable) pressedDrawable).setTargetDensity(mDisplayMetrics.densityDpi);
    } else {
      normalDrawable = context.getResources().getDrawable(R.drawable.classify_sticker_btn_normal);
      pressedDrawable = context.getResources().getDrawable(R.drawable.classify_sticker_btn_pressed);
      CurryManagers.stickerManager.downloadCategoryIcons(stickerCategoryDto);
    }
    bg.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
    bg.addState(new int[] { android.R.attr.state_selected }, pressedDrawable);
    // StateListDrawable picks the first state set that matches, so the empty set, which matches
    // every state, must come last; pressed and selected share one image.
    bg.addState(new int[0], normalDrawable);
    return bg;
  }

  /**
   * Both grids' emoji clicks go through this one listener; the selection context is read at click
   * time, not when the listener is created.
   */
  private EmojiGrid.OnEmojiClickListener createOnEmojiClickListenerForAdapter() {
    return new EmojiGrid.OnEmojiClickListener() {

      @Override
      public void onEmojiClick(String emojiCode) {
        if (onEmojiSelectListener != null) {
          onEmojiSelectListener.onSelect(emojiCode, selectionContext);
        }
      }
    };
  }

  private StickerGrid.OnStickerClickListener createOnStickerClickListenerForAdapter() {
    return new StickerGrid.OnStickerClickListener() {

      @Override
      public void onStickerClick(String animCode) {
        if (onStickerSelectListener != null) {
          onStickerSelectListener.onSelect(animCode, selectionContext);
        }
      }
    };
  }

  /**
   * Reuses the existing button when the old map holds this tag, keeping its listener and icon and
   * ignoring the passed drawable; otherwise a new button is built. Either way the button is
   * recorded in tabs and appended, so tabs follow call order.
   */
  private void createTab(Map<String, View> oldStickerCategoryBtnMap, String tabCode, AbstractEmojiGrid grid,
      Drawable drawable) {
    View emojiTabBtn;
    if (oldStickerCategoryBtnMap.containsKey(tabCode)) {
      emojiTabBtn = oldStickerCategoryBtnMap.get(tabCode);
    } else {
      emojiTabBtn = createEmojiTabBtn(context, tabCode, grid, drawable);
    }
    tabs.put(tabCode, emojiTabBtn);
    tabLayout.addView(emojiTabBtn);
  }

  /**
   * Only FAVORITE has its own icon; any other category gets the generic sticker button image.
   */
  private Drawable getStateListDrawable(EmojiCategory emojiCategory) {
    Drawable drawable;
    switch (emojiCategory) {
    case FAVORITE:
      drawable = context.getResources().getDrawable(R.drawable.classify_emoji_favorite_tab);
      break;
    default:
      drawable = context.getResources().getDrawable(R.drawable.classify_sticker_btn);
    }
    return drawable;
  }

  /**
   * FACE and LINE have dedicated icons; any other emoji type falls back to the generic sticker
   * button image.
   */
  private Drawable getStateListDrawable(EmojiType emojiType) {
    Drawable drawable;
    switch (emojiType) {
    case FACE:
      drawable = context.getResources().getDrawable(R.drawable.classify_emoji_face_tab);
      break;
    case LINE:
      drawable = context.getResources().getDrawable(R.drawable.classify_emoji_line_tab);
      break;
    default:
      drawable = context.getResources().getDrawable(R.drawable.classify_sticker_btn);
      break;
    }
    return drawable;
  }

  /**
   * Dispatches on the file type extra, compared case-insensitively with ExtraFileType names; any
   * other or missing type is ignored. The event is read as a serialized extra and handed on to the
   * matching handler.
   */
  public void handleExtraFileTransferEvent(Intent intent) {
    ExtraFileTransferEvent event = (ExtraFileTransferEvent) intent.getSerializableExtra("com.obtazo.curry.KEY_EVENT_CODE");
    String extraFileType = intent.getStringExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.EXTRA_FILE_TYPE");
    if (ExtraFileType.STICKER_PACKAGE.name().equalsIgnoreCase(extraFileType)) {
      handlerStickerPackageTransferEvent(intent, event);
    } else if (ExtraFileType.STICKER.name().equalsIgnoreCase(extraFileType)) {
      handlerStickerTransferEvent(intent, event);
    } else if (ExtraFileType.STICKER_THUMBNAIL.name().equalsIgnoreCase(extraFileType)) {
      handlerStickerThumbnailTransferEvent(intent, event);
    } else if (ExtraFileType.STICKER_CATEGORY_ICON.name().equalsIgnoreCase(extraFileType)) {
      handlerStickerCategoryIconTransferEvent(intent, event);
    }
  }

  /**
   * Only a COMPLETE event acts; it retries loading the tab icon for that category code.
   */
  private void handlerStickerCategoryIconTransferEvent(Intent intent, ExtraFileTransferEvent event) {
    String categoryCode = intent.getStringExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_CODE");
    switch (event) {
    case COMPLETE:
      updateStickerCategoryIcon(categoryCode);
      break;
    default:
      break;
    }
  }

  /**
   * Tabs are added before the grid is told about the package, so a newly selected category has its
   * tab when the grid refreshes.
   */
  private void handlerStickerPackageTransferEvent(Intent intent, ExtraFileTransferEvent event) {
    String packageCode = intent.getStringExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_CODE");
    switch (event) {
    case COMPLETE:
      addStickerTabsIfNecessary();
      stickerGrid.updateStickerPackageComplete(packageCode);
      break;
    default:
      break;
    }
  }

  private void handlerStickerThumbnailTransferEvent(Intent intent, ExtraFileTransferEvent event) {
    String stickerCode = intent.getStringExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_CODE");
    switch (event) {
    case COMPLETE:
      stickerGrid.updateStickerThumbnailComplete(stickerCode);
      break;
    default:
      break;
    }
  }

  /**
   * The code extra is read only for COMPLETE, the sole case that acts; other events are ignored.
   */
  private void handlerStickerTransferEvent(Intent intent, ExtraFileTransferEvent event) {
    switch (event) {
    case COMPLETE:
      String stickerCode = intent.getStringExtra("com.obtazo.curry.chat.model.ExtraFileTransferEvent.KEY_CODE");
      stickerGrid.updateStickerComplete(stickerCode);
      addStickerTabsIfNecessary();
      break;
    default:
      break;
    }
  }

  /**
   * Must be called once before onOpen. Favorites are read from preferences here, and the favorite
   * grid is told whether emoji and sticker content are allowed by checking the given category
   * list. The favorite grid starts as the current grid.
   */
  public void init(Context context, ImageLoader imageLoader, List<EmojiCategory> categories) {
    this.context = context;
    this.categories = categories;
    View root = LayoutInflater.from(context).inflate(R.layout.view_emoji_window, this, true);
    tabLayout = (LinearLayout) root.findViewById(R.id.categoryLayout);

    tabArrowLeft = root.findViewById(R.id.tabArrowLeft);
    tabArrowRight = root.findViewById(R.id.tabArrowRight);

    horizontalScrollView = (HorizontalScrollViewWithScrollChangeListener) root
        .findViewById(R.id.horizontalScrollView);
    // Scrolling the tab strip re-evaluates which edge arrows to show.
    horizontalScrollView.setOnScrollListener(new HorizontalScrollViewWithScrollChangeListener.OnScrollListener() {
      @Override
      public void onScrollChanged(int l, int t, int oldl, int oldt) {
        showHideTabArrow();
      }
    });

    favoriteEmoji = CurryManagers.pref.getFavoriteEmojis();
    // Returning true consumes every touch that reaches the root, so touches on empty panel areas
    // do not pass through to views behind it.
    root.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    favoriteGrid = (FavoriteGrid) root.findViewById(R.id.favoriteGridView);
    stickerGrid = (StickerGrid) root.findViewById(R.id.emojiAnimGridView);
    emojiGrid = (EmojiGrid) root.findViewById(R.id.emojiGridView);

    EmojiGrid.OnEmojiClickListener onEmojiClickListener = createOnEmojiClickListenerForAdapter();
    StickerGrid.OnStickerClickListener onStickerClickListener = createOnStickerClickListenerForAdapter();
    favoriteGrid.init(onEmojiClickListener, onStickerClickListener, imageLoader,
        categories.contains(EmojiCategory.EMOJI), categories.contains(EmojiCategory.STICKER));
    stickerGrid.init(onStickerClickListener, imageLoader);
    emojiGrid.init(onEmojiClickListener);

    lastSelectedGrid = favoriteGrid;
  }

  /**
   * Rebuilds the whole tab strip in a fixed order: favorite, then one tab per emoji type, then the
   * selected sticker categories. Old buttons are copied aside before clearing so createTab can
   * reuse them by tag; buttons whose tags no longer appear are dropped.
   */
  private void initTabs() {
    List<StickerCategoryDto> selectedCategories = CurryManagers.stickerManager.listSelectedCategoriesByOrder();
    Map<String, View> oldStickerCategoryBtnMap = new HashMap<String, View>(tabs);
    tabs.clear();
    tabLayout.removeAllViews();
    if (categories.contains(EmojiCategory.FAVORITE)) {
      // tab :favorite
      createTab(oldStickerCategoryBtnMap, EmojiCategory.FAVORITE.name(), favoriteGrid,
          getStateListDrawable(EmojiCategory.FAVORITE));
    }
    if (categories.contains(EmojiCategory.EMOJI)) {
      // one tab per emoji type
      for (EmojiType type : EmojiType.values()) {
        createTab(oldStickerCategoryBtnMap, type.name(), emojiGrid, getStateListDrawable(type));
      }
    }
    if (categories.contains(EmojiCategory.STICKER)) {
      for (StickerCategoryDto stickerCategoryDtoNew : selectedCategories) {
        String categoryCode = stickerCategoryDtoNew.getCode();
        createTab(oldStickerCategoryBtnMap, categoryCode, stickerGrid, getStateListDrawable(context, stickerCategoryDtoNew));
      }
    }
  }

  private boolean isStickerOrderChanged() {
    List<StickerCategoryDto> selectedCategories = CurryManagers.stickerManager.listSelectedCategoriesByOrder();
    if (selectedCategories.size() != tabLayout.getChildCount() - EmojiCategory.values().length) {
      return true;
    }
    for (int i = 0; i < selectedCategories.size(); i++) {
      String categoryCode = (String) tabLayout.getChildAt(EmojiCategory.values().length + i).getTag();
      if (!StringUtils.equals(categoryCode, selectedCategories.get(i).getCode())) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onClose() {
    // Fades out over 250 ms and becomes invisible only when the animation ends, so the view stays
    // laid out during the fade.
    Animation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
    hideAnimation.setDuration(250);
    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        setVisibility(View.INVISIBLE);
      }
    });
    startAnimation(hideAnimation);

    // Resetting here means a caller must call setSelectionContext again after each close, or later
    // selections report NONE.
    selectionContext = NONE;
    // Tells the sticker grid it is hidden only if it was the grid on screen at close.
    if (lastSelectedGrid == stickerGrid) {
      stickerGrid.onHide();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec - CurryUIs.toPixel(context, 20));
    // Arrow visibility depends on measured widths, so it is rechecked after every measure pass.
    showHideTabArrow();
  }

  @Override
  protected void onOpen() {
    super.onOpen();
    // Tabs are rebuilt on each open so changes to the selected sticker categories show up.
    initTabs();
    // A blank tag, or one whose tab no longer exists (such as a removed sticker category), falls
    // back to FAVORITE.
    if (StringUtils.isBlank(selectedTabTag) || !tabs.containsKey(selectedTabTag)) {
      selectedTabTag = EmojiCategory.FAVORITE.name();
      updateTabSelected(selectedTabTag);
      onSwitch(selectedTabTag, favoriteGrid);
    } else {
      updateTabSelected(selectedTabTag);
      // Which grid serves the remembered tag is decided by the grid last shown: sticker mode means
      // stickerGrid, otherwise FAVORITE maps to favoriteGrid and any other tag to emojiGrid.
      if (lastSelectedGrid.isStickerMode()) {
        onSwitch(selectedTabTag, stickerGrid);
      } else {
        if (EmojiCategory.FAVORITE.name().equals(selectedTabTag)) {
          onSwitch(selectedTabTag, favoriteGrid);
        } else {
          onSwitch(selectedTabTag, emojiGrid);
        }
      }
    }

    // Fades in over 250 ms and sets VISIBLE when the animation ends.
    Animation showAnimation = new AlphaAnimation(0.0f, 1.0f);
    showAnimation.setDuration(250);
    showAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        setVisibility(View.VISIBLE);
      }
    });
    startAnimation(showAnimation);

  }

  /**
   * Order matters: the tab is marked first, the sticker grid gets onHide only when the panel is
   * moving away from it, then all three grids are hidden and the chosen one is shown and asked to
   * load the content for this tag.
   */
  private void onSwitch(String tag, AbstractEmojiGrid iEmojiGrid) {
    updateTabSelected(tag);
    if (lastSelectedGrid == stickerGrid && iEmojiGrid != stickerGrid) {
      stickerGrid.onHide();
    }
    lastSelectedGrid = iEmojiGrid;
    emojiGrid.setVisibility(View.GONE);
    stickerGrid.setVisibility(View.GONE);
    favoriteGrid.setVisibility(View.GONE);
    iEmojiGrid.setVisibility(View.VISIBLE);
    iEmojiGrid.updateGrid(tag);
  }

  /**
   * Reloads favorites from preferences; with at least one favorite it shows the favorite tab,
   * otherwise the FACE emoji tab. Either way the tab strip scrolls back to its start.
   */
  public void refreshFavEmojis() {
    favoriteEmoji = CurryManagers.pref.getFavoriteEmojis();
    if (favoriteEmoji.size() > 0) {
      selectedTabTag = EmojiCategory.FAVORITE.name();
      onSwitch(selectedTabTag, favoriteGrid);
    } else {
      selectedTabTag = EmojiType.FACE.name();
      onSwitch(selectedTabTag, emojiGrid);
    }
    horizontalScrollView.scrollTo(0, 0);
  }

  public void setDownloadNewStickerBtnOnClickListener(OnClickListener onClickListener) {
    stickerGrid.setOnShopBtnClickListener(onClickListener);
  }

  public void setOnEmojiSelectListener(OnSelectListener onEmojiSelectListener) {
    this.onEmojiSelectListener = onEmojiSelectListener;
  }

  public void setOnStickerSelectListener(OnSelectListener onStickerSelectListener) {
    this.onStickerSelectListener = onStickerSelectListener;
  }

  public void setSelectionContext(SelectionContext selectionContext) {
    this.selectionContext = selectionContext;
  }

  /**
   * scrollWidth is how far the strip can scroll: for example, 900 px of tabs in a 600 px view
   * gives 300, so the left arrow hides at scrollX 0 and the right arrow hides at 300. When the
   * tabs fit (scrollWidth 0 or less), the arrows are left as they are.
   */
  private void showHideTabArrow() {
    int scrollWidth = tabLayout.getMeasuredWidth() - horizontalScrollView.getMeasuredWidth();
    if(scrollWidth>0){
      tabArrowLeft.setVisibility(horizontalScrollView.getScrollX() == 0 ? View.GONE : View.VISIBLE);
      tabArrowRight.setVisibility(horizontalScrollView.getScrollX() == scrollWidth ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Replaces a category tab's icon only when a tab exists for the code and both icon files are now
   * present. The file check avoids getStateListDrawable falling back to placeholders and
   * requesting the download again; if a file is still absent, the current icon stays.
   */
  public void updateStickerCategoryIcon(String categoryCode) {
    View imageButton = tabs.get(categoryCode);
    if (imageButton != null) {
      List<StickerCategoryDto> categories = CurryManagers.stickerManager.listSelectedCategoriesByOrder();
      for (StickerCategoryDto category : categories) {
        if (category.getCode().equals(categoryCode)) {
          File normalImageFile = CurryManagers.curryFileService.getExternalKeyPathFile(category.resolveIconPath(CurryManagers.stickerManager.getImagePathEndDecoration()));
          File pressedImageFile = CurryManagers.curryFileService.getExternalKeyPathFile(category.resolvePressedIconPath(CurryManagers.stickerManager.getImagePathEndDecoration()));
          if (Files.exists(normalImageFile) && Files.exists(pressedImageFile)) {
            StateListDrawable drawable = (StateListDrawable) getStateListDrawable(context, category);
            ((ImageButton) imageButton).setImageDrawable(drawable);
          }
        }
      }
    }
  }

  public void updateStickerPackageComplete(String packageCode) {
    stickerGrid.updateStickerPackageComplete(packageCode);
  }

  public void updateStickerThumbnailComplete(String stickerCode) {
    stickerGrid.updateStickerThumbnailComplete(stickerCode);
  }

  /**
   * Selects the tab whose tag equals the given one and deselects the rest. selectedTabTag changes
   * only when a match exists, so an unknown tag leaves every tab unselected and the remembered tag
   * unchanged.
   */
  private void updateTabSelected(String tag) {
    for (View tab : tabs.values()) {
      if (tab.getTag().equals(tag)) {
        tab.setSelected(true);
        selectedTabTag = (String) tab.getTag();
      } else {
        tab.setSelected(false);
      }
    }
  }
}
