/*
 * Requests temporary AWS session credentials from the server with a blocking POST that carries no
 * parameters, decoding the body with AwsSessionCredentialsDtoMapper.
 */
package com.obtazo.curry.client.service;

import com.obtazo.aws.AwsSessionCredentialsDto;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.client.mapper.AwsSessionCredentialsDtoMapper;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.DomainException;

public class AwsSecurityService {

	private final RpcRestClient rpcRestClient;

	public AwsSecurityService(RpcRestClient rpcRestClient) {
		this.rpcRestClient = rpcRestClient;
	}

	public AwsSessionCredentialsDto getSessionCredentials() throws AsyncException {
		try {
			return rpcRestClient.execute(b -> b
					.withHttpPost()
					.withPath("/awsSecurityService/getSessionCredentials")
					.build(AwsSessionCredentialsDtoMapper.INSTANCE));
		} catch (DomainException e) {
			// A DomainException is reported to callers as SyntaxErrorException, the same mapping
			// AdsService uses.
			throw new SyntaxErrorException();
		}
	}

}
