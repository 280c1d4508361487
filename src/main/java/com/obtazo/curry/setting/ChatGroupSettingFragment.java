/*
 * Builds the chat settings screen from an XML preference resource and connects four entries to the
 * shared store in CurryManagers.pref. The four entries are a font size picker dialog, a
 * speaker-or-earpiece choice for voice messages, and two checkboxes for auto-rotation and sticker
 * preview. Each handler stores the chosen value and then refreshes the matching on-screen state.
 * Font size choices come from a fixed table that pairs dialog view ids with sizes.
 */
package com.obtazo.curry.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;

public class ChatGroupSettingFragment extends BasePreferenceFragmentCompat {

    /**
     * Fixed table of the five rows in the font size dialog, in display order. Each row ties a
     * clickable layout and its checkbox in dialog_font_size_setting to the size stored when that
     * row is picked, from 14 up to 22 in steps of 2.
     */
    private FontSizeConfig[] fontSizeConfig = new FontSizeConfig[] {
            new FontSizeConfig(R.id.fontSize1Layout, R.id.fontSize1CheckBox, 14),
            new FontSizeConfig(R.id.fontSize2Layout, R.id.fontSize2CheckBox, 16),
            new FontSizeConfig(R.id.fontSize3Layout, R.id.fontSize3CheckBox, 18),
            new FontSizeConfig(R.id.fontSize4Layout, R.id.fontSize4CheckBox, 20),
            new FontSizeConfig(R.id.fontSize5Layout, R.id.fontSize5CheckBox, 22) 
    };


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.activity_chat_group_setting);

        Preference fontSizePreference = getPreferenceScreen().findPreference("font_size_preference");
        fontSizePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // A new dialog, view and control set are built on every click, so no state carries
                // over between openings. The dialog is final so the row handlers can dismiss it.
                final AlertDialog alertDialog = CustomAlertDialogBuilder.create(getActivity()).setCancelable(true).create();

                final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_font_size_setting, null);

                // Filled by the loop below. Row handlers read it only when a row is tapped, which
                // happens after show(), so every slot is set by then.
                final FontSizeControl[] controls = new FontSizeControl[fontSizeConfig.length];

                for (int i = 0; i < fontSizeConfig.length; i++) {
                    FontSizeControl control = new FontSizeControl(dialogView.findViewById(fontSizeConfig[i].layoutResId),
                            (CheckBox) dialogView.findViewById(fontSizeConfig[i].checkBoxId), fontSizeConfig[i].fontSize);
                    // Only the row whose size equals the stored font size starts checked. If the
                    // stored value is not one of the five, no box is checked.
                    control.checkbox.setChecked(control.fontSize == CurryManagers.pref.getFontSize());
                    // The size is kept on the view's tag as a boxed Integer and unboxed in
                    // onClick, so one handler body serves every row.
                    control.layout.setTag(control.fontSize);
                    control.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int fontSize = (Integer) v.getTag();
                            // Resets every row so only the tapped one shows as selected. For
                            // example, tapping the 18 row checks the third box and clears the
                            // other four.
                            for (int i = 0; i < fontSizeConfig.length; i++) {
                                controls[i].checkbox.setChecked(controls[i].fontSize == fontSize);
                            }

                            CurryManagers.pref.setFontSize(fontSize);
                            CurryUIs.showToast(getActivity(), R.string.font_size_setting_complete);
                            alertDialog.dismiss();
                        }
                    });
                    controls[i] = control;
                }

                // 移除視窗上下比例者同的空白（the amount of space between the content of the Dialog and the window frame)
                alertDialog.setView(dialogView, 0, 0, 0, 0);
                alertDialog.show();
                return false;
            }
        });

        final Preference voiceMsgPref = getPreferenceScreen().findPreference("voice_msg_preference");
        if (CurryManagers.pref.isPlayVoiceMessageUsingEarpiece()) {
            voiceMsgPref.setSummary(getActivity().getString(R.string.voice_msg_setting_summary_earpiece));
        } else {
            voiceMsgPref.setSummary(getActivity().getString(R.string.voice_msg_setting_summary_speaker));
        }
        voiceMsgPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String[] items = new String[] { getActivity().getString(R.string.play_in_speaker), getActivity().getString(R.string.play_in_earpiece) };
                CustomAlertDialogBuilder.create(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the speaker and item 1 the earpiece, matching the order of
                        // items above, so which == 1 means earpiece.
                        CurryManagers.pref.setPlayVoiceMessageUsingEarpiece(which == 1);

                        // Reads the flag back from the store rather than using which, so the
                        // summary shows what was actually stored.
                        if (CurryManagers.pref.isPlayVoiceMessageUsingEarpiece()) {
                            voiceMsgPref.setSummary(getActivity().getString(R.string.voice_msg_setting_summary_earpiece));
                        } else {
                            voiceMsgPref.setSummary(getActivity().getString(R.string.voice_msg_setting_summary_speaker));
                        }
                    }
                }).show();
                return false;
            }

        });

        CheckBoxPreference autoRotateChattingActivityPref = (CheckBoxPreference) getPreferenceScreen().findPreference("auto_rotate_chatting_activity_preference");
        autoRotateChattingActivityPref.setChecked(CurryManagers.pref.isAutoRotateInChattingActivity());
        autoRotateChattingActivityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean b = (Boolean) newValue;
                CurryManagers.pref.setAutoRotateInChattingActivity(b);
                autoRotateChattingActivityPref.setChecked(b);
                // Returning false stops the framework from applying the change itself. The
                // checkbox was already set explicitly from the value just stored.
                return false;
            }

        });

        CheckBoxPreference stickerPreviewChattingActivityPref = (CheckBoxPreference) getPreferenceScreen().findPreference("sticker_preview_chatting_activity_preference");
        stickerPreviewChattingActivityPref.setChecked(CurryManagers.pref.isStickerPreviewEnabled());
        stickerPreviewChattingActivityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean b = (Boolean) newValue;
                CurryManagers.pref.setStickerPreviewEnabled(b);
                stickerPreviewChattingActivityPref.setChecked(b);
                // Same pattern as auto-rotate: store the value, mirror it into the checkbox, and
                // return false so the framework does not apply the change again.
                return false;
            }

        });
    }

    /**
     * Static description of one font size row, resolved against a particular dialog's views into a
     * FontSizeControl.
     */
    private class FontSizeConfig {

        public final int layoutResId;
        public final int checkBoxId;
        public final int fontSize;

        public FontSizeConfig(int layoutResId, int checkBoxId, int fontSize) {
            this.layoutResId = layoutResId;
            this.checkBoxId = checkBoxId;
            this.fontSize = fontSize;
        }
    }

    /**
     * View references for one row of one dialog instance, together with the size that row selects.
     */
    private class FontSizeControl {

        public final View layout;
        public final CheckBox checkbox;
        public final int fontSize;

        public FontSizeControl(View layout, CheckBox checkbox, int fontSize) {
            this.layout = layout;
            this.checkbox = checkbox;
            this.fontSize = fontSize;
        }
    }

}
