/*
 * Lets the user choose a preferred country from a searchable list and submits that choice. start
 * launches the screen with a disableBack flag and returns a future that becomes true only when the
 * screen finishes with RESULT_OK. onLoggedInCreate wires the views: tapping the country label
 * toggles the list panel, typing filters the adapter, and picking a row closes the panel and
 * updates selectedItem. Submit sends selectedItem through registrationDaemon.preferCountry; on
 * success it sets RESULT_OK and finishes. Back closes an open panel first and otherwise obeys
 * disableBack.
 */
package com.obtazo.curry.regist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.forum.ForumCountry;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.DividerItemDecoration;
import com.obtazo.future.IFuture;

public class PreferCountryActivity extends BaseActivity {

	private TextView countryTextView;
    private PreferCountryAdapter adapter;
    private View countrySelectLayout;
    private EditText editText;

	/**
	 * Seeded from the country forumDaemon reports when the activity object is built; replaced by
	 * each row click and sent on submit.
	 */
	private ForumCountry selectedItem = CurryManagers.forumDaemon.getCountry();

    public static IFuture<Boolean> start(final IManagedActivity managedActivity, boolean disableBack) {
        Intent startActivityIntent = new Intent(managedActivity.asActivity(), PreferCountryActivity.class);
        startActivityIntent.putExtra("disableBack", disableBack);

        // A cancelled or back-pressed finish gives RESULT_CANCELED, so the future yields false.
        return new ActivityFutureResult.Builder<Boolean>().withManagedActivity(managedActivity).withConverter((resultCode, data) -> {
            return resultCode == RESULT_OK;
        }).build(startActivityIntent);
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_prefer_country);

		View submitBtn = findViewById(R.id.connectBtn);
		countryTextView = (TextView)findViewById(R.id.countryTextView);
        countrySelectLayout = findViewById(R.id.countrySelectLayout);
		RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        editText = (EditText)findViewById(R.id.editText);

        // the first three characters are replaced by the search icon
        SpannableString spannableString = new SpannableString("aaa" + getString(R.string.input_country_key_hint));
        Drawable searchIcon = getResources().getDrawable(R.drawable.ic_search_gray_16dp);
        // A drawable has empty bounds until set, so without this the ImageSpan would draw nothing.
        searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(searchIcon, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(span, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        editText.setHint(spannableString);

        countryTextView.setText(selectedItem.getNativeName());
        countryTextView.setOnClickListener(view -> {
            if (countrySelectLayout.getVisibility() == View.VISIBLE) {
                countrySelectLayout.setVisibility(View.GONE);
            } else {
                // Reopening always starts from an empty query so the full country list is shown
                // again.
                editText.setText("");
                adapter.getFilter().filter("");
                countrySelectLayout.setVisibility(View.VISIBLE);
            }
        });

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.Type.TOP));
		// The position argument is ignored; the bound ForumCountry is used directly.
		adapter = new PreferCountryAdapter((view, position, forumCountry) -> {
            countrySelectLayout.setVisibility(View.GONE);
            selectedItem = forumCountry;
            countryTextView.setText(forumCountry.getNativeName());
		});
		recyclerView.setAdapter(adapter);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filter runs off the UI thread and delivers results later through publishResults,
                // so the list updates after the keystroke.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

		submitBtn.setOnClickListener((v) -> {
			if (selectedItem != null) {
				// Disabled while the request is pending so repeated taps cannot send duplicate
				// requests; whenComplete re-enables it.
				v.setEnabled(false);
                addToSession(CurryManagers.registrationDaemon.preferCountry(selectedItem)).consume(n -> {
					CurryUIs.showToast(this, R.string.create_pal_plus_id_success);
					setResult(RESULT_OK);
					finish();
                }).whenComplete(() -> {
					v.setEnabled(true);
				});
			}
		});
	}

    @Override
    public void onBackPressed() {
        // While the panel is open, back only collapses it; with disableBack true and the panel
        // closed, back is swallowed entirely.
        if (countrySelectLayout.getVisibility() == View.VISIBLE) {
            countrySelectLayout.setVisibility(View.GONE);
        } else if (!isDisableBack()){
            super.onBackPressed();
        }
    }

    private boolean isDisableBack() {
        // Defaults to false when the activity is started without going through start.
        return getIntent().getBooleanExtra("disableBack", false);
    }

	@Override
	protected ToolBarStyle getToolBarStyle() {
		return ToolBarStyle.NO;
	}

}
