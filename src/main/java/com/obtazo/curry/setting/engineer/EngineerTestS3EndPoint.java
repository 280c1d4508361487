/*
 * Times S3 endpoints off the UI thread and shows each endpoint's average time, plus the endpoint
 * stored in preferences as the best one. Dialog id 0 is shown before the work and removed after
 * it. Success opens an alert with the text; failure shows a toast.
 */
package com.obtazo.curry.setting.engineer;

import android.content.Context;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.setting.HelpSettingFragment;
import com.obtazo.curry.storage.aws.S3EndPointPickUnstableException;
import com.obtazo.curry.storage.aws.S3EndPointPicker;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.widget.CustomAlertDialogBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EngineerTestS3EndPoint extends EngineerAsyncTask<Void, String> {
  private HelpSettingFragment helpSettingFragment;

  public EngineerTestS3EndPoint(HelpSettingFragment helpSettingFragment, Context context) {
    // The summary starts as the location of the currently stored endpoint.
    super(context, "Test S3 EndPoints", S3EndPointPicker.getLocation(CurryManagers.pref.getS3EndPoint()));
    this.helpSettingFragment = helpSettingFragment;
  }

  @Override
  protected String doInBackground(Void... params) throws AsyncException, DomainException {
    try {
      Map<String, Long> displayResult = new HashMap<String, Long>();
      S3EndPointPicker s3EndPointPicker = new S3EndPointPicker(CurryManagers.pref);
      List<Map<String, Long>> allResults = s3EndPointPicker.doStartPick();
      for (Map<String, Long> results : allResults) {
        for (Map.Entry<String, Long> result : results.entrySet()) {
          // Sums each endpoint's durations over every map in the list, starting from 0 the first
          // time a key is seen.
          Long duration = displayResult.get(result.getKey());
          if (duration == null) {
            duration = 0L;
          }
          duration += result.getValue();
          displayResult.put(result.getKey(), duration);
        }
      }
      String resultString = "";
      for (Map.Entry<String, Long> entry : displayResult.entrySet()) {
        String location = S3EndPointPicker.getLocation(entry.getKey());
        // The average is the sum divided by the number of maps, using long division: 120 and 85 ms
        // over two maps gives 205/2 = 102ms. An empty list leaves no entries, so no division runs.
        resultString += location + ":" + (entry.getValue() / allResults.size()) + "ms\n";
      }
      // Read after the pick, which was built with the same preferences object.
      String bestS3EndPoint = CurryManagers.pref.getS3EndPoint();
      resultString += "\nThe best is:" + S3EndPointPicker.getLocation(bestS3EndPoint);
      return resultString;
    } catch (S3EndPointPickUnstableException e) {
      // An unstable pick gives this toast and a null result instead of text.
      CurryUIs.showToast(helpSettingFragment.getActivity(), "pick s3 endpoint test error");
    }
    return null;
  }

  @Override
  protected void onPreExecute() {
    helpSettingFragment.getActivity().showDialog(0);
  }

  @Override
  protected void postExecute() {
    helpSettingFragment.getActivity().removeDialog(0);
  }

  @Override
  protected void postExecuteFail(AsyncException exception) {
    CurryUIs.showToast(helpSettingFragment.getActivity(), "pick s3 endpoint test error");
  }

  @Override
  protected void postExecuteSuccess(String result) {
    CustomAlertDialogBuilder.create(helpSettingFragment.getActivity()).setMessage(result).setPositiveButton("OK", null).show();
  }

}
