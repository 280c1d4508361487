/*
 * Client for the exp endpoints. Each method builds one RpcRestClient request with a path,
 * parameters and a result type, and returns a future of the decoded value.
 */
package com.obtazo.curry.client.service;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.exp.AdColonyExpDto;
import com.obtazo.curry.model.exp.ExpJournalDto;
import com.obtazo.curry.model.exp.ExpReportDto;
import com.obtazo.future.IFuture;

import java.util.List;
import java.util.Locale;

public class ExpService {

	private final RpcRestClient rpcRestClient;

	public ExpService(RpcRestClient rpcRestClient) {
		this.rpcRestClient = rpcRestClient;
	}

	public IFuture<List<ExpJournalDto>> listLatestJournal(@Nullable String startJournalId, int size) {
		// The anonymous TypeReference subclass keeps the generic List<ExpJournalDto> type so the
		// response can be decoded into a typed list.
		return rpcRestClient.executeWithFuture(builder -> builder.withPath("/expService/listLatestJournal")
				.withAddParam("startJournalId", startJournalId)
				.withAddParam("size", size)
				.build(new TypeReference<List<ExpJournalDto>>() {}));
	}

	public IFuture<List<ExpReportDto>> collectPending(Locale locale) {
		// Sends the locale's toString form, for example "en_US" for Locale.US, and uses POST
		// instead of the builder's default method.
		return rpcRestClient.executeWithFuture(builder -> builder.withPath("/expService/collectPending")
				.withAddParam("javaLocale", locale.toString())
				.withHttpPost()
				.build(new TypeReference<List<ExpReportDto>>() {}));
	}
	
	public IFuture<AdColonyExpDto> findAdColonyExpAfter(@Nullable String timeId) {
		// A plain class literal is enough here because the result type is not generic.
		return rpcRestClient.executeWithFuture(builder -> 
			builder.withPath("/expService/findAdColonyExpAfter")
			.withAddParam("timeId", timeId)
			.build(AdColonyExpDto.class));
	}
}
