/*
 * Describes the permission calls an activity exposes: passing on the platform result, requesting a
 * list of permissions and sending the user to app settings.
 */
package com.obtazo.curry;

import com.obtazo.future.IFuture;

import java.util.List;

public interface PermissionInterface {

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * @param requests (Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION))
     */
    IFuture<PermissionManager.PermissionResult> requestPermissions(List<String> requests);

    void gotoAppSetting(List<String> rejected);
}
