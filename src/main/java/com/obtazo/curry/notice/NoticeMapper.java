/*
 * Turns stored notice JSON into INotice objects and back, using Jackson with an "@type" property
 * that names the class. decode first reads the tree and pulls out the title, systemId and
 * publishTime, so that any later failure can still return a PlainNotice built from them. encode
 * rejects classes without JsonTypeInfo. Resolved type names are cached in a concurrent map held by
 * the single enum instance.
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

/**
 * 以 jackson 解析/產生 Notice 。
 * 
 * <ul>
 * <li>預設行為：無法辨別目標class時，轉換成 {@code PlainNotice}</li>
 * <li>在 {@code BuildConfig.SIGNED_AS_RELEASE} 為 false 時，無法解析的資料會報例外</li>
 * <li>目標class必須有 {@link JsonTypeInfo} annotation</li>
 * </ul>
 */
public enum NoticeMapper {

  INSTANCE;
  
  public static NoticeMapper getInstance() {
    return INSTANCE;
  }

  private final ConcurrentMap<String, Class<?>> types = new ConcurrentHashMap<String, Class<?>>();

  public INotice decode(String rawJSON) {
    JsonNode typeNode = null;
    JsonNode root = null;
    // These keep their initial values if parsing fails before they are read.
    String systemId = null, title = null;
    long publishTime = 0L;
    try {
      root = ClientObjectMappers.getAnnotationOnly().readTree(rawJSON);
      typeNode = root.get("@type");
      JsonNode systemIdNode = root.get("systemId");
      JsonNode titleNode = root.get("title");
      JsonNode publishTimeNode = root.get("publishTime");
      systemId = systemIdNode == null ? null : systemIdNode.textValue();
      publishTime = publishTimeNode == null ? 0L : publishTimeNode.longValue();
      title = titleNode == null ? "" : titleNode.textValue();
      // JSON without "@type" becomes a PlainNotice straight away, built from the three fields read
      // above.
      if (typeNode == null) {
        return PlainNotice.fallback(title, systemId, publishTime);
      }
    } catch (Exception e) {
      // In release builds the exception is swallowed and control falls into the second try, where
      // the null typeNode raises again and the PlainNotice fallback is returned.
      if (!BuildConfig.SIGNED_AS_RELEASE) {
        throw new RuntimeException("Maybe your jackson model has written in wrong format. It's"
            + " almost impossible to receive undecodable data, without classnotfoundException.", e);
      }
    }
    try {
      String typeDescriptor = typeNode.asText();
      // restoreClass checks its cache first, so Class.forName runs only on a cache miss.
      Class<?> type = restoreClass(typeDescriptor);
      INotice notice =
          (INotice) ClientObjectMappers.getAnnotationOnly().treeToValue(root, type);
      return notice;
    } catch (Exception e) {
      e.printStackTrace();
      return PlainNotice.fallback(title, systemId, publishTime);
    }
  }

  public String encode(INotice notice) {
    try {
      // Checked before serializing, so only classes that carry the type annotation are ever
      // written.
      if (!isAnnotatedWithJsonTypeInfo(notice.getClass())) {
        throw new RuntimeException("unexpected notice object, because"
            + " it doesnt have jsonTypeInfo:" + notice.getClass());
      }
      return ClientObjectMappers.getAnnotationOnly().writeValueAsString(
          notice);
    } catch (JsonGenerationException e) {
      // All three Jackson failures are rethrown unchecked; the more specific catches come before
      // IOException, their supertype.
      throw new RuntimeException("unexpected", e);
    } catch (JsonMappingException e) {
      throw new RuntimeException("unexpected", e);
    } catch (IOException e) {
      throw new RuntimeException("unexpected", e);
    }
  }

  private boolean isAnnotatedWithJsonTypeInfo(Class<?> clazz) {
    return clazz.getAnnotation(JsonTypeInfo.class) != null;
  }

  private Class<?> restoreClass(String typeDescriptor) throws ClassNotFoundException {
    Class<?> type = this.types.get(typeDescriptor);
    if (type == null) {
      // type names are resolved relative to this package
      type = Class.forName(this.getClass().getPackage().getName() + "." + typeDescriptor);
      // A class that is found but lacks JsonTypeInfo is reported as not found, so decode falls
      // back. For example, "PlainNotice" resolves to com.obtazo.curry.notice.PlainNotice and
      // passes this check.
      if (!isAnnotatedWithJsonTypeInfo(type)) {
        throw new ClassNotFoundException(type.getName()
            + " doesn't have JsonTypeInfo annotation");
      }
      // If two threads resolve the same name at once, putIfAbsent keeps the first entry; both
      // entries hold the same class.
      this.types.putIfAbsent(typeDescriptor, type);
    }
    return type;
  }

}
