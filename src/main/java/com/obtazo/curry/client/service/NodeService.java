/*
 * Asks the server for the endpoint server list in one blocking request. The checked and runtime
 * failures it catches are logged and replaced by an empty list instead of reaching the caller.
 */
package com.obtazo.curry.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.ServerRegions;

import java.util.Collections;
import java.util.List;

public class NodeService {

    private final Logger logger = Logger.getInstance(NodeService.class);
    private final RpcRestClient rpcRestClient;

    public NodeService(RpcRestClient rpcRestClient) {
        this.rpcRestClient = rpcRestClient;
    }

    /**
     * An empty result means either no servers or a failed call, and callers cannot tell these
     * apart; Error subclasses are not caught. TypeReference keeps the element type for decoding.
     */
    public List<ServerRegions.Server> listEndPointServers() {
        List<ServerRegions.Server> result;

        try {
            result = rpcRestClient.execute(
                    builder -> builder.withHttpGetNoCache()
                            .withPath("/nodeService/endpoints")
                            .build(new TypeReference<List<ServerRegions.Server>>() {
                            })
            );
        } catch (AsyncException | RuntimeException | DomainException e) {
            logger.error("listEndPointServers error", e);
            // Collections.emptyList() is immutable, so a caller that adds to this result gets
            // UnsupportedOperationException.
            result = Collections.emptyList();
        }

        return result;
    }
}
