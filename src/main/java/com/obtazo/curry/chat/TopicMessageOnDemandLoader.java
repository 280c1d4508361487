/*
 * Fetches pages of a chat group's topic messages on demand, one request at a time. Each page
 * request is a Loader keyed by its start server id, where null means the latest page. Requests
 * wait in a queue and identical pending keys are dropped. The queue head is executed while a
 * loading flag blocks overlap, and it is removed only after success. On a network error the head
 * is retried after a delay that doubles each time. Loaded messages are merged into a list sorted
 * newest first, whose last entry supplies the start id for the next older page.
 */
package com.obtazo.curry.chat;

import android.support.annotation.Nullable;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.NetworkErrorException;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessageSource;
import com.obtazo.curry.message.model.IDomainMessage;
import com.obtazo.curry.model.NotChatGroupMemberException;
import com.obtazo.curry.model.message.TopicMessageDto;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

class TopicMessageOnDemandLoader {

    /**
     * Delay before the first retry after a network error. It doubles on each further consecutive
     * failure of the same loader and resets for the next loader.
     */
    public static final long INITIAL_DELAY_WHEN_ERROR = 5000L;

    /**
     * Value-equal on startServerId, null included, so the queue's contains() treats two requests
     * for the same page as duplicates.
     */
    static class Loader {
        private final Long startServerId;

        public Loader(Long startServerId) {
            this.startServerId = startServerId;
        }

        @Override
        public String toString() {
            return "Loader{" +
                    "startServerId=" + startServerId +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Loader loader = (Loader) o;

            return !(startServerId != null ? !startServerId.equals(loader.startServerId) : loader.startServerId != null);

        }

        @Override
        public int hashCode() {
            return startServerId != null ? startServerId.hashCode() : 0;
        }
    }

    private final ChatGroup chatGroup;
    private final List<TopicMessageDto> collected;
    private final int pageSize;

    /**
     * The loader in flight stays at the head until it succeeds, so a new request for that same
     * page is ignored as a duplicate.
     */
    private final Queue<Loader> loaderQueues = new ArrayDeque<>();

    private volatile boolean noMoreData = false;
    private volatile boolean loading = false;

    public TopicMessageOnDemandLoader(ChatGroup chatGroup, int pageSize) {
        this.chatGroup = chatGroup;
        this.pageSize = pageSize;
        this.collected = new ArrayList<>();
    }

    /**
     * A duplicate returns an already-completed future without queuing anything. A new request is
     * appended and then triggers execution, which returns at once if a load is already running.
     */
    private IFuture<Void> addLoader(Loader triggerDto) {
        IFuture<Void> future;
        if (loaderQueues.contains(triggerDto)) {
            future = Futures.value(null);
        } else {
            loaderQueues.offer(triggerDto);
            future = executeRemainLoaders(INITIAL_DELAY_WHEN_ERROR);
        }
        return future;
    }

    /**
     * whenComplete is chained first, so loading is cleared before either branch calls back in. On
     * success the head is removed and the next loader starts with the initial delay. On a network
     * error the same head stays queued and is retried after delayWhenError, then again with double
     * that delay. Other errors fall through to the returned future.
     */
    private IFuture<Void> executeRemainLoaders(long delayWhenError) {
        IFuture<Void> future;
        final Loader head = loaderQueues.peek();
        if (head == null) {
            future = Futures.value(null);
        } else if (loading) {
            future = Futures.value(null);
        } else {
            loading = true;
            future = loadTopicMessages(head).
                    whenComplete(() -> loading = false).
                    flatMap((input) -> {
                        // remove rather than poll, because destroy() may already have emptied the
                        // queue.
                        loaderQueues.remove(head);
                        return executeRemainLoaders(INITIAL_DELAY_WHEN_ERROR);
                    }).
                    flatMapError(NetworkErrorException.class, e -> {
                        return Futures.delayed(delayWhenError).flatMap(v -> executeRemainLoaders(2 * delayWhenError));
                    });
        }
        return future;
    }

    private IFuture<Void> loadTopicMessages(Loader loader) {
        // After one empty page, every later load of an older page completes without a request;
        // the latest page is still fetched.
        return noMoreData && loader.startServerId != null ? Futures.value(null) :
                CurryManagers.topicMessageService.
                        listLatest(chatGroup.getTopic(), loader.startServerId, pageSize).
                        flatMap(dtos -> {
                                    IFuture<Void> future;
                                    if (dtos.isEmpty()) {
                                        noMoreData = true;
                                        future = Futures.value(null);
                                    } else {
                                        collectDistinctDtoWithOrder(dtos);
                                        future = CurryManagers.chattingManager.processTopicMessagesAsync(dtos, DomainMessageSource.ON_DEMAND_TOPIC_MESSAGE);
                                    }
                                    return future;
                                }
                        ).
                        mapError(NotChatGroupMemberException.class, e -> {
                            CurryManagers.chatGroupDaemon.handleNotChatGroupMember(e);
                            return null;
                        });
    }


    /**
     * Any existing entries equal to incoming ones are replaced, and the list is then re-sorted by
     * descending server id. Example: collected [30,20] plus page [20,10] gives [30,20,10].
     */
    private void collectDistinctDtoWithOrder(List<TopicMessageDto> dtos) {
        collected.removeAll(dtos);
        collected.addAll(dtos);
        Collections.sort(collected, (lhs, rhs) -> {
            long x = lhs.getServerId();
            long y = rhs.getServerId();
            return (x < y) ? 1 : ((x == y) ? 0 : -1);
        });
    }

    @Nullable
    private Long findStartServerId() {
        // The last entry is the oldest collected message, so the next page starts there. The
        // result is null until some page has been collected.
        return collected.isEmpty() ? null : collected.get(collected.size() - 1).getServerId();
    }

    public IFuture<Void> loadLatest() {
        return addLoader(new Loader(null));
    }

    /**
     * Drops pending loaders. A load already in flight still completes.
     */
    public void destroy() {
        loaderQueues.clear();
    }

    /**
     * Requests an older page only when the shown message has a real server id at or below the
     * oldest collected id. Example: oldest 100 with message 95 loads from 100, while message 120
     * loads nothing.
     */
    public void loadOnScroll(IDomainMessage message) {
        Long startServerId = findStartServerId();
        if (startServerId != null && !message.getServerId().isPseudo()) {

            long fromLocalDb = message.getServerId().resolveRealServerId();
            if (startServerId >= fromLocalDb) {
                addLoader(new Loader(startServerId));
            }
        }
    }

    /**
     * Does nothing until the first page has been collected.
     */
    public void loadEarliest() {
        Long startServerId = findStartServerId();
        if (startServerId != null) {
            addLoader(new Loader(startServerId));
        }
    }
}
