/*
 * Read-only view of one paragraph in the article editor: its title text, attached images, YouTube
 * video, vote, whether it is empty, and its current content mode.
 */
package com.obtazo.curry.forum.widget;

import android.net.Uri;

import com.obtazo.curry.forum.CreateArticleFragment;
import com.obtazo.curry.forum.model.article.DimensionPicture;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;

import java.util.List;

public interface IParagraph {

    String getTitle();

    List<Uri> getImageUris();

    DimensionPicture getYoutubeHqPicture();

    String getYoutubeId();

    BoardVotingDto getBoardVotingDto();

    boolean isEmpty();

    CreateArticleFragment.CreateArticleMode getMode();

}
