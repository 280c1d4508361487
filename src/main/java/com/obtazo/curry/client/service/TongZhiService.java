/*
 * Wraps four tongZhiService endpoints, each sent through executeWithFuture so the caller gets an
 * IFuture instead of blocking. By their paths, findNextSync and acknowledgeSync pair up as a sync
 * step and its confirmation, with the checkpoint passed back as a parameter. The class holds only
 * the client and keeps no sync state. It enforces no order between calls, so the caller must
 * sequence them.
 */
package com.obtazo.curry.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.tongzhi.TongZhiDto;
import com.obtazo.curry.model.tongzhi.TongZhiSyncDto;
import com.obtazo.future.IFuture;

import java.util.List;

public class TongZhiService {

    private final RpcRestClient rpcRestClient;

    public TongZhiService(RpcRestClient rpcRestClient) {
        super();
        this.rpcRestClient = rpcRestClient;
    }

    /**
     * No HTTP method is set, unlike the POST calls below, so the builder's default method applies.
     */
    public IFuture<TongZhiSyncDto> findNextSync() {
        return rpcRestClient.executeWithFuture((rb) -> {
            return rb
                    .withPath("/tongZhiService/findNextSync")
                    .build(TongZhiSyncDto.class);
        });
    }
    
    /**
     * A POST that sends the id as a request parameter rather than a body. The response is mapped
     * to Void, so only completion or failure is reported.
     */
    public IFuture<Void> markAsRead(String tongZhiId) {
        return rpcRestClient.executeWithFuture((rb) -> {
            return rb
                    .withHttpPost()
                    .withPath("/tongZhiService/markAsRead")
                    .withAddParam("tongZhiId", tongZhiId)
                    .build(Void.class);
        });
    }
    
    /**
     * The checkpoint string is sent back as a parameter. Nothing here checks that it came from
     * findNextSync.
     */
    public IFuture<Void> acknowledgeSync(String checkPoint) {
        return rpcRestClient.executeWithFuture((rb) -> {
            return rb
                    .withHttpPost()
                    .withPath("/tongZhiService/acknowledgeSync")
                    .withAddParam("checkPoint", checkPoint)
                    .build(Void.class);
        });
    }
    
    /**
     * The anonymous TypeReference subclass keeps the generic List<TongZhiDto> type at runtime, so
     * Jackson can build typed elements. size is sent as a plain parameter.
     */
    public IFuture<List<TongZhiDto>> listLatestTongZhi(String startTongZhiId, int size) {
        return rpcRestClient.executeWithFuture((rb) -> {
            return rb
                    .withPath("/tongZhiService/listLatestTongZhi")
                    .withAddParam("startTongZhiId", startTongZhiId)
                    .withAddParam("size", size)
                    .build(new TypeReference<List<TongZhiDto>>() {
                    });
        });
    }
}
