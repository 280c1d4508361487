/*
 * A visible status with no fields; its constants set an eight-second send interval and a
 * ten-second display time.
 */
package com.obtazo.curry.status.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME)
public class PaintingStatus extends BaseVisibleChatStatus {
	public static final int SEND_INTERVAL_IN_MS = 8000;
	public static final int DISPLAY_DURATION_IN_MS = 10000;
	private static final long serialVersionUID = 3668450262180787911L;
}
