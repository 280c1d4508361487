/*
 * Binds the notification settings screen to the values held by CurryManagers.pref and reports the
 * final state to analytics. A master switch placed in the action bar stores the all-notifications
 * flag and enables or disables the whole preference screen. Six checkbox preferences are each tied
 * to one stored flag through a NotificationPreference entry. Two clickable preferences open
 * 24-hour time pickers for the start and end of the notification window; a start that is not
 * before the stored end, or an end that is not after the stored start, is refused. Setup runs in
 * onActivityCreated on the screen that onCreatePreferences inflated, and onDestroy sends an
 * analytics snapshot.
 */
package com.obtazo.curry.setting;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.util.CurryUIs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class NotificationSettingFragment extends BasePreferenceFragmentCompat {
  /**
   * Formats stored times as two-digit 24-hour values, e.g. hour 21 and minute 5 become "21:05". It
   * is shared by the summaries and by the analytics strings.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
  private Preference notificationTimeStartPref;
  private Preference notificationTimeEndPref;


  /**
   * Each entry ties one checkbox key from the preference XML to a getter and setter on
   * CurryManagers.pref. Every key must exist in the screen as a CheckBoxPreference, because
   * initNotificationPreference casts the lookup without checking it.
   */
  private final NotificationPreference[] prefs = new NotificationPreference[]{
      new NotificationPreference() {
        @Override
        public boolean get() {
          return CurryManagers.pref.getRingtoneSetting();
        }

        @Override
        public String getKey() {
          return "ENABLE_RINGTONE_NOTIFICATION";
        }

        @Override
        public void set(boolean isChecked) {
          CurryManagers.pref.setRingtoneSetting(isChecked);
        }
      },
      new NotificationPreference() {
        @Override
        public boolean get() {
          return CurryManagers.pref.getVibrationSetting();
        }

        @Override
        public String getKey() {
          return "NOTIFY_VIBRATION_KEY";
        }

        @Override
        public void set(boolean isChecked) {
          CurryManagers.pref.setVibrationSetting(isChecked);
        }
      },
      new NotificationPreference() {
        @Override
        public boolean get() {
          return CurryManagers.pref.isChattingNotificationEnable();
        }

        @Override
        public String getKey() {
          return "chatting_notification";
        }

        @Override
        public void set(boolean isChecked) {
          CurryManagers.pref.setChattingNotificationEnable(isChecked);
        }
      },
      new NotificationPreference() {
        @Override
        public boolean get() {
          return CurryManagers.pref.isNotificationShowContent();
        }

        @Override
        public String getKey() {
          return "show_notification_content" ;
        }

        @Override
        public void set(boolean isChecked) {
          CurryManagers.pref.setNotificationShowContent(isChecked);
        }
      },
      new NotificationPreference() {
        @Override
        public boolean get() {
          return CurryManagers.pref.isForumReplyNotificationEnable();
        }

        @Override
        public String getKey() {
          return "forum_reply_notification" ;
        }

        @Override
        public void set(boolean isChecked) {
          CurryManagers.pref.setForumReplyNotification(isChecked);
        }
      },

      new NotificationPreference() {
        @Override
        public boolean get() {
          return CurryManagers.pref.isNotificationTimeEnable();
        }

        @Override
        public String getKey() {
          return "notification_time" ;
        }

        @Override
        public void set(boolean isChecked) {
          CurryManagers.pref.setNotificationTimeEnable(isChecked);
        }
      }
  };

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The master switch is set up first, so the screen's enabled state is settled before the
    // checkboxes and time entries are bound. All of these lookups rely on the screen that
    // onCreatePreferences inflated earlier.
    initAllNotificationEnable();

    for (NotificationPreference pref : prefs) {
      initNotificationPreference(pref);
    }

    initNotifyTimePrefs();
  }

  /**
   * Splits the stored end Date into hour and minute through a calendar in the default time zone.
   * The result gives the values the end-time picker opens with and the analytics string.
   */
  private NotificationTime getEndTime() {
    Date startTime = CurryManagers.pref.getNotificationEndTime();
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(startTime);
    return new NotificationTime(calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE));
  }

  /**
   * Same as getEndTime, but for the stored start time.
   */
  private NotificationTime getStartTime() {
    Date startTime = CurryManagers.pref.getNotificationStartTime();
    Calendar calendar = new GregorianCalendar();
    calendar.setTime(startTime);
    return new NotificationTime(calendar.get(Calendar.HOUR_OF_DAY),
        calendar.get(Calendar.MINUTE));
  }

  /**
   * A start whose Date is equal to or after the stored end Date gets a toast and is not saved.
   * Otherwise the pick is stored and the summary is rebuilt.
   */
  private final TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog
      .OnTimeSetListener() {
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
      // Time selected.
      Date startTime = new Date(0, 0, 0, hourOfDay, minute);
      Date endTimeFromPref = CurryManagers.pref.getNotificationEndTime();
      if (startTime.after(endTimeFromPref) || startTime.equals(endTimeFromPref)) {
        Toast.makeText(getActivity(), R.string.error_set_notification_time, Toast.LENGTH_SHORT)
            .show();
        return;
      }

      CurryManagers.pref.setNotificationStartTime(hourOfDay, minute);
      // The summary reads the value back from storage instead of using the picked numbers, so it
      // shows what was actually persisted.
      String formattedStartTime = dateFormat.format(CurryManagers.pref.getNotificationStartTime());
      notificationTimeStartPref.setSummary(String.format(getString(R.string
          .notification_time_start_summary), formattedStartTime));
    }
  };

  /**
   * Mirror of startTimeSetListener: an end whose Date is equal to or before the stored start Date
   * is refused, and the old end stays stored.
   */
  private final TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog
      .OnTimeSetListener() {
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
      // Time selected.
      Date endTime = new Date(0, 0, 0, hourOfDay, minute);
      Date startTimeFromPref = CurryManagers.pref.getNotificationStartTime();
      if (endTime.before(startTimeFromPref) || endTime.equals(startTimeFromPref)) {
        Toast.makeText(getActivity(), R.string.error_set_notification_time, Toast.LENGTH_SHORT)
            .show();
        return;
      }

      CurryManagers.pref.setNotificationEndTime(hourOfDay, minute);
      String formattedEndTime = dateFormat.format(CurryManagers.pref.getNotificationEndTime());
      notificationTimeEndPref.setSummary(String.format(getString(R.string
          .notification_time_end_summary), formattedEndTime));
    }
  };

  private void initAllNotificationEnable() {
    // Inflated with a null parent because the view is handed to the action bar as its custom view,
    // with explicit layout params.
    SwitchCompat actionBarSwitch = (SwitchCompat) LayoutInflater.from(getActivity()).inflate(R.layout
        .widget_menu_switch_compat, null);

    // The fragment must be hosted by NotificationSettingActivity; any other host fails this cast.
    NotificationSettingActivity activity = (NotificationSettingActivity) getActivity();
    activity.getSupportActionBar().setDisplayShowCustomEnabled(true);


    // Places the switch at the right end of the bar, centred vertically, with a right margin of 16
    // converted by CurryUIs.toPixel.
    ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
        ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    params.setMargins(0, 0, CurryUIs.toPixel(getActivity(), 16), 0);
    activity.getSupportActionBar().setCustomView(actionBarSwitch, params);
    // The listener is attached before the initial setChecked. Restoring a stored true therefore
    // also runs it, because a switch starts unchecked, so it writes the same value back and
    // rebinds the checkboxes.
    actionBarSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
      CurryManagers.pref.setAllNotificationEnable(isChecked);

      // Rebinds every checkbox to its stored value after the master flag changes.
      for (NotificationPreference pref : prefs) {
        initNotificationPreference(pref);
      }

      getPreferenceScreen().setEnabled(isChecked);
    });
    actionBarSwitch.setChecked(CurryManagers.pref.isAllNotificationEnable());
    // Also set directly, because setChecked fires no listener when the stored value is false and
    // the switch is already unchecked.
    getPreferenceScreen().setEnabled(CurryManagers.pref.isAllNotificationEnable());
  }

  private void initNotificationPreference(final NotificationPreference pref) {
    // A key with no matching preference gives null, which fails on the next line.
    final CheckBoxPreference checkboxPref = (CheckBoxPreference) getPreferenceScreen().findPreference(pref
        .getKey());
    checkboxPref.setChecked(pref.get());
    // Calling this again, as the master switch does, replaces the previous listener instead of
    // adding a second one.
    checkboxPref.setOnPreferenceChangeListener((preference, newValue) -> {
      boolean isChecked = (Boolean) newValue;
      pref.set(isChecked);
      checkboxPref.setChecked(isChecked);
      // Returning false stops the preference library from applying or persisting the new value
      // itself. The value lives only in CurryManagers.pref, and setChecked above updates the box
      // by hand.
      return false;
    });
  }

  private void initNotifyTimePrefs() {
    notificationTimeStartPref = getPreferenceScreen().findPreference("notification_time_start");
    notificationTimeEndPref = getPreferenceScreen().findPreference("notification_time_end");
    String formattedStartTime = dateFormat.format(CurryManagers.pref.getNotificationStartTime());
    notificationTimeStartPref.setSummary(String.format(getString(R.string
        .notification_time_start_summary), formattedStartTime));
    String formattedEndTime = dateFormat.format(CurryManagers.pref.getNotificationEndTime());
    notificationTimeEndPref.setSummary(String.format(getString(R.string
        .notification_time_end_summary), formattedEndTime));
    // Opens a 24-hour picker preset to the stored start; the chosen time then goes through
    // startTimeSetListener's ordering check.
    notificationTimeStartPref.setOnPreferenceClickListener((preference) -> {
        NotificationTime notificationTime = getStartTime();
        new TimePickerDialog(getActivity(), startTimeSetListener, notificationTime
            .hour, notificationTime.minute, true).show();
        return false;
    });

    notificationTimeEndPref.setOnPreferenceClickListener((preference) -> {
      NotificationTime notificationTime = getEndTime();
      new TimePickerDialog(getActivity(), endTimeSetListener, notificationTime
          .hour, notificationTime.minute, true).show();
      return false;
    });
  }

  @Override
  public void onDestroy() {
    // Runs before super.onDestroy, so the snapshot reflects the settings as the user left the
    // screen.
    submitAnalytics();
    super.onDestroy();
  }

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    addPreferencesFromResource(R.xml.activity_notification_setting);
  }

  /**
   * Holds the hour and minute of a stored time; toString renders them through dateFormat, e.g. 7
   * and 5 give "07:05".
   */
  private static class NotificationTime {
    public final int hour;
    public final int minute;

    private NotificationTime(int hour, int minute) {
      this.hour = hour;
      this.minute = minute;
    }

    @Override
    public String toString() {
      return NotificationSettingFragment.dateFormat.format(new Date(0, 0, 0, hour,
          minute));
    }
  }

  /**
   * Links one checkbox key to one stored boolean flag.
   */
  interface NotificationPreference {
    boolean get();

    String getKey();

    void set(boolean isChecked);
  }

  private void submitAnalytics() {
    boolean isNotificationTimeEnabled = CurryManagers.pref.isNotificationTimeEnable();
    NotificationTime startTime = getStartTime();
    NotificationTime endTime = getEndTime();

    boolean isAllNotificationEnable = CurryManagers.pref.isAllNotificationEnable();

    boolean isRingtoneEnabled = CurryManagers.pref.getRingtoneSetting();
    boolean isVibrationEnabled = CurryManagers.pref.getVibrationSetting();
    boolean isShowNotificationContent = CurryManagers.pref.isNotificationShowContent();
    boolean isForumReplyNotificationEnable = CurryManagers.pref.isForumReplyNotificationEnable();
    Map<String, String> params = new HashMap<>();
    // When the master switch is off, every flag is reported as "false" and both times as empty
    // strings, whatever the individual flags store.
    if (isAllNotificationEnable) {
      params.put("isAllNotificationEnable", Boolean.toString(isAllNotificationEnable));
      params.put("isRingtoneEnable", Boolean.toString(isRingtoneEnabled));
      params.put("isVibrationEnable", Boolean.toString(isVibrationEnabled));
      params.put("isShowNotificationContent", Boolean.toString(isShowNotificationContent));
      params.put("isNotificationTimeEnable", Boolean.toString(isNotificationTimeEnabled));
      params.put("isForumReplyNotificationEnable", Boolean.toString(isForumReplyNotificationEnable));
      // Times are sent only when the notification window is enabled; otherwise they are blank.
      if (isNotificationTimeEnabled) {
        params.put("startTime", startTime.toString());
        params.put("endTime", endTime.toString());
      } else {
        params.put("startTime", "");
        params.put("endTime", "");
      }
    } else {
      params.put("isAllNotificationEnable", "false");
      params.put("isRingtoneEnable", "false");
      params.put("isVibrationEnable", "false");
      params.put("isShowNotificationContent", "false");
      params.put("isNotificationTimeEnable", "false");
      params.put("isForumReplyNotificationEnable", "false");
      params.put("startTime", "");
      params.put("endTime", "");
    }

    AnalyticsServices.getInstance().setNotificationChange(params);
  }
}
