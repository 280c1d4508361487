/*
 * Keeps one socket connection to an endpoint server open while the service runs, reconnecting
 * after drops and probing the link with heartbeats. onCreate runs the subclass init and then
 * start, which registers a connectivity receiver (plus a doze-idle receiver on API 23+) and
 * launches the socket thread. That thread reports back through the ConnectionListener callbacks.
 * onDisconnected clears the thread reference and, unless aborted or offline, sets an alarm that
 * re-delivers ACTION_RECONNECT to onStartCommand. Heartbeat sends and timeout checks run as
 * messages on heartbeatHandler, and every state change is broadcast with the current server info
 * and layer.
 */
package com.obtazo.curry.android.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.client.ConnectionListener;
import com.obtazo.curry.client.EpFrameSocketThread;
import com.obtazo.curry.client.ReceiveDataListener;
import com.obtazo.curry.client.ServerType;
import com.obtazo.curry.client.home.EndPointServerPicker;
import com.obtazo.curry.endpoint.frame.Heartbeat;
import com.obtazo.curry.endpoint.frame.HeartbeatResponse;
import com.obtazo.curry.endpoint.frame.IEpFrame;
import com.obtazo.curry.regist.DeviceCredential;
import com.obtazo.curry.util.ExecutorFactory;
import com.obtazo.curry.util.Logger;
import com.obtazo.util.ServerTime;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Android service handling EndPointServer connection which always tries to keep alive connection
 * 
 */
