/*
 * Batches read receipts. markMessageAsReaded skips messages that are already marked, sent by the
 * current user, or have a pseudo server id. It marks the rest and queues them unless they exceed
 * the max read count. The first queued message starts a chain: it waits one second, drains the
 * queue, and groups messages by chat group topic. For each topic it calls addReaders and then
 * marks each message read in the database, one step after another. The working flag, set and
 * checked under this object's lock, lets only one chain run, and finishChain restarts the chain if
 * messages arrived meanwhile.
 */
package com.obtazo.curry.chat.model;

import android.support.annotation.NonNull;

import com.obtazo.curry.client.service.ChattingClient;
import com.obtazo.curry.client.service.TopicMessageService;
import com.obtazo.curry.db.MessageDao;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.model.message.MessageReaded;
import com.obtazo.curry.util.Pref;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.obtazo.future.Futures.delayed;
import static com.obtazo.future.Futures.value;

class AddReaderWorker {

    /**
     * Used as a concurrent set; every value stored is true.
     */
    private final ConcurrentHashMap<DomainMessage, Boolean> pendingAddReaders = new ConcurrentHashMap<>();
    private final Pref pref;
    private final MessageDao messageDao;
    private final ChattingClient chattingClient;
    private final TopicMessageService topicMessageService;

    private volatile boolean working = false;

    public AddReaderWorker(Pref pref, MessageDao messageDao, ChattingClient chattingClient,
                           TopicMessageService topicMessageService) {
        this.pref = pref;
        this.messageDao = messageDao;
        this.chattingClient = chattingClient;
        this.topicMessageService = topicMessageService;

    }

    public IFuture<Void> markMessageAsReaded(DomainMessage message) {
        if (message.isReadMark()) {
            return value(null);
        } else if (message.isSender(pref.getUid())) {
            return value(null);
        } else if (message.getServerId().isPseudo()) {
            return value(null);
        } else {
            // The mark is set before the max-count check, so a message over the limit is marked
            // locally but never sent, and a repeat call stops at the first check.
            message.setReadMark(true);
            if (message.isExceedMaxReadCount()) {
                return value(null);
            }
            // Queueing and checking the flag share a lock with finishChain, so a message added
            // while a chain ends is either seen by that finishChain or starts a new chain.
            synchronized (this) {
                pendingAddReaders.put(message, true);

                if (working) {
                    return value(null);
                } else {
                    return startChain();
                }
            }
        }
    }

    private IFuture<Void> startChain() {
        working = true;
        // Only the caller that starts a chain gets this future; callers who join a running chain
        // get an already-completed one.
        return delayed(1000L).flatMap(delay -> flushPendings()).whenComplete(() -> finishChain());
    }

    private synchronized void finishChain() {
        working = false;
        if (!pendingAddReaders.isEmpty()) {
            startChain();
        }
    }

    private IFuture<Void> flushPendings() {
        // Keys are copied and then removed one by one, so messages added during the sends stay
        // queued. The recursive flushPendings call at the end handles them, and the method
        // completes only when a pass finds the map empty.
        Set<DomainMessage> pendings = new HashSet<>(pendingAddReaders.keySet());
        if (pendings.isEmpty()) {
            return value(null);
        } else {
            for (DomainMessage pending : pendings) {
                pendingAddReaders.remove(pending);
            }

            Map<String, List<DomainMessage>> grouped = groupByTopic(pendings);

            IFuture<Void> allGroupFuture = value(null);
            // Groups run one after another: with topics A and B, addReaders for A and its database
            // updates finish before addReaders for B starts.
            for (Map.Entry<String, List<DomainMessage>> entry : grouped.entrySet()) {
                allGroupFuture = allGroupFuture.flatMap((v) -> addReadersThenSend(entry.getKey(), entry.getValue()));
            }

            return allGroupFuture.flatMap(done -> flushPendings());
        }
    }

    private IFuture<Void> addReadersThenSend(final String chatGroupTopic, final List<DomainMessage> pendings) {
        // Database rows are updated only after the addReaders future completes, one message at a
        // time in list order.
        return topicMessageService.addReaders(chatGroupTopic, convertMessageReaded(pendings)).flatMap((resp) -> {
            IFuture<Void> dbFuture = value(null);

            for (DomainMessage message : pendings) {
                dbFuture = dbFuture.flatMap((ignore) -> messageDao.updateMessageReaded(message.getMessageId()));
            }
            return dbFuture;
        });
    }

    private List<MessageReaded> convertMessageReaded(List<DomainMessage> messages) {
        List<MessageReaded> currents = new ArrayList<>();
        for (DomainMessage message : messages) {
            currents.add(new MessageReaded(message.getMessageId(), message.getServerId().resolveRealServerId(), message.getSenderId()));
        }
        return currents;
    }

    @NonNull
    private Map<String, List<DomainMessage>> groupByTopic(Set<DomainMessage> pendings) {
        Map<String, List<DomainMessage>> grouped = new HashMap<>();
        for (DomainMessage pending : pendings) {
            if (!grouped.containsKey(pending.getChatGroupTopic())) {
                grouped.put(pending.getChatGroupTopic(), new ArrayList<>());
            }
            grouped.get(pending.getChatGroupTopic()).add(pending);
        }
        return grouped;
    }

}
