/*
 * Opens an email share intent to a fixed recipient that attaches the current day's debug log from
 * device external storage.
 */
package com.obtazo.curry.setting.engineer;

import android.content.Intent;
import android.net.Uri;

import com.obtazo.curry.setting.HelpSettingFragment;
import com.obtazo.curry.storage.DeviceExternalStorage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class EngineerSendDeviceLog extends EngineerRunnable {
  private HelpSettingFragment helpSettingFragment;

  public EngineerSendDeviceLog(HelpSettingFragment helpSettingFragment) {
    super("寄出Device Log", "");
    this.helpSettingFragment = helpSettingFragment;
  }

  @Override
  public void run() {
    // The name is "debug_log", then the date as yyyy_MM_dd in the default time zone, then ".txt",
    // so only today's file is picked.
    final File file = DeviceExternalStorage.getInstance().getFile("debug_log" + new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".txt");
    Uri URI = Uri.fromFile(file);
    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setType("application/zip");
    String[] sendTo = { "devlog@mail.example" };
    emailIntent.putExtra(Intent.EXTRA_EMAIL, sendTo);
    // The subject repeats the file name, so it carries the log's date.
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Log:" + file.getName());
    emailIntent.putExtra(Intent.EXTRA_STREAM, URI);
    helpSettingFragment.startActivity(emailIntent);
  }
}