public abstract class KeepConnectionAndroidService<T extends KeepConnectionAndroidService<T>> extends Service implements Handler.Callback,
		ConnectionListener
{
	/**
	 * Current value is kept in currrentConnectionState and broadcast by updateConnectionState on
	 * every change.
	 */
	public static enum ConnectionState
	{
		PREPARE, CONNECTING, SERVER_SELECTED, CONNECTED, LOGINED, DISCONNECTED, WAITING_NETWORK_STATE, LOGINNING, SCHEDULE_RECONNECT;

		/** Name of action to broadcast current connection state when connection state changes */
		public static final String ACTION_NAME = "com.obtazo.curry.android.service.CONNECTION_EVENT";

		/**
		 * Extra keys of the state broadcast; the state goes in as the enum itself, and server info
		 * and layer are null when no socket thread exists.
		 */
		public static final String KEY_CONNECT_STATE = "com.obtazo.curry.android.service.KEY_CONNECT_STATE";
		public static final String KEY_SERVER_INFO = "com.obtazo.curry.android.service.KEY_SERVER_NAME";
		public static final String KEY_LAYER_TYPE = "com.obtazo.curry.android.service.KEY_LAYER_TYPE";
	}

	/**
	 * Actions handled in onStartCommand; both carry the frame as a Serializable extra under FRAME.
	 */
	public static final String ACTION_SEND_FRAME = "com.obtazo.curry.android.service.ChattingAndroidService.SendFrameAction";
	public static final String ACTION_REMOVE_FRAME = "com.obtazo.curry.android.service.ChattingAndroidService.RemoveFrameAction";

	/**
	 * The query carries the message id under SEND_TEXT_ID and a ResultReceiver under CALLBACK; the
	 * answer is a boolean under the RESULT key, sent with result code 1.
	 */
	public static final String ACTION_ASK_SERVICE_IS_SEND_TEXT_EXISTS = "com.obtazo.curry.android.service.ChattingAndroidService.AskServiceIsSendTextExists";
	public static final String ACTION_ASK_SERVICE_IS_SEND_TEXT_EXISTS_RESULT = "com.obtazo.curry.android.service.ChattingAndroidService.AskServiceIsSendTextExists.Result";

	public static final String FRAME = "com.obtazo.curry.android.service.ChattingAndroidService.Frame";
	public static final String SEND_TEXT_ID = "com.obtazo.curry.android.service.ChattingAndroidService.SendTextId";
	public static final String CALLBACK = "com.obtazo.curry.android.service.ChattingAndroidService.Callback";

	private final Logger logger = Logger.getInstanceForNetwork();
	/**
	 * Only interruptConnection sets this, as shutdown || abort, so once true it stays true and
	 * onDisconnected stops scheduling reconnects.
	 */
	private final AtomicBoolean abort = new AtomicBoolean(false);
	/**
	 * True only between start and stop; reconnectIfNecessary and onStartCommand do nothing while
	 * it is false.
	 */
	private final AtomicBoolean isServiceRunnable = new AtomicBoolean(false);

	/**
	 * Time of the last connect or received frame; a heartbeat is skipped while this is under 15 s
	 * old and server time has been adjusted.
	 */
	private final AtomicLong lastCheckAliveTime = new AtomicLong(0);

	/**
	 * Null means no connection attempt is running; set in reconnectIfNecessary, cleared in
	 * onDisconnected.
	 */
	protected EpFrameSocketThread epFrameSocketThread;
	private EndPointServerPicker endPointServerPicker;
	protected EndPointFrameQueue sendQueue;
	protected final IEpFrameReceiver frameReceiver = new FrameReceiver();

	private ConnectionState currrentConnectionState;
	/**
	 * Single worker for runOnBackgroundThread, shut down in onDestroy.
	 */
	private final ExecutorService executor = ExecutorFactory.newSingleThreadExecutor("keep-connection-android-service");

	/**
	 * Supplies reconnect delays in seconds (scheduleReconnect multiplies by 1000); reset once a
	 * connection succeeds.
	 */
	private final RetryConnectingIntervals intervals = new RetryConnectingIntervals();
	private ConnectivityManager connectivityManager;

	/**
	 * Created without a Looper, so it binds to the thread that constructs the service;
	 * runOnUIThread posts to it and the server picker is given it.
	 */
	private final Handler handler = new Handler();

	/**
	 * An active network starts a connection if none exists; losing it interrupts without shutdown,
	 * so onDisconnected sees no network and waits in WAITING_NETWORK_STATE.
	 */
	private final BroadcastReceiver connectivityChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				logger.debug("network back, try reconnectIfNecessary");
				reconnectIfNecessary();
			}
			else {
				logger.debug("network gone, try interrupt soon");
				interruptConnection(false);
			}

		}
	};

	/**
	 * Delay after which MSG_CHECK_HEARTBEAT_TIMEOUT looks for a response to a heartbeat.
	 */
	private static final long HEARTBEAT_CHECK_TIMEOUT = 30000;

	/**
	 * Heartbeat id to client send time: filled in onFrameSend, removed when the response arrives
	 * or when the timeout check runs, so an id still present at check time had no answer.
	 */
	private final Map<String, Long> heartbeatHistory = new HashMap<String, Long>();
	/**
	 * Uses this service as its Callback, so heartbeat messages are processed in handleMessage.
	 */
	private final Handler heartbeatHandler = new Handler(this);

	/**
	 * Gives the delay until the next scheduled heartbeat; increased after each regular response
	 * and reset on disconnect.
	 */
	private final Backoff backoff = new Backoff();
	/** idGenerator for heartbeat frame */
	private final HeartbeatIdGenerator heartbeatIdGenerator = new HeartbeatIdGenerator();

	/**
	 * Scheduled heartbeat; after it is answered, the next one is scheduled.
	 */
	public static final int MSG_SEND_HEARTBEAT = 1;

	public static final int MSG_CHECK_HEARTBEAT_TIMEOUT = 2;

	/**
	 * Immediate probe from hintNetworkUnstable; its id is flagged as an emergency check, so its
	 * response does not reschedule or grow the backoff.
	 */
	public static final int MSG_SEND_HEARTBEAT_RIGHT_NOW = 3;

	public KeepConnectionAndroidService()
	{
		super();
	}

	protected <T1 extends IEpFrame> void addListener(Class<T1> frameType, ReceiveDataListener<T1> listener)
	{
		this.frameReceiver.addListener(frameType, listener);
	}

	protected void broadcastCurrentConnectionState()
	{
		Intent intent = new Intent(ConnectionState.ACTION_NAME);
		intent.putExtra(ConnectionState.KEY_CONNECT_STATE, currrentConnectionState);
		intent.putExtra(ConnectionState.KEY_SERVER_INFO, epFrameSocketThread == null ? null : epFrameSocketThread
				.getServerInfo());
		intent.putExtra(ConnectionState.KEY_LAYER_TYPE, epFrameSocketThread != null ? epFrameSocketThread.getLayer() : null);
		sendBroadcast(intent);
	}

	/**
	 * Builds the same intent and request code as scheduleReconnect so the PendingIntent matches
	 * and the pending alarm is removed.
	 */
	private void cancelScheduleReconnect()
	{

		Intent intent = new Intent();
		intent.setClass(KeepConnectionAndroidService.this, getDeclaringClass());
		intent.setAction(ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		boolean handled = true;
		switch (msg.what) {
			case MSG_SEND_HEARTBEAT:
			case MSG_SEND_HEARTBEAT_RIGHT_NOW:
				logger.debug(">send heartbeat now");
				// send a heartbeat unless server time is known and something was received recently
				if (ServerTime.getInstance().neverAdjusted() || System.currentTimeMillis() - lastCheckAliveTime.get() > 15000) {
					// The timeout check is armed now, but the send time is recorded only when the
					// frame is actually written, in onFrameSend.
					String id = heartbeatIdGenerator.generateId(MSG_SEND_HEARTBEAT_RIGHT_NOW == msg.what);
					sendQueue.add(new Heartbeat(id));
					startHeartbeatTimeoutCheck(id);
				}
				else {
					// An immediate request that lands here is dropped, since the link was
					// confirmed recently.
					if (MSG_SEND_HEARTBEAT == msg.what) {
						// alive check less than 15 seconds ago, no heartbeat sent, just reschedule
						scheduleHeartbeat();
					}
				}
				break;
			case MSG_CHECK_HEARTBEAT_TIMEOUT:
				String id = (String) msg.obj;
				// A response that already arrived removed the id in onFrameReceived, so null here
				// means nothing to do.
				Long clientSendTime = heartbeatHistory.remove(id);
				if (clientSendTime != null) {
					logger.debug(">check heartbeat timeout");
					// The check was due 30 s after queueing, so more than 60 s since sending means
					// the handler ran late. Example: sent at t=0 and checked at t=95 s gives 95000
					// > 60000, so resend with the same id; checked at t=30 s means a real timeout.
					if ((System.currentTimeMillis() - clientSendTime) > 60000) {
						logger.debug(">maybe it slept, send heartbeat again");
						sendQueue.add(new Heartbeat(id));
						startHeartbeatTimeoutCheck(id);
					}
					else {
						logger.debug(">really timeout, interrupt connection now");
						// Interrupt without shutdown so onDisconnected schedules a reconnect.
						interruptConnection(false);
					}
				}

				break;
			default:
				handled = false;
				break;
		}
		return handled;
	}

	/**
	 * Lets subclasses force an immediate heartbeat; it is still skipped if a frame arrived within
	 * 15 s and server time is known.
	 */
	protected void hintNetworkUnstable()
	{
		Message msg = Message.obtain();
		msg.what = KeepConnectionAndroidService.MSG_SEND_HEARTBEAT_RIGHT_NOW;
		this.heartbeatHandler.sendMessage(msg);
	}

	/**
	 * shutdown=true makes the abort permanent, so no reconnect follows. It does nothing when no
	 * thread exists. The interrupt runs on a new thread against a captured reference, because
	 * onDisconnected may null the field meanwhile.
	 */
	protected final void interruptConnection(boolean shutdown)
	{
		logger.debug("interruptConnection:" + shutdown);
		if (epFrameSocketThread != null) {
			abort.set(shutdown || abort.get());
			final EpFrameSocketThread keepEpFrameSocketThread = epFrameSocketThread;
			new Thread() {
				public void run()
				{
					keepEpFrameSocketThread.interrupt();
				};
			}.start();
		}
	}

	protected boolean isServiceRunnable()
	{
		return isServiceRunnable.get();
	}

	/**
	 * Starts a fresh heartbeat cycle, dropping ids from an earlier connection, and resets
	 * reconnect delays so the next failure starts from the first interval.
	 */
	@Override
	public void onConnected()
	{
		updateConnectionState(ConnectionState.CONNECTED);
		lastCheckAliveTime.set(System.currentTimeMillis());
		heartbeatHistory.clear();
		scheduleHeartbeat();
		intervals.reset();
	}

	/**
	 * Final, so the picker and send queue exist before the subclass init runs; a false init stops
	 * the service without ever connecting.
	 */
	@Override
	public final void onCreate()
	{
		super.onCreate();
		updateConnectionState(ConnectionState.PREPARE);
		this.endPointServerPicker = new EndPointServerPicker(CurryManagers.pref, CurryManagers.nodeService, ServerType.getCurrent(),
				handler);

		this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		sendQueue = new EndPointFrameQueue();

		boolean result = init();

		if (result) {
			start();
		}
		else {
			stopSelf();
		}
		logger.debug("start service:" + this);
	}

	/**
	 * stop interrupts with shutdown, so the socket thread's later onDisconnected returns before
	 * scheduling anything.
	 */
	@Override
	public void onDestroy()
	{
		logger.debug("service onDestroy");
		this.frameReceiver.clearAllListeners();
		this.executor.shutdownNow();
		this.stop();
		this.sendQueue.clear();
		super.onDestroy();
	}

	/**
	 * Ends in one of three states: DISCONNECTED when aborted, WAITING_NETWORK_STATE when offline
	 * (a receiver reconnects later), or SCHEDULE_RECONNECT after arming the alarm. Pending
	 * heartbeat and timeout messages are removed first so they don't touch the next connection.
	 */
	@Override
	public void onDisconnected()
	{
		logger.debug("onDisconnected:" + this);

		this.sendQueue.switchLoginState(false);

		updateConnectionState(ConnectionState.DISCONNECTED);

		this.heartbeatHandler.removeMessages(MSG_SEND_HEARTBEAT);
		this.heartbeatHandler.removeMessages(MSG_CHECK_HEARTBEAT_TIMEOUT);

		this.backoff.reset();

		epFrameSocketThread = null;

		if (abort.get()) {
			return;
		}

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			updateConnectionState(ConnectionState.WAITING_NETWORK_STATE);
			return;
		}

		scheduleReconnect();

		updateConnectionState(ConnectionState.SCHEDULE_RECONNECT);

	}

	/**
	 * A matched heartbeat response updates server time, and a regular one also grows the backoff
	 * and schedules the next heartbeat. Every frame then refreshes lastCheckAliveTime and is
	 * passed to the registered listeners.
	 */
	@Override
	public final void onFrameReceived(IEpFrame endPointFrame)
	{
		if (endPointFrame instanceof HeartbeatResponse) {
			HeartbeatResponse heartbeatResponse = (HeartbeatResponse) endPointFrame;
			String heartbeatId = heartbeatResponse.getId();
			Long clientSendTime = heartbeatHistory.remove(heartbeatId);
			if (clientSendTime != null) {
				ServerTime.getInstance().setFrameReceiveTime(heartbeatResponse.getServerTime());
				logger.debug(">receive heartbeat response before timeout, schedule next heartbeat");
				if (!heartbeatIdGenerator.isEmergencyCheck(heartbeatId)) {
					backoff.increase(System.currentTimeMillis());
					scheduleHeartbeat();
				}
			}
			else {
				logger.debug(">receive heartbeat response after timeout, do nothing");
			}
		}

		lastCheckAliveTime.set(System.currentTimeMillis());
		frameReceiver.onReceiveFrame(endPointFrame);
	}

	/**
	 * Records when each heartbeat left, which response matching and the timeout check depend on.
	 */
	@Override
	public void onFrameSend(IEpFrame frame)
	{
		if (frame instanceof Heartbeat) {
			long clientTime = System.currentTimeMillis();
			heartbeatHistory.put(((Heartbeat) frame).getId(), clientTime);
		}
	}

	@Override
	public void onServerSelected()
	{
		updateConnectionState(ConnectionState.SERVER_SELECTED);
	}

	/**
	 * Always returns START_STICKY; a null intent from a sticky restart, or a stopped service,
	 * ignores the action.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		if (intent == null || !isServiceRunnable()) {
			return Service.START_STICKY;
		}

		if (ACTION_ASK_SERVICE_IS_SEND_TEXT_EXISTS.equals(intent.getAction())) {
			String msgId = intent.getStringExtra(SEND_TEXT_ID);
			ResultReceiver receiver = intent.getParcelableExtra(CALLBACK);

			Bundle resultData = new Bundle();
			resultData.putBoolean(ACTION_ASK_SERVICE_IS_SEND_TEXT_EXISTS_RESULT, sendQueue.containsSendText(msgId));
			receiver.send(1, resultData);
		}
		else if (ACTION_SEND_FRAME.equals(intent.getAction())) {
			IEpFrame frame = (IEpFrame) intent.getSerializableExtra(FRAME);
			sendQueue.add(frame);
		}
		else if (ACTION_REMOVE_FRAME.equals(intent.getAction())) {
			IEpFrame frame = (IEpFrame) intent.getSerializableExtra(FRAME);
			sendQueue.removeFrame(frame);
		}
		else if (ACTION_RECONNECT.equals(intent.getAction())) {
			reconnectIfNecessary();
		}
		else if (ACTION_REQUEST_CONNECTION_STATE.equals(intent.getAction())) {
			broadcastCurrentConnectionState();
		}
		else if (ACTION_DISCONNECT.equals(intent.getAction())) {
			interruptConnection(false);
		}

		return START_STICKY;
	}

	/**
	 * Creates a socket thread only when none exists and the service is running, so at most one
	 * connection attempt is live.
	 */
	private void reconnectIfNecessary()
	{

		if (epFrameSocketThread == null && isServiceRunnable.get()) {

			epFrameSocketThread = new EpFrameSocketThread(endPointServerPicker, this, sendQueue, null, CurryManagers.pref, DeviceCredential
					.id(this), getApplicationContext());
			epFrameSocketThread.start();

			updateConnectionState(ConnectionState.CONNECTING);
		}
	}

	/**
	 * Drops the action once the executor is shut down, instead of submitting it.
	 */
	protected void runOnBackgroundThread(Runnable action)
	{
		if (executor.isShutdown()) {
			return;
		}
		executor.execute(action);
	}

	protected void runOnUIThread(Runnable action)
	{
		this.handler.post(action);
	}

	private void scheduleHeartbeat()
	{
		Message msg = Message.obtain();
		msg.what = MSG_SEND_HEARTBEAT;
		this.heartbeatHandler.sendMessageDelayed(msg, this.backoff.nextHearbeatDelay());
	}

	/**
	 * Any pending alarm with the same PendingIntent is replaced, so one reconnect is pending at a
	 * time. RTC does not wake the device. Example: next() returns 5, so the alarm fires 5000 ms
	 * from now.
	 */
	private void scheduleReconnect()
	{

		Intent intent = new Intent();
		intent.setClass(KeepConnectionAndroidService.this, getDeclaringClass());
		intent.setAction(ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService(KeepConnectionAndroidService.this, 0, intent, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + intervals.next() * 1000, pi);
	}

	/**
	 * Stays null below API 23, which is why stop checks it before unregistering.
	 */
	@Nullable
	private BroadcastReceiver dozeIdleReceiver;

	/**
	 * keep connection after wakeup from doze-idle
	 */
	@TargetApi(23)
	private void recoverConnectionStateAfterWakeupFromDozeIdle()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
		dozeIdleReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent)
			{
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				logger.debug("intent action=" + intent.getAction() + " idleMode=" + pm.isDeviceIdleMode());
				// Reconnects only when leaving idle while waiting for network; other states are
				// left to their own paths.
				if (!pm.isDeviceIdleMode() && currrentConnectionState == ConnectionState.WAITING_NETWORK_STATE) {
					reconnectIfNecessary();
				}
			}
		};
		registerReceiver(dozeIdleReceiver, filter);
	}

	/**
	 * Guarded by the flag, so a second call does not register receivers twice.
	 */
	private void start()
	{
		if (isServiceRunnable.get()) {
			return;
		}

		isServiceRunnable.set(true);
		registerReceiver(connectivityChanged, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		reconnectIfNecessary();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			this.recoverConnectionStateAfterWakeupFromDozeIdle();
		}
	}

	private void startHeartbeatTimeoutCheck(String id)
	{
		Message timeoutMsg = Message.obtain();
		timeoutMsg.what = MSG_CHECK_HEARTBEAT_TIMEOUT;
		timeoutMsg.obj = id;
		this.heartbeatHandler.sendMessageDelayed(timeoutMsg, HEARTBEAT_CHECK_TIMEOUT);
	}

	/**
	 * Guarded by the flag, so it runs once. It cancels the pending alarm, unregisters both
	 * receivers and interrupts with shutdown.
	 */
	protected void stop()
	{
		if (!isServiceRunnable.get()) {
			return;
		}

		isServiceRunnable.set(false);
		cancelScheduleReconnect();

		unregisterReceiver(connectivityChanged);
		if(this.dozeIdleReceiver != null){
			unregisterReceiver(this.dozeIdleReceiver);
		}

		interruptConnection(true);
	}

	/**
	 * Returning false makes onCreate stop the service.
	 */
	protected abstract boolean init();

	/**
	 * Concrete service class used as the target of the reconnect alarm intent.
	 */
	protected abstract Class<T> getDeclaringClass();

	protected void updateConnectionState(ConnectionState state)
	{
		currrentConnectionState = state;
		broadcastCurrentConnectionState();
	}

	/**
	 * Package-visible actions: one re-broadcasts the current state, the other drops the connection
	 * without shutdown, so a reconnect is scheduled.
	 */
	static final String ACTION_REQUEST_CONNECTION_STATE = "com.obtazo.curry.ACTION_REQUEST_CONNECTION_STATE";

	static final String ACTION_DISCONNECT = "com.obtazo.curry.ACTION_DISCONNECT";

	private static final String ACTION_RECONNECT = "com.obtazo.curry.ACTION_RECONNECT";

}
