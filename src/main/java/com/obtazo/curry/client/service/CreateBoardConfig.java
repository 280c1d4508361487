/*
 * Captures five values that describe a board: name, description, category id, slug and
 * ForumCountry. When RpcRestClient calls config, it forwards them with the builder to
 * ForumService._lambda$createBoard$149.
 */
package com.obtazo.curry.client.service;

import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.volley.request.RequestBuilder;
import com.obtazo.volley.request.Requestable;

final class CreateBoardConfig implements RpcRestClient.RequestConfig {
    private final String name;
    private final String description;
    private final String categoryId;
    private final String slug;
    private final ForumCountry country;

    private CreateBoardConfig(String name, String description, String categoryId, String slug, ForumCountry country) {
        this.name = name;
        this.description = description;
        this.categoryId = categoryId;
        this.slug = slug;
        this.country = country;
    }

    /**
     * The factory takes its parameters in the same order as the constructor and is the only way to
     * build an instance outside this class.
     */
    public static RpcRestClient.RequestConfig create(String name, String description, String categoryId, String slug, ForumCountry country) {
        return new CreateBoardConfig(name, description, categoryId, slug, country);
    }

    @Override
    public Requestable config(RequestBuilder requestBuilder) {
        // The values go out in the order name, description, categoryId, slug, country, with the
        // builder last.
        return ForumService._lambda$createBoard$149(this.name, this.description, this.categoryId, this.slug, this.country, requestBuilder);
    }
}
