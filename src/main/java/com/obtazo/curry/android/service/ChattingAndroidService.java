/*
 * Keeps a chat connection running as an Android service and handles the frames it carries. When a
 * connection comes up, a Login frame is queued and a 30-second timeout is armed. A LoginResponse
 * cancels that timeout, marks the send queue as logged in, registers for push and fetches missed
 * messages and offline system events. A LoginError cancels the timeout and either stops the
 * service or drops the connection. Every SendText that goes out gets a 10-second resend task in
 * timeoutTasks, keyed by message id, which an ack or send error removes. A wake-up alarm at 04:00
 * restarts the service with ACTION_BACKUP, and that backup run arms the next alarm.
 */
package com.obtazo.curry.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;

import com.google.android.c2dm.C2DMessaging;
import com.obtazo.curry.BaseActivityHelper;
import com.obtazo.curry.Constants;
import com.obtazo.curry.CurryErrorEvent;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.PushMessagingEvent;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.ReceiveDataListener;
import com.obtazo.curry.endpoint.frame.IEpFrame;
import com.obtazo.curry.endpoint.frame.Login;
import com.obtazo.curry.endpoint.frame.LoginError;
import com.obtazo.curry.endpoint.frame.LoginResponse;
import com.obtazo.curry.endpoint.frame.ReceiveAck;
import com.obtazo.curry.endpoint.frame.ReceiveLiteText;
import com.obtazo.curry.endpoint.frame.ReceiveText;
import com.obtazo.curry.endpoint.frame.SendAck;
import com.obtazo.curry.endpoint.frame.SendError;
import com.obtazo.curry.endpoint.frame.SendText;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.regist.DeviceCredential;
import com.obtazo.curry.status.model.ChatStatusMapper;
import com.obtazo.curry.status.model.IChatStatus;
import com.obtazo.curry.status.model.ReceivedStatus;
import com.obtazo.curry.util.ExecutorFactory;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.RpcAsyncTask;
import com.obtazo.future.Futures;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public class ChattingAndroidService extends KeepConnectionAndroidService<ChattingAndroidService> {

	/**
	 * Starts the service if needed; none of the action branches in onStartCommand below matches
	 * this action, so only super.onStartCommand sees it.
	 */
	public static void requestCurrentConnectionState(Context context) {
		Intent intent = new Intent(context, ChattingAndroidService.class);
		intent.setAction("com.obtazo.curry.ACTION_REQUEST_CONNECTION_STATE");
		context.startService(intent);
	}

	/**
	 * Like requestCurrentConnectionState, this action reaches only super.onStartCommand.
	 */
	public static void tryDisconnect(Context context) {
		Intent intent = new Intent(context, ChattingAndroidService.class);
		intent.setAction("com.obtazo.curry.ACTION_DISCONNECT");
		context.startService(intent);
	}

	private final Logger logger = Logger.getInstanceForNetwork();

	public static final String ACTION_RETRIEVE_UNRECEIVED_MESSAGE = "com.obtazo.curry.ACTION_RETRIEVE_UNRECEIVED_MESSAGE";

	public static final String ACTION_RETRIEVE_OFFLINE_SYS_EVENT = "com.obtazo.curry.ACTION_RETRIEVE_OFFLINE_SYS_EVENT";

	public static final String ACTION_BACKUP = "com.obtazo.curry.ACTION_BACKUP";

	/**
	 * Seconds the login may wait for a LoginResponse or LoginError before the connection is
	 * interrupted.
	 */
	private static final int LOGIN_TIMEOUT = 30;

	/**
	 * Seconds an outgoing SendText may wait for a SendAck or SendError before it is resent or
	 * dropped.
	 */
	private static final int TIMEOUT_RETRY_INTERVAL = 10;

	private static final String WAKELOCK_KEY = "CURRY_C2DM_OFFLINE_MSG";

	/**
	 * Created in init and shut down in onDestroy; its single thread runs the login timeout and all
	 * resend tasks.
	 */
	private ScheduledExecutorService scheduler;

	/**
	 * Static, so it is created only on the first init in the process; it is held while offline
	 * fetches, backups and push-registration updates run.
	 */
	private static PowerManager.WakeLock wakeLock;

	/**
	 * System events go to receiveSysEvent and topic messages to receiveDomainMessage. A ReceiveAck
	 * is sent only when the manager returns true, so a frame with neither flag, or one the manager
	 * refuses, is never acknowledged.
	 */
	private final ReceiveDataListener<ReceiveText> receiveTextListener = new ReceiveDataListener<ReceiveText>() {
		@Override
		public void onReceive(final ReceiveText frame) {
			runOnBackgroundThread(new Runnable() {
				@Override
				public void run() {
					boolean b = false;
					if (frame.getDestination().isSysEvent())
						b = CurryManagers.chattingManager.receiveSysEvent(frame);
					else if (frame.getDestination().hasTopic())
						b = CurryManagers.chattingManager.receiveDomainMessage(frame);
					if (b)
						CurryManagers.epFrameClientBridge.sendFrame(new ReceiveAck(frame.getMessageId(), false));
				}
			});
		}
	};

	private final ReceiveDataListener<ReceiveLiteText> receiveLiteTextListener = new ReceiveDataListener<ReceiveLiteText>() {
		@Override
		public void onReceive(final ReceiveLiteText frame) {
			runOnBackgroundThread(new Runnable() {
				@Override
				public void run() {
					// Decodes the frame data into a chat status and passes it on with topic,
					// sender and send time; these frames get no acknowledgement.
					IChatStatus c = ChatStatusMapper.getInstance().decode(frame.getData());
					ReceivedStatus s = new ReceivedStatus(frame.getTopic(), frame.getSenderUid(), c, frame.getSendTime());
					CurryManagers.chattingManager.receiveChatStatus(s);
				}
			});
		}
	};

	/**
	 * Set only after init registers the receiver, so onDestroy does not unregister a receiver that
	 * was never registered, for example when init returned false.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Holds the pending login timeout. Response, error and the timeout all claim it with
	 * getAndSet(null), and only a claim that finds it non-null acts, so at most one of them
	 * handles a login attempt.
	 */
	private final AtomicReference<ScheduledFuture<Void>> markLoginTimeoutFuture = new AtomicReference<ScheduledFuture<Void>>();

	private final ReceiveDataListener<LoginError> receiveLoginErrorListener = new ReceiveDataListener<LoginError>() {
		@Override
		public void onReceive(LoginError frame) {
			// Clearing the timeout first means a timeout firing at the same moment finds null and
			// leaves the connection alone.
			ScheduledFuture<Void> ftr = markLoginTimeoutFuture.getAndSet(null);
			if (ftr != null)
				ftr.cancel(false);
			Intent intent = new Intent("com.obtazo.curry.CURRY_EVENT");
			// Version and authentication errors are final: the service stops and broadcasts an
			// event code. Any other type only interrupts the connection and returns, so nothing is
			// broadcast and the service keeps running.
			switch (frame.type()) {
			case VERSION_INCOMPATIABLE:
				intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", CurryErrorEvent.LOGIN_ERROR_NEED_UPDATE);
				break;
			case AUTHENTICATION_FAIL:
				intent.putExtra("com.obtazo.curry.KEY_EVENT_CODE", CurryErrorEvent.LOGIN_ERROR_NEED_REINSTALL);
				break;
			default:
				interruptConnection(false);
				return;
			}
			// The connection is stopped before receivers learn of the error, and then the service
			// ends itself.
			stop();
			sendBroadcast(intent);
			stopSelf();
		}
	};

	/**
	 * Counts fetch requests for unreceived messages. A value of 1 means a fetch is running, and
	 * higher values mean more requests arrived while it ran.
	 */
	private final AtomicInteger fetchingUnreceivedMessageAttempt = new AtomicInteger(0);

	private final ReceiveDataListener<LoginResponse> receiveLoginResponseListener = new ReceiveDataListener<LoginResponse>() {
		@Override
		public void onReceive(LoginResponse frame) {
			ScheduledFuture<Void> ftr = markLoginTimeoutFuture.getAndSet(null);
			if (ftr != null)
				ftr.cancel(false);
			// The queue is switched to logged-in and LOGINED is published before the fetches
			// start.
			sendQueue.switchLoginState(true);
			updateConnectionState(KeepConnectionAndroidService.ConnectionState.LOGINED);
			Logger.getInstance(C2DMessaging.class).debug("login");
			C2DMessaging.register(getApplicationContext());
			fetchUnreceivedMessageIfNeeded();
			fetchOfflineSysEventIfNeeded();
			// A blank client IP leaves the stored IP unchanged.
			if (!StringUtils.isBlank(frame.getClientIP()))
				CurryManagers.pref.setMyIP(frame.getClientIP());
			ChattingAndroidService.this.onLogined();
		}
	};

	/**
	 * An entry means the message still waits for an ack. Removing the entry is the claim that lets
	 * exactly one of ack, error or resend timeout act on it.
	 */
	final ConcurrentHashMap<String, Future<Void>> timeoutTasks = new ConcurrentHashMap<String, Future<Void>>();

	private final ReceiveDataListener<SendAck> receiveSendAckListener = new ReceiveDataListener<SendAck>() {
		@Override
		public void onReceive(final SendAck frame) {
			runOnBackgroundThread(new Runnable() {
				@Override
				public void run() {
					String messageId = frame.getMessageId();
					// Only the handler that removes the pending entry updates the manager, so a
					// late or duplicate ack after a resend or timeout is ignored.
					if (cancelResendSchedule(messageId))
						CurryManagers.chattingManager.updateReceiveSendAck(frame);
				}
			});
		}
	};

	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only UPDATE push events are acted on. The file-transfer and screen-off actions in
			// the intent filter reach this receiver but are ignored here.
			if ("com.obtazo.curry.PushMessagingEvent.ACTION_NAME".equals(intent.getAction())) {
				PushMessagingEvent event = PushMessagingEvent.createFromIntent(intent);
				if (PushMessagingEvent.Type.UPDATE == event.getType())
					updateRegistrationIdToCurry(event.getRegistrationId());
			}
		}
	};

	private final ReceiveDataListener<SendError> receiveSendErrorListener = new ReceiveDataListener<SendError>() {
		@Override
		public void onReceive(final SendError frame) {
			runOnBackgroundThread(new Runnable() {
				@Override
				public void run() {
					SendText sendText = frame.getSendText();
					String messageId = sendText.getMessageId();
					// Same claim rule as the ack listener: the error is recorded only if the
					// resend task was still pending.
					if (cancelResendSchedule(messageId)) CurryManagers.chattingManager.updateReceiveSendError(messageId);
				}
			});
		}
	};

	private void onLogined() {
		Futures.eventLoop(new Runnable() {
			@Override
			public void run() {
			
			}
		});
	}

	/**
	 * Returns true only if this call removed a pending task. The task is cancelled without
	 * interrupting it if it is already running.
	 */
	private boolean cancelResendSchedule(String messageId) {
		Future<Void> ftr = timeoutTasks.remove(messageId);
		if (ftr != null) {
			ftr.cancel(false);
			return true;
		}
		return false;
	}

	private void cancelScheduleBackup() {
		// Rebuilds the same component, action and request code 0 as scheduleBackup, so the
		// PendingIntent matches the armed alarm and cancelling removes it.
		Intent intent = new Intent();
		intent.setClass(this, getDeclaringClass());
		intent.setAction(ACTION_BACKUP);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pendingIntent);
	}

	/**
	 * Runs the push re-registration once per version change. When the stored version differs from
	 * the current one, including when none is stored yet, the old registration id is cleared,
	 * registration starts again and the current version is stored.
	 */
	private void checkCurryVersionForC2dm() {
		String originalVersion = CurryManagers.pref.getCurryVersion();
		Logger.getInstance(C2DMessaging.class).debug("originalVersion:" + originalVersion + " CURRENT_VERSION:" + Constants.CURRENT_VERSION.toString());
		if (!Constants.CURRENT_VERSION.toString().equals(originalVersion)) {
			Logger.getInstance(C2DMessaging.class).debug("version");
			C2DMessaging.clearGcmRegistrationId(ChattingAndroidService.this);
			C2DMessaging.register(getApplicationContext());
			CurryManagers.pref.setCurryVersion(Constants.CURRENT_VERSION.toString());
		}
	}

	private void fetchOfflineSysEventIfNeeded() {
		runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// The lock is released only if still held, since the shared lock may already have
				// been released by other work.
				wakeLock.acquire();
				CurryManagers.chattingManager.retrieveOfflineSysEvents();
				if (wakeLock.isHeld()) wakeLock.release();
			}
		});
	}

	/**
	 * For example, the first call moves the counter from 0 to 1 and starts a fetch. Two calls
	 * during that fetch bring it to 3 and start nothing. On completion getAndSet(0) returns 3, so
	 * one more fetch runs, and when that fetch ends with 1 the loop stops.
	 */
	private void fetchUnreceivedMessageIfNeeded() {
		int attempt = fetchingUnreceivedMessageAttempt.incrementAndGet();
		if (attempt <= 1) {
			Futures.eventLoop(new Runnable() {
				@Override
				public void run() {
					wakeLock.acquire();
					CurryManagers.chattingManager.retrieveUnreceivedMessage().whenComplete(new Runnable() {
						@Override
						public void run() {
							if (wakeLock.isHeld()) wakeLock.release();
							// requests that arrived while fetching trigger one more fetch
							if (fetchingUnreceivedMessageAttempt.getAndSet(0) > 1) fetchUnreceivedMessageIfNeeded();
						}
					});
				}
			});
		}
	}

	@Override
	protected Class<ChattingAndroidService> getDeclaringClass() {
		return ChattingAndroidService.class;
	}

	@Override
	public boolean init() {
		// Returns false before registering anything when there is no account or deletion of the
		// account is under way.
		if (!CurryManagers.pref.isAccountExists() || CurryManagers.pref.isEnterDeleteAccount()) return false;
		CurryManagers.epFrameClientBridge.registerToFrameReceiver(frameReceiver);
		checkCurryVersionForC2dm();
		scheduler = ExecutorFactory.newSingleThreadScheduledExecutor("chatting-android-service");
		PowerManager mgr = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
		if (wakeLock == null) wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
		// Each frame type gets its own listener, and all of them share the scheduler and wake lock
		// set up just above.
		addListener(ReceiveText.class, receiveTextListener);
		addListener(SendAck.class, receiveSendAckListener);
		addListener(SendError.class, receiveSendErrorListener);
		addListener(LoginResponse.class, receiveLoginResponseListener);
		addListener(LoginError.class, receiveLoginErrorListener);
		addListener(ReceiveLiteText.class, receiveLiteTextListener);
		// The alarm is armed on every init; setting the same PendingIntent again replaces the
		// earlier alarm.
		scheduleBackup();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obtazo.curry.PushMessagingEvent.ACTION_NAME");
		intentFilter.addAction("com.obtazo.curry.chat.model.EXTRA_FILE_TRANSFER_EVENT");
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		BaseActivityHelper.registerAppReceiver(this, broadcastReceiver, intentFilter);
		this.receiverRegistered = true;
		return true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onConnected() {
		if (!isServiceRunnable()) return; // completed after stop(): no service left to log in for
		super.onConnected();
		// The login carries the composite uid, the device credential, the current version and the
		// current time in milliseconds.
		sendQueue.add(new Login(CurryManagers.pref.getComposteUid().toString(), DeviceCredential.id(this), Constants.CURRENT_VERSION, Long.valueOf(System.currentTimeMillis())));
		Callable<Void> markTimeout = new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				// Acts only if the timeout is still stored, which means neither a response nor an
				// error came first; the interrupt is run on the UI thread.
				ScheduledFuture<Void> ftr = markLoginTimeoutFuture.getAndSet(null);
				if (ftr != null) {
					runOnUIThread(new Runnable() {
						@Override
						public void run() {
							interruptConnection(false);
						}
					});
				}
				return null;
			}
		};
		// Swaps in the new timeout and cancels any older one, so repeated connects leave only the
		// latest timer.
		ScheduledFuture<Void> previous = this.markLoginTimeoutFuture.getAndSet(scheduler.schedule(markTimeout, LOGIN_TIMEOUT, TimeUnit.SECONDS));
		if (previous != null) previous.cancel(false);
		updateConnectionState(KeepConnectionAndroidService.ConnectionState.LOGINNING);
	}

	@Override
	public void onDestroy() {
		logger.debug(("destroy service:" + this));
		// shutdownNow also drops pending login-timeout and resend tasks.
		if (scheduler != null) scheduler.shutdownNow();
		if (this.receiverRegistered) unregisterReceiver(broadcastReceiver);
		cancelScheduleBackup();
		super.onDestroy();
	}

	@Override
	public void onFrameSend(IEpFrame frame) {
		super.onFrameSend(frame);
		// Every SendText that goes out arms its own resend timer after the superclass has handled
		// the frame.
		if (frame instanceof SendText) scheduleResend((SendText) frame);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A null intent or a service that cannot run gets only the superclass handling;
		// START_STICKY is returned in every case.
		if (intent != null && isServiceRunnable()) {
			if (ACTION_RETRIEVE_UNRECEIVED_MESSAGE.equals(intent.getAction())) {
				logger.debug("receive gcm unreceived message");
				hintNetworkUnstable();
				fetchUnreceivedMessageIfNeeded();
			} else if (ACTION_RETRIEVE_OFFLINE_SYS_EVENT.equals(intent.getAction())) {
				logger.debug("receive gcm offline sys event");
				hintNetworkUnstable();
				fetchOfflineSysEventIfNeeded();
			} else if (ACTION_BACKUP.equals(intent.getAction())) {
				logger.debug("ACTION_BACKUP start");
				(new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						logger.debug("ACTION_BACKUP running");
						CurryManagers.cleaner.cleanOldUnknownMessage();
						CurryManagers.backup.backup(CurryManagers.pref.getUid());
						// Passes 3,600,000 ms, which is one hour.
						CurryManagers.chattingManager.archiveMessages(3600000L);
						CurryManagers.chattingManager.truncateDeletedMessageIds();
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						scheduleBackup();
						if (wakeLock.isHeld()) wakeLock.release();
					}

					@Override
					protected void onPreExecute() {
						wakeLock.acquire();
					}
				}).execute();
			}
		}
		return START_STICKY;
	}

	/**
	 * Targets 04:00:00 today, or tomorrow if that time has passed. For example, at 03:00 the alarm
	 * is set for today at 04:00, while at 10:30 it is set for tomorrow at 04:00.
	 */
	private void scheduleBackup() {
		Intent intent = new Intent();
		intent.setClass(this, getDeclaringClass());
		intent.setAction(ACTION_BACKUP);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 4);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		if (calendar.before(Calendar.getInstance())) calendar.add(Calendar.DAY_OF_MONTH, 1);
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP wakes the device. The alarm fires once, so the ACTION_BACKUP handler must
		// re-arm it.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	/**
	 * After 10 seconds, if the entry is still in timeoutTasks, the task removes it and re-queues
	 * the frame when the chatting client allows a resend. Otherwise it drops the message from the
	 * client's wait-ack set.
	 */
	private void scheduleResend(final SendText frame) {
		Callable<Void> markTimeout = new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				Future<Void> ftr = timeoutTasks.remove(frame.getMessageId());
				if (ftr != null) {
					String messageId = frame.getMessageId();
					if (CurryManagers.chattingClient.isMessageResendable(messageId))
						sendQueue.add(frame);
					else
						CurryManagers.chattingClient.removeWaitSendAcks(frame.getMessageId());
				}
				return null;
			}
		};
		ScheduledFuture<Void> markTimeoutFuture = scheduler.schedule(markTimeout, TIMEOUT_RETRY_INTERVAL, TimeUnit.SECONDS);
		timeoutTasks.put(frame.getMessageId(), markTimeoutFuture);
	}

	/**
	 * Uploads the new push registration id and stores it locally only when the upload succeeds. A
	 * failed upload logs the error text and keeps the previously stored id.
	 */
	private void updateRegistrationIdToCurry(final String registrationId) {
		(new RpcAsyncTask<Void, Void, Boolean>(this, false) {

			@Override
			protected Boolean doInBackground(Void... params) throws AsyncException, DomainException {
				CurryManagers.accountService.updateGcmRegistrationId(registrationId);
				return true;
			}

			@Override
			protected void onPreExecute() {
				wakeLock.acquire();
			}

			@Override
			protected void postExecute() {
				if (wakeLock.isHeld()) wakeLock.release();
			}

			@Override
			protected void postExecuteFail(AsyncException exception) {
				logger.debug(("register c2dm registrationId to curry failed:" + ChattingAndroidService.this.getApplicationContext().getText(exception.getErrorMessageResId())));
			}

			@Override
			protected void postExecuteSuccess(Boolean result) {
				if (result) C2DMessaging.setGcmRegistrationId(ChattingAndroidService.this, registrationId);
			}
		}).execute();
	}
}
