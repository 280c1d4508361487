/*
 * Checks and requests Android runtime permissions for one activity and reports the outcome through
 * a future. requestPermissions asks only for the permissions not yet held. When a request goes to
 * the platform, a completer is kept until the activity forwards onRequestPermissionsResult, which
 * sorts the denials into temporary and permanent lists. gotoAppSetting gives the user a path to
 * settings when a permission can no longer be requested from inside the app.
 */
package com.obtazo.curry;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.obtazo.curry.widget.CustomAlertDialogBuilder;
import com.obtazo.future.Completer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager implements ActivityCompat.OnRequestPermissionsResultCallback {
    private Activity mActivity;

    /**
     * Id to identify a permission request.
     */
    private static final int REQUEST_ALL = 2;
    /**
     * Holds at most one pending request: a second request made before the result arrives replaces
     * it, and the first future is then never completed.
     */
    private Completer<PermissionResult> completer;


    public PermissionManager(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not checked, and a result with no pending completer is ignored.
        // Clearing the completer stops a repeated callback from completing it twice.
        if (completer != null) {
            completer.complete(new PermissionResult(permissions, grantResults));
            completer = null;
        }
    }

    /**
     * @param requests (Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION))
     */
    public IFuture<PermissionResult> requestPermissions(List<String> requests) {
        ArrayList<String> temporaryDeny = new ArrayList<>();

        IFuture<PermissionResult> future;

        // API 22 and lower grant permissions at install time, so an empty result, meaning all
        // granted, is returned at once.
        if (Build.VERSION.SDK_INT <= 22) {
            future = Futures.value(new PermissionResult());
        } else {
            for (String request : requests) {
                if (PackageManager.PERMISSION_DENIED == ActivityCompat.checkSelfPermission(mActivity, request)) {
                    temporaryDeny.add(request);
                }
            }

            if (temporaryDeny.size() == 0) {
                // Every permission is already held: both lists are the same empty list, so
                // allGranted() is true without asking the user.
                future = Futures.value(new PermissionResult(temporaryDeny, temporaryDeny));
            } else {
                // Only the missing permissions are requested; for example, with storage held and
                // camera missing, the system dialog asks for the camera alone.
                ActivityCompat.requestPermissions(mActivity, temporaryDeny.toArray(new String[temporaryDeny.size()]), REQUEST_ALL);
                completer = Futures.createCompleter();
                future = completer.getFuture();
            }
        }
        return future;
    }

    public void gotoAppSetting(List<String> rejected) {
        CustomAlertDialogBuilder.create(mActivity)
                .setTitle(R.string.permission_request)
                .setMessage(R.string.permission_all_rationale)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mActivity.getPackageName(), null));
                        // Settings opens as the root of a new, cleared task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mActivity.startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Declared as an inner class so that the array constructor can reach mActivity for its
     * rationale checks.
     */
    public class PermissionResult {
        ArrayList<String> permanentDeny = new ArrayList<>();
        ArrayList<String> temporaryDeny = new ArrayList<>();

        public PermissionResult() {

        }

        public PermissionResult(ArrayList<String> temporaryDeny, ArrayList<String> permanentDeny) {
            this.permanentDeny = permanentDeny;
            this.temporaryDeny = temporaryDeny;
        }

        public PermissionResult(String[] permissions, @NonNull int[] grantResults) {
            for (int i = 0; i < grantResults.length; i++) {
                String perm = permissions[i];
                // A denied permission whose rationale may be shown can be asked for again, so it
                // counts as temporary. A denial without a rationale counts as permanent, which
                // makes IntroActivity open the settings dialog, and granted entries go to neither
                // list.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED &&
                        ActivityCompat.shouldShowRequestPermissionRationale(mActivity, perm)) {
                    temporaryDeny.add(perm);
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permanentDeny.add(perm);
                }
            }
        }

        public boolean hasPermanentDeny() {
            return permanentDeny.size() > 0;
        }

        public boolean hasTemporaryDeny() {
            return temporaryDeny.size() > 0;
        }

        public boolean allGranted() {
            return permanentDeny.size() == 0 && temporaryDeny.size() == 0;
        }

        public List<String> getPermanentDeny() {
            return permanentDeny;
        }
    }
}
