/*
 * Shows one picture before it is sent, lets the user draw on it or pick emoji, and returns the
 * result to the caller as a SharablePhoto. The launching intent, built by CreateIntent, either
 * carries the picture URI or asks the activity to start the camera or a gallery. Picker results
 * arrive in onLoggedInActivityResult and feed loadPreview, which decodes off the main thread and
 * then sizes the paint canvas through updateImage. The image, imageUri and mode flags are state
 * shared by these paths, and clearImage resets them before each new pick. send merges any paint
 * layer into a JPEG and finishes with RESULT_OK.
 */
package com.obtazo.curry.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obtazo.curry.BaseActivityHelper;
import com.obtazo.curry.BaseFragmentActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.analytics.PictureParameters;
import com.obtazo.curry.android.provider.MediaInfo;
import com.obtazo.curry.android.provider.Medias;
import com.obtazo.curry.android.provider.PictureInfo;
import com.obtazo.curry.chat.paint.ImagePreviewPaintWidget;
import com.obtazo.curry.chat.paint.PaintWidget;
import com.obtazo.curry.chat.widget.ChattingWidget;
import com.obtazo.curry.chat.widget.EmojiWidget;
import com.obtazo.curry.chat.widget.InputMessageWidget;
import com.obtazo.curry.gallery.AlbumInfo;
import com.obtazo.curry.gallery.GalleryActivity;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.curry.share.SharablePhoto;
import com.obtazo.curry.sticker.StickerShopActivity;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ExternalIntents;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.ImageLoader;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Optional;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class ImagePreviewActivity extends BaseFragmentActivity {

    /**
     * Public and static, so any class can log under this activity's tag.
     */
    public static Logger debugLogger = Logger.getInstance(ImagePreviewActivity.class);

    private static final String CAMERA_FRAGMENT_TAG = "CAMERA_FRAGMENT_TAG";

    /**
     * Non-null only between onLoggedInStart and onStop, so the emoji file-transfer listener is
     * registered at most once per start.
     */
    private BroadcastReceiver receiver;
    /**
     * Album from the last single gallery pick, passed back to GalleryActivity so reopening the
     * gallery starts at that album.
     */
    private AlbumInfo lastAlbumInfo;
    /**
     * Camera mode: back reopens the camera instead of leaving, and getVia may report the camera as
     * the source.
     */
    private boolean isOpenCamera;
    /**
     * Gallery mode: back reopens the gallery, and a gallery result with no data finishes the
     * activity.
     */
    private boolean isOpenGallery;
    /**
     * Set when a camera result arrives and cleared by a gallery pick in camera mode; send passes
     * whether it is set as a flag in the SharablePhoto.
     */
    private CaptureByCamera captureByCamera;
    /**
     * File URI of the decoded picture, sent as is when nothing was painted.
     */
    private Uri imageUri;
    /**
     * Decoded preview bitmap; getImagePositionAndSize and saveViewToImageForPaint both read it, so
     * they need a loaded image.
     */
    private Bitmap image;
    /**
     * Within this class it is only recycled and nulled, in clearImage.
     */
    private Bitmap cachedSecretImage;

    private ImageView previewImageView;
    private WidgetManager widgetManager;

    /**
     * The URI goes in as intent data, so onLoggedInResume loads it straight into the preview
     * without opening a picker.
     */
    public static IFuture<SharablePhoto> startDetectedExternalImage(IManagedActivity fromActivity, Uri uri) {
        Intent intent = CreateIntent.fromDetectedExternalImage(fromActivity.asActivity(), uri);
        return start(fromActivity, intent);
    }

    public static IFuture<SharablePhoto> startFromExternalPicture(IManagedActivity fromActivity, Uri uri) {
        Intent intent = CreateIntent.fromExternalPicture(fromActivity.asActivity(), uri);
        return start(fromActivity, intent);
    }

    /**
     * The converter turns any result other than RESULT_OK into null and otherwise rebuilds the
     * SharablePhoto that send packed into the result intent.
     */
    private static IFuture<SharablePhoto> start(IManagedActivity fromActivity, Intent originIntent) {
        return new ActivityFutureResult.Builder<SharablePhoto>()
                .withManagedActivity(fromActivity)
                .withConverter((resultCode, data) -> {
                    if (resultCode != RESULT_OK) return null;
                    return SharablePhoto.fromIntent(data);
                })
                .build(originIntent);
    }

    @Override
    protected void beforeOnCreate() {
        // Requested before the content view is set, as window features must be, so the action bar
        // overlays the picture and does not push it down.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }

    /**
     * Resets to the no-picture state: paint is turned off and its strokes cleared, so an old
     * drawing never lands on the next picture.
     */
    private void clearImage() {
        ((InputMessageWidget) widgetManager.get(ChattingWidget.Widget.INPUT)).setPaintEnabled(false);
        ((PaintWidget) widgetManager.get(ChattingWidget.Widget.PAINT)).clear();
        // The view lets go of the bitmap before it is recycled, because Android throws when it
        // draws a recycled bitmap.
        previewImageView.setImageDrawable(null);
        ImageUtils.recycleQuietly(image);
        ImageUtils.recycleQuietly(cachedSecretImage);
        image = null;
        cachedSecretImage = null;
        imageUri = null;
    }

    /**
     * Returns a file URI for any input URI, or null when the content cannot be opened or copied.
     */
    @Nullable
    private Uri copyContentToFile(Uri uri) {
        // A file URI already points at a local file, so it is returned unchanged with no copy.
        if (StringUtils.equals(uri.getScheme(), "file")) {
            return uri;
        } else {
            try {
                InputStream is = this.getContentResolver().openInputStream(uri);
                if (is == null) return null;
                // Content from a provider is copied to a local temp file, so later steps can work
                // on a plain file.
                File file = CurryManagers.curryFileService.getTempFile("output.jpg");
                FileUtils.copyInputStreamToFile(is, file);
                return Uri.fromFile(file);
            } catch (IOException ignored) {
                return null;
            }
        }
    }

    /**
     * Computes where the scaled picture sits inside the preview area as {x, y, width, height},
     * scaling it up or down to fit inside that area while keeping its aspect ratio.
     */
    public int[] getImagePositionAndSize() {
        TypedValue tv = new TypedValue();
        // Fallback sizes in dp for the action bar, status bar and input bar; the action bar height
        // is replaced below by the theme value when the theme defines one.
        int actionBarHeight = CurryUIs.toPixel(this, 48);
        int statusBarHeight = CurryUIs.toPixel(this, 25);
        int inputWidgetHeight = CurryUIs.toPixel(this, 50);
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // The usable height is the screen height minus these three bars.
        int viewHeight = CurryUIs.getScreenHeight(this) - statusBarHeight - actionBarHeight - inputWidgetHeight;
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int viewWidth = CurryUIs.getScreenWidth(this);
        float wRatio = imageWidth / (float) viewWidth;
        float hRatio = imageHeight / (float) viewHeight;

        float ratio = 0;

        // When both sides are larger, or both smaller, the side with the larger ratio decides the
        // scale. For example, in a 1080x1500 area a 2160x2000 image has wRatio 2 and hRatio 1.33,
        // so ratio = 1080/2160 = 0.5, giving 1080x1000 at y = 250.
        if (!((imageWidth < viewWidth && imageHeight > viewHeight) || (imageWidth > viewWidth && imageHeight < viewHeight)) && ((imageWidth >= viewWidth && imageHeight >= viewHeight) || (imageWidth <= viewWidth && imageHeight <= viewHeight))) {
            if (wRatio > hRatio) {
                ratio = Math.max(ratio, ((float) viewWidth / (float) imageWidth));
            } else {
                ratio = Math.max(ratio, ((float) viewHeight / (float) imageHeight ));
            }
        } else if (imageWidth < viewWidth && imageHeight >= viewHeight) {
            ratio = Math.max(ratio, ((float) (viewHeight ) / (float) imageHeight));
        } else if (imageWidth >= viewWidth && imageHeight < viewHeight) {
            ratio = Math.max(ratio, ((float) (viewWidth ) / (float) imageWidth));
        }

        // The compound assignment truncates the float product back to an int.
        imageWidth *= ratio;
        imageHeight *= ratio;
        int posX = (viewWidth - imageWidth) / 2;
        int posY = (viewHeight - imageHeight) / 2;

        // If either scaled side ends up 0, the whole preview area is returned, so callers never
        // get an empty canvas rect.
        if (imageWidth * imageHeight == 0) {
            return new int[] {0, 0, viewWidth, viewHeight};
        }
        return new int[] {posX, posY, imageWidth, imageHeight};
    }

    private IAnalyticsService.ShareMediaVia getVia(Intent intent) {
        // In camera mode with no CaptureByCamera set, the source is reported as the camera;
        // otherwise it comes from the FROM extra.
        return (isOpenCamera && captureByCamera == null) ? IAnalyticsService.ShareMediaVia.camera : CreateIntent.getVia(intent);
    }

    /**
     * Uses the URI returned by the camera app when there is one, and otherwise the temp camera
     * photo file. If neither exists, it shows a toast and finishes.
     */
    private void handleResultCamera(int resultCode, Intent data) {
        Uri uri;
        if (data != null && data.getData() != null) {
            uri = data.getData();
        } else {
            File tempCameraPhoto = CurryManagers.curryFileService.getTempCameraPhoto();
            if (Files.exists(tempCameraPhoto)) {
                uri = Uri.fromFile(tempCameraPhoto);
            } else {
                Toast.makeText(this, R.string.error_take_photo, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        // Created before loading, so send reports the picture as taken by the camera.
        captureByCamera = new CaptureByCamera();
        loadPreview(uri, true);
    }

    /**
     * Only checks that the temp camera photo was written, then finishes with RESULT_OK and no
     * data, or with a toast when the file is missing.
     */
    private void handleResultCreateArticleCamera(int resultCode, Intent data) {
        File tempCameraPhoto = CurryManagers.curryFileService.getTempCameraPhoto();
        if (Files.exists(tempCameraPhoto)) {
            this.setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.error_take_photo, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * A result from the camera or gallery with no data closes the activity only in gallery mode;
     * otherwise the current state is kept.
     */
    private void handleResultGallery(int resultCode, Intent data) {
        if (data == null) {
            if (isOpenGallery) finish();
            return;
        }

        List<PictureInfo> pictureInfos = GalleryActivity.getPictureInfos(data);
        // A list of picture infos is forwarded whole to the caller. Without it, the single picked
        // picture is previewed here.
        if (pictureInfos != null) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            lastAlbumInfo = CreateIntent.getAlbumInfo(data);
            if (isOpenCamera) {
                // A gallery pick in camera mode must not count as camera-taken, so the capture
                // marker is dropped.
                captureByCamera = null;
            }
            loadPreview(data.getData(), true);
        }
    }

    /**
     * The shop button logs the visit, then opens the sticker shop. The widget shows the favorite,
     * emoji and sticker categories.
     */
    private void initEmojiWidget() {
        widgetManager.initEmojiWidget(view -> {
            AnalyticsServices.getInstance().goToStickerShop(IAnalyticsService.EnterShopFrom.emoji_widget);
            Intent intent = new Intent(this, StickerShopActivity.class);
            startActivity(intent);
        }, null, Arrays.asList(EmojiUtil.EmojiCategory.FAVORITE, EmojiUtil.EmojiCategory.EMOJI, EmojiUtil.EmojiCategory.STICKER));
    }

    private void initInputMessageWidget() {
        widgetManager.initInputMessageWidget(true, new InputMessageWidget.OnSendButtonClickedListener() {
            @Override
            public IFuture<Boolean> isValid(String content, EditText editText) {
                // No drawable means the picture is still decoding, so sending is refused with a
                // waiting toast and the future resolves to false.
                if (previewImageView.getDrawable() == null) {
                    CurryUIs.showToast(getBaseContext(), R.string.waiting);
                    return Futures.value(false);
                }
                return Futures.value(true);
            }

            @Override
            public void onSend() {
                // A plain send has no paint counts, so it starts from empty parameters.
                send(new PictureParameters());
            }
        }, null);
        ((InputMessageWidget) widgetManager.get(ChattingWidget.Widget.INPUT)).setSendEnabled(true);
    }

    private void initPaintWidget() {
        // Records how many texts and stickers were painted. The bitmap and format passed in are
        // not used, because send reads the paint bitmap from the paint widget itself.
        widgetManager.initPaintWidget(null, (bitmap, compressFormat, numberOfPaintText, numberOfPaintSticker) -> {
            PictureParameters params = new PictureParameters();
            params.put(PictureParameters.Key.num_paint_sticker, numberOfPaintSticker);
            params.put(PictureParameters.Key.num_paint_text, numberOfPaintText);
            send(params);
        }, null);
    }

    /**
     * With force false, an already loaded picture is kept, so onLoggedInResume does not reload it
     * on every resume. Paint stays off until decoding succeeds.
     */
    private void loadPreview(Uri finalData, boolean force) {
        if (image == null || force) {
            ((InputMessageWidget) widgetManager.get(ChattingWidget.Widget.INPUT)).setPaintEnabled(false);
            new AsyncTask<Uri, Void, Pair<Optional<Uri>, Optional<Bitmap>>>() {
                @Override
                protected Pair<Optional<Uri>, Optional<Bitmap>> doInBackground(Uri... params) {
                    Uri uri = params[0];

                    // A media-store entry provides a file URI and a rotation. Other content is
                    // copied to a temp file and decoded with rotation 0.
                    MediaInfo mediaInfo = Medias.findMediaFilePath(ImagePreviewActivity.this, uri);
                    if (mediaInfo == null) {
                        Uri fileUri = copyContentToFile(uri);
                        // Two absent values make onPostExecute show the decode error and finish.
                        if (fileUri == null) return new Pair<>(Optional.absent(), Optional.absent());

                        return new Pair<>(Optional.of(fileUri), ImageUtils.decodeToPictureMessageBitmap(getApplicationContext(), fileUri, false, 0));
                    } else {
                        return new Pair<>(Optional.of(mediaInfo.getUri()), ImageUtils.decodeToPictureMessageBitmap(getApplicationContext(), mediaInfo.getUri(), false, ((PictureInfo) mediaInfo).getRotateDegree()));
                    }
                }

                @Override
                protected void onPostExecute(Pair<Optional<Uri>, Optional<Bitmap>> result) {
                    // The URI and the bitmap are both needed; if either is missing, the activity
                    // shows the decode error and closes.
                    if (result.first.isPresent() && result.second.isPresent()) {
                        imageUri = result.first.get();
                        image = result.second.get();
                        ((InputMessageWidget) widgetManager.get(ChattingWidget.Widget.INPUT)).setPaintEnabled(true);
                        // true recomputes the canvas rect, so the paint layer matches the newly
                        // scaled picture.
                        updateImage(true);
                    } else {
                        CurryUIs.showToast(ImagePreviewActivity.this, R.string.error_cannot_decode_picture);
                        finish();
                    }
                }
            }.execute(finalData);
        }
    }

    @Override
    public void onBackPressed() {
        // With the camera fragment showing, back closes the activity. Otherwise it first closes
        // any open widget.
        if (getSupportFragmentManager().findFragmentByTag(CAMERA_FRAGMENT_TAG) != null) {
            finish();
        } else if (!widgetManager.toggleAnyVisibleWidget()) {
            // With no widget left to close, camera and gallery modes go back to their picker
            // instead of leaving the activity.
            if (isOpenCamera) {
                openCamera();
            } else if (isOpenGallery) {
                openGallery();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The bitmaps are recycled here because the activity goes away with them.
        clearImage();
        super.onDestroy();
    }

    @Override
    protected void onLoggedInActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or camera closes the whole activity, whatever the request was.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else {
            // Request codes are enum ordinals, so the code is turned back into a Request by
            // position.
            switch (Request.values()[requestCode]) {
                case CAMERA:
                    handleResultCamera(resultCode, data);
                    break;
                case GALLERY:
                    handleResultGallery(resultCode, data);
                    break;
                case SELECT_RECEIVERS:
                    finish();
                    break;
                case CAMERA_FROM_CREATE_ARTICLE:
                    handleResultCreateArticleCamera(resultCode, data);
            }
        }
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_preview);

        // Widgets are found inside the window's decor view, so the content view must be set first.
        widgetManager = new WidgetManager(getWindow().getDecorView(), ImageLoader.createImageLoader(this));
        widgetManager.setOnWidgetOpenCloseListener(new WidgetManager.OnWidgetOpenCloseListener() {
            @Override
            public void onWidgetClose(ChattingWidget.Widget widgetType) {
                switch (widgetType) {
                    case EMOJI:
                        // Closing the emoji widget brings back the action bar and the input bar
                        // that were hidden when it opened.
                        getSupportActionBar().show();
                        widgetManager.get(ChattingWidget.Widget.INPUT).open();
                        break;
                }
                // false only sets the bitmap again, keeping the canvas rect, since a widget
                // opening or closing does not change the picture's size.
                updateImage(false);
            }

            @Override
            public void onWidgetOpen(ChattingWidget.Widget widgetType) {
                switch (widgetType) {
                    case EMOJI:
                        getSupportActionBar().hide();
                        widgetManager.get(ChattingWidget.Widget.INPUT).close();
                        break;
                }
                updateImage(false);
            }
        });

        initInputMessageWidget();
        initPaintWidget();
        initEmojiWidget();

        previewImageView = (ImageView) findViewById(R.id.pictureImageView);

        // With a chat group, the title shows the group name and the input hint becomes the user's
        // nickname followed by a colon, once the alias lookup returns a non-null result.
        ChatGroup chatGroup = CreateIntent.getChatGroup(getIntent());
        if (chatGroup != null) {
            setToolBarTitle(chatGroup.getTitle());
            addToSession(CurryManagers.forumDaemon.findMyAccountAliasDto(chatGroup.getForumBoardId()))
                    .consume((AccountAliasDto accountAliasDto) -> {
                        if (accountAliasDto != null)
                            ((InputMessageWidget) widgetManager.get(ChattingWidget.Widget.INPUT)).setHint(accountAliasDto.getNickname() + ":");
                    });
        }
    }

    @Override
    protected void onLoggedInResume() {
        super.onLoggedInResume();

        widgetManager.onResume();

        // A URI in the intent is loaded directly. Otherwise the flags choose a picker.
        if (getIntent().getData() != null) {
            loadPreview(getIntent().getData(), false);
        } else if (CreateIntent.isFromCreateArticle(getIntent())) {
            isOpenCamera = true;
            openCameraFromCreateArticle();
        } else if (CreateIntent.isOpenCamera(getIntent())) {
            isOpenCamera = true;
            openCamera();
        } else if (CreateIntent.isOpenGallery(getIntent())) {
            isOpenGallery = true;
            openGallery();
        }
    }

    @Override
    protected void onLoggedInStart() {
        // Registered once per start. File-transfer broadcasts are handed to the emoji widget.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT".equals(intent.getAction())) {
                        ((EmojiWidget) widgetManager.get(
                                ChattingWidget.Widget.EMOJI)).handleExtraFileTransferEvent(intent);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT");
            BaseActivityHelper.registerAppReceiver(this, receiver, intentFilter);
        }
    }

    @Override
    protected void onStop() {
        // Nulled after unregistering, so the next onLoggedInStart registers a fresh receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onStop();
    }

    private void openCamera() {
        ExternalIntents.intentCamera(this, Request.CAMERA.ordinal());
        // The current picture is cleared as soon as the camera starts, so the old picture is not
        // shown behind the new result.
        clearImage();
    }

    private void openCameraFromCreateArticle() {
        ExternalIntents.intentCamera(this, Request.CAMERA_FROM_CREATE_ARTICLE.ordinal());
        clearImage();
    }

    private void openGallery() {
        // The user preference chooses between the system photo picker and the in-app gallery,
        // which gets the chat group and the last album.
        if (CurryManagers.pref.isUseNativeGallery()) {
            ExternalIntents.intentPickPhoto(this, Request.GALLERY.ordinal());
        } else {
            startActivityForResult(GalleryActivity.createIntent(this, CreateIntent.getChatGroup(getIntent()), lastAlbumInfo), Request.GALLERY.ordinal());
        }
        clearImage();
    }

    /**
     * Scales the picture to its on-screen size from getImagePositionAndSize, the same rect the
     * paint widget receives in updateImage, then draws the paint bitmap at the origin, so the
     * strokes line up with the picture.
     */
    private void saveViewToImageForPaint(Bitmap paint, File outputFile) {
        int[] imagePositionAndSize =
                this.getImagePositionAndSize();
        Bitmap resized = Bitmap.createScaledBitmap(image, imagePositionAndSize[2],
                imagePositionAndSize[3], true);
        Bitmap mutable;
        // A Canvas needs a mutable bitmap, so an immutable scaled copy is copied as ARGB_8888.
        // recycleOldIfNotSame is then given both bitmaps.
        if (!resized.isMutable()) {
            mutable = resized.copy(Bitmap.Config.ARGB_8888, true);
            ImageUtils.recycleOldIfNotSame(resized, mutable);
        } else {
            mutable = resized;
        }
        Canvas c = new Canvas(mutable);
        c.drawBitmap(paint, 0, 0, new Paint());

        // A write failure is logged and the file removed, so send does not go on with it.
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            // Quality 100 keeps the merged picture at full JPEG quality.
            if (!mutable.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("compress failed");
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteQuietly(outputFile);
        }
    }

    /**
     * Takes the typed text as the caption. With paint, it sends a merged temp JPEG; without paint,
     * it sends imageUri unchanged.
     */
    private void send(PictureParameters pictureParameters) {
        String content = ((InputMessageWidget) widgetManager.get(ChattingWidget.Widget.INPUT)).getText();
        debugLogger.debug("send: " + content);
        Bitmap paint = ((PaintWidget) widgetManager.get(ChattingWidget.Widget.PAINT)).getPaintBitmap();
        Uri fileUri;


        if (paint != null) {

            pictureParameters.put(PictureParameters.Key.with_paint, true);
            File outputFile = CurryManagers.curryFileService
                    .getTempFile("output.jpg");
            saveViewToImageForPaint(paint, outputFile);
            // A missing output file means the merge failed, so it shows the decode error and stays
            // on the screen.
            if (!outputFile.exists()) {
                CurryUIs.showToast(this, R.string.error_cannot_decode_picture);
                return;
            }
            fileUri = Uri.fromFile(outputFile);
        } else {
            fileUri = this.imageUri;
        }
        SharablePhoto sharablePhoto = new SharablePhoto(fileUri, content,
                captureByCamera != null, getVia(getIntent()), pictureParameters);

        // Both branches set the same result and finish.
        if (CreateIntent.isFromChat(getIntent())) {
            setResult(RESULT_OK, sharablePhoto.createIntent());
            finish();
        } else {
            setResult(RESULT_OK, sharablePhoto.createIntent());
            finish();
        }
    }

    /**
     * With no picture loaded, nothing changes. The rect turns {x, y, width, height} into left,
     * top, right and bottom, so right = x + width.
     */
    private void updateImage(boolean updateLayout) {
        if (image != null) {
            previewImageView.setImageBitmap(image);
            if (updateLayout) {
                int[] imagePositionAndSize = getImagePositionAndSize();
                int left = imagePositionAndSize[0];
                int top = imagePositionAndSize[1];
                int right = left + imagePositionAndSize[2];
                int bottom = top + imagePositionAndSize[3];
                ((ImagePreviewPaintWidget) widgetManager.get(ChattingWidget.Widget.PAINT)).changeCanvasRect(new Rect(left, top, right, bottom));
            }
        }
    }

    /**
     * Ordinals are used as request codes, so changing the order of these constants changes the
     * codes that onLoggedInActivityResult maps back.
     */
    private enum Request {
        GALLERY, CAMERA, SELECT_RECEIVERS, CAMERA_FROM_CREATE_ARTICLE
    }

    /**
     * An instance marks that the picture came from a camera result.
     */
    private class CaptureByCamera {
        private final int lastImageId;

        public CaptureByCamera() {
            // Takes the media store's last image id when it is created.
            this.lastImageId = Medias.getLastImageId(ImagePreviewActivity.this);
        }

    }

    /**
     * Builds and reads the launch intents. FROM picks the analytics source and the branches;
     * OPEN_CAMERA and OPEN_GALLERY are read once; CHAT_GROUP carries the serialized group.
     */
    public static class CreateIntent {
        private static final String FROM = "FROM";
        private static final String OPEN_CAMERA = "OPEN_CAMERA";
        private static final String OPEN_GALLERY = "OPEN_GALLERY";
        private static final String CHAT_GROUP = "CHAT_GROUP";

        public static Intent fromChat(Context context, boolean openCamera, boolean openGallery, ChatGroup chatGroup) {
            Intent intent = new Intent(context, ImagePreviewActivity.class);
            intent.putExtra(FROM, From.CHAT);
            intent.putExtra(OPEN_CAMERA, openCamera);
            intent.putExtra(OPEN_GALLERY, openGallery);
            intent.putExtra(CHAT_GROUP, chatGroup);
            return intent;
        }

        /**
         * Sets the CREATE_ARTICLE source and opens the camera, whose result only confirms that the
         * temp photo exists.
         */
        public static Intent fromCreateArticle(Context context) {
            Intent intent = new Intent(context, ImagePreviewActivity.class);
            intent.putExtra(FROM, From.CREATE_ARTICLE);
            intent.putExtra(OPEN_CAMERA, true);
            return intent;
        }

        /**
         * Carries a picture to edit as intent data and sets no picker flags, so the preview loads
         * it directly.
         */
        public static Intent fromChatWithDataToEdit(Context context, Uri uri, ChatGroup chatGroup) {
            Intent intent = new Intent(context, ImagePreviewActivity.class);
            intent.putExtra(FROM, From.CHAT);
            intent.setData(uri);
            intent.putExtra(CHAT_GROUP, chatGroup);
            return intent;
        }

        public static Intent fromDetectedExternalImage(Context context, Uri uri) {
            Intent intent = new Intent(context, ImagePreviewActivity.class);
            intent.putExtra(FROM, From.DETECTED_EXTERNAL_IMAGE);
            intent.setData(uri);
            return intent;
        }

        public static Intent fromExternalPicture(Context context, Uri uri) {
            Intent intent = new Intent(context, ImagePreviewActivity.class);
            intent.putExtra(FROM, From.EXTERNAL);
            intent.setData(uri);
            return intent;
        }

        public static AlbumInfo getAlbumInfo(Intent intent) {
            return intent.getParcelableExtra(AlbumInfo.class.getName());
        }

        public static ChatGroup getChatGroup(Intent intent) {
            return (ChatGroup) intent.getSerializableExtra(CHAT_GROUP);
        }

        /**
         * Maps FROM to the analytics source. CREATE_ARTICLE has no case, so for it the result
         * stays null.
         */
        public static IAnalyticsService.ShareMediaVia getVia(Intent intent) {
            IAnalyticsService.ShareMediaVia via = null;
            switch ((From) intent.getSerializableExtra(FROM)) {
                case MAIN:
                    via = IAnalyticsService.ShareMediaVia.main;
                    break;
                case CHAT:
                    via = IAnalyticsService.ShareMediaVia.chat;
                    break;
                case EXTERNAL:
                    via = IAnalyticsService.ShareMediaVia.external_intent;
                    break;
                case CAMERA:
                    via = IAnalyticsService.ShareMediaVia.camera;
                    break;
                case DETECTED_EXTERNAL_IMAGE:
                    via = IAnalyticsService.ShareMediaVia.detected_external_image;
                    break;
            }
            return via;
        }

        public static boolean isFromChat(Intent intent) {
            return intent.getSerializableExtra(FROM) == From.CHAT;
        }

        public static boolean isFromCreateArticle(Intent intent) {
            return intent.getSerializableExtra(FROM) == From.CREATE_ARTICLE;
        }

        /**
         * Reads the flag and then removes it, so later calls on the same intent return false.
         */
        public static boolean isOpenCamera(Intent intent) {
            boolean isOpenCamera = intent.getBooleanExtra(OPEN_CAMERA, false);
            intent.removeExtra(OPEN_CAMERA);
            return isOpenCamera;
        }

        /**
         * Consumed in the same way as OPEN_CAMERA, so the gallery opens only on the first resume.
         */
        public static boolean isOpenGallery(Intent intent) {
            boolean isOpenGallery = intent.getBooleanExtra(OPEN_GALLERY, false);
            intent.removeExtra(OPEN_GALLERY);
            return isOpenGallery;
        }

        /**
         * Stored as a Serializable extra; isFromChat and isFromCreateArticle compare the read
         * value by reference.
         */
        enum From {
            CHAT, MAIN, EXTERNAL, CAMERA, DETECTED_EXTERNAL_IMAGE, CREATE_ARTICLE
        }
    }
}
