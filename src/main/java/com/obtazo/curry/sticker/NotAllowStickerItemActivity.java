/*
 * Once the user is logged in, shows a fixed notice layout whose check button simply closes the
 * activity.
 */
package com.obtazo.curry.sticker;

import android.os.Bundle;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.R;

public class NotAllowStickerItemActivity extends BaseActivity {


	@Override
	protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_not_allow_sticker_item);
		findViewById(R.id.checkBtn).setOnClickListener(v -> finish());
	}

}
