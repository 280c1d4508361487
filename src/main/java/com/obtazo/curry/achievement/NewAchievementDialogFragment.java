/*
 * Shows newly earned achievements one at a time in a dimmed, untitled dialog: the first entry's
 * medal name and icon, plus a frame animation chosen by medal type that starts after half a
 * second. On confirm it accepts that medal through the achievement daemon unless in engineer mode.
 * If more remain, it removes the first and opens a new dialog with the rest before dismissing
 * itself. The list travels in the arguments bundle, and engineer mode is kept both in the field
 * and in the arguments.
 */
package com.obtazo.curry.achievement;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.model.achievement.AchievementDto;
import com.obtazo.curry.model.achievement.MedalDto;
import com.obtazo.curry.model.achievement.MedalType;
import com.obtazo.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class NewAchievementDialogFragment extends DialogFragment {

    /**
     * Package-private so createForEngineer can set it; onCreate also reads it back from the
     * arguments after recreation.
     */
    boolean forEngineer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments to be present, which create sets; this only ever turns the flag on.
        if (getArguments().getBoolean("forEngineer", false)) {
            forEngineer = true;
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CurryDialogTheme_Medal);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_new_achievements, container, false);

        ArrayList<AchievementDto> achievements = (ArrayList<AchievementDto>) getArguments().getSerializable("achievements");
        // The list needs at least one entry, or get(0) throws.
        final AchievementDto achievement = achievements.get(0);
        final MedalDto medal = achievement.getMedal();

        TextView medalName = (TextView) view.findViewById(R.id.medalNameTextView);
        NetworkImageView medalIcon = (NetworkImageView) view.findViewById(R.id.medalIcon);
        medalIcon.setImageUrl(medal.getIconUrl().getOriginal(), CurryManagers.imageLoader);
        medalName.setText(medal.getName());

        MedalType medalType = achievement.getMedal().resolveType();

        int animationId;
        // PRIME medals get their own animation; any other type uses the normal one.
        switch (medalType) {
            case PRIME:
                animationId = R.drawable.anim_medal_prime;
                break;

            default:
                animationId = R.drawable.anim_medal_normal;
                break;
        }

        final ImageView animationView = (ImageView) view.findViewById(R.id.medalIconView);
        animationView.setBackgroundResource(animationId);
        // The cast works only if the background resource is a frame animation.
        final AnimationDrawable frameAnimation = (AnimationDrawable) animationView.getBackground();

        // Hidden until the delayed runnable runs, 500 ms later, so the view appears and the
        // animation starts together.
        animationView.setVisibility(View.INVISIBLE);
        animationView.postDelayed(() -> {
            animationView.setVisibility(View.VISIBLE);
            frameAnimation.start();
        }, 500L);

        Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(v -> {
            // 工程师模式下不需要接收
            if (forEngineer == false) {
                // The accept future is not waited on, so the dialog goes on at once whatever the
                // server answers.
                CurryManagers.achievementDaemon.accept(medal.getCode());
            }

            if (achievements.size() > 1) {
                // This removes from the same list held in this dialog's arguments, which is then
                // handed to the next dialog. With [A, B, C], confirming A opens a dialog with [B,
                // C], confirming B opens one with [C], and confirming C only dismisses.
                achievements.remove(0);

                if (forEngineer) {
                    createForEngineer(achievements)
                            .show(getFragmentManager(), NewAchievementDialogFragment.class.getSimpleName());
                } else {
                    create(achievements)
                            .show(getFragmentManager(), NewAchievementDialogFragment.class.getSimpleName());
                }
            }

            dismiss();
        });
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature must come before any content is added to the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // With FLAG_DIM_BEHIND, a dim amount of 0.6 darkens the screen behind the dialog by 60
        // percent.
        lp.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return dialog;
    }

    public static NewAchievementDialogFragment create(ArrayList<AchievementDto> achievements) {
        NewAchievementDialogFragment dialog = new NewAchievementDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("achievements", achievements);
        dialog.setArguments(args);
        return dialog;
    }

    public static NewAchievementDialogFragment createForEngineer(ArrayList<AchievementDto> achievements) {
        NewAchievementDialogFragment dialog = create(achievements);
        dialog.forEngineer = true;
        // The argument is what onCreate reads, so engineer mode still holds after the fragment is
        // recreated.
        dialog.getArguments().putBoolean("forEngineer", true);
        return dialog;
    }
}
