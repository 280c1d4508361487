/*
 * Builds a diagnosis screen that collects the device log, times S3 end points and drives the chat
 * connection through two forced reconnect rounds, then zips, encrypts and mails the results as one
 * report. analyze() gathers the log and the S3 timings off the main thread, then on the main
 * thread starts EndPointDiagnosis. EndPointDiagnosis registers the broadcast receiver and records
 * each connection event until both rounds end or the network is lost. Its finishing callback
 * removes the waiting dialog and hands all three texts to mailReport, which fills a Report and
 * mails it. The receiver registration, the active rounds and the layer selector rule are shared
 * state, and stop() resets all of them.
 */
package com.obtazo.curry.setting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.Pair;

import com.obtazo.curry.BaseActivityHelper;
import com.obtazo.curry.Constants;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.analytics.AbTestGroup;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.android.service.KeepConnectionAndroidService.ConnectionState;
import com.obtazo.curry.client.ServerInfo;
import com.obtazo.curry.client.layer.EpFrameLayerSelector;
import com.obtazo.curry.client.layer.EpFrameLayerSelector.SelectRule;
import com.obtazo.curry.crypt.Encryption;
import com.obtazo.curry.storage.aws.S3EndPointPickUnstableException;
import com.obtazo.curry.storage.aws.S3EndPointPicker;
import com.obtazo.curry.util.DeviceSupport;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Pref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class DiagnosisFragment extends PreferenceFragmentCompat {
	private static final Logger logger = Logger.getInstance(DiagnosisActivity.class);
	/**
	 * Dialog id passed to the host activity's showDialog and removeDialog, so the host activity
	 * must build a dialog for it in onCreateDialog.
	 */
	private final static int DIAGNOSIS_WAITING_KEY = 0;

	/**
	 * One instance for the fragment's lifetime; each start() clears the reports of an earlier run.
	 */
	private final EndPointDiagnosis endPointDiagnosis = new EndPointDiagnosis();

	@Override
	public void onDestroy() {
		// terminate() clears the finishing callback before stopping, so no mail is sent from a
		// destroyed fragment, while the receiver is still unregistered and the select rule reset.
		endPointDiagnosis.terminate();
		super.onDestroy();
	}

	private void analyze() {
		// The pair's first value is the logcat text and the second is the S3 timing summary.
		new AsyncTask<Void, Void, Pair<String, String>>() {
			@Override
			protected Pair<String, String> doInBackground(Void... _void) {
				StringBuilder log = new StringBuilder();
				try {
					// "logcat -d" dumps the current log buffer and exits, so the read loop below
					// ends at end of stream.
					Process process = Runtime.getRuntime().exec("logcat -d");
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(process.getInputStream()));

					String line = null;
					while ((line = bufferedReader.readLine()) != null) {
						log.append(line);
						log.append("\n");
					}
				} catch (IOException e) {
					// The error text goes into the log section, so the report is still produced
					// with whatever was read.
					logger.error("logcat error", e);
					log.append("retrieve logcat error, message: " + e.getMessage());
				}

				Pair<String, String> reportPair;
				Map<String, Long> displayResult = new HashMap<>();
				S3EndPointPicker s3EndPointPicker = new S3EndPointPicker(CurryManagers.pref);
				try {
					// One map per pick round, each holding a duration per end point key; durations
					// are summed per key across rounds.
					List<Map<String, Long>> allResults = s3EndPointPicker.doStartPick();
					for (Map<String, Long> results : allResults) {
						for (Map.Entry<String, Long> result : results.entrySet()) {
							Long duration = displayResult.get(result.getKey());
							// An end point seen for the first time starts from zero; for example
							// 120 ms then 80 ms over two rounds sums to 200.
							if (duration == null) {
								duration = 0l;
							}
							duration += result.getValue();

							displayResult.put(result.getKey(), duration);
						}
					}

					// average duration per end point over all pick rounds
					String resultString = "";
					for (Map.Entry<String, Long> entry : displayResult.entrySet()) {
						String location = S3EndPointPicker.getLocation(entry.getKey());
						// Integer division by the number of rounds, so 200 over 2 rounds prints
						// 100ms; an empty result list leaves no entries, so no division by zero
						// happens.
						resultString += location + ":" + (entry.getValue() / allResults.size()) + "ms\n";
					}
					// The "best" line shows whichever end point the preference holds once picking
					// is done.
					String bestS3EndPoint = CurryManagers.pref.getS3EndPoint();
					resultString = resultString + "\nThe best is:" + S3EndPointPicker.getLocation(bestS3EndPoint);

					reportPair = new Pair<>(log.toString(), resultString);
				} catch (S3EndPointPickUnstableException e) {
					// An unstable pick keeps the log and replaces only the timing text with a
					// fixed message.
					reportPair = new Pair<>(log.toString(), "pick s3 endpoint test error");
				}
				return reportPair;
			}

			@Override
			protected void onPostExecute(final Pair<String, String> reports) {
				// A screen left meanwhile has nothing to run the diagnosis on.
				if (getActivity() == null) {
					return;
				}
				// The callback runs from stop(), after both rounds finish or the network is lost,
				// and then mails all three sections.
				endPointDiagnosis.start(new Runnable() {
					@Override
					public void run() {
						// Closes the waiting dialog opened in onPreExecute, which stays up for the
						// whole log, S3 and end point run.
						getActivity().removeDialog(DIAGNOSIS_WAITING_KEY);
						mailReport(reports.first, reports.second, endPointDiagnosis.getReport());
					}
				});
			}

			@Override
			protected void onPreExecute() {
				// Runs on the main thread before doInBackground, so the dialog is visible during
				// the whole run.
				getActivity().showDialog(DIAGNOSIS_WAITING_KEY);
			}
		}.execute();
	}

	private boolean isMobileConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// False when the device reports no mobile network info; the value only goes into the
		// report.
		return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
	}

	private boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Same check for Wi-Fi; false when no Wi-Fi network info exists.
		return networkInfo != null ? networkInfo.getState() == NetworkInfo.State.CONNECTED : false;
	}

	private void mailReport(String logcat, CharSequence s3Report, CharSequence endPointReport) {
		Pref pref = CurryManagers.pref;
		// Each appendData adds one "key : value" line in call order, and values go through
		// StringBuilder.append(Object), so a null value prints as "null".
		Report report = new Report().appendData("CurryVersion", Constants.CURRENT_VERSION)
				.appendData("Phone Model", DeviceSupport.createPhoneModel())
				.appendData("Android Version", Build.VERSION.RELEASE).appendData("Uid", pref.getUid())
				.appendData("Private Username", pref.getUsername()).appendData("fbuid", pref.getFbuid())
				.appendData("googleUserId", pref.getGoogleUserId()).appendData("twitterId", pref.getTwitterId())
				.appendData("Locale", Locale.getDefault()).appendData("Wifi connected", isWifiConnected())
				.appendData("Mobile connected", isMobileConnected())
				.appendData("InstallId", pref.getTrackingInstallId())
				.appendData("AbTestGroup", AbTestGroup.getInstance(pref.getTrackingInstallId()))
				.appendData("Sticker Context", CurryManagers.stickerManager.getStickerContext(getActivity()).toMap())
				.appendData("current s3 endpoint", pref.getS3EndPoint())
				.appendData("pick s3 endpoints", s3Report)
				.appendData("End Point Diagnosis", endPointReport)
				.appendData("Log", logcat);
		report.mail();
	}

	@Override
	public void onCreatePreferences(Bundle bundle, String rootKey) {

		addPreferencesFromResource(R.xml.activity_diagnosis);

		// The keys here must match those in R.xml.activity_diagnosis, or the lookup yields null.
		Preference analyzePreference = getPreferenceScreen().findPreference("analyze_preference");
		analyzePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				analyze();
				// Returning false leaves the click unhandled, so default preference handling still
				// runs.
				return false;
			}
		});

		final CheckBoxPreference useDefaultS3EndPointPreference = (CheckBoxPreference) getPreferenceScreen()
				.findPreference("use_default_s3_endpoint_preference");
		// The checkbox is synced with the stored setting each time the preferences are created.
		useDefaultS3EndPointPreference.setChecked(CurryManagers.pref.isUseDefaultS3EndPoint());
		useDefaultS3EndPointPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				final Boolean enabled = (Boolean) newValue;

				// Turning the option off is stored at once, and returning true lets the checkbox
				// uncheck.
				if (!enabled) {
					CurryManagers.pref.setUseDefaultS3EndPoint(enabled);
					return true;
				}
				
				// enabling asks for confirmation; the checkbox is updated once confirmed
				new AlertDialog.Builder(getActivity()).setMessage(R.string.use_default_s3_endpoint_message)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								CurryManagers.pref.setUseDefaultS3EndPoint(enabled);
								useDefaultS3EndPointPreference.setChecked(CurryManagers.pref.isUseDefaultS3EndPoint());
							}
						}).setNegativeButton(R.string.cancel, null).show();
				// Returning false keeps the checkbox unchanged for now; OK stores the value and
				// rechecks the box from the stored setting, while Cancel leaves both as they were.
				return false;
			}
		});
	}

	/**
	 * Forwards every broadcast to the diagnosis; it is registered only while a run is in progress.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			endPointDiagnosis.onConnectionStateChanged(intent);
		}
	};

	/**
	 * Accumulates report lines in memory; mail() encrypts them into a zip and sends it.
	 */
	private class Report {
		private final StringBuilder sb = new StringBuilder();

		Report appendData(String key, Object value) {
			sb.append(key);
			sb.append(" : ");
			sb.append(value);
			sb.append("\n");

			return this;
		}

		private String encrypt(CharSequence chars) {
			String result;
			try {
				result = Encryption.createAESEncryption().encrypt(chars.toString());
			} catch (GeneralSecurityException e) {
				// On failure the error message takes the place of the encrypted text, so a file is
				// still written.
				result = "Encrypt report failed:" + e.getMessage();
			}
			return result;
		}

		private File exportFile() {
			// The zip and its single text entry share one name built from the username and the
			// current time.
			String nameWithoutExtension = "report_" + CurryManagers.pref.getUsername() + "_"
					+ new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss", Locale.ENGLISH).format(new Date());
			File file = CurryManagers.curryFileService.getTempFile(nameWithoutExtension + ".zip");

			ZipOutputStream zipOutputStream = null;
			try {
				zipOutputStream = new ZipOutputStream(new FileOutputStream(file));

				ZipEntry zipEntry = new ZipEntry(nameWithoutExtension + ".txt");
				zipOutputStream.putNextEntry(zipEntry);

				logger.debug(sb.toString());
				IOUtils.write(encrypt(sb), zipOutputStream);

				zipOutputStream.closeEntry();
			} catch (IOException e) {
				Logger.getInstance().error("write report txt failed", e);
				// Returns null on any write failure; the finally block closes the stream in both
				// cases.
				return null;
			} finally {
				IOUtils.closeQuietly(zipOutputStream);
			}
			return file;
		}

		public void mail() {
			File shareFile = exportFile();
			if (shareFile == null) {
				// Nothing is sent when exporting failed.
				return;
			}
			Uri uri = Uri.parse("file://" + shareFile);

			// The zip is attached to an ACTION_SEND intent with a fixed recipient and a subject
			// holding the file name.
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("application/zip");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Device analysis - " + shareFile.getName());
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(emailIntent);
		}
	}

	/**
	 * Runs two rounds in sequence, the first under ALWAYS_SSL and the second under
	 * ALWAYS_LITE_SECURE, logging each connection state into reports.
	 */
	private final class EndPointDiagnosis {
		/**
		 * Guards against registering the receiver twice and against unregistering it when it is
		 * not registered.
		 */
		private volatile boolean isReceiverRegistered = false;
		private final List<String> reports = new ArrayList<>();
		private Runnable onDone;
		private Round firstRound;
		private Round secondRound;

		public void start(Runnable onDone) {
			this.onDone = onDone;
			reports.clear();
			reports.add("\nStart >>>>>>>>>>>");
			// The receiver is registered before the first round disconnects, so events from that
			// disconnect are caught.
			registConnectionStateBroadcastReceiver();

			secondRound = null;
			firstRound = new Round();
			firstRound.start(SelectRule.ALWAYS_SSL);

			ChattingAndroidService.requestCurrentConnectionState(getActivity());
		}

		public void terminate() {
			onDone = null;
			stop();
		}

		private void onConnectionStateChanged(Intent intent) {
			// Other actions are ignored; WAITING_NETWORK_STATE aborts the whole run, and any other
			// state goes to whichever round is active.
			if ("com.obtazo.curry.android.service.CONNECTION_EVENT".equals(intent.getAction())) {
				ServerInfo serverInfo = (ServerInfo) intent.getSerializableExtra("com.obtazo.curry.android.service.KEY_SERVER_NAME");
				ConnectionState connectionState = (ConnectionState) intent
						.getSerializableExtra("com.obtazo.curry.android.service.KEY_CONNECT_STATE");
				String layerType = intent.getStringExtra("com.obtazo.curry.android.service.KEY_LAYER_TYPE");

				if (ConnectionState.WAITING_NETWORK_STATE == connectionState) {
					reports.add("Abort because WAITING_NETWORK_STATE <<<<<<<<<<<<");
					stop();
				} else {
					if (firstRound != null) {
						firstRound.onConnectionState(connectionState, serverInfo, layerType);
					}
					if (secondRound != null) {
						secondRound.onConnectionState(connectionState, serverInfo, layerType);
					}
				}
			}
		}

		private void onRoundStopped(Round round) {
			// A finished first round is replaced by the second; secondRound then points to the new
			// round, so the check below fails for the first round.
			if (firstRound == round) {
				firstRound = null;
				secondRound = new Round();
				secondRound.start(SelectRule.ALWAYS_LITE_SECURE);
			}

			if (secondRound == round) {
				// The end of the second round ends the whole diagnosis.
				reports.add("End <<<<<<<<<<<<");
				stop();
			}
		}

		private void registConnectionStateBroadcastReceiver() {
			if (!isReceiverRegistered) {
				isReceiverRegistered = true;
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.obtazo.curry.android.service.CONNECTION_EVENT");
				BaseActivityHelper.registerAppReceiver(getActivity(), receiver, intentFilter);
			}
		}

		private void stop() {
			if (isReceiverRegistered) {
				// Unregisters the receiver only if it is registered, so stop() is safe to call
				// repeatedly.
				getActivity().unregisterReceiver(receiver);
				isReceiverRegistered = false;
			}

			// Restores the default rule, so later connections no longer use a round's forced
			// layer.
			EpFrameLayerSelector.INSTANCE.setSelectRule(SelectRule.DEFAULT);

			firstRound = null;
			secondRound = null;
			if (onDone != null) {
				// The callback is cleared after running, so a later stop() cannot send the report
				// a second time.
				onDone.run();
				onDone = null;
			}
		}

		private CharSequence getReport() {
			// Joins the collected lines, one per line, in the order they were recorded.
			StringBuilder sb = new StringBuilder();
			for (String report : reports) {
				sb.append(report);
				sb.append("\n");
			}
			return sb;
		}

		/**
		 * Tracks one reconnect cycle: the first SCHEDULE_RECONNECT marks it started and a
		 * following LOGINED ends it.
		 */
		private class Round {
			private boolean started = false;
			private boolean end = false;

			// a round ends on LOGINED after its first SCHEDULE_RECONNECT, or aborts on a second one
			private void onConnectionState(ConnectionState connectionState, ServerInfo serverInfo, String layer) {
				String date = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss.SSS", Locale.ENGLISH).format(new Date());
				String report = date + " - Layer:" + layer + "\t- State:" + connectionState + "\t- Server info: "
						+ serverInfo;
				logger.debug("end point diagnosis state - " + report);
				reports.add(report);


				// Sequence SCHEDULE_RECONNECT then LOGINED ends the round normally, while
				// SCHEDULE_RECONNECT, SCHEDULE_RECONNECT aborts it; a LOGINED before any
				// SCHEDULE_RECONNECT is only logged.
				if (ConnectionState.SCHEDULE_RECONNECT == connectionState) {
					if (started) {
						end = true;
						reports.add("Round Abort because SCHEDULE_RECONNECT twice ==================");
						onRoundStopped(this);
						return;
					} else if (!started) {
						started = true;
					}
				}

				// The end flag keeps a second LOGINED from stopping the round again.
				if (ConnectionState.LOGINED == connectionState && started && !end) {
					end = true;
					reports.add("Round End ==================");
					onRoundStopped(this);
				}
			}

			public void start(SelectRule selectRule) {
				// Flags are reset so each round starts fresh before the select rule is set and the
				// service is asked to disconnect.
				started = false;
				end = false;
				EpFrameLayerSelector.INSTANCE.setSelectRule(selectRule);

				ChattingAndroidService.tryDisconnect(getActivity());

				reports.add("Round Start ==================");
			}
		}
	}
}
