/*
 * Consumer that binds one ForumBoardDto and, on accept, runs ForumDaemon._lambda$leaveBoard$260
 * for it, discarding any result.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.Consumer;

final class ForumDaemonLeaveBoard2 implements Consumer{
    private final ForumBoardDto board;

    private ForumDaemonLeaveBoard2(ForumBoardDto board){
        this.board = board;
    }
    public static Consumer lambdaFactory$(ForumBoardDto board){
        return new ForumDaemonLeaveBoard2(board);
    }
    @Override
    public void accept(Object x) throws Exception {
         // The input must be null, as Void has no instances; anything else throws
         // ClassCastException.
         ForumDaemon._lambda$leaveBoard$260(board,(Void) x);
    }
}
