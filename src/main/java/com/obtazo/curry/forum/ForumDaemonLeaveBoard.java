/*
 * Captures one ForumBoardDto and on apply returns ForumDaemon._lambda$leaveBoard$259 for that
 * board and the input.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.FunctionWait;

final class ForumDaemonLeaveBoard implements FunctionWait{
    private final ForumBoardDto board;

    private ForumDaemonLeaveBoard(ForumBoardDto board){
        this.board = board;
    }
    public static FunctionWait lambdaFactory$(ForumBoardDto board){
        return new ForumDaemonLeaveBoard(board);
    }
    @Override
    public Object apply(Object x) throws Exception {
        // Only null passes the Void cast; any other input throws ClassCastException.
        return ForumDaemon._lambda$leaveBoard$259(board,(Void) x);
    }
}
