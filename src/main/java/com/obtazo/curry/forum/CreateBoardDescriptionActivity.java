/*
 * Collects the description for a new forum board, while the board's name, icon and category arrive
 * as extras written by start(). On submit, the description line count is checked first. It then
 * chains these steps: create the board, run ActionBoardActivity.update as the creator, re-fetch
 * the board if that update succeeded, get a share link, and post an automatic invite article
 * containing that link. The result Intent carries the board under the "forumBoardDto" key. The
 * future returned by start() turns it into a (resultCode, board) pair, with a null board when the
 * result is not OK.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.widget.Button;
import android.widget.EditText;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.forum.model.article.DimensionPicture;
import com.obtazo.curry.forum.widget.IParagraph;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.BoardCategoryDto;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.model.forum.vote.BoardVotingDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.future.FunctionWait;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreateBoardDescriptionActivity extends BaseActivity{
	/**
	 * Upper bound on displayed description lines; it is also put into the error message.
	 */
	private static final int MAX_LINE_COUNT = 50;
	/**
	 * These extra keys are written in start() and read back in the submit handler.
	 */
	private static final String GUILD_ICON_URI = "GUILD_ICON_URI";
	private static final String GUILD_NAME = "GUILD_NAME";
	private static final String BOARD_CATEGORY_DTO = "BOARD_CATEGORY_DTO";

	private Button submitButton;
	private boolean clickEnable=true;
	private EditText descriptionEditText;

	/**
	 * Example: when the activity ends with RESULT_OK, the future yields Pair(RESULT_OK, board read
	 * from data); after a back press it yields Pair(RESULT_CANCELED, null), and data is never
	 * read.
	 */
	public static IFuture<Pair<Integer, ForumBoardDto>> start(@NonNull IManagedActivity managedActivity, @NonNull String guildName, @NonNull BoardCategoryDto boardCategoryDto, Uri guildIconUri) {
		Intent startActivityIntent = new Intent(managedActivity.asActivity(), CreateBoardDescriptionActivity.class);
		startActivityIntent.putExtra(GUILD_ICON_URI, guildIconUri);
		startActivityIntent.putExtra(GUILD_NAME, guildName);
		startActivityIntent.putExtra(BOARD_CATEGORY_DTO, boardCategoryDto);

		ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(managedActivity.asActivity(), R.anim.slide_in_right, R.anim.slide_out_left);
        return new ActivityFutureResult.Builder<Pair<Integer,ForumBoardDto>>()
        		.withManagedActivity(managedActivity)
        		.withConverter((resultCode, data) -> resultCode == Activity.RESULT_OK?new Pair<Integer, ForumBoardDto>(resultCode, toForumBoardDto(data)):new Pair<Integer, ForumBoardDto>(resultCode, null))
        		.withActivityOptionsCompat(options)
        		.build(startActivityIntent);
    }
	
    /**
     * Reads the same "forumBoardDto" key that the submit chain writes before calling finish().
     */
    private static ForumBoardDto toForumBoardDto(Intent data) {
	    return (ForumBoardDto) data.getSerializableExtra("forumBoardDto");
    }
	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_create_guild_description);
		submitButton = (Button) findViewById(R.id.submitBtn);
		descriptionEditText = (EditText) findViewById(R.id.guildDescriptionEditText);
		submitButton.setOnClickListener((v)->{
			
				// dialog id 4: loading dialog
				showDialog(4);
				// The button is disabled to block repeat submissions while the chain runs. It is
				// enabled again on a validation failure or in whenComplete.
				v.setEnabled(false);
				String boardTitle = getIntent().getStringExtra(GUILD_NAME);
				Uri iconUri = getIntent().getParcelableExtra(GUILD_ICON_URI);
				String boardDescription = descriptionEditText.getText().toString();
				BoardCategoryDto boardCategoryDto = (BoardCategoryDto) getIntent().getSerializableExtra(BOARD_CATEGORY_DTO);
				// The loading dialog is already showing at this point, so this branch must remove
				// it itself before showing the toast.
				if(descriptionEditText.getLineCount() > MAX_LINE_COUNT){
					removeDialog(4);
				    CurryUIs.showToast(this, getString(R.string.board_description_exceed_max_line_count, MAX_LINE_COUNT));
				    v.setEnabled(true);
			    }else{
					addToSession(CurryManagers.forumDaemon.createForumBoard(boardTitle, boardDescription, boardCategoryDto, iconUri))
					.flatMap(new FunctionWait<ForumBoardDto, ForumBoardDto>() {
						@Override
						public IFuture<ForumBoardDto> apply(ForumBoardDto boardDto) {
							// If update reports false, a toast is shown and the chain continues
							// with the board as created. If it reports true, the board is fetched
							// again so later steps use the updated copy.
							return ActionBoardActivity.update(CreateBoardDescriptionActivity.this, boardDto, ActionBoardActivity.JoinType.CREATOR, getString(R.string.join_board_remind_creator), null)
						    		.flatMap((updated) -> {
						    			if(!updated){
						    			    CurryUIs.showToast(CreateBoardDescriptionActivity.this, getString(R.string.update_alias_exception));
						    			    return Futures.value(boardDto);
						    			}else{
						    		    	return CurryManagers.forumDaemon.findForumBoardById(boardDto.getId());
						    			}
						    		});
						}
					})
					.flatMap((boardDto) ->CurryManagers.forumDaemon.acquireBoardShare(boardDto.getId())
					.flatMap((secureBoardShareDto) -> {
						String header = getString(R.string.create_group_success_auto_article_header);
						// The share URL from acquireBoardShare is inserted into the article body
						// string.
						String content = getString(R.string.create_group_success_auto_article_content, secureBoardShareDto.getUrl());
						List<IParagraph> paragraphs = new ArrayList<>();
					    paragraphs.add(createAutoParagraph(content));
					    return CurryManagers.forumDaemon.createMultiParagraphArticle(boardDto.getId(), "", header, paragraphs, "create_invite_article");
					}))
			        .consume((tuple) -> {
			        	Intent data = new Intent();
			        	data.putExtra("forumBoardDto", (Serializable) tuple.first);
			            setResult(Activity.RESULT_OK,data);
			            finish();
			        })
			        .whenComplete(() -> {
			            v.setEnabled(true);
			            removeDialog(4);
			        });
			    }
			

		});
	
	}

	@Override
	protected int getTitleResId() {
		return R.string.create_guild_title;
	}

	@Override
	public void onBackPressed() {
		// An explicit RESULT_CANCELED makes start()'s converter produce a pair with a null board.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
		// Uses the slide direction opposite to the one set in start(), so the screen slides back
		// out the way it came in.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Builds a text-only paragraph with no images, voting or YouTube data. isEmpty returns false
	 * so the paragraph is not treated as empty content.
	 */
	private IParagraph createAutoParagraph(final String title){
		return new IParagraph() {
			
			@Override
			public List<Uri> getImageUris() {
				return Collections.emptyList();
			}
			
			@Override
			public String getTitle() {
				return title;
			}
			
			@Override
			public BoardVotingDto getBoardVotingDto() {
				return null;
			}

			@Override
			public CreateArticleFragment.CreateArticleMode getMode() {
				return CreateArticleFragment.CreateArticleMode.EMPTY;
			}

			@Override
			public String getYoutubeId() {
				return null;
			}

			@Override
			public DimensionPicture getYoutubeHqPicture() {
				return null;
			}

			@Override
			public boolean isEmpty() {
				return false;
			}
		};
	}
}
