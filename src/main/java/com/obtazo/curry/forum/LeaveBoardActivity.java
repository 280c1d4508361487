/*
 * Screen that confirms leaving the forum board passed in its launching intent and reports whether
 * the user left. start builds that intent and returns a future whose converter reads the LEAVE
 * extra. The accept button calls leaveBoard and, on success, shows a toast, sets that extra to
 * true and finishes.
 */
package com.obtazo.curry.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.ForumBoardDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.future.IFuture;

public class LeaveBoardActivity extends BaseActivity {
	public static class CreateIntent {
		public static ForumBoardDto getForumBoardDto(Bundle bundle) {
			return (ForumBoardDto) bundle.getSerializable("BOARD_DTO");
		}

		public static Intent of(Context context, ForumBoardDto dto) {
			Intent intent = new Intent(context, LeaveBoardActivity.class);
			intent.putExtra("BOARD_DTO", dto);
			return intent;
		}
	}

	/**
	 * Extra key, not a result code: the boolean stored under it tells start's converter whether
	 * the board was left.
	 */
	public static final String LEAVED_RESULT_CODE = "LEAVE";

	public static IFuture<Boolean> start(final IManagedActivity iManagedActivity,
			ForumBoardDto dto) {
		Intent intent = CreateIntent.of(iManagedActivity.asActivity(), dto);
		return new ActivityFutureResult.Builder<Boolean>()
				.withManagedActivity(iManagedActivity)
				.withConverter((resultCode, data) -> {
					// A cancelled result, a result without data, or data missing the extra all
					// become false.
					if (resultCode == RESULT_OK && data != null) {
						return data.getBooleanExtra(LEAVED_RESULT_CODE, false);
					} else {
						return false;
					}
				}).build(intent);

	}

	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_leave_board);
		ForumBoardDto dto = CreateIntent.getForumBoardDto(getIntent().getExtras());

		setToolBarTitle(getString(R.string.leave_board_title));
		Button acceptBtn = (Button) findViewById(R.id.acceptBtn);
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
		// Ticking the checkbox enables the accept button, and unticking it disables the button
		// again.
		checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> acceptBtn
				.setEnabled(isChecked));
		acceptBtn.setOnClickListener(v -> CurryManagers.forumDaemon.leaveBoard(dto)
				.consume(ignore -> {
					CurryUIs.showToast(LeaveBoardActivity.this,
							R.string.leave_board_successfully);
					Intent data = new Intent();
					data.putExtra(LEAVED_RESULT_CODE, true);
					setResult(RESULT_OK, data);
					finish();
				}));
	}
}
