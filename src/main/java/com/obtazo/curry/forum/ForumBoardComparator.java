/*
 * Orders ForumBoard objects by delegating to a static ForumDaemon method, passing a captured list
 * along with both boards.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.forum.model.board.ForumBoard;

import java.util.Comparator;
import java.util.List;

final class ForumBoardComparator implements Comparator {

    
    private ForumBoardComparator(List list) {
        this.list = list;
    }

    public static Comparator lambdaFactory$(List list) {
        return new ForumBoardComparator(list);
    }

    
    /* package */ final List list;

    @Override
    public int compare(Object boardA, Object boardB) {
        // Arguments that are not ForumBoard (or null) throw ClassCastException.
        return ForumDaemon._lambda$null$249(list, (ForumBoard) boardA, (ForumBoard) boardB);
    }

}
