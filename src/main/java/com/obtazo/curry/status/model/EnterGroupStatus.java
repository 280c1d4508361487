/*
 * A visible status with no fields, identified only by its type name and displayed for three
 * seconds.
 */
package com.obtazo.curry.status.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class EnterGroupStatus extends BaseVisibleChatStatus {
	public static final int DISPLAY_DURATION_IN_MS = 3000;
	private static final long serialVersionUID = -7688790266064865020L;
}
