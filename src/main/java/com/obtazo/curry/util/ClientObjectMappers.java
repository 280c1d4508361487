package com.obtazo.curry.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obtazo.curry.CurryVersionModule;

/**
 * The two shared Jackson mappers. Both ignore unknown properties, so payloads from newer servers
 * and clients still read, and both know CurryVersion.
 */
public class ClientObjectMappers {

	private static final ObjectMapper SIMPLE = createSimple();

	private static final ObjectMapper ANNOTATION_ONLY = createAnnotationOnly();

	private static ObjectMapper createSimple() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.registerModule(new CurryVersionModule());
		return mapper;
	}

	/**
	 * Only annotated members count (@JsonProperty getters and fields, @JsonCreator), so helper
	 * getters of domain messages, notices and exceptions never reach the JSON.
	 */
	private static ObjectMapper createAnnotationOnly() {
		ObjectMapper mapper = createSimple();
		mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
		return mapper;
	}

	/**
	 * Jackson defaults: public getters, setters and fields are properties.
	 */
	public static ObjectMapper getSimple() {
		return SIMPLE;
	}

	public static ObjectMapper getAnnotationOnly() {
		return ANNOTATION_ONLY;
	}
}
