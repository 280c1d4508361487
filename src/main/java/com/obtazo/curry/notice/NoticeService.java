/*
 * Implements the notice service on top of the RPC system notice client. Each call fetches transfer
 * objects for a locale and converts them into notice models with BaseSystemNotice.createFromDto,
 * and any AsyncException from the client passes straight through to the caller.
 */
package com.obtazo.curry.notice;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.client.service.SystemNoticeService;

import java.util.ArrayList;
import java.util.List;

/**
 * 取得系統公告的服務
 */
public class NoticeService implements INoticeService {

  private final SystemNoticeService systemNoticeService;
  
  public NoticeService(RpcRestClient rpcRestClient) {
    this.systemNoticeService = new SystemNoticeService(rpcRestClient);
  }
  
  @Override
  public BaseSystemNotice findSystemNoticeById(String systemId, String locale) throws AsyncException {
    ISystemNoticeDto noticeDto = systemNoticeService.findSystemNoticeDtoById(systemId, locale);
    // A null DTO, meaning not found, gives a null result instead of being passed to createFromDto.
    return noticeDto == null ? null : BaseSystemNotice.createFromDto(noticeDto);
  }

  @Override
  public List<BaseSystemNotice> listSystemNotices(String locale) throws AsyncException {
    List<ISystemNoticeDto> systemNoticeDtos = systemNoticeService.listSystemNoticeDtos(locale);
    // Builds one notice per DTO and keeps the order the server returned.
    List<BaseSystemNotice> notices = new ArrayList<BaseSystemNotice>();
    for(ISystemNoticeDto noticeDto : systemNoticeDtos) {
      notices.add(BaseSystemNotice.createFromDto(noticeDto));
    }
    return notices;
  }

}
