/*
 * Lets the user choose an id, creates the account with an automatic password and returns the
 * refreshed profile to the caller. The static entry points either skip the screen or launch it
 * through ActivityFutureResult, whose converter turns the activity result into the future's value.
 * On submit, the trimmed id goes to the registration daemon. A success puts the returned profile
 * in the result Intent and finishes with RESULT_OK, and a DomainException shows its message key as
 * a toast. Back presses do nothing and the up arrow is hidden.
 */
package com.obtazo.curry.regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.account.ProfileDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.future.Consumer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import org.apache.commons.lang3.StringUtils;

public class AutoCurrygaIdActivity extends BaseActivity {
    
    private static final String PROFILE_DTO_KEY = "profileDto";
    private ProgressBar progressBar;
    private View createBtn;
    private EditText editCurrygaId;

    /**
     * A profile with a non-blank id comes back at once in a resolved future. Otherwise sign-up
     * analytics starts and this screen opens, and the converter yields the refreshed profile on
     * RESULT_OK or null for any other result code.
     */
    public static IFuture<ProfileDto> createCurrygaIdIfRequired(IManagedActivity managedActivity, ProfileDto profileDto){
        if(StringUtils.isNotBlank(profileDto.getCurrygaId())){
            return Futures.value(profileDto);
        }else{
            AnalyticsServices.getInstance().beginSignUpAccount();
            Intent startActivityIntent = new Intent(managedActivity.asActivity(), AutoCurrygaIdActivity.class);
            
            return new ActivityFutureResult.Builder<ProfileDto>()
            .withManagedActivity(managedActivity)
            .withConverter((resultCode, data) -> {
                if(resultCode == Activity.RESULT_OK){
                    return getRefreshProfileDtoFromResult(data);
                }
                return null;
            })
            .build(startActivityIntent);            
        }
        
    }
    
    /**
     * Unlike createCurrygaIdIfRequired, this always opens the screen and reduces the outcome to
     * true only for RESULT_OK, ignoring the returned profile.
     */
    public static IFuture<Boolean> createCurrygaId(IManagedActivity managedActivity){
        AnalyticsServices.getInstance().beginSignUpAccount();
    	Intent startActivityIntent = new Intent(managedActivity.asActivity(), AutoCurrygaIdActivity.class);
    	return new ActivityFutureResult.Builder<Boolean>()
				.withManagedActivity(managedActivity)
                .withConverter((resultCode, data) -> resultCode == Activity.RESULT_OK ? true : false)
                .build(startActivityIntent);    	    	
    }
    
    /**
     * The key must match the extra written by the success handler in createCurrygaId.
     */
    private static ProfileDto getRefreshProfileDtoFromResult(Intent data) {
        return (ProfileDto) data.getSerializableExtra(PROFILE_DTO_KEY);
    }
    
    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_auto_currygaid);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        createBtn = findViewById(R.id.connectBtn);
        editCurrygaId = (EditText)findViewById(R.id.connectCurrygaId);
        
        createBtn.setOnClickListener((view) -> {
            createCurrygaId();
        });
    }
    
    @Override
    protected void initDefaultBackToolbar(Toolbar toolbar) {
        super.initDefaultBackToolbar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Hides the up arrow set up by the default back toolbar, matching the disabled back
        // button.
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);    
    }
    
    @Override
    public void onBackPressed() {
    	// back button is disabled on this screen
    }

    private void createCurrygaId(){
        // Surrounding spaces are dropped, so "  abc " is sent as "abc"; an empty or all-space
        // entry returns without a request or any message.
        String currygaId = StringUtils.trimToEmpty(editCurrygaId.getText().toString());
        if(StringUtils.isBlank(currygaId)){
            return;
        }
        
        // Disabling the button stops repeated taps from starting a second creation while one is
        // pending; enableFields undoes both changes.
        createBtn.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        Runnable enableFields  = (Runnable) () -> {
            createBtn.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        };
        Consumer<ProfileDto> onSuccess;
        onSuccess = refreshProfileDto -> {
            AnalyticsServices.getInstance().finishSignUpAccount();
            CurryUIs.showToast(AutoCurrygaIdActivity.this, R.string.create_pal_plus_id_success);
            
            Intent data = new Intent();
            data.putExtra(PROFILE_DTO_KEY, refreshProfileDto);
            
            // RESULT_OK with the profile extra is what the converter in createCurrygaIdIfRequired
            // reads back.
            setResult(RESULT_OK, data);
            finish();
        };
        // Only a DomainException gets a toast, and whenComplete hands enableFields to the future
        // so the button and progress bar can be restored once the request ends.
        addToSession(CurryManagers.registrationDaemon.createCurrygaIdWithAutoPassword(currygaId)            
            .consume(onSuccess)
            .consumeError(DomainException.class, (DomainException e) -> CurryUIs.showToastFromI18nKey(AutoCurrygaIdActivity.this, e.getI18nKey()))
            .whenComplete(enableFields)
        );
        
    }
    
    @Override
    protected int getTitleResId() {
        return R.string.create_pal_plus_id;
    }

}
