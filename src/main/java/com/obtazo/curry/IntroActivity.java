/*
 * Shows the introduction screen and, on tap, asks for storage and camera access before closing
 * itself. Permission calls are forwarded to a PermissionManager created in onCreate, and the
 * screen stays open until all requested permissions are granted. Denied permissions that can be
 * asked again are retried on the next tap, while permanently denied ones lead to the app-settings
 * dialog. Analytics calls bracket the lifecycle, and the time since onCreate is reported together
 * with how the user left.
 */
package com.obtazo.curry;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.regist.IntroPagerAdapter;
import com.obtazo.future.Consumer;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntroActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionInterface {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The platform delivers the permission result to the activity, so it must be passed on
        // here or the manager's pending future never completes.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public IFuture<PermissionManager.PermissionResult> requestPermissions(List<String> requests) {
        return permissionManager.requestPermissions(requests);
    }

    @Override
    public void gotoAppSetting(List<String> rejected) {
        permissionManager.gotoAppSetting(rejected);
    }

    private IntroPagerAdapter defaultPagerAdapter;
    private static final int REQUEST_ALL = 2;
    /**
     * Requested on the first tap, and on any later tap while no temporary denials are stored.
     */
    private static String[] PERMISSIONS_ALL = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    };
    private int currentPosition;
    private long startTime;
    private PermissionManager permissionManager;
    private View rootLayout;
    private String ANALYTICS_NAME = "none";
    /**
     * Permissions denied last time that can still be asked for; when this list is non-empty, the
     * next tap requests only these.
     */
    private ArrayList<String> temporaryDeny = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        permissionManager = new PermissionManager(this);
        rootLayout = findViewById(android.R.id.content);

        findViewById(R.id.introLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readyToNextActivity("enter");
            }
        });
        AnalyticsServices.getInstance().enterIntroduction();
        startTime = System.currentTimeMillis();
    }

    public void readyToNextActivity(String analytics) {
        ANALYTICS_NAME = analytics;
        // Example: if the camera is denied with a rationale on the first tap, [CAMERA] is stored,
        // so the second tap requests only the camera.
        requestPermissions((temporaryDeny.size()>0)?temporaryDeny:Arrays.asList(PERMISSIONS_ALL)).consume(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                PermissionManager.PermissionResult result = (PermissionManager.PermissionResult) o;
                // Permanent denials are checked first, so when both kinds occur the settings
                // dialog is shown and temporaryDeny keeps its previous value.
                if (result.hasPermanentDeny()) {
                    permissionManager.gotoAppSetting(result.getPermanentDeny());
                } else if (result.hasTemporaryDeny()) {
                    temporaryDeny = result.temporaryDeny;
                    Snackbar.make(rootLayout, R.string.permission_all_rationale, Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(rootLayout, R.string.permission_all, Snackbar.LENGTH_SHORT).show();
                    // Only the all-granted path finishes the activity; the other branches leave it
                    // open for another tap.
                    finishAndSubmitAnalytics();
                }
            }

        });
    }

    private void finishAndSubmitAnalytics() {
        // Elapsed time runs from the startTime set in onCreate, and the label is the one passed to
        // readyToNextActivity, which is "enter" for the layout click.
        AnalyticsServices.getInstance().leaveIntroduction(ANALYTICS_NAME, System.currentTimeMillis() - startTime);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back skips the permission flow and records the exit as "back".
        AnalyticsServices.getInstance().leaveIntroduction("back", System.currentTimeMillis() - startTime);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        AnalyticsServices.getInstance().destroyInActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsServices.getInstance().resumeSessionInActivity(this);
        ///facebook session
        final Uri target = getIntent().getData();
        // A data URI on the launch intent is reported as a Facebook referrer every time the
        // activity resumes.
        if (target != null) {
            AnalyticsServices.getInstance().refererFromFacebookUrl(target.toString());
        }
    }

    @Override
    protected void onStart() {
        AnalyticsServices.getInstance().startSessionInActivity(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        AnalyticsServices.getInstance().endSessionInActivity(this);
        super.onStop();
    }

}
