/*
 * Picks one implementation when the factory class is first initialised. Release builds, or a run
 * where Profiler.start had already been called, get a no-op logger. Otherwise each message is
 * appended to a per-day text file in device external storage and echoed to Log.d. Profiling
 * started later does not change the choice, and dummy() forces the no-op version.
 */
package com.obtazo.curry.util;

import android.util.Log;

import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.storage.DeviceExternalStorage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public interface RemoteAccessLog {

    void debug(final String msg, final String tag);

    
    public class RemoteAccessLogFactory {
        private static RemoteAccessLog remoteAccessLog;

        static {
            if (BuildConfig.SIGNED_AS_RELEASE || Profiler.isProfiing) {
                remoteAccessLog = new EmptyRemoteAccessLog();
            } else {
                remoteAccessLog = new FileRemoteAccessLog();
            }
        }

        public static void dummy() {
            remoteAccessLog = new EmptyRemoteAccessLog();
        }

        public static RemoteAccessLog getLogger() {
            return remoteAccessLog;
        }

        private static class FileRemoteAccessLog implements RemoteAccessLog {

          /**
           * Synchronized so that concurrent messages append whole lines. Each line is "[time to
           * the minute][tag] message" ended by CRLF, and Log.d runs only after the append
           * succeeds.
           */
          public synchronized void debug(final String msg, final String tag) {
              Date now = new Date();
              SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
              SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy_MM_dd");
              File traceFile = DeviceExternalStorage.getInstance().getFile(
                      "debug_log" + fileNameFormat.format(now) + ".txt");
              try {
                    Files.writeStringToFile(traceFile, "[" + dateFormat.format(now) + "][" + tag + "] " + msg + "\r\n",
                            Charset.defaultCharset(), true);
                    Log.d(tag, msg);
                } catch (IOException e) {
                    // Nothing to do
                }
            }
        }

        private static class EmptyRemoteAccessLog implements RemoteAccessLog {

            public void debug(final String msg, final String tag) {
            }
        }
    }
}
