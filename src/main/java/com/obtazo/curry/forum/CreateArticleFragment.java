/*
 * Hosts the article editor. It builds the edit preview and tool bar, fills them from a saved
 * draft, launch arguments or a shared link, and posts the result to a board. Pictures, camera
 * shots and videos come back through onActivityResult or tool bar callbacks. Each one passes the
 * size checks in showSelectedImageView, switches the mode through changeMode and is then added to
 * editView. Drafts go to preferences on pause, on back, before sending and after throttled edits,
 * unless the no-draft flag is set, and are cleared after a successful post.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.android.provider.PictureInfo;
import com.obtazo.curry.chat.ImagePreviewActivity;
import com.obtazo.curry.chat.YoutubePickerActivity;
import com.obtazo.curry.forum.model.board.BoardIdAndName;
import com.obtazo.curry.forum.widget.BoardQuickPicker;
import com.obtazo.curry.forum.widget.CreateArticleEditPreview;
import com.obtazo.curry.forum.widget.CreateArticleToolBar;
import com.obtazo.curry.forum.widget.Paragraph;
import com.obtazo.curry.gallery.GalleryActivity;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.page.PageDigestDto;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.Dimension;
import com.obtazo.curry.util.ExternalIntents;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.imagesrc.ImageSrc;
import com.obtazo.curry.youtube.YoutubeVideo;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.util.Tuple;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class CreateArticleFragment extends BaseFragment {

	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on these three values.
	 */
	private static final int SELECT_PHOTO = 0;
	private static final int CAMERA = 2;
	private static final int YOUTUBE = 4;
	private CreateArticleToolBar toolBar;
	/**
	 * The editor that holds the header, title and paragraphs. It is both a source of mode changes
	 * and one of their listeners.
	 */
	protected CreateArticleEditPreview editView;
	/**
	 * Filled in onCreateView with toolBar, then editView, which is the order in which changeMode
	 * notifies them.
	 */
	private final List<OnModeChangeListener> onModeChangeListeners = new ArrayList<OnModeChangeListener>();
	/**
	 * Target board of the post. It stays null until the arguments supply one or the user picks
	 * one, and sending is refused while it is null.
	 */
	private ForumBoardDto forumBoard;
	/**
	 * Name of the launch source, passed to createMultiParagraphArticle. resolvePageFromIntent
	 * overwrites it with web_share when the arguments it reads carry no source.
	 */
	protected String from;
	/**
	 * Cached in onCreateOptionsMenu so the sendable-state callback can enable or disable it. It
	 * stays null until the menu exists.
	 */
	private MenuItem sendItem;
	/**
	 * When true, the draft is neither restored, saved nor cleared, and the title and header come
	 * from the arguments instead.
	 */
	private boolean isNoDraftMode;
	
	public enum CreateArticleMode {
		EMPTY,
		PICTURE,
		YOUTUBE,
		VOTING,
		HEADER
	}
	
	public interface OnModeChangeListener {
		void onModeChanged(CreateArticleMode prev, CreateArticleMode now);
	}
	
	public interface OnDrawerOpenListener {
		void onDrawerOpen();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers add nothing to the article.
		if (resultCode != Activity.RESULT_OK){
			return;
		}
		
		switch (requestCode) {
		case SELECT_PHOTO:
			// The in-app gallery returns a list of pictures. When the list is null, the result is
			// read as a single URI, as from the native picker.
			List<PictureInfo> picInfos = GalleryActivity.getPictureInfos(data);
			if (picInfos != null){
				for (int i = 0; i < picInfos.size(); i++){
					showSelectedImageView(picInfos.get(i));
				}
			} else {
				Uri originUri = data.getData();
				if (originUri == null){
					CurryUIs.showToast(getActivity(), R.string.cant_retrieve_selected_bitmap);
					return;
				}

				showSelectedImageView(PictureInfo.createPseudo(originUri));
			}
			break;
		case CAMERA:
			// The camera flow writes to a fixed temporary file, so the result intent itself
			// carries no data that is read here.
			File file = CurryManagers.curryFileService.getTempCameraPhoto();
			showSelectedImageView(file);
			break;
		case YOUTUBE:
			YoutubeVideo video = YoutubeVideo.fromIntent(data);
			showYoutubePreview(video);
			break;
		}
	}
	
	protected void showYoutubePreview(YoutubeVideo video) {
		// The mode is switched before the video is added, so listeners see the change before the
		// content appears.
		changeMode(CreateArticleMode.YOUTUBE);
		toolBar.clearAndCollapseAll();
		editView.addYoutubeVideo(video);
	}
	
	protected void showSelectedImageView(PictureInfo picInfo) {
		ImageSrc imageSource = picInfo.toImageSrc(getActivity());
		
		Dimension dimension = ImageUtils.decodeDimension(imageSource);
		
		// Rejects unreadable images with a zero side, and images where one side is more than three
		// times the other. For example, 4000x1000 gives 4 and shows the invalid-ratio toast.
		if (dimension.width == 0 || dimension.height == 0 
				|| dimension.height / dimension.width > 3
				||  dimension.width / dimension.height > 3) {
			CurryUIs.showToast(getActivity(), R.string.create_forum_pic_size_invalid_ratio);
			return;
		}
		changeMode(CreateArticleMode.PICTURE);
		
		editView.addImage(picInfo.getUri());
		
		toolBar.clearAndCollapseAll();
	}

	/**
	 * Used for camera shots. This check rejects zero sides and images whose height divided by
	 * width exceeds 3.
	 */
	private void showSelectedImageView(File file) {
		String imageSource = file.getAbsolutePath();
		
		Dimension dimension = ImageUtils.decodeDimension(imageSource);
		
		if (dimension.width == 0 || dimension.height == 0
				|| dimension.height / dimension.width > 3) { 
			CurryUIs.showToast(getActivity(), R.string.create_forum_pic_size_invalid_ratio);
			return;
		}
		changeMode(CreateArticleMode.PICTURE);
		
		editView.addImage(Uri.fromFile(file));
		
		toolBar.clearAndCollapseAll();
	}

	/**
	 * The previous mode is read from editView before any listener runs, so every listener gets the
	 * same prev value. editView's own change callback also routes through here, which
	 * re-broadcasts the change to both the tool bar and editView.
	 */
	protected void changeMode(CreateArticleMode mode) {
		CreateArticleMode prev = editView.getCurrentMode();
		for (int i = 0; i<onModeChangeListeners.size(); i++){
			onModeChangeListeners.get(i).onModeChanged(prev, mode);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View activity = inflater.inflate(R.layout.fragment_create_article, container, false);

		final View activityRootView = activity.findViewById(R.id.activityRoot);
		// Collapses the tool bar drawer whenever the window's root view is taller than this root
		// by more than the drawer height. toolBar is read only when the callback fires, after it
		// has been assigned below.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
	        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
	        int toolBarHeight = toolBar.getDrawerHeight();
	        
	        if (heightDiff > toolBarHeight) {
	            toolBar.clearAndCollapseAll();
	        }
		});
		editView = (CreateArticleEditPreview) activity.findViewById(R.id.editView);
		editView.setOnModeChangeListener((prev, now) -> changeMode(now));
		editView.setScroller((ScrollView) activity.findViewById(R.id.scrollView));
		editView.setOnSendableStateChangeListener((sendable) -> {
			if (sendItem != null){
				sendItem.setEnabled(sendable);
			}
		});

		// The no-draft path always starts with one empty paragraph plus the title and header from
		// the arguments. Otherwise a stored draft is restored, falling back to one empty
		// paragraph.
		isNoDraftMode = CreateArticleActivity.CreateIntent.getNoDraft(this.getArguments());
		
		String title = CreateArticleActivity.CreateIntent.getTitle(this.getArguments()); 
		String header = CreateArticleActivity.CreateIntent.getHeader(this.getArguments());
		
		if (isNoDraftMode){
			editView.addParagraph(Paragraph.emptyParagraph());
			editView.setHeaderText(header);
			editView.setTitle(title);
		} else {
			if (!restoreFromDraft()){
				editView.addParagraph(Paragraph.emptyParagraph());
			}
		}
		
		// An immediate request saves at once. Any other request is delayed through
		// throttleSaveDraft.
		editView.setSaveDraftCallback((immediate) -> {
			if (immediate){
				saveDraftIfRequired();
			} else {
				throttleSaveDraft();
			}
		});
		
		toolBar = (CreateArticleToolBar) activity.findViewById(R.id.toolBar);
		toolBar.setOnDrawerOpenListener(() -> {
		});
		toolBar.setOnPictureSelectListener((picInfo) -> {
			showSelectedImageView(picInfo);
		}, v -> openGallery() );
		toolBar.setCameraOnClickListener((v) -> {
			Intent intent = ImagePreviewActivity.CreateIntent.fromCreateArticle(getActivity());
			startActivityForResult(intent, CAMERA);
		});
		toolBar.setOnYoutubeClickListener(v -> {
			Intent intent = new Intent(getActivity(), YoutubePickerActivity.class);
			startActivityForResult(intent, YOUTUBE);
		});
		toolBar.setOnEmojiSelectListener(editView::setEmojiCode);
		// Registered only after editView's content has been seeded above, so changes made during
		// seeding reach no listeners.
		onModeChangeListeners.add(toolBar);
		onModeChangeListeners.add(editView);
		
		from = CreateArticleActivity.CreateIntent.getFrom(getArguments()).orNull();
		
		// A shared link can add a header, picture, video or shortened title before the clip data
		// below is applied.
		resolvePageFromIntent(getArguments());
		// Text and a picture handed over by another app (SdkCreateArticleActivity) open a paragraph.
		String clipData = getArguments().getString("CLIP_DATA");
		PictureInfo pictureInfo = CreateArticleActivity.CreateIntent.getPictureInfo(getArguments()).orNull();
		if (clipData != null || pictureInfo != null) {
			editView.addParagraphIfLastNotEmpty();
			editView.setTitle(clipData);
			if (pictureInfo != null) {
				showSelectedImageView(pictureInfo);
			}
		}

		forumBoard = CreateArticleActivity.CreateIntent.getBoardDto(getArguments());
		
		if (forumBoard != null) {
			setTitle(forumBoard.getTitle());
		} else {
			// No board given (a voting article): the user picks the board to post to.
			BoardQuickPicker boardPicker = (BoardQuickPicker) activity.findViewById(R.id.boardQuickPicker);
			boardPicker.setVisibility(View.VISIBLE);
			// The quick picker gives only an id, so the full board is looked up before it becomes
			// the target.
			boardPicker.setOnBoardSelectListener(board -> addToSession(CurryManagers.forumDaemon.findForumBoardById(board.getId()))
					.consume(this::onBoardPicked));
			// The dialog result may be null when nothing is chosen. In that case the picker and
			// the target board stay unchanged.
			boardPicker.setOnMoreClickListener(v -> CustomDialogActivity.start((IManagedActivity) getActivity(), SelectGroupFragment.class)
					.consume(board -> {
						if (board != null) {
							boardPicker.setSelectedBoard(BoardIdAndName.createFromBoard(board));
							boardPicker.refreshBoardTable();
							onBoardPicked(board.getForumBoardDto());
						}
					}));
		}
		
		return activity;
	}
	
	private void onBoardPicked(ForumBoardDto board) {
		forumBoard = board;
		setTitle(board.getTitle());
	}

	/**
	 * Returns true only when a stored draft has at least one paragraph. A blank header in the
	 * draft leaves the current header untouched.
	 */
	public boolean restoreFromDraft(){
		DraftDto draft = CurryManagers.pref.getForumArticleDraft();
		if (draft != null && draft.getParagraphDtos().size() != 0) {
			String articleHeader = draft.getArticleHeader();
			if (!StringUtils.isEmpty(articleHeader)) {
				editView.setHeaderText(articleHeader);
			}

			for(ParagraphDto paragraphDto: draft.getParagraphDtos()) {
				editView.addParagraph(paragraphDto);
			}

			return true;
		}else{
			return false;
		}
	}

	/**
	 * The reload broadcast for the posted board is sent even when no activity is attached, and the
	 * finish only happens when one is found.
	 */
	private void gotoBoardArticleListActivity(Tuple<ForumBoardDto, ForumArticleDto> result) {
		Activity activity = getActivity();
		// walk up to the top-most parent activity
		while (activity != null) {
			if (activity.getParent() == null) {
				break;
			}
			activity = activity.getParent();
		}

		CurryManagers.broadcastManager.broadcastForumBoardReloadArticleList(result.first.getId());

		if (activity != null) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

	private void openGallery() {
		// A preference selects the platform photo picker or the in-app gallery. Both report back
		// under SELECT_PHOTO.
		boolean nativeGallery = CurryManagers.pref.isUseNativeGallery();
		if (nativeGallery) {
			ExternalIntents.intentPickPhoto(this, SELECT_PHOTO);
		} else {
			Intent intent = GalleryActivity.createIntent(getActivity());
			startActivityForResult(intent, SELECT_PHOTO);
		}
	}

	protected void setVotingPreview(BoardVotingDto votingDto) {
		editView.setVotingPreview(votingDto);
	}
	
	void onBackPressed(){
		// Cancels any pending delayed save keyed "saveDraft", then saves at once, so a late
		// throttled save cannot follow the back press.
		throttleReset("saveDraft");
		saveDraftIfRequired();
	}
	
	protected void saveDraftIfRequired(){
		if (!isNoDraftMode){
			CurryManagers.pref.saveForumArticleDraft(editView.toDraft());
		}
	}
	
	private void cleanDraftIfRequired(){
		if (!isNoDraftMode){
			CurryManagers.pref.saveForumArticleDraft(null);
		}
	}
	
	@Override
	public void onPause() {
		saveDraftIfRequired();
		super.onPause();
	}
	
	protected void throttleSaveDraft(){
		// The key "saveDraft" is the one throttleReset clears in onBackPressed. The save runs 5000
		// ms after the call.
		IFuture<Void> throttledOnce = throttleOnce("saveDraft", () -> Futures.delayed(5000l)
				.consume((Void unused) -> saveDraftIfRequired()));
		
		addToSession(throttledOnce);
	}
	
	private void resolvePageFromIntent(Bundle args) {
		// When the arguments hold a share intent, its extras replace the arguments for every read
		// below, including the source check.
		Intent intent = CreateArticleActivity.CreateIntent.findShareIntent(args);

		if (intent != null){
			args = intent.getExtras();
		}
		if (!CreateArticleActivity.CreateIntent.getFrom(args).isPresent()){
			this.from = IAnalyticsService.CreateArticleFrom.web_share.name();
		}
		
		String originalUrl = args.getString(android.content.Intent.EXTRA_TEXT);
		if (StringUtils.isBlank(originalUrl))
			return;
		// Only the first URL in the shared text is resolved. Text with no URL, or only a blank
		// string, adds nothing.
		List<String> resolvedUrls = extractUrls(originalUrl); 
		if (resolvedUrls.size() == 0)
			return;
		String cleanUrl = resolvedUrls.get(0);
		
		String articleTitle = args.getString(android.content.Intent.EXTRA_SUBJECT);

		editView.addParagraphIfLastNotEmpty();
		// The whole shared text must be a youtu.be link with no whitespace. Everything after the
		// slash becomes the video id, and no page lookup is done.
		Matcher m = Pattern.compile("http[s]?://youtu\\.be/(\\S*)").matcher(originalUrl);
		if (m.matches()){
			String videoId = m.group(1);
			editView.setHeaderText(articleTitle);
			YoutubeVideo video = new YoutubeVideo();
			video.setId(videoId);
			showYoutubePreview(video);
			return;
		}
		
		boolean shareFromInternal = args.getBoolean("SHARE_FROM_INTERNAL", false);
		
		addToSession(CurryManagers.forumDaemon.resolvePage(cleanUrl, articleTitle))
				.consume(digest -> {
					editView.setHeaderText(digest.getTitle());
					populatePageImage(digest);
					// Links shared from inside the app keep the full shared text as the title
					// source. External shares use the URL returned by the page lookup.
					populateShortenUrl(!shareFromInternal ? digest.getUrl() : originalUrl);
		});
	}

 
	public static List<String> extractUrls(String input) {
	    List<String> result = new ArrayList<String>();
	    Pattern p = Pattern.compile("((https?):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	    Matcher m = p.matcher(input);
	    while(m.find()) {
	        result.add(input.substring(m.start(0),m.end(0)));
	    }
	    result.remove("https://twitter.com/download");
	    return result;
	}

	private void populateShortenUrl(final String originalUrl) {
		// Links already on the short-link host are used as the title directly. Any other link is
		// shortened first, and the original text is kept when shortening returns null.
		Pattern p = Pattern.compile(".*shortlink.example/.*", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(originalUrl);
		if (m.find()) {
			editView.setTitle(originalUrl);
		} else {
			addToSession(CurryManagers.forumDaemon.bitly(originalUrl))
			.map(bitly -> bitly == null ? originalUrl : bitly)
			.consume(bitly -> editView.setTitle(bitly));
		}
	}

	private IFuture<Void> populatePageImage (PageDigestDto pageInfo) {
		return addToSession(CurryManagers.forumDaemon.downloadImageAsUri(pageInfo.getImageUrl()))
				.consume((Tuple<Bitmap, Uri> bitmapAndUri) -> {
					// This ratio test only screens out tall images. showSelectedImageView then
					// applies its own checks in both directions.
					if (bitmapAndUri != null &&
							bitmapAndUri.getFirst().getHeight() / bitmapAndUri.getFirst().getWidth() <= 3) {
						showSelectedImageView(PictureInfo.createPseudo(bitmapAndUri.getSecond()));
					}
				});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.sendItem) {
			// The checks run in order: blank header, no paragraphs, all paragraphs empty, then no
			// board. Each failure shows a toast and consumes the click without sending.
			if (editView.getHeaderText().trim().isEmpty()) {
				CurryUIs.showToast(getActivity(), getString(R.string.forum_article_header_is_blank));
				return true;
			}

			if (editView.getParagraphs().isEmpty()) {
				CurryUIs.showToast(getActivity(), getString(R.string.forum_article_title_is_blank));
				return true;
			}
			boolean allEmpty = true;
			for(Paragraph paragraph: editView.getParagraphs()){
				if (!paragraph.isEmpty()){
					allEmpty = false;
					break;
				}
			}
			if (allEmpty){
				CurryUIs.showToast(getActivity(), getString(R.string.forum_article_title_is_blank));
				return true;
			}
			if (forumBoard == null) {
				CurryUIs.showToast(getActivity(), getString(R.string.select_create_article_group_title));
				return true;
			}
			final String boardId = forumBoard.getId();
			String boardTitle = forumBoard.getTitle();

			// The draft is saved before the request, so the text survives a failed post. It is
			// cleared only in the success callback.
			saveDraftIfRequired();
			showDialog(4);
			// A copy of the paragraph list is passed, so clearAll in the callback does not empty
			// the list being sent.
			IFuture<Tuple<ForumBoardDto, ForumArticleDto>> createArticleFuture = CurryManagers.forumDaemon.createMultiParagraphArticle(
					boardId, 
					boardTitle, 
					editView.getHeaderText().trim(),
					new ArrayList<>(editView.getParagraphs()), from);
			addToSession(createArticleFuture).consume(result -> {
					// Navigation needs a created board and an attached activity. The editor is
					// cleared on every successful result, even when navigation is skipped.
					if (result.first != null && getActivity() != null) {
						gotoBoardArticleListActivity(result);
					}
					
					editView.clearAll();
					cleanDraftIfRequired();
				})
				.consumeError(Exception.class, (e) -> CurryUIs.showToast(getActivity(), e) )
				.whenComplete(() -> removeDialog(4));
		}
		// Reached after a send as well, so the superclass still sees the item.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_create_article, menu);
		sendItem = menu.findItem(R.id.sendItem);
		// Sets the initial enabled state. Later changes arrive through the sendable-state callback
		// set in onCreateView.
		sendItem.setEnabled(editView.isSendable());
	}

	public interface OnEditTextChange {
		/***
		 * 
		 * @param mustSave if immediate saving is required
		 */
		void onTextChange(boolean mustSave);
	}
}
