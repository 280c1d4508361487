/*
 * Fetches recent ads with a blocking GET that may be answered from cache, decoding the bytes with
 * an inline mapper that filters out unrecognised items. A DomainException from the call is
 * rethrown as SyntaxErrorException.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.ads.model.AdItemDtoMapper;
import com.obtazo.curry.ads.model.UnknownAdItemDto;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.ads.IAdItemDto;
import com.obtazo.util.ClientPlatform;
import com.obtazo.volley.request.ByteMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdsService {

	private final RpcRestClient rpcRestClient;

	public AdsService(RpcRestClient rpcRestClient) {
		this.rpcRestClient = rpcRestClient;
	}

	public List<IAdItemDto> listAdItemDtos() throws AsyncException {
		try {
			return rpcRestClient.execute(b -> b.withHttpGetAllowCache()
					.withPath("/adsService/recentAds")
					.withAddParam("locale", Locale.getDefault().toString())
					.withAddParam("platform", ClientPlatform.ANDROID.getClientValue())
					.withAddParam("adVersion", "1")
					.build(new ByteMapper<>() {
						// drops ad items of unknown type
						@Override
						public List<IAdItemDto> map(byte[] data) throws IOException {
							List<IAdItemDto> list = AdItemDtoMapper.INSTANCE.decodeList(data);
							List<IAdItemDto> returnList = new ArrayList<>();
							for (IAdItemDto adItemDto : list) {
								// Entries identical to the UnknownAdItemDto singleton are skipped
								// while the rest keep their order; for example a decoded list of
								// three with one such entry returns two.
								if (adItemDto != UnknownAdItemDto.INSTANCE) {
									returnList.add(adItemDto);
								}
							}
							return returnList;
						}
					}));
		} catch (DomainException e) {
			throw new SyntaxErrorException();
		}
	}

}
