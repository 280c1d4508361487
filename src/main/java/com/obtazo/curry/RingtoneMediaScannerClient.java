/*
 * Scans one audio file into the media store and, when the scan returns a content Uri and no
 * notification sound is set yet, saves that Uri as the notification sound. startScan records the
 * path and opens a new scanner connection. The connected callback scans that path as "audio/mp3",
 * and the completion callback saves the Uri and then disconnects.
 */
package com.obtazo.curry;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class RingtoneMediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

    private final Context context;
    private MediaScannerConnection conn;
    private String path;

    public RingtoneMediaScannerClient(Context context) {
        this.context = context;
    }

    @Override
    public void onMediaScannerConnected() {
        conn.scanFile(this.path, "audio/mp3");
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        try {
            if (uri != null && CurryManagers.pref.getNotificationSound() == null) {
                CurryManagers.pref.setNotificationSound(uri);
            }
        } finally {
            // Disconnect sits in finally, so a failing preference call still releases the
            // connection.
            conn.disconnect();
            conn = null;
        }
    }

    public void startScan(final String path) {
        this.path = path;
        // A repeated call drops any connection still open, so only the latest path is scanned.
        if (conn != null) {
            conn.disconnect();
        }
        conn = new MediaScannerConnection(context, this);
        conn.connect();
    }
}
