/*
 * Contract for an item in the notice list: type test, read and hidden flags, localized title, time
 * and click action.
 */
package com.obtazo.curry.notice;

import android.content.Context;

import java.util.Date;

public interface INotice {

  boolean isType(Class<? extends INotice> noticeClass);

  boolean isRead();

  boolean isHide();

  String getDisplayTitle(Context context);
  
  Date getNoticeTime();

  void onNoticeClick(Context context);
}
