/*
 * Turns a message's JSON text into a DomainMessage subclass and back again. Decoding reads the
 * "@type" name and maps it to a class of this package through a cache. It then binds the tree to
 * that class and attaches the message's MessageInfo; a type it cannot resolve yields
 * UnknownMessage. Encoding needs the runtime class to carry JsonTypeInfo, whose NAME id writes the
 * simple class name that decode resolves.
 */
package com.obtazo.curry.message.model;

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
 * メッセージデータに対する Jackson -> (name) -> Class & Class -> (name) -> Jackson を担う
 */
public enum JacksonMessageDataMapper {

    INSTANCE;

    /**
     * Cache from type name to class, filled lazily by restoreClass and shared across threads.
     */
    private final ConcurrentMap<String, Class<?>> types = new ConcurrentHashMap<String, Class<?>>();

    public static JacksonMessageDataMapper getInstance() {
        return INSTANCE;
    }

    private JacksonMessageDataMapper() {}

    private DomainMessage checkFeatureLock(String jackson, MessageInfo messageInfo, Class<?> messageClass) {
        return null;
    }

    public DomainMessage decode(String jackson, MessageInfo messageInfo) {
        try {
            JsonNode tree = ClientObjectMappers.getAnnotationOnly().readTree(jackson);
            // A missing "@type" makes get return null, so the next line throws and the generic
            // catch below takes over.
            JsonNode typeNode = tree.get("@type");
            String messageType = typeNode.textValue();

            Class<?> messageClass = restoreClass(messageType);

            // Decoding continues only when this returns null.
            DomainMessage unnecessaryFeatureMessage = checkFeatureLock(jackson, messageInfo, messageClass);
            if (unnecessaryFeatureMessage != null) {
                return unnecessaryFeatureMessage;
            }

            // If the resolved class is not a DomainMessage, the cast throws ClassCastException,
            // which the generic catch handles.
            DomainMessage domainMessage = (DomainMessage) ClientObjectMappers.getAnnotationOnly().treeToValue(tree,
                    messageClass);
            domainMessage.setMessageInfo(messageInfo);

            return domainMessage;
        } catch (ClassNotFoundException e) {
            // 未知のメッセージタイプは UnknownMessage として扱う
            return UnknownMessage.fallback(jackson, messageInfo);
        } catch (Exception e) {
            // release版では例外を投げずに UnknownMessage として扱う
            if (!BuildConfig.SIGNED_AS_RELEASE) {
                // Outside signed release builds, any decode failure other than an unknown type is
                // raised so that a faulty model shows up; release builds fall back to
                // UnknownMessage below.
                throw new RuntimeException(
                        "Maybe your jackson model has written in wrong format. It's almost impossible to receive undecodable data, without classnotfoundException.",
                        e);
            }
            return UnknownMessage.fallback(jackson, messageInfo);
        }
    }

    public String encode(IDomainMessage domainMessage) {
        try {
            // getAnnotation looks at the runtime class, so each concrete message type needs its
            // own JsonTypeInfo for encode to proceed.
            if (!isAnnotatedWithJsonTypeInfo(domainMessage.getClass())) {
                throw new RuntimeException("unexpected domain message, because it doesnt have jsonTypeInfo:"
                        + domainMessage.getClass());
            }

            return ClientObjectMappers.getAnnotationOnly().writeValueAsString(domainMessage);
        } catch (JsonGenerationException e) {
            // All three failures are wrapped in an unchecked exception, so callers never handle a
            // checked one.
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

    private Class<?> restoreClass(String messageType) throws ClassNotFoundException {
        Class<?> messageClass = types.get(messageType);
        if (messageClass == null) {
            // For example, type "LeaveChatGroupMessage" loads
            // com.obtazo.curry.message.model.LeaveChatGroupMessage, and a name from another
            // package is not found.
            String className = getClass().getPackage().getName() + "." + messageType;
            messageClass = Class.forName(className);

            // Requiring the annotation means only classes marked as message types are accepted;
            // any other class surfaces as ClassNotFoundException and so as UnknownMessage.
            if (!isAnnotatedWithJsonTypeInfo(messageClass)) {
                throw new ClassNotFoundException(messageClass.getName() + " doesn't have JsonTypeInfo annotation");
            }
            // If two threads load the same name, putIfAbsent keeps the first entry; both resolved
            // the same Class anyway.
            types.putIfAbsent(messageType, messageClass);
        }
        return messageClass;
    }
}
