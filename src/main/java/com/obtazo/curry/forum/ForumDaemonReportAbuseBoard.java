/*
 * Captures a ForumDaemon and one ForumBoardDto, and on apply returns
 * daemon._lambda$reportAbuseBoard$255 for that board and the input.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.FunctionWait;

final class ForumDaemonReportAbuseBoard implements FunctionWait{
    private final ForumDaemon daemon;
    private final ForumBoardDto board;

    private ForumDaemonReportAbuseBoard(ForumDaemon daemon, ForumBoardDto board){
        this.daemon = daemon;
        this.board = board;
    }
    
    public static FunctionWait lambdaFactory$(ForumDaemon daemon,ForumBoardDto board){
        return new ForumDaemonReportAbuseBoard(daemon,board);
    }
    
    @Override
    public Object apply(Object x) throws Exception {
        // This calls an instance method, so the daemon captured at creation handles the report; a
        // non-null input fails the Void cast.
        return daemon._lambda$reportAbuseBoard$255(board,(Void) x);
    }
}
