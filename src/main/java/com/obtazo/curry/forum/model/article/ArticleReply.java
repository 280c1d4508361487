/*
 * Wraps one reply from the server record together with a parsed body and a local reported flag.
 * The reply id and the mention list are taken from the record once, at construction. Deleted state
 * and creator data are read from the record on each call. withReported and withDeleted return this
 * when the value would not change, and otherwise build a new reply. Equality uses the reply id
 * only.
 */
package com.obtazo.curry.forum.model.article;

import com.obtazo.curry.model.forum.ForumArticleDeleteReason;
import com.obtazo.curry.model.forum.ForumArticleReplyDto;
import com.obtazo.curry.model.forum.ForumMentionDto;
import com.obtazo.curry.model.forum.ForumRewardDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArticleReply implements Serializable {

    private static final long serialVersionUID = 4937652342220453698L;
    private final ForumArticleReplyDto forumArticleReplyDto;

    private final String replyId;

    private final IArticleReplyBody articleReplyBody;

    private final boolean reported;

    private final List<Mention> mentions;

    public ArticleReply(ForumArticleReplyDto forumArticleReplyDto,
                        IArticleReplyBody articleReplyBody, boolean reported) {
        this.forumArticleReplyDto = forumArticleReplyDto;
        // The id is copied from the record, so a null record fails here.
        this.replyId = forumArticleReplyDto.getId();
        this.articleReplyBody = articleReplyBody;
        this.reported = reported;
        // Mentions are resolved eagerly; resolveMentions iterates the record's mention list
        // directly, so that list must be non-null.
        this.mentions = resolveMentions(forumArticleReplyDto);
    }

    public List<Mention> getMentions() {
        return mentions;
    }

    public boolean isReported() {
        return reported;
    }

    public IArticleReplyBody getArticleReplyBody() {
        return articleReplyBody;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getCreatorNickname() {
        return forumArticleReplyDto.getCreator().getNickname();
    }

    public String getCreatorUid() {
        return forumArticleReplyDto.getCreator().getUid();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ArticleReply))
            return false;

        ArticleReply that = (ArticleReply) o;

        // Only the id is compared, so the same reply with a different reported flag, body or
        // deleted state is still equal.
        if (replyId != null ? !replyId.equals(that.replyId) : that.replyId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return replyId != null ? replyId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ArticleReply [articleReplyInfo=" + forumArticleReplyDto + ", articleReplyBody="
                + articleReplyBody + "]";
    }

    public ArticleReply withReported(boolean newReported) {
        // A new instance is built only when the flag actually changes; its mentions are rebuilt
        // from the same record.
        return newReported != reported ? new ArticleReply(forumArticleReplyDto, articleReplyBody, newReported) : this;
    }

    public ArticleReply withDeleted(boolean newDeleted, ForumArticleDeleteReason reason)
    {
        // Deleted state lives in the record, so a change produces a new record carrying the
        // reason's enum constant name. The reason is dereferenced only when the state changes, so
        // a null reason is tolerated when nothing changes.
        return newDeleted != forumArticleReplyDto.isDeleted() ? new ArticleReply(forumArticleReplyDto.withDeleted(newDeleted, reason.name()), articleReplyBody, reported) : this;
    }

    public String getCreatorIconSmallUrl() {
        return forumArticleReplyDto.getCreator().getThumbnailUrl().resolveSmall();
    }

    public boolean isDeleted()
    {
        return forumArticleReplyDto.isDeleted();
    }

    public long getCreateTime()
    {
        return forumArticleReplyDto.getCreateTime();
    }

    public ForumRewardDto getCreatorReward()
    {
        return forumArticleReplyDto.getCreatorReward();
    }

	private static List<Mention> resolveMentions(ForumArticleReplyDto articleReplyDto)
	{
		List<ForumMentionDto> mentionDtos = articleReplyDto.getMentions();
		List<Mention> mentions = new ArrayList<Mention>();
		// Each mention record becomes a Mention of uid and name, in the same order.
		for (ForumMentionDto mentionDto : mentionDtos) {
			mentions.add(new Mention(mentionDto.getUid(), mentionDto.getName()));
		}
		return mentions;
	}

}
