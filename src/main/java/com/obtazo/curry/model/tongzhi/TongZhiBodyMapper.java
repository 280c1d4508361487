/*
 * Converts ITongZhiBody values to and from JSON with the shared simple ObjectMapper. decode parses
 * the text into a tree and reads its "@type" name. It resolves that name to a class in the
 * ITongZhiBody package, using a cache, and then binds the tree to that class. decodeWithFallback
 * turns any IOException from decode into an UnknownTongZhiBody.
 */
package com.obtazo.curry.model.tongzhi;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtazo.curry.util.ClientObjectMappers;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TongZhiBodyMapper {

    /**
     * Caches each type name against its loaded class. It is concurrent, so one mapper can serve
     * many threads.
     */
    private final ConcurrentMap<String, Class<?>> types;

    public TongZhiBodyMapper() {
        this.types = new ConcurrentHashMap<String, Class<?>>();
    }

    public ITongZhiBody decode(String raw) throws IOException {
        try {
            JsonNode tree = ClientObjectMappers.getSimple().readTree(raw);
            if (tree.has("@type") == false) {
                throw new IOException("missing @type error, source - " + raw);
            }
            // For example, an "@type" of "VipTongZhiBody" resolves to
            // com.obtazo.curry.model.tongzhi.VipTongZhiBody.
            String type = tree.get("@type").asText();
            Class<?> found = restoreClass(type);
            return (ITongZhiBody) ClientObjectMappers.getSimple().treeToValue(tree, found);
        } catch (ClassNotFoundException e) {
            // A class lookup failure is wrapped so that callers only need to handle IOException.
            throw new IOException("ClassNotFoundException", e);
        }
    }

    public String encode(ITongZhiBody adItem) throws IOException {
        return ClientObjectMappers.getSimple().writeValueAsString(adItem);
    }

    private Class<?> restoreClass(String type) throws ClassNotFoundException {
        Class<?> found = types.get(type);
        if (found == null) {
            found = Class.forName(ITongZhiBody.class.getPackage().getName() + "." + type);
            // Two threads can both miss the cache and load the class. putIfAbsent keeps the first
            // entry, and both get the same Class, since forName uses the same loader.
            types.putIfAbsent(type, found);
        }
        return found;
    }

    public ITongZhiBody decodeWithFallback(String raw) {
        ITongZhiBody body;
        try {
            body = decode(raw);
        } catch (IOException e) {
            // Malformed JSON, a missing "@type" or an unknown class name all end here with an
            // UnknownTongZhiBody.
            body = new UnknownTongZhiBody();
        }
        return body;
    }
}
