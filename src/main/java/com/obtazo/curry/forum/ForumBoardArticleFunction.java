/*
 * Binds a ForumDaemon instance, an authentication token, an author id and a ForumArticleDto; each
 * apply casts its argument to ForumBoardDto and calls an instance method on that daemon with all
 * four captured values plus the board.
 */
package com.obtazo.curry.forum;

import com.obtazo.curry.model.forum.ForumArticleDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.future.Function;

final class ForumBoardArticleFunction implements Function {
    
    /**
     * Private so instances come only from lambdaFactory$, which builds a new object per call.
     */
    private ForumBoardArticleFunction(ForumDaemon forumDaemon, String authenticationToken, String authorId, ForumArticleDto dto) {
        this.forumDaemon = forumDaemon;
        this.authenticationToken = authenticationToken;
        this.authorId = authorId;
        this.dto = dto;
    }

    public static Function lambdaFactory$(ForumDaemon forumDaemon, String authenticationToken, String authorId, ForumArticleDto dto) {
        return new ForumBoardArticleFunction(forumDaemon, authenticationToken, authorId, dto);
    }

    
    /* package */ final ForumDaemon forumDaemon;
    
    /* package */ final String authenticationToken;
    
    /* package */ final String authorId;
    
    /* package */ final ForumArticleDto dto;

    @Override
    public Object apply(Object a) throws Exception {
        // This goes through the captured daemon instance, so forumDaemon must be non-null when
        // apply runs.
        return forumDaemon._lambda$null$230(authenticationToken, authorId, dto, (ForumBoardDto) a);
    }

}
