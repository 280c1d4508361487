/*
 * Converts notice DTOs between JSON and objects through a single enum instance. Decoding parses a
 * tree, reads the "@type" id that Jackson's Id.NAME type info writes (the simple class name), and
 * maps it to a class in this package. Resolved classes are cached. Anything it cannot resolve
 * becomes an UnknownNoticeDto built from the common fields. Failures throw in non-release builds
 * and become an UnknownNoticeDto named after the exception in release builds. Encoding accepts
 * only classes carrying @JsonTypeInfo, so every encoded DTO carries an "@type" that decode can
 * resolve.
 */
package com.obtazo.curry.notice;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.util.ClientObjectMappers;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public enum SystemNoticeDtoMapper {
	INSTANCE;

	public static SystemNoticeDtoMapper getInstance() { return INSTANCE; }
	
	private SystemNoticeDtoMapper() {
	}
	
	public ISystemNoticeDto decode(byte[] bytes) {
		ISystemNoticeDto frame;
		try {
			JsonNode tree = ClientObjectMappers.getAnnotationOnly().readTree(bytes);
			frame = decodeTree(tree);
		} catch (IOException e) {
			frame = fallbackToEmptyUnknown(e);
		}
		return frame;
	}
	
	public ISystemNoticeDto decode(String text) {
		ISystemNoticeDto frame;
		try {
			JsonNode tree = ClientObjectMappers.getAnnotationOnly().readTree(text);
			frame = decodeTree(tree);
		} catch (IOException e) {
			frame = fallbackToEmptyUnknown(e);
		}
		return frame;
	}
	
	private ISystemNoticeDto decodeTree(JsonNode tree) {
		try {
			// A missing "@type" gives a null node, which resolveClass turns into null, so the
			// fallback branch below handles it.
			JsonNode typeNode = tree.get("@type");
			Class<?> frameClass = resolveClass(typeNode);
			
			ISystemNoticeDto frame;
			
			if (frameClass != null) {
				// If the name resolves to an annotated class that is not an ISystemNoticeDto, the
				// cast throws ClassCastException, and the RuntimeException branch handles it.
				frame = (ISystemNoticeDto) ClientObjectMappers.getAnnotationOnly().treeToValue(tree, frameClass);
			} else {
				// unresolvable type: fall back to an unknown notice built from the common fields
				
				JsonNode publishTimeNode = tree.get("publishTime");
				// Defaults apply for each absent field: publishTime 0, systemId null, title
				// "[EmptyTitle]". A present but non-text node gives a null string, and a
				// non-numeric node gives 0.
				long publishTime = 0;
				if (publishTimeNode != null) {
					publishTime = publishTimeNode.longValue();
				}
				
				JsonNode systemIdNode = tree.get("systemId");
				String systemId = null;
				if (systemIdNode != null) {
					systemId = systemIdNode.textValue();
				}
				
				JsonNode tilteNode = tree.get("title");
				String title = "[EmptyTitle]";
				if (tilteNode != null) {
					title = tilteNode.textValue();
				}
				frame = new UnknownNoticeDto(title, systemId, publishTime);
			}
			
			return frame;
			
		} catch (IOException e) {
			return fallbackToEmptyUnknown(e);
		} catch (RuntimeException e) {
			return fallbackToEmptyUnknown(e);
		}
	}

	public String encode(ISystemNoticeDto noticeObj) {
		try {
			// Refuses classes without @JsonTypeInfo, because their JSON would have no "@type" and
			// would decode only as an UnknownNoticeDto.
			if (!isAnnotatedWithJsonTypeInfo(noticeObj.getClass())) {
				throw new RuntimeException("unexpected notice object, because it doesnt have jsonTypeInfo:" + noticeObj.getClass());
			}
			return ClientObjectMappers.getAnnotationOnly().writeValueAsString(noticeObj);
		} catch (JsonGenerationException e) {
			throw new RuntimeException("unexpected", e);
		} catch (JsonMappingException e) {
			throw new RuntimeException("unexpected", e);
		} catch (IOException e) {
			throw new RuntimeException("unexpected", e);
		}
	}
	
	/**
	 * In release builds it never throws. It returns a notice titled with the exception's simple
	 * name in brackets, such as "[IOException]", with a null systemId and time 0.
	 */
	private ISystemNoticeDto fallbackToEmptyUnknown(Exception exception) {
		if (!BuildConfig.SIGNED_AS_RELEASE) {
			throw new RuntimeException("Maybe your jackson model has written in wrong format."
					+ " It's almost impossible to receive undecodable data, without classnotfoundException.",
					exception);
		}
		
		return new UnknownNoticeDto("[" + exception.getClass().getSimpleName() + "]", null, 0);
	}
	
	// //// Support to resolve concrete notice class ////
	
	private final ConcurrentMap<String, Class<?>> types = new ConcurrentHashMap<String, Class<?>>();

	private boolean isAnnotatedWithJsonTypeInfo(Class<?> thatClass) {
		return thatClass.getAnnotation(JsonTypeInfo.class) != null;
	}
	
	private Class<?> resolveClass(JsonNode typeNode) {
		if (typeNode == null) {
			return null;
		} else {
			String type = typeNode.asText();
			Class<?> frameClass = types.get(type);
			if (frameClass == null) {
				try {
					frameClass = Class.forName(getClass().getPackage().getName() + "." + type);
					if (isAnnotatedWithJsonTypeInfo(frameClass)) {
						// putIfAbsent keeps the first entry if two threads resolve the same id at
						// once, and both threads get the same Class either way.
						types.putIfAbsent(type, frameClass);
						return frameClass;
					} else {
						return null;
					}
				} catch (ClassNotFoundException e) {
					return null;
				}
			} else {
				return frameClass;
			}
		}
	}
	
	
}
