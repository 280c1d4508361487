/*
 * Fetches system notices for Android from the remote service through the shared RpcRestClient. It
 * can list the recent notices for a locale or fetch one notice by its id. Both requests are GET
 * calls that allow caching and send the same supportDevice value. Any DomainException from the
 * client becomes a SyntaxErrorException. The list call parses the response body element by element
 * itself, while the single-notice call passes the raw bytes straight to SystemNoticeDtoMapper.
 */
package com.obtazo.curry.client.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.json.SimpleJsonMapper;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.notice.ISystemNoticeDto;
import com.obtazo.curry.notice.SystemNoticeDtoMapper;
import com.obtazo.volley.request.ByteMapper;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemNoticeService {
    
    /**
     * Sent as the supportDevice parameter on both requests, so the server only returns notices for
     * this device type.
     */
    public static final String SYSTEM_NOTICE_SUPPORT_DEVICE_ANDROID = "ANDROID_PHONE";

    private final RpcRestClient rpcRestClient;

    public SystemNoticeService(RpcRestClient rpcRestClient) {
        super();
        this.rpcRestClient = rpcRestClient;
    }
    
    /**
     * A body that cannot be parsed yields an empty list rather than an error, so callers cannot
     * tell a parse failure from having no notices.
     */
    public List<ISystemNoticeDto> listSystemNoticeDtos(final String locale)
            throws AsyncException {
        try {
            List<ISystemNoticeDto> systemNotices = rpcRestClient.execute(new RpcRestClient.RequestConfig<List<ISystemNoticeDto>>() {
                @Override
                public Requestable<List<ISystemNoticeDto>> config(RequestBuilder rb) {
                    return rb
                    .withPath("/systemNoticeService/recentSystemNotices")
                    .withHttpGetAllowCache()
                    .withAddParam("locale", locale)
                    .withAddParam("supportDevice", SYSTEM_NOTICE_SUPPORT_DEVICE_ANDROID)
                    .build(new ByteMapper<List<ISystemNoticeDto>>() {
                        @Override
                        public List<ISystemNoticeDto> map(byte[] bytes) throws IOException {
                            List<ISystemNoticeDto> iSystemNoticeDtos = null;
                            try {
                                // The whole body is parsed once. It is then walked by index, so a
                                // JSON array of three notices is decoded at indices 0, 1 and 2 in
                                // order.
                                JsonNode jsonNode = SimpleJsonMapper.getInstance().readTree(bytes);
                                iSystemNoticeDtos = new ArrayList<ISystemNoticeDto>();
                                for (int i = 0; i < jsonNode.size(); i++) {
                                    JsonNode jsonNodeItem = jsonNode.get(i);
                                    // Each element is written back to JSON text because the
                                    // mapper's decode is given a String here. Every notice is
                                    // therefore serialized and then parsed a second time.
                                    ISystemNoticeDto iSystemNoticeDto = SystemNoticeDtoMapper.getInstance().decode(jsonNodeItem.toString());
                                    iSystemNoticeDtos.add(iSystemNoticeDto);
                                }
                            } catch (IOException e) {
                                // An IOException from parsing or from any element discards the
                                // notices decoded so far. Collections.emptyList is immutable, so
                                // callers must not add to the returned list.
                                iSystemNoticeDtos = Collections.emptyList();
                            }
                            return iSystemNoticeDtos;
                        }
                    });
                }
            });
            return systemNotices;
        } catch (DomainException e) {
            // The DomainException is not passed on as a cause, so its detail is lost.
            throw new SyntaxErrorException();
        }
    }
    
    /**
     * The notice id is sent under the parameter name systemId, not systemNoticeId.
     */
    public ISystemNoticeDto findSystemNoticeDtoById(final String systemNoticeId, final String locale)
            throws AsyncException {
        try {
            return rpcRestClient.execute((rb) -> rb
                    .withPath("/systemNoticeService/systemNotice")
                    .withHttpGetAllowCache()
                    .withAddParam("locale", locale)
                    .withAddParam("systemId", systemNoticeId)
                    .withAddParam("supportDevice", SYSTEM_NOTICE_SUPPORT_DEVICE_ANDROID)
                    .build((byte[] data) -> SystemNoticeDtoMapper.getInstance().decode(data))
            );
        } catch (DomainException e) {
            throw new SyntaxErrorException();
        }
    }
    
}
