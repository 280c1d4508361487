/*
 * Converts frames to and from JSON with one configured Jackson ObjectMapper. Decoding parses the
 * input into a tree, reads its "@type" name, and resolves that name to a class in this package
 * through a per-name cache. It then binds the tree to that class, and a name that cannot be
 * resolved yields an UnknownTypeFrame instead of an error. Encoding writes the frame directly, and
 * the JsonTypeInfo annotation on each frame class supplies the "@type" name that decoding depends
 * on. The cache is a ConcurrentHashMap, so concurrent decodes can fill it without external
 * locking.
 */
package com.obtazo.curry.endpoint.frame;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obtazo.curry.CurryVersionModule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class JacksonEpFrameMapper implements IEpFrameMapper {
		
	private final ObjectMapper mapperWithModule;
	
	private final ConcurrentMap<String, Class<?>> types = new ConcurrentHashMap<String, Class<?>>();
	
	public JacksonEpFrameMapper() {
		this.mapperWithModule = new ObjectMapper();
		// Lets Jackson reach private fields, getters, setters and creators, so frames need no
		// public accessors to be mapped.
		mapperWithModule.setVisibility(mapperWithModule.getVisibilityChecker()
				.withGetterVisibility(JsonAutoDetect.Visibility.ANY)
				.withIsGetterVisibility(JsonAutoDetect.Visibility.ANY)
				.withSetterVisibility(JsonAutoDetect.Visibility.ANY)
				.withCreatorVisibility(JsonAutoDetect.Visibility.ANY)
				.withFieldVisibility(JsonAutoDetect.Visibility.ANY));
		// Null fields are left out of the output, so, for example, a Destination with no only set
		// writes no "only" key.
		mapperWithModule.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		// Extra JSON properties are ignored instead of failing the decode.
		mapperWithModule.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapperWithModule.registerModule(new CurryVersionModule());
	}

	@Override
	public IEpFrame decode(InputStream is) throws FrameMappingException {
		try {
			JsonNode jn = mapperWithModule.readTree(is);
			return decodeFromTree(jn);
		} catch (JsonProcessingException e) {
			throw new FrameMappingException("unexpected", e);
		} catch (IOException e) {
			throw new FrameMappingException("unexpected", e);			
		}
	}

	@Override
	public IEpFrame decode(String raw) throws FrameMappingException {
		try {
			JsonNode jn = mapperWithModule.readTree(raw);
			return decodeFromTree(jn);
		} catch (JsonProcessingException e) {
			throw new FrameMappingException("unexpected", e);
		} catch (IOException e) {
			throw new FrameMappingException("unexpected", e);			
		}
	}
	
	/**
	 * Every IOException becomes a FrameMappingException, but a ClassNotFoundException is absorbed,
	 * so an unrecognized type name decodes to a placeholder frame instead of throwing.
	 */
	private IEpFrame decodeFromTree(JsonNode jn) throws FrameMappingException {
		IEpFrame f;
		try {
			// A JSON array or scalar has no named fields, so it also fails this check.
			if (!jn.has("@type")) {
				throw new FrameMappingException("missing @type error, source - " + jn);
			}
			String type = jn.get("@type").asText();
			Class<?> cls = restoreClass(type);
			// A resolved class that does not implement IEpFrame is rejected before it is built.
			if (!IEpFrame.class.isAssignableFrom(cls)) {
				throw new FrameMappingException("not a frame type error, source - " + jn);
			}
			f = (IEpFrame) mapperWithModule.treeToValue(jn, cls);
		} catch (IOException e) {
			throw new FrameMappingException("unexpected", e);
		} catch (ClassNotFoundException e) {
			// Reached only when the class lookup fails; the contents of the tree are discarded.
			f = new UnknownTypeFrame();
		}
		return f;
	}

	@Override
	public String encode(IEpFrame frame) throws FrameMappingException {
		try {
			return mapperWithModule.writeValueAsString(frame);
		} catch (IOException e) {
			throw new FrameMappingException("unexpected", e);			
		}
	}

	@Override
	public void encodeInto(IEpFrame frame, OutputStream os) throws FrameMappingException {
		try {
			mapperWithModule.writeValue(os, frame);
		} catch (JsonGenerationException e) {
			throw new FrameMappingException("unexpected - " + frame, e);
		} catch (JsonMappingException e) {
			throw new FrameMappingException("unexpected - " + frame, e);
		} catch (IOException e) {
			throw new FrameMappingException("unexpected", e);
		}
	}
	
	// resolves a frame type name to a class in this package, cached per name
	private Class<?> restoreClass(String type) throws ClassNotFoundException {
		Class<?> cls = types.get(type);
		if (cls == null) {
			// For example, "Heartbeat" resolves to com.obtazo.curry.endpoint.frame.Heartbeat.
			// Failed lookups are not cached and are retried each time. putIfAbsent tolerates two
			// threads resolving the same name at once.
			cls = Class.forName(getClass().getPackage().getName() + "." + type);
			this.types.putIfAbsent(type, cls);
		}
		return cls;
	}
	
}
