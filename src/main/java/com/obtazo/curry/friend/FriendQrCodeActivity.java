/*
 * Shows the signed-in user's own friend QR code and lets them scan someone else's. On creation the
 * username is turned into a friend URL and encoded as a square bitmap, which becomes the
 * background of QrCodeSquare; that view draws a border and a centred overlay image on top. The
 * scan button starts BarcodeScannerActivity for a result. On success the scanned text is parsed
 * into a Uri and passed as data to SearchProfileUrlActivity, and otherwise a toast reports the
 * failure.
 */
package com.obtazo.curry.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.friend.model.QrCodeFriendUrl;
import com.obtazo.curry.qrcode.QrCodes;
import com.obtazo.curry.qrcode.view.BarcodeScannerActivity;
import com.obtazo.curry.util.Logger;
import com.obtazo.volley.toolbox.CircleNetworkImageView;

public class FriendQrCodeActivity extends BaseActivity {
    /**
     * Request code that ties the scanner's result back to onLoggedInActivityResult; results with
     * other codes, or with a result other than RESULT_OK such as a cancelled scan, are ignored.
     */
    public final static int SCANNER_REQUEST_CODE = 11;

    /**
     * Pixel size of the encoded QR bitmap, and also the reference width at which the overlay is
     * drawn at full size.
     */
    public static final int QR_CODE_IMG_WIDTH = 480;

    private final Logger logger = Logger.getInstance(FriendQrCodeActivity.class);

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_friend_qr_code);

        QrCodeFriendUrl qrCodeFriendUrl = new QrCodeFriendUrl(CurryManagers.pref.getUsername());

        Bitmap qrCodeImage = QrCodes.encode(qrCodeFriendUrl.toUrl(), QR_CODE_IMG_WIDTH);
        QrCodeSquare qrCodeSquare = (QrCodeSquare) this.findViewById(R.id.qrCode);
        qrCodeSquare.setBackgroundDrawable(new BitmapDrawable(getResources(), qrCodeImage));

        this.findViewById(R.id.openBarcodeScanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FriendQrCodeActivity.this, BarcodeScannerActivity.class), SCANNER_REQUEST_CODE);
            }
        });

        CircleNetworkImageView userIcon = (CircleNetworkImageView) findViewById(R.id.userIconImageView);
        // The avatar loads the original-size thumbnail URL through the shared image loader.
        String iconUrl = CurryManagers.pref.getThumbnailUrl().get().getOriginal();
        userIcon.setImageUrl(iconUrl, CurryManagers.imageLoader);
    }

    @Override
    protected int getTitleResId() {
        return R.string.qr_code_search;
    }

    @Override
    protected void onLoggedInActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCANNER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri scannedUri = tryExtractScannedUri(data);
            if(scannedUri != null) {
                Intent searchUriIntent = new Intent(this, SearchProfileUrlActivity.class);
                searchUriIntent.setData(scannedUri);
                startActivity(searchUriIntent);
            } else {
                Toast.makeText(this, R.string.qr_code_scan_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns null when the scanner supplied no text or parsing threw, and the caller turns that
     * null into the failure toast.
     */
    private Uri tryExtractScannedUri(Intent data) {
        Uri uri = null;
        String scannedText = BarcodeScannerActivity.extractScannedText(data);
        if (scannedText != null) {
            try {
                uri = Uri.parse(scannedText);
            } catch (RuntimeException ignore) {
                logger.error("ignore parse uri of scannedText error", ignore);
            }
        }
        return uri;
    }

    public static class QrCodeSquare extends View {
        private Paint paint = new Paint();
        private Rect rect = new Rect(0, 0, 0, 0);
        /**
         * Overlay bitmap decoded once for each view instance and redrawn, scaled, on every onDraw.
         */
        private Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qr_code_overlay);

        public QrCodeSquare(Context context) {
            super(context);
        }

        public QrCodeSquare(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public QrCodeSquare(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is forced equal to the measured width, ignoring heightMeasureSpec, so the
            // view is always square.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = width;
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The border uses the width for both sides, matching the square size set in onMeasure;
            // rect is then reused for the overlay.
            rect.set(0, 0, this.getWidth(), this.getWidth());
            paint.setARGB(255, 188, 188, 188);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setDither(false);
            paint.setFilterBitmap(false);
            paint.setAntiAlias(true);
            canvas.drawRect(rect, paint);

            // The overlay shrinks with the view but never grows. A view 240 pixels wide gives a
            // ratio of 0.5, so a 100x100 overlay becomes 50x50, offset by (240-50)/2 = 95 on both
            // axes; a 960-pixel view gives 2, which is capped to 1.
            float ratio = this.getWidth() / ((float) QR_CODE_IMG_WIDTH);
            ratio = Math.min(1, ratio);

            int scaledWidth = Math.round(bitmap.getWidth() * ratio);
            int scaledHeight = Math.round(bitmap.getHeight() * ratio);
            rect.set(0, 0, scaledWidth, scaledHeight);
            rect.offsetTo((this.getWidth() - scaledWidth) / 2, (this.getWidth() - scaledHeight) / 2);

            // Smoothing is switched on for the scaled bitmap, after the border was drawn with it
            // off.
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
    }
}
