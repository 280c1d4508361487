/*
 * Asks the server for its current time and turns the string reply into a Long. The result is null
 * when there is no value or when a runtime error occurs.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.client.mapper.SingleWrapperMapper;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.DomainException;

public class SystemService {
    
    private final RpcRestClient rpcRestClient;

    public SystemService(RpcRestClient rpcRestClient) {
        super();
        this.rpcRestClient = rpcRestClient;
    }
    
    /**
     * The cast and Long.valueOf can throw ClassCastException or NumberFormatException. Both are
     * RuntimeExceptions, so they fall through to the final null, while a DomainException becomes a
     * SyntaxErrorException.
     */
    public Long findServerTime() throws AsyncException {
        try {
            String timeStr = (String) rpcRestClient.execute((rb) -> rb
                    .withPath("/systemService/serverTime")
                    .build(new SingleWrapperMapper())
            );
            Long time = null;
            // A reply of "12345" becomes 12345L, and a null reply leaves time as null.
            if (timeStr != null) time = Long.valueOf(timeStr);
            return time;
        } catch (DomainException d) {
            throw new SyntaxErrorException();
        } catch (RuntimeException r) {}
        return null;
    }
}
