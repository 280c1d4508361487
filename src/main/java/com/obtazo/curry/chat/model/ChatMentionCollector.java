/*
 * Suggests chat group members whose nicknames contain a typed term, matching without regard to
 * case. Member aliases are fetched once from the chat group service and kept in a map keyed by
 * uid. Callers that arrive while that fetch runs queue a completer in pendings instead of starting
 * another request. Once a fetch succeeds, allMembersLoaded lets later lookups search the map at
 * once. collectViewed adds aliases seen elsewhere, but only for the group's own forum board.
 */
package com.obtazo.curry.chat.model;

import android.text.TextUtils;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.model.forum.AccountAliasDto;
import com.obtazo.future.Completer;
import com.obtazo.future.Consumer;
import com.obtazo.future.Function;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

class ChatMentionCollector {

    /**
     * Keyed by uid; the bulk load uses putIfAbsent, while collectViewed uses put and so replaces
     * an entry already present.
     */
    private final ConcurrentHashMap<String, AccountAliasDto> members = new ConcurrentHashMap<>();
    /**
     * A non-empty deque means a load is in flight; the check-and-add in lazyLoadAllMembers is
     * synchronized on this object.
     */
    private final BlockingDeque<Completer<Void>> pendings = new LinkedBlockingDeque<>();
    private final ChatGroup chatGroup;

    /**
     * Volatile so a load finished on another thread is seen by later calls without taking the
     * lock; it is never reset once true.
     */
    private volatile boolean allMembersLoaded = false;

    public ChatMentionCollector(ChatGroup chatGroup) {
        this.chatGroup = chatGroup;
    }

    public IFuture<List<AccountAliasDto>> suggestMembers(final String term, final int maxCount) {
        // A null or empty term returns an empty list at once and never triggers the member load.
        if (TextUtils.isEmpty(term)) {
            return Futures.value(Collections.<AccountAliasDto>emptyList());
        }

        return lazyLoadAllMembers().map(new Function<Void, List<AccountAliasDto>>() {
            @Override
            public List<AccountAliasDto> apply(Void ignore) throws Exception {
                ArrayList<AccountAliasDto> results = new ArrayList<AccountAliasDto>();
                // Results follow map iteration order, not rank; with term "an", maxCount 2 and
                // nicknames "anna", "Dan", "Bob", the first two matches met are returned.
                for (AccountAliasDto aliasDto : members.values()) {
                    String name = aliasDto.getNickname();
                    // Both sides are lowercased in the default locale, so "AN" matches "Dan".
                    if (!name.toLowerCase().contains(term.toLowerCase())) {
                        continue;
                    }

                    results.add(aliasDto);
                    // The size check comes after the add, so a maxCount of 0 or less still stops
                    // after one match.
                    if (results.size() >= maxCount) {
                        break;
                    }
                }
                return results;
            }
        });
    }

    // only the first caller starts the load; later callers wait in pendings
    private IFuture<Void> lazyLoadAllMembers() {
        if (allMembersLoaded) {
            return Futures.value(null);
        }

        final Completer<Void> completer = Futures.createCompleter();
        synchronized (pendings) {
            // Testing and adding under one lock ensures only the caller that finds the deque empty
            // goes on to start the request.
            boolean loading = !pendings.isEmpty();
            pendings.offerFirst(completer);
            if (loading) {
                return completer.getFuture();
            }
        }

        CurryManagers.chatGroupService.listMemberAlias(chatGroup.getTopic())
                .consume(new Consumer<List<AccountAliasDto>>() {

                    @Override
                    public void accept(List<AccountAliasDto> aliasDtos) {
                        for (AccountAliasDto aliasDto : aliasDtos) {
                            // keep it the first loaded AccountAliasDto of a member
                            members.putIfAbsent(aliasDto.getUid(), aliasDto);
                        }

                        // Since offerFirst adds at the head, pollFirst takes the most recently
                        // queued completer; allMembersLoaded is set only on this success path.
                        pendings.pollFirst().complete(null);
                        allMembersLoaded = true;
                    }
                })
                .consumeError(Exception.class, new Consumer<Exception>() {

                    @Override
                    public void accept(Exception e) throws Exception {
                        // On failure allMembersLoaded stays false, so a later call starts a fresh
                        // load.
                        pendings.pollFirst()
                                .completeError(e);
                    }
                })
                .whenComplete(new Runnable() {

                    @Override
                    public void run() {
                        // Runs after either outcome and skips every completer still queued,
                        // leaving pendings empty so the next load can begin.
                        skipAllPendings();
                    }
                });
        return completer.getFuture();
    }

    /**
     * Drains the deque with poll until it returns null, calling skipAll on each remaining future.
     */
    final void skipAllPendings() {
        for (; ; ) {
            Completer<Void> remain = pendings.poll();
            if (remain == null) {
                break;
            }
            remain.getFuture().skipAll();
        }
    }


    void collectViewed(AccountAliasDto alias) {
        // The null check comes first; aliases from another board, or any alias when the group has
        // no board id, are ignored.
        if (chatGroup.getForumBoardId() != null
                && chatGroup.getForumBoardId().equals(alias.getForumBoardId())) {
            members.put(alias.getUid(), alias);
        }
    }
}
