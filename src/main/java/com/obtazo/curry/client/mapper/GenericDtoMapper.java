/*
 * Keeps one mapper per class key and hands results back with an unchecked cast, so no conversion
 * happens. A value of the wrong type only fails later, where the caller uses it as T.
 */
package com.obtazo.curry.client.mapper;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.concurrent.ConcurrentHashMap;

public class GenericDtoMapper<T> implements ResultMapper<T> {
  private static ConcurrentHashMap<Class<?>, GenericDtoMapper<?>> instances = new ConcurrentHashMap<>();
  
  public static <T> GenericDtoMapper<T> getInstance(Class<T> ref) {
    // Lookup and insert are separate steps, so concurrent callers may each create a mapper for the
    // same class; instances hold no state, so either one behaves the same.
    GenericDtoMapper<?> mapper = instances.get(ref);
    if (mapper == null) {
      ConcurrentHashMap<Class<?>, GenericDtoMapper<?>> instances = GenericDtoMapper.instances;
      mapper = new GenericDtoMapper<T>();
      instances.put(ref, mapper);
    }
    return (GenericDtoMapper<T>) mapper;
  }

  public static <T> GenericDtoMapper<T> getInstance(TypeReference<T> ref) {
    return getInstance((Class<T>)ref.getType().getClass());
  }

  @SuppressWarnings("unchecked")
  @Override
  public T map(Object result) {
    return result == null ? null : (T) result;
  }

}
