/*
 * A visible status with no fields, identified only by its type name and displayed for ten seconds.
 */
package com.obtazo.curry.status.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME)
public class CameraStatus extends BaseVisibleChatStatus {
	public static final int DISPLAY_DURATION_IN_MS = 10000;
	private static final long serialVersionUID = 885343501462849974L;
}
