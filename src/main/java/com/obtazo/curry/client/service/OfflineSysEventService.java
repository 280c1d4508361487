/*
 * Wraps two offline system event calls over the shared RpcRestClient. getNextSync fetches a batch
 * sized by the caller, and acknowledge sends back that batch's checkpoint together with the
 * sequence IDs of its events, so the dto returned by one feeds the other. Any DomainException from
 * either call is replaced by a new SyntaxErrorException, which carries none of the original
 * exception's details.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.message.OfflineSyncDto;
import com.obtazo.curry.model.message.OfflineSysEventDto;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineSysEventService {

	private final RpcRestClient rpcRestClient;

	public OfflineSysEventService(RpcRestClient rpcRestClient) {
		this.rpcRestClient = rpcRestClient;
	}

	/**
	 * The requested size is sent as the "size" request parameter and the response is mapped
	 * straight into an OfflineSyncDto.
	 */
	public OfflineSyncDto getNextSync(final int size) throws AsyncException {
		try {
			return rpcRestClient.execute(new RpcRestClient.RequestConfig<OfflineSyncDto>() {
				@Override
				public Requestable<OfflineSyncDto> config(RequestBuilder builder) {
					return builder.withAddParam("size", size).withPath("/offlineSysEventService/getNextSync")
							.build(OfflineSyncDto.class);
				}
			});
		} catch (DomainException e) {
			throw new SyntaxErrorException();
		}
	}

	public void acknowledge(OfflineSyncDto dto) throws AsyncException {
		// Declared final so the anonymous RequestConfig below can capture it; the body sent is
		// {"checkPoint": ..., "sequenceIds": [...]}.
		final Map<String, Object> json = new HashMap<String, Object>();
		json.put("checkPoint", dto.getCheckPoint());

		List<String> sequenceIds = new ArrayList<String>();
		// Sequence IDs keep the order of getEvents(); an empty event list still sends the
		// checkpoint with an empty array, while a null list throws before any request is made.
		for (OfflineSysEventDto event : dto.getEvents()) {
			sequenceIds.add(event.getSequenceId());
		}

		json.put("sequenceIds", sequenceIds);
		try {
			rpcRestClient.execute(new RpcRestClient.RequestConfig<Void>() {
				@Override
				public Requestable<Void> config(RequestBuilder builder) {
					return builder.withPath("/offlineSysEventService/acknowledge").withHttpPost().withJsonBody(json)
							.build(Void.class);
				}

			});
		} catch (DomainException e) {
			throw new SyntaxErrorException();
		}
	}
}
