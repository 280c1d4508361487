/*
 * Runs email sign-up as a two-step screen: the user enters an email, the registration daemon
 * prepares validation, the view switches to a pincode step, and a valid pincode leads to profile
 * creation. Callers use start, which launches the activity and returns a future whose value the
 * converter builds from the finished result. The two scroll views are swapped so only one step
 * shows at a time. Dialog 0 is shown before each daemon call and removed when that call ends.
 */
package com.obtazo.curry.regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.lifecycle.ActivityFutureResult;
import com.obtazo.curry.lifecycle.IManagedActivity;
import com.obtazo.curry.model.account.ProfileDto;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.future.IFuture;

public class CreateProfileWithEmailActivity extends AbstractRegistActivity {

    /**
     * Shared by createProfile, which writes the extra, and the converter in start, which reads it
     * back.
     */
    private static final String PROFILE_DTO_KEY = "profileDto";

    private View inputEmailScrollView;
    private View inputPincodeScrollView;

    public static IFuture<ProfileDto> start(IManagedActivity managedActivity) {
        Intent activityIntent = new Intent(managedActivity.asActivity(), CreateProfileWithEmailActivity.class);
        return new ActivityFutureResult.Builder<ProfileDto>()
                .withManagedActivity(managedActivity)
                .withConverter((resultCode, intent) -> {
                    // Back or cancel gives the future a null value rather than an error.
                    if (resultCode != Activity.RESULT_OK) {
                        return null;
                    } else {
                        return (ProfileDto) intent.getSerializableExtra(PROFILE_DTO_KEY);
                    }
                }).build(activityIntent);
    }

    @Override
    protected void onNotLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_profile_with_email);
        inputEmailScrollView = findViewById(R.id.inputEmailScrollView);
        inputPincodeScrollView = findViewById(R.id.inputPincodeScrollView);
        EditText emailInput = findTypeViewById(R.id.email);
        View prepareBtn = findTypeViewById(R.id.prepareBtn);
        prepareBtn.setOnClickListener(v -> {
            String email = emailInput.getText().toString();
            // An empty email is ignored with no dialog and no daemon call.
            if (!TextUtils.isEmpty(email)) {
                showDialog(0);
                // Removal of the dialog is chained with whenComplete, not placed in the consume
                // callback.
                CurryManagers.registrationDaemon.prepareEmailValidation(email).consume(v2 -> {
                    waitPincode(email);
                }).whenComplete(() -> removeDialog(0));
            }
        });
    }

    @Override
    protected void onNotLoggedResume() {

    }

    /**
     * Each call assigns new listeners, so after a cancel and a new email the buttons capture the
     * latest email.
     */
    private void waitPincode(String email) {
        inputEmailScrollView.setVisibility(View.GONE);
        inputPincodeScrollView.setVisibility(View.VISIBLE);
        EditText pincodeInput = findTypeViewById(R.id.pincode);
        View cancelBtn = findTypeViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(v -> {
            inputEmailScrollView.setVisibility(View.VISIBLE);
            inputPincodeScrollView.setVisibility(View.GONE);
            // Only the pincode is cleared; the email field keeps its text for another try.
            pincodeInput.setText("");
        });
        View verifyBtn = findTypeViewById(R.id.verifyBtn);
        verifyBtn.setOnClickListener(v -> {
            String pincode = pincodeInput.getText().toString();
            if (!TextUtils.isEmpty(pincode)) {
                showDialog(0);
                CurryManagers.registrationDaemon.validateEmailPincode(email, pincode).consume(valid -> {
                    removeDialog(0);
                    // An invalid pincode keeps the user on the pincode step so they can retry.
                    if (valid) {
                        createProfile(email, pincode);
                    } else {
                        CurryUIs.showToast(CreateProfileWithEmailActivity.this, R.string.invalid_pincode);
                    }
                }).consumeError(Exception.class, error -> {
                    removeDialog(0);
                    CurryUIs.showToast(this, error);
                });
            }
        });
    }

    private void createProfile(String email, String pincode) {
        showDialog(0);
        // The verified pincode is sent again along with the email.
        CurryManagers.registrationDaemon.createProfileWithEmail(email, pincode).consume(profileDto -> {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(PROFILE_DTO_KEY, profileDto);
            removeDialog(0);
            // The result is set before finish so the converter sees RESULT_OK and the extra.
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }).consumeError(Exception.class, error -> {
            removeDialog(0);
            CurryUIs.showToast(this, error);
        });
    }

}
