/*
 * Mutable holder for a camera setup: flash mode string, camera id, and flags for video and secret
 * modes.
 */
package com.obtazo.curry.main;

public class CameraMode {
	public String flashMode;
	public int cameraId;
	public boolean isVideoMode;
	public boolean isSecretMode;

	public CameraMode(String flashMode, int cameraId, boolean isVideoMode, boolean isSecretMode) {
		super();
		this.flashMode = flashMode;
		this.cameraId = cameraId;
		this.isVideoMode = isVideoMode;
		this.isSecretMode = isSecretMode;
	}
}
