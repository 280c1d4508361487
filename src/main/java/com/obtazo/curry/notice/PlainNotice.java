/*
 * Fallback system notice that holds only a title, system id and time, and does nothing when
 * clicked. NoticeMapper returns it when JSON can't be matched to a class, and the static factories
 * build it from raw fields or from an unknown DTO.
 */
package com.obtazo.curry.notice;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;

/**
 * Plain 公告，{@link NoticeMapper#decode(String)} 無法辨別類型時傳回此 class 的實體
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
public class PlainNotice extends BaseSystemNotice {

  public static PlainNotice fallback(String title, String systemId) {
    // When no time is given, the current wall-clock time in epoch milliseconds is used.
    return fallback(title, systemId, new Date().getTime());
  }

  public static PlainNotice fallback(String title, String systemId, long publishTime) {
    return new PlainNotice(title, systemId, publishTime);
  }

  public static PlainNotice fallback(UnknownNoticeDto unknownMessageDto) {
    return new PlainNotice(unknownMessageDto.getTitle(), unknownMessageDto.getSystemId(), unknownMessageDto.getPublishTime());
  }

  /**
   * Jackson reads the time from the "noticeTime" key, while NoticeMapper.decode reads
   * "publishTime" for its own fallback.
   */
  @JsonCreator
  private PlainNotice(@JsonProperty("title") String title, @JsonProperty("systemId") String systemId,
      @JsonProperty("noticeTime") long publishTime) {

    super(title, systemId, publishTime);
  }

  @Override
  public void onNoticeClick(Context context) {}

}
