package com.obtazo.curry.util.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.android.provider.MediaInfo;
import com.obtazo.curry.android.provider.Medias;
import com.obtazo.curry.android.provider.PictureInfo;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.ExternalIntents;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.Optional;
import com.obtazo.curry.util.imagesrc.ImageUriSrc;
import com.obtazo.future.IFuture;

import java.io.File;

/**
 * Lets the user pick a picture from the gallery, choose a region of it with a fixed aspect ratio,
 * and writes that region, scaled to the output size, into the output file. The result is
 * RESULT_OK with the output file's URI as data, or RESULT_CANCELED when nothing was written.
 */
public class CropImageActivity extends BaseActivity {
    private static final String KEY_ASPECT_X = "aspectX";
    private static final String KEY_ASPECT_Y = "aspectY";
    private static final String KEY_OUTPUT_X = "outputX";
    private static final String KEY_OUTPUT_Y = "outputY";
    private static final String KEY_OUTPUT_FORMAT = "outputFormat";
    /**
     * When true, transparent parts of the picture come out white instead of transparent (PNG) or
     * black (JPEG).
     */
    private static final String KEY_ADD_BG_COLOR = "ADD_BG_COLOR";
    private static final String KEY_SOURCE_URI = "sourceUri";
    private static final int PICK_PHOTO = 1;
    /**
     * Longest side, in pixels, of the picture shown for cropping. Outputs are at most 640 wide, so
     * this keeps enough detail without decoding full camera pictures.
     */
    private static final int MAX_SOURCE_SIZE = 1280;

    /**
     * compressFormatName is a Bitmap.CompressFormat name, such as "JPEG". The crop frame keeps the
     * ratio aspectX:aspectY, and the chosen region is scaled to outputX by outputY pixels.
     */
    public static Intent createStartActivityIntent(Context context, int aspectX, int aspectY, int outputX, int outputY, String compressFormatName, File output) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra(KEY_ASPECT_X, aspectX);
        intent.putExtra(KEY_ASPECT_Y, aspectY);
        intent.putExtra(KEY_OUTPUT_X, outputX);
        intent.putExtra(KEY_OUTPUT_Y, outputY);
        intent.putExtra(KEY_OUTPUT_FORMAT, compressFormatName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        return intent;
    }

    private CropImageView cropImageView;
    private Uri sourceUri;
    private Bitmap source;

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_crop_image);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        findViewById(R.id.cropCancelBtn).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.cropSaveBtn).setOnClickListener(v -> save());

        if (savedInstanceState == null) {
            ExternalIntents.intentPickPhoto(this, PICK_PHOTO);
        } else if (savedInstanceState.getParcelable(KEY_SOURCE_URI) != null) {
            // Recreated after the picture was picked. Without a saved URI the picker is still
            // open, and its result arrives in onLoggedInActivityResult.
            loadSource((Uri) savedInstanceState.getParcelable(KEY_SOURCE_URI));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_SOURCE_URI, sourceUri);
    }

    @Override
    protected void onLoggedInActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_PHOTO) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                loadSource(data.getData());
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Decodes off the main thread, turned upright by the gallery's recorded orientation. A picture
     * that cannot be decoded closes the screen as canceled.
     */
    private void loadSource(final Uri uri) {
        sourceUri = uri;
        final Context context = getApplicationContext();
        new AsyncTask<Void, Void, Optional<Bitmap>>() {
            @Override
            protected Optional<Bitmap> doInBackground(Void... params) {
                MediaInfo mediaInfo = Medias.findMediaFilePath(context, uri);
                int degree = mediaInfo instanceof PictureInfo ? ((PictureInfo) mediaInfo).getRotateDegree() : 0;
                ImageUriSrc imageUriSrc = new ImageUriSrc(context, uri, degree);
                return ImageUtils.decodeAndScaleDownToBitmap(imageUriSrc, MAX_SOURCE_SIZE);
            }

            @Override
            protected void onPostExecute(Optional<Bitmap> result) {
                if (isFinishing()) {
                    return;
                }
                if (result.isPresent()) {
                    source = result.get();
                    Intent intent = getIntent();
                    cropImageView.setImage(source, intent.getIntExtra(KEY_ASPECT_X, 1), intent.getIntExtra(KEY_ASPECT_Y, 1));
                } else {
                    CurryUIs.showToast(CropImageActivity.this, R.string.error_cannot_decode_picture);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        }.execute();
    }

    /**
     * Does nothing until the picture is shown.
     */
    private void save() {
        Rect cropRect = cropImageView.getCropRect();
        if (cropRect == null) {
            return;
        }
        Intent intent = getIntent();
        int outputX = intent.getIntExtra(KEY_OUTPUT_X, cropRect.width());
        int outputY = intent.getIntExtra(KEY_OUTPUT_Y, cropRect.height());
        Bitmap output = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        if (intent.getBooleanExtra(KEY_ADD_BG_COLOR, false)) {
            canvas.drawColor(Color.WHITE);
        }
        canvas.drawBitmap(source, cropRect, new Rect(0, 0, outputX, outputY), new Paint(Paint.FILTER_BITMAP_FLAG));

        Uri outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(intent.getStringExtra(KEY_OUTPUT_FORMAT));
        if (ImageUtils.compressBitmapTo(format, output, new File(outputUri.getPath()))) {
            setResult(RESULT_OK, new Intent().setData(outputUri));
        } else {
            CurryUIs.showToast(this, R.string.process_pic_failed);
            setResult(RESULT_CANCELED);
        }
        output.recycle();
        finish();
    }

    /**
     * Starts the crop screen for a result. The frame has the ratio of the output size, and the
     * picture is written to a new temp file.
     */
    public static class Builder {
        private int outputX;
        private int outputY;
        private Bitmap.CompressFormat format;

        public Builder withOutput(int outputX, int outputY) {
            this.outputX = outputX;
            this.outputY = outputY;
            return this;
        }

        public Builder withFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        public IFuture<CropResult> build(IManagedActivity managedActivity) {
            File output = CurryManagers.curryFileService.getTempFile();
            Intent intent = createStartActivityIntent(managedActivity.asActivity(), outputX, outputY, outputX, outputY, format.name(), output);
            return new ActivityFutureResult.Builder<CropResult>()
                    .withManagedActivity(managedActivity)
                    .withConverter(CropResult::fromResult)
                    .build(intent);
        }
    }

    public static class CropResult {
        private final boolean canceled;
        private final File outputFile;

        private CropResult(boolean canceled, File outputFile) {
            this.canceled = canceled;
            this.outputFile = outputFile;
        }

        /**
         * Anything but RESULT_OK with a data URI counts as canceled, with no output file.
         */
        static CropResult fromResult(int resultCode, Intent data) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                return new CropResult(false, new File(data.getData().getPath()));
            }
            return new CropResult(true, null);
        }

        public boolean isCanceled() {
            return canceled;
        }

        /**
         * Null when canceled.
         */
        public File getOutputFile() {
            return outputFile;
        }
    }
}
