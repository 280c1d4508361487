/*
 * Shared, stateless Comparator that orders TopicMessageDto values by delegating to
 * ChattingManager.compareTopicMessages; other element types fail the cast.
 */
package com.obtazo.curry.chat.model;

import com.obtazo.curry.model.message.TopicMessageDto;

import java.util.Comparator;

final class TopicMessageComparator implements Comparator {
    private final static TopicMessageComparator instance = new TopicMessageComparator();

    private TopicMessageComparator() {
    }

    public static Comparator lambdaFactory$() {
        return instance;
    }

    public int compare(Object first, Object second) {
        return ChattingManager.compareTopicMessages((TopicMessageDto) first, (TopicMessageDto) second);
    }
}
