/*
 * Dialog that asks the user to rate the app, with three choices. Each choice records the user as
 * rated in prefs and then finishes the host activity, so the prompt is marked as handled whatever
 * the answer. Accepting opens the store through ExternalIntents. Suggesting logs a feedback click
 * and opens an email chooser prefilled with a subject and a body.
 */
package com.obtazo.curry.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obtazo.curry.Constants;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.analytics.IAnalyticsService;
import com.obtazo.curry.forum.CustomDialogFragment;
import com.obtazo.curry.util.ExternalIntents;

public class RateDialogFragment extends CustomDialogFragment {

    @Override
    protected void initView(FrameLayout rootLayout, LayoutInflater inflater) {
        setDialogTitle(R.string.rate_curry_title);

        // Inflated without a parent and then added to rootLayout by hand, so the layout params
        // come from rootLayout.
        View view = inflater.inflate(R.layout.fragment_rate, null, false);
        rootLayout.addView(view);

        View ok = view.findViewById(R.id.okBtn);
        View suggest = view.findViewById(R.id.suggestBtn);
        View cancel = view.findViewById(R.id.cancelBtn);

        ok.setOnClickListener(v -> {
            startActivity(ExternalIntents.createGooglePlayIntent(getActivity(), null));
            CurryManagers.pref.setRated(true);
            getActivity().finish();
        });

        suggest.setOnClickListener(v -> {
            AnalyticsServices.getInstance().clickToFeedback(IAnalyticsService.FeedbackFrom.rate);
            // ACTION_SENDTO with a mailto URI limits the offered apps to those that handle mailto.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@mail.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feature_request_setting_title));
            // Fills the string resource's placeholders in order: version, the id from prefs, the
            // current forum country wrapped in brackets, then the device model, manufacturer and
            // device name.
            String text = getString(R.string.feature_request_email_example, Constants.CURRENT_VERSION.toString(), CurryManagers.pref.getCurrygaId(), "[" + CurryManagers.pref.getCurrentForumCountry() + "]", Build.MODEL,
                    Build.MANUFACTURER, Build.DEVICE);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, getString(R.string.action_choose_email_app)));
            CurryManagers.pref.setRated(true);
            getActivity().finish();
        });

        cancel.setOnClickListener(v -> {
            CurryManagers.pref.setRated(true);
            getActivity().finish();
        });
    }
}
