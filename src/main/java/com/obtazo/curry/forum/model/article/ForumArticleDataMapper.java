/*
 * Turns article-body JSON into IArticleBody objects and back, choosing the concrete class from the
 * "@type" value. The type name is appended to IArticleBody's package name, loaded with
 * Class.forName and cached per name, so only classes in that package can be decoded; a missing
 * "@type" or an unknown name surfaces as IOException.
 */
package com.obtazo.curry.forum.model.article;

import com.fasterxml.jackson.databind.JsonNode;
import com.obtazo.curry.util.ClientObjectMappers;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ForumArticleDataMapper {

	private final ConcurrentMap<String, Class<?>> types = new ConcurrentHashMap<>();

	public IArticleBody decode (JsonNode tree) throws IOException {
		try {
			if (!tree.has("@type"))
				throw new IOException("missing @type error, source - " + tree);
			final String type = tree.get("@type").asText();
			final Class<?> found = restoreClass(type);
			return (IArticleBody) ClientObjectMappers.getSimple().treeToValue(tree, found);
		} catch (ClassNotFoundException e) {
			throw new IOException("ClassNotFoundException", e);
		}
	}

	public IArticleBody decode (final String raw) throws IOException {
		return decode(ClientObjectMappers.getSimple().readTree(raw));
	}

	public String encode (final IArticleBody adItem) throws IOException {
		return ClientObjectMappers.getSimple().writeValueAsString(adItem);
	}

	private Class<?> restoreClass (String type) throws ClassNotFoundException {
		Class<?> found = types.get(type);
		if (found == null) {
			found = Class.forName(IArticleBody.class.getPackage().getName() + "." + type);
			// When two threads load the same name at once, both obtain the same Class and
			// putIfAbsent simply keeps the first entry.
			types.putIfAbsent(type, found);
		}
		return found;
	}
}
