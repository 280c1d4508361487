/*
 * Client for the topicMessageService endpoints, with every call returning an IFuture from
 * executeWithFuture. Reads pass their values as request parameters. Writes are POSTs with JSON
 * bodies: acknowledge serializes the UnreceivedSyncDto it is given, the same type getNextSync
 * returns. addReaders and addDeleters wrap a topic and a list in a small map. The class shares
 * only the client and keeps no state between calls.
 */
package com.obtazo.curry.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.message.MessageReaded;
import com.obtazo.curry.model.message.TopicMessageDto;
import com.obtazo.curry.model.message.UnreceivedSyncDto;
import com.obtazo.future.IFuture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicMessageService {

    private final RpcRestClient rpcRestClient;

    public TopicMessageService(RpcRestClient rpcRestClient) {
        super();
        this.rpcRestClient = rpcRestClient;
    }
    
    /**
     * Pages through a topic's messages from startServerId, with size as the page size. The
     * TypeReference keeps the element type so the reply is decoded as TopicMessageDto objects.
     */
    public IFuture<List<TopicMessageDto>> listLatest(String topic, Long startServerId, int size) {
        return rpcRestClient.executeWithFuture((rb) -> {
            return rb
                    .withPath("/topicMessageService/listLatest")
                    .withAddParam("topic", topic)
                    .withAddParam("startServerId", startServerId)
                    .withAddParam("size", size)
                    .build(new TypeReference<List<TopicMessageDto>>() {
                    });
        });
    }

    public IFuture<UnreceivedSyncDto> getNextSync() {
        return rpcRestClient.executeWithFuture((rb) -> {
            return rb
                    .withPath("/topicMessageService/getNextSync")
                    .build(UnreceivedSyncDto.class);
        });
    }
    
    /**
     * The whole DTO is sent as the JSON body. The server receives exactly the fields the caller
     * passes in.
     */
    public IFuture<Void> acknowledge(UnreceivedSyncDto syncDto){
        return rpcRestClient.executeWithFuture((config) -> {
            return config
                    .withPath("/topicMessageService/acknowledge")
                    .withHttpPost()
                    .withJsonBody(syncDto)
                    .build(Void.class);
        });
    }
    
    /**
     * The endpoint path is addReaderMessages, which differs from this method's name.
     */
    public IFuture<Void> addReaders(String topic, List<MessageReaded> messageReadeds){
        return rpcRestClient.executeWithFuture((config) -> {
            // The map is built inside the lambda, so each run of the config creates a fresh body.
            // Its two keys become the fields of the JSON object sent.
            Map<String, Object> json = new HashMap<String, Object>();
            json.put("topic", topic);
            json.put("messageReadeds", messageReadeds);
            return config
                    .withPath("/topicMessageService/addReaderMessages")
                    .withHttpPost()
                    .withJsonBody(json)
                    .build(Void.class);
        });
    }
    
    public IFuture<Void> addDeleters(String topic, List<Long> serverIds){
        return rpcRestClient.executeWithFuture((config) -> {
            // The body is an object with fields topic and serverIds. For topic t1 and ids 5 and 7,
            // serverIds is sent as the array [5, 7].
            Map<String, Object> json = new HashMap<String, Object>();
            json.put("topic", topic);
            json.put("serverIds", serverIds);
            return config
                    .withPath("/topicMessageService/addDeleters")
                    .withHttpPost()
                    .withJsonBody(json)
                    .build(Void.class);
        });
    }

}
