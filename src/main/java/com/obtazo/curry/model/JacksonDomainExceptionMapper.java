/*
 * Converts DomainException objects to JSON text and back, as a single enum instance. encode writes
 * with the annotation-only mapper. decode reads the tree, takes its "@type" value, resolves it to
 * a class in this package through a shared cache, and binds the tree to that class. Every Jackson
 * or class-lookup failure comes out as ExceptionMappingException.
 */
package com.obtazo.curry.model;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.obtazo.curry.util.ClientObjectMappers;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public enum JacksonDomainExceptionMapper implements IDomainExceptionMapper {

	INSTANCE;
	
	/**
	 * Caches type names already resolved to classes. The enum instance is shared, so a concurrent
	 * map lets threads decode at the same time.
	 */
	private final ConcurrentMap<String, Class<?>> types;
	
	private JacksonDomainExceptionMapper() {
		types = new ConcurrentHashMap<String, Class<?>>();
	}
	
	public static JacksonDomainExceptionMapper getInstance() {
		return INSTANCE;
	}

	@Override
	public DomainException decode(final String raw) throws ExceptionMappingException {
		try {
			// The input is parsed once into a tree, so the "@type" check and the binding below
			// read the same nodes.
			JsonNode tree = ClientObjectMappers.getAnnotationOnly().readTree(raw);
			
			// Without this check, tree.get would give null and asText would throw. Missing tags
			// are reported as a mapping error that includes the source text.
			if (!tree.has("@type")) {
				throw new ExceptionMappingException("missing @type error, source - "+ raw);
			}
			
			String type = tree.get("@type").asText();
			// A simple name is resolved within this package, for example "InvalidEmailException"
			// becomes com.obtazo.curry.model.InvalidEmailException. Classes elsewhere cannot be
			// decoded.
			Class<?> found = restoreClass(type);			
			
			// The cast is unchecked at compile time. A resolved class that is not a
			// DomainException fails here with ClassCastException, which these catches do not wrap.
			return (DomainException) ClientObjectMappers.getAnnotationOnly().treeToValue(tree, found);
		} catch (JsonParseException e) {
			throw new ExceptionMappingException("unexpected", e);
		} catch (JsonMappingException e) {
			throw new ExceptionMappingException("unexpected", e);
		} catch (IOException e) {
			throw new ExceptionMappingException("unexpected", e);
		} catch (ClassNotFoundException e) {
			throw new ExceptionMappingException("unexpected", e);
		}
	}

	@Override
	public String encode(DomainException exception) throws ExceptionMappingException {
		try {
			// The tag name written here must resolve back in this package for decode to read the
			// result.
			return ClientObjectMappers.getAnnotationOnly().writeValueAsString(exception);
		} catch (JsonGenerationException e) {
			throw new ExceptionMappingException("unexpected", e);
		} catch (JsonMappingException e) {
			throw new ExceptionMappingException("unexpected", e);
		} catch (IOException e) {
			throw new ExceptionMappingException("unexpected", e);
		}
	}

	private Class<?> restoreClass(String type) throws ClassNotFoundException {
		Class<?> found = types.get(type);
		if (found == null) {
			// Two threads may both reach forName for a new name. putIfAbsent keeps the first
			// entry, and both get the same Class from the same loader.
			found = Class.forName(this.getClass().getPackage().getName()+"."+type);
			types.putIfAbsent(type, found);
		}
		return found;
	}

}
