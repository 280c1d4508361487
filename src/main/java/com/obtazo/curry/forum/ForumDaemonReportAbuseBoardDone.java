/*
 * Holds one ForumBoardDto and on apply returns ForumDaemon._lambda$reportAbuseBoard$256 for that
 * board and the input.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.FunctionWait;

final class ForumDaemonReportAbuseBoardDone implements FunctionWait{
    private final ForumBoardDto board;

    private ForumDaemonReportAbuseBoardDone(ForumBoardDto board){
        this.board = board;
    }
    
    public static FunctionWait lambdaFactory$(ForumBoardDto board){
        return new ForumDaemonReportAbuseBoardDone(board);
    }
    @Override
    public Object apply(Object x) throws Exception {
        // Unlike ForumDaemonReportAbuseBoard, no daemon is captured because this method is static;
        // only null passes the Void cast.
        return ForumDaemon._lambda$reportAbuseBoard$256(board,(Void) x);
    }
}
