/*
 * Converts chat statuses to and from JSON, where a "@type" field holds the simple class name.
 * encode refuses classes without JsonTypeInfo. decode reads the type name, resolves it to a class
 * in this package, caches the class and maps the tree onto it. A missing class yields
 * UnknownStatus, and so do other decode errors in release builds.
 */
package com.obtazo.curry.status.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.util.ClientObjectMappers;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public enum ChatStatusMapper {
	INSTANCE;
	
	public static ChatStatusMapper getInstance() {
		return INSTANCE;
	}
	
	
	/**
	 * Cache from type name to class, kept concurrent so decode can run on several threads.
	 */
	private final ConcurrentMap<String, Class<?>> types = new ConcurrentHashMap<String, Class<?>>();
	
	public IChatStatus decode(String message) {
		try {
			
			JsonNode node = ClientObjectMappers.getAnnotationOnly().readTree(message);
			// With no "@type" field this is null, and the next line fails into the general catch
			// below.
			JsonNode jsonNode = node.get("@type");
			String type = jsonNode.asText();
			Class<?> classType = restoreClass(type);
			return (IChatStatus) ClientObjectMappers.getAnnotationOnly().treeToValue(node, classType);
			
		} catch (ClassNotFoundException e) {
			// Covers both unknown names and classes found without JsonTypeInfo.
			return UnknownStatus.INSTANCE;
		} catch (Exception e) {
			if(!BuildConfig.SIGNED_AS_RELEASE) {
				throw new RuntimeException("Maybe your jackson model has written in wrong format. It's almost impossible to receive undecodable data, without classnotfoundException.", e);
			} else {
				return UnknownStatus.INSTANCE;
			}
		}
	}


	public String encode(IChatStatus chatStatus) {
		try {
			// Without the annotation the JSON would lack "@type", and decode could not read it
			// back.
			if(!isAnnotatedWithJsonTypeInfo(chatStatus.getClass())) {
				throw new RuntimeException("unexpected chat status, because it doesnt have jsonTypeInfo:" +chatStatus.getClass());
			}
			return ClientObjectMappers.getAnnotationOnly().writeValueAsString(chatStatus);
		} catch (JsonGenerationException e) {
			throw new RuntimeException("unexpected", e);
		} catch (JsonMappingException e) {
			throw new RuntimeException("unexpected", e);
		} catch (IOException e) {
			throw new RuntimeException("unexpected", e);
		}
	}
	
	private boolean isAnnotatedWithJsonTypeInfo(final Class<?> clazz) {
		return (clazz.getAnnotation(JsonTypeInfo.class) != null);
	}
	
	private Class<?> restoreClass(String type) throws ClassNotFoundException {
		
		Class<?> restoredClass = this.types.get(type);
		
		if(restoredClass == null) {
			
			// The type id is resolved inside this package, e.g. "TypingStatus" becomes
			// com.obtazo.curry.status.model.TypingStatus.
			Class<?> clazz = Class.forName(ChatStatusMapper.class.getPackage().getName() + "." + type);
			
			if(!isAnnotatedWithJsonTypeInfo(clazz)) {
				throw new ClassNotFoundException(clazz.getName() + " doesn't have JsonTypeInfo annotation");
			}

			// If two threads resolve the same name at once, both hold the same Class, so losing
			// the race changes nothing.
			this.types.putIfAbsent(type, clazz);
			restoredClass = clazz;
		}

		return restoredClass;
	}
}
