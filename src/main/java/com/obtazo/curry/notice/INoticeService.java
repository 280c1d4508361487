package com.obtazo.curry.notice;

import com.obtazo.curry.client.AsyncException;

import java.util.List;

/**
 * 取得系統公告的服務
 */
public interface INoticeService {

  /**
   * 存取所有的系統公告
   * 
   * @return 所有公告 
   */
  List<BaseSystemNotice> listSystemNotices(String locale) throws AsyncException;

  /**
   * 根據系統編號取得系統公告
   * 
   * @param systemId 系統編號
   * @return 指定編號的公告，如果取不到指定編號的公告則傳回null
   */
  BaseSystemNotice findSystemNoticeById(String systemId, String locale) throws AsyncException;

}
