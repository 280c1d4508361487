/*
 * Shows a QR code for a URL passed in the intent, and lets the user scan another code with the
 * camera to open a board invitation. CreateIntent.of stores the URL under the extra key that
 * onLoggedInCreate reads; without it the activity shows an error toast and closes. The scanner
 * button first requests camera permission, then launches BarcodeScannerActivity for a result.
 * onLoggedInActivityResult turns the scanned text into a Uri and asks the forum daemon for the
 * matching board. It then opens the invite screen, or shows a failure toast.
 */
package com.obtazo.curry.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.widget.Button;
import android.widget.Toast;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.BoardInviteActivity;
import com.obtazo.curry.qrcode.view.BarcodeScannerActivity;
import com.obtazo.curry.qrcode.view.QrCodeSquare;
import com.obtazo.curry.util.CurryUIs;

import java.util.Arrays;

public class QrCodeActivity extends BaseActivity {

  /**
   * Used to recognise the scanner's result in onLoggedInActivityResult.
   */
  public static final int SCANNER_REQUEST_CODE = 11;

  private String url;

  public static class CreateIntent {

    public static Intent of(Context context, String url) {
      Intent intent = new Intent(context, QrCodeActivity.class);
      // This key must match the one read in onLoggedInCreate.
      intent.putExtra("QR_CODE_URL", url);
      return intent;
    }

  }

  @Override
  protected int getTitleResId() {
    return R.string.qr_code_group;
  }

  @Override
  protected void onLoggedInCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_qr_code);
    url = getIntent().getStringExtra("QR_CODE_URL");

    // With no URL there is nothing to encode, so the activity closes. The return skips the view
    // setup below.
    if (url == null) {
      CurryUIs.showToast(this, R.string.alert_dialog_error_title);
      finish();
      return;
    }

    QrCodeSquare qrCode = (QrCodeSquare) findViewById(R.id.qrCode);
    Button qrCodeReader = (Button) findViewById(R.id.openBarcodeScanner);
    Bitmap qrCodeBitmap = QrCodes.encode(url, 480);
    // The encoded bitmap is drawn as the square view's background rather than as an image source.
    qrCode.setBackgroundDrawable(new BitmapDrawable(getResources(), qrCodeBitmap));
    qrCodeReader.setOnClickListener(v -> {
      // All permissions granted launches the scanner. A permanent deny sends the user to app
      // settings, and a temporary deny shows a rationale snackbar. Any other result does nothing.
      requestPermissions(Arrays.asList(Manifest.permission.CAMERA)).consume(result -> {
        if (result.allGranted()) {
          startActivityForResult(new Intent(this, BarcodeScannerActivity.class), SCANNER_REQUEST_CODE);
        } else if (result.hasPermanentDeny()) {
          gotoAppSetting(result.getPermanentDeny());
        } else if (result.hasTemporaryDeny()) {
          Snackbar.make(findViewById(android.R.id.content), R.string.permission_all_rationale, Snackbar.LENGTH_SHORT).show();
        }
      });
    });
  }

  @Override
  protected void onLoggedInActivityResult(int requestCode, int resultCode, Intent data) {
    // Ignores other request codes and scans that did not end with RESULT_OK, such as a cancelled
    // scan.
    if (requestCode != SCANNER_REQUEST_CODE || resultCode != Activity.RESULT_OK) {
      return;
    }

    Uri uri = tryExtractScannedUri(data);
    if (uri != null) {
      // The lookup result arrives asynchronously. A null board means the URI matched no shared
      // board, which gets the same failure toast as an unreadable scan.
      CurryManagers.forumDaemon.findBoardByShareUri(uri).consume(board -> {
        if (board == null) {
          Toast.makeText(this, R.string.qr_code_scan_failed, Toast.LENGTH_LONG).show();
        } else {
          BoardInviteActivity.start(this, board);
        }
      });
    } else {
      Toast.makeText(this, R.string.qr_code_scan_failed, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Returns null when the scanner gave no text or Uri.parse throws, and the caller treats null as
   * a failed scan.
   */
  private Uri tryExtractScannedUri(Intent data) {
    Uri uri = null;
    String scanned = BarcodeScannerActivity.extractScannedText(data);
    if (scanned != null) {
      try {
        uri = Uri.parse(scanned);
      } catch (RuntimeException e) {
        // unparsable scan result: treated as no URI
      }
    }

    return uri;
  }

}
