/*
 * Fixes one board id and a ForumDaemon, then on apply passes that id and the incoming
 * BoardHotArticleDto to daemon._lambda$hotArticleByBoardId$248 and returns its result.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.BoardHotArticleDto;
import com.obtazo.future.Function;

final class ForumDaemonHotArticleByBoardId implements Function{
   
    private final ForumDaemon daemon;
    private final String boardId;

    private ForumDaemonHotArticleByBoardId(ForumDaemon daemon, String boardId){
        this.daemon = daemon;
        this.boardId = boardId;
    }
    
    public static Function lambdaFactory$(ForumDaemon daemon, String boardId){
        return new ForumDaemonHotArticleByBoardId(daemon,boardId);
    }

    @Override
    public Object apply(Object x) throws Exception {
        // The board id comes from the factory call, not from the input, so one instance always
        // targets the same board.
        return daemon._lambda$hotArticleByBoardId$248(boardId, (BoardHotArticleDto) x);
    }
   
}
