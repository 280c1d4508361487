/*
 * Hosts a full-screen camera scanner and hands the decoded text back to whichever activity started
 * it. The scanner view is built in the logged-in create hook. On each logged-in resume it gets
 * this activity as its result handler and starts the camera, and on pause it stops the camera. The
 * first result finishes the activity, and callers read the text with extractScannedText.
 */
package com.obtazo.curry.qrcode.view;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;
import com.obtazo.curry.BaseActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler  {
    
    public static final String SCANNED_TEXT_RESULT_KEY = "scannedText";
    
    @Override
    protected ToolBarStyle getToolBarStyle() {
        return ToolBarStyle.NO;
    }


    private ZXingScannerView mScannerView;

    /**
     * Meant for the Intent returned with RESULT_OK; a cancelled scan finishes without setting any
     * data Intent.
     */
    public static String extractScannedText(Intent data) {
        return data.getStringExtra(SCANNED_TEXT_RESULT_KEY);
    }
    
    @Override
   protected void onLoggedInCreate(Bundle savedInstanceState) {
        // Programmatically initialize the scanner view
        mScannerView = new ZXingScannerView(this);
        // Set the scanner view as the content view
        setContentView(mScannerView);
    }

    @Override
    public void onLoggedInResume() {
        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(this);
        // Start camera on resume
        mScannerView.startCamera();
    } 

    @Override
    public void onPause() {
        // The camera is stopped on every pause and restarted only through onLoggedInResume, so it
        // is not kept open while the screen is hidden.
        super.onPause();
        // Stop camera on pause
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // A null result ends the screen as cancelled, with no text attached.
        if (null == rawResult) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Intent data = new Intent();
            data.putExtra(SCANNED_TEXT_RESULT_KEY, rawResult.getText());
            setResult(RESULT_OK, data);
            finish();
        }
    }

}
