/*
 * Reply counterpart of ForumArticleDataMapper: it parses a JSON string, reads "@type", loads the
 * class of that simple name from IArticleReplyBody's package and lets Jackson bind the tree to it.
 * A missing "@type" and an unknown class name both surface as IOException, which ForumMapper
 * catches.
 */
package com.obtazo.curry.forum.model.article;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtazo.curry.util.ClientObjectMappers;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ForumArticleReplyDataMapper {

	private final ConcurrentMap<String, Class<?>> types = new ConcurrentHashMap<>();

	public IArticleReplyBody decode (String data) throws IOException {
		try {
			final JsonNode tree = ClientObjectMappers.getSimple().readTree(data);
			if (!tree.has("@type"))
				throw new IOException("missing @type error, source - " + data);
			final String type = tree.get("@type").asText();
			final Class<?> found = restoreClass(type);
			return (IArticleReplyBody) ClientObjectMappers.getSimple().treeToValue(tree, found);
		} catch (ClassNotFoundException e) {
			throw new IOException("ClassNotFoundException", e);
		}
	}

	public String encode (final IArticleReplyBody adItem) throws IOException {
		return ClientObjectMappers.getSimple().writeValueAsString(adItem);
	}

	private Class<?> restoreClass (String type) throws ClassNotFoundException {
		Class<?> found = types.get(type);
		if (found == null) {
			// For example "@type": "X" loads com.obtazo.curry.forum.model.article.X, and the Class
			// is cached under "X".
			found = Class.forName(IArticleReplyBody.class.getPackage().getName() + "." + type);
			types.putIfAbsent(type, found);
		}
		return found;
	}
}
