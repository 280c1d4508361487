/*
 * Lets a logged-in user create an ID with a password or, if the profile already has one, change
 * that password. onLoggedInCreate fetches the profile and, depending on whether its ID is blank,
 * wires and reveals one of two views in the same layout. Both forms share validatePassword and one
 * request flow. The flow disables the button, shows the progress bar, sends through addToSession,
 * finishes on success, toasts a DomainException's message, and restores the button and bar on
 * completion.
 */
package com.obtazo.curry.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.account.ProfileDto;
import com.obtazo.curry.util.CurryUIs;

import org.apache.commons.lang3.StringUtils;

public class CurrygaIdActivity extends BaseActivity {

    private View connectCurrygaIdView, connectedCurrygaIdView;
    private ProgressBar progressBar;

    /**
     * Wires the creation form. It is called only when the loaded profile has a blank ID.
     */
    private void initConnectView() {
        final EditText currygaId = (EditText) findViewById(R.id.connectCurrygaId);
        final EditText password = (EditText) findViewById(R.id.connectPassword);
        final EditText confirmPassword = (EditText) findViewById(R.id.connectConfirmPassword);
        final View btn = findViewById(R.id.connectBtn);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The ID is trimmed before the check, so an entry of only spaces is rejected. That
                // case returns without showing any message.
                String currygaIdText = StringUtils.trimToEmpty(currygaId.getText().toString());
                if (StringUtils.isBlank(currygaIdText)) {
                    return;
                }

                String passwordText = password.getText().toString();
                String confirmPasswordText = confirmPassword.getText().toString();
                if (!validatePassword(passwordText, confirmPasswordText)) {
                    return;
                }

                // disable this UI
                v.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                // Sends the trimmed ID with the untrimmed password. The analytics event is
                // recorded only on success.
                addToSession(CurryManagers.accountDaemon.createCurrygaId(currygaIdText, passwordText))
                        .consume((result) -> {
                            CurryUIs.showToast(CurrygaIdActivity.this, R.string.create_pal_plus_id_success);
                            AnalyticsServices.getInstance().createCurrygaId();
                            finish();
                        })
                        .consumeError(DomainException.class, (e) -> CurryUIs.showToastFromI18nKey(CurrygaIdActivity.this, e.getI18nKey()))
                        .whenComplete(() -> {
                            // enabled this UI
                            v.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                        });
            }
        });
        connectCurrygaIdView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when both entries have at least 6 characters and are equal, and otherwise
     * toasts the first rule that fails. For example, "abc12" fails the length rule, and "abcdef"
     * with "abcdeg" fails the match rule. StringUtils.length counts null as 0.
     */
    private boolean validatePassword(String passwordText, String confirmPasswordText) {
        boolean valid = false;
        if (StringUtils.length(passwordText) < 6 || StringUtils.length(confirmPasswordText) < 6) {
            CurryUIs.showToast(getApplicationContext(), R.string.password_too_short);
        } else if (!passwordText.equals(confirmPasswordText)) {
            CurryUIs.showToast(getApplicationContext(), R.string.password_not_equal);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Wires the change-password form for a profile that already has an ID, which is shown
     * read-only.
     */
    private void initConnected(ProfileDto profileDto) {
        TextView currygaId = (TextView) findViewById(R.id.connectedCurrygaId);
        currygaId.setText(profileDto.getCurrygaId());

        final EditText password = (EditText) findViewById(R.id.connectedPassword);
        final EditText confirmPassword = (EditText) findViewById(R.id.connectedConfirmPassword);
        final View btn = findViewById(R.id.connectedBtn);

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String passwordText = password.getText().toString();
                String confirmPasswordText = confirmPassword.getText().toString();

                // This form has no ID field; only the new password is validated and sent.
                if (!validatePassword(passwordText, confirmPasswordText)) {
                    return;
                }

                // disable this UI
                v.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                addToSession(CurryManagers.accountDaemon.updateCurrygaIdPassword(passwordText))
                        .consume((result) -> {
                            CurryUIs.showToast(CurrygaIdActivity.this, R.string.done);
                            finish();
                        })
                        .consumeError(DomainException.class, (e) -> CurryUIs.showToastFromI18nKey(CurrygaIdActivity.this, e.getI18nKey()))
                        .whenComplete(() -> {
                            // enabled this UI
                            v.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                        });
            }
        });
        connectedCurrygaIdView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLoggedInCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pal_plus_id);
        connectCurrygaIdView = findViewById(R.id.createCurrygaIdView);
        connectedCurrygaIdView = findViewById(R.id.changePasswordView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar stays visible until the profile request completes, while neither form is shown
        // yet.
        progressBar.setVisibility(View.VISIBLE);

        addToSession(CurryManagers.accountDaemon.findMyProfile())
                .consume((profileDto) -> {
                    // A null or whitespace-only ID counts as no ID and leads to the creation form.
                    if (StringUtils.isBlank(profileDto.getCurrygaId())) {
                        initConnectView();
                    } else {
                        initConnected(profileDto);
                    }
                })
                .whenComplete(() -> progressBar.setVisibility(View.GONE));
    }

    @Override
    protected int getTitleResId() {
        return R.string.create_pal_plus_id;
    }

}
