/*
 * Converts between JSON and Java objects, byte arrays and JsonNode trees by forwarding every call
 * to the mapper returned by ClientObjectMappers.getSimple(), held behind a single enum constant.
 * Reading methods pass parse failures on as IOException, while the two writing methods turn them
 * into unchecked exceptions.
 */
package com.obtazo.curry.json;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.obtazo.curry.util.ClientObjectMappers;

import java.io.IOException;

public enum SimpleJsonMapper {
	/**
	 * The only constant; getInstance returns it, so every caller shares one instance without extra
	 * synchronization.
	 */
	INSTANCE;

	public static SimpleJsonMapper getInstance() {
		return INSTANCE;
	}

	public <T> T decode(String raw, Class<T> cls) throws IOException {
		return ClientObjectMappers.getSimple().readValue(raw, cls);
	}

	public <T> T decode(String raw, TypeReference<T> typeReference) throws IOException {
		return ClientObjectMappers.getSimple().readValue(raw, typeReference);
	}

	public String encode(Object obj) {
		// Both Jackson exception types caught first are IOException subclasses, so all three
		// branches end the same way: a RuntimeException carrying the cause, which lets callers
		// encode without a throws clause.
		try {
			return ClientObjectMappers.getSimple().writeValueAsString(obj);
		} catch (JsonGenerationException e) {
			throw new RuntimeException("unexpected", e);
		} catch (JsonMappingException e) {
			throw new RuntimeException("unexpected", e);
		} catch (IOException e) {
			throw new RuntimeException("unexpected", e);
		}
	}

	public <T> T readValue(byte[] raw, Class<T> cls) throws IOException {
		return ClientObjectMappers.getSimple().readValue(raw, cls);
	}

	public <T> T readValue(byte[] raw, TypeReference<T> typeReference) throws IOException {
		return ClientObjectMappers.getSimple().readValue(raw, typeReference);
	}

	public byte[] writeValueAsBytes(Object object) {
		try {
			return ClientObjectMappers.getSimple().writeValueAsBytes(object);
		} catch (JsonGenerationException e) {
			throw new RuntimeException("unexpected", e);
		} catch (JsonMappingException e) {
			throw new RuntimeException("unexpected", e);
		} catch (IOException e) {
			throw new RuntimeException("unexpected", e);
		}
	}

	public JsonNode readTree(String content) throws IOException {
		return ClientObjectMappers.getSimple().readTree(content);
	}

	public JsonNode readTree(byte[] content) throws IOException {
		return ClientObjectMappers.getSimple().readTree(content);
	}

}
