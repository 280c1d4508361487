/*
 * Sends an enter-group status for a chat topic through the chatting manager, at most once every 30
 * seconds per topic. Send times are kept for 20 topics in insertion order; beyond that the eldest
 * entry is evicted, and an evicted topic counts as never sent.
 */
package com.obtazo.curry.status.view;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.status.model.EnterGroupStatus;

import java.util.LinkedHashMap;
import java.util.Map;

public class EnterGroupStatusSender {
    private static final long SEND_ENTER_GROUP_STATUS_INTERVAL = 1 * 30 * 1000L;
    private final Map<String, Long> recentSentChatGroupTopics = new LinkedHashMap<String, Long>() {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
            return size() > 20;
        }
    };

    public static EnterGroupStatusSender getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        public static EnterGroupStatusSender INSTANCE = new EnterGroupStatusSender();
    }

    private EnterGroupStatusSender() {
    }

    public void send(String chatGroupTopic) {
        EnterGroupStatus enterGroupStatus = new EnterGroupStatus();
        Long insertTime = recentSentChatGroupTopics.get(chatGroupTopic);
        // A send at t blocks the same topic until t+30000 ms; a call at t+29999 sends nothing.
        // Re-putting an existing key keeps its original insertion position for eviction.
        if (insertTime == null || (System.currentTimeMillis() - insertTime) >= SEND_ENTER_GROUP_STATUS_INTERVAL) {
            CurryManagers.chattingManager.sendChatStatus(chatGroupTopic, enterGroupStatus);
            recentSentChatGroupTopics.put(chatGroupTopic, System.currentTimeMillis());
        }

    }
}
