/*
 * Converts system events to and from JSON text through the shared simple mapper from
 * ClientObjectMappers. Decoding reads the "@type" property, resolves it to a class in this package
 * through a concurrent cache, and then binds the tree to that class. tryDecode turns any
 * IOException on this path into an UnknownSysEvent instead of throwing.
 */
package com.obtazo.curry.model.message.sysevent;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.obtazo.curry.util.ClientObjectMappers;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public enum SysEventMapper {
	/**
	 * Enum singleton, so every caller shares one type cache.
	 */
	INSTANCE;

	private final ConcurrentMap<String, Class<?>> types = new ConcurrentHashMap<String, Class<?>>();

	public SysEvent tryDecode(final String raw) {
		SysEvent event;
		try {
			event = decode(raw);
		} catch (IOException e) {
			// Parse errors, a missing @type and unknown class names all end here, because
			// JsonProcessingException extends IOException and decode wraps ClassNotFoundException
			// in one.
			event = new UnknownSysEvent();
		}
		return event;
	}

	public SysEvent decode(final JsonNode tree) throws IOException {
		try {
			if (!tree.has("@type")) {
				throw new IOException("missing @type error, source - " + tree);
			}

			String type = tree.get("@type").asText();
			Class<?> found = restoreClass(type);
			return (SysEvent) ClientObjectMappers.getSimple().treeToValue(tree, found);
		} catch (ClassNotFoundException e) {
			throw new IOException("ClassNotFoundException", e);
		}
	}

	public SysEvent decode(final String raw) throws IOException {
		return decode(ClientObjectMappers.getSimple().readTree(raw));
	}

	public String encode(final SysEvent event) throws IOException {
		return ClientObjectMappers.getSimple().writeValueAsString(event);
	}

	/**
	 * Produces the same output as encode, but rethrows JsonProcessingException unchecked, so
	 * callers need no throws clause.
	 */
	public String encodeStrict(final SysEvent event) {
		try {
			return ClientObjectMappers.getSimple().writeValueAsString(event);
		} catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}
	}

	/** 按 @type 名称在本包内查找事件类, 结果会被缓存 */
	private Class<?> restoreClass(String type) throws ClassNotFoundException {
		Class<?> found = types.get(type);
		if (found == null) {
			// The name is appended to this package, so only classes here resolve;
			// "InviteFriendSysEvent" becomes
			// com.obtazo.curry.model.message.sysevent.InviteFriendSysEvent.
			found = Class.forName(SysEvent.class.getPackage().getName() + "." + type);
			// If two threads resolve the same name at once, putIfAbsent keeps the first class
			// stored, and forName gives both threads the same class anyway. Failed lookups are
			// never cached, so an unknown name calls forName every time.
			types.putIfAbsent(type, found);
		}
		return found;
	}
}
