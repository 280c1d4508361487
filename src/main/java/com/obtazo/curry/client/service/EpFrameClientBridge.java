/*
 * Bridges client calls to an Android service through intents and settles pending futures from
 * frames the service sends back. Outgoing frames go out as service intents, and the four listeners
 * installed by registerToFrameReceiver look up a completer by message or RPC id in the shared
 * completers map and complete it with a result or a typed exception. For text sends, the completer
 * must be stored before the frame is sent. A shared timer fails the completer if nothing arrives
 * in time, and cleanup removes the map entry, cancels the timer and asks the service to drop the
 * frame.
 */
package com.obtazo.curry.client.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.obtazo.curry.android.service.IEpFrameReceiver;
import com.obtazo.curry.client.NoSuchErrorCodeException;
import com.obtazo.curry.client.PlatformErrorException;
import com.obtazo.curry.client.ReceiveDataListener;
import com.obtazo.curry.client.SecurityErrorException;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.client.TimeOutException;
import com.obtazo.curry.client.UnknownException;
import com.obtazo.curry.client.VersionIncompatibleErrorException;
import com.obtazo.curry.endpoint.frame.IEpFrame;
import com.obtazo.curry.endpoint.frame.RpcError;
import com.obtazo.curry.endpoint.frame.RpcResponse;
import com.obtazo.curry.endpoint.frame.SendAck;
import com.obtazo.curry.endpoint.frame.SendError;
import com.obtazo.curry.endpoint.frame.SendText;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.ExceptionMappingException;
import com.obtazo.curry.model.JacksonDomainExceptionMapper;
import com.obtazo.curry.rpc.RpcErrorCode;
import com.obtazo.curry.util.ExecutorFactory;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.RemoteAccessLog;
import com.obtazo.future.Completer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class EpFrameClientBridge {
	
	private static final String SEND_TEXT_TAG = "SEND_TEXT";
	
	/**
	 * Builds explicit intents for serviceClass and starts them through context; the action string
	 * chooses what the service does with each one.
	 */
	public static class IntentServiceHelper {
		
		private final Context context;
		private final Class<?> serviceClass;
		
		public IntentServiceHelper(Context context, Class<?> serviceClass) {
			this.context = context;
			this.serviceClass = serviceClass;
		}
		
		// Blocks up to one second waiting for the service's answer; false if none arrives.
		public boolean askServiceIsSendTextExists(String messageId) {
			Intent intent = new Intent(context, serviceClass);
			intent.setAction("com.obtazo.curry.android.service.ChattingAndroidService.AskServiceIsSendTextExists");
			intent.putExtra("com.obtazo.curry.android.service.ChattingAndroidService.SendTextId", messageId);
			final CountDownLatch latch = new CountDownLatch(1);
			final AtomicBoolean result = new AtomicBoolean(false);
			// A null handler means the Bundle callback runs on whatever thread the service uses to
			// send it, not on a Looper; the latch hands the value back to the waiting caller.
			intent.putExtra("com.obtazo.curry.android.service.ChattingAndroidService.Callback", new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					// Bundle.getBoolean returns false when the key is absent, so a reply without
					// the result counts as not found.
					result.set(resultData.getBoolean("com.obtazo.curry.android.service.ChattingAndroidService.AskServiceIsSendTextExists.Result"));
					latch.countDown();
				};
			}); 
			context.startService(intent);
			boolean isSent = false;
			try {
				// The await result is ignored: on timeout, result still holds its initial false,
				// which is returned.
				latch.await(1, TimeUnit.SECONDS);
				isSent = result.get();
			} catch (InterruptedException e) {
				// Restores the interrupt flag so callers can still see it; the method then returns
				// false.
				Thread.currentThread().interrupt();
			}
			return isSent;
		}

		public void removeFrameFromService(IEpFrame frame) {
			Intent intent = new Intent(context, serviceClass);
			intent.setAction("com.obtazo.curry.android.service.ChattingAndroidService.RemoveFrameAction");
			intent.putExtra("com.obtazo.curry.android.service.ChattingAndroidService.Frame", frame);
			context.startService(intent);
		}

		public void sendFrameToService(IEpFrame frame) {
			Intent intent = new Intent(context, serviceClass);
			intent.setAction("com.obtazo.curry.android.service.ChattingAndroidService.SendFrameAction");
			intent.putExtra("com.obtazo.curry.android.service.ChattingAndroidService.Frame", frame);
			context.startService(intent);
		}

	}
	
	private final IntentServiceHelper intentServiceHelper;
	private static final int TIMEOUT_INTERVAL = 30;
	
	/**
	 * One static single-thread scheduler is shared by every bridge instance, so all timeout
	 * callbacks run one after another on that thread.
	 */
	private static final ScheduledExecutorService timeoutScheduledExecutorService = ExecutorFactory.newSingleThreadScheduledExecutor("ep-frame-client-bridge-timeout");
	
	private final RemoteAccessLog remoteAccessLog = RemoteAccessLog.RemoteAccessLogFactory.getLogger();
	
	public EpFrameClientBridge(IntentServiceHelper intentServiceHelper) {
		this.intentServiceHelper = intentServiceHelper;
	}
	
	static class SendErrorException extends RuntimeException {
		private static final long serialVersionUID = -1610917508851167618L;

		private SendErrorException() {} 
	}
	
	/**
	 * Keyed by SendText message id for text sends and by RPC id for RPC replies; frames whose id
	 * has no entry are ignored by every listener.
	 */
	private final ConcurrentHashMap<String, Completer<Object>> completers = new ConcurrentHashMap<String, Completer<Object>>();
	
	protected boolean isSendTextInSendQueue(String messageId) {
		return this.intentServiceHelper.askServiceIsSendTextExists(messageId);
	}
	
	private final ReceiveDataListener<SendError> sendErrorListener = new ReceiveDataListener<SendError>() {
		
		@Override
		public void onReceive(SendError frame) {
			// The message id comes from the SendText carried inside the error frame, so it matches
			// the key used when the text was sent.
			String messageId = frame.getSendText().getMessageId();
			Completer<Object> completer = completers.get(messageId);
			if (completer != null) {
				completer.completeError(new SendErrorException());
			}
		}
	};
	
	private final ReceiveDataListener<SendAck> sendAckListener = new ReceiveDataListener<SendAck>() {
		
		@Override
		public void onReceive(SendAck frame) {
			String messageId = frame.getMessageId();
			Completer<Object> completer = completers.get(messageId);
			if (completer != null) {
				completer.complete(null);
			}
		}
	};
	
	private final ReceiveDataListener<RpcResponse> rpcListener = new ReceiveDataListener<RpcResponse>() {
		
		@Override
		public void onReceive(RpcResponse frame) {
			String id = frame.getId();
			Completer<Object> completer = completers.get(id);
			if (completer != null) {
				completer.complete(frame.getResult());
			}
		}
	};
	
	private final ReceiveDataListener<RpcError> rpcErrorListener = new ReceiveDataListener<RpcError>() {
		
		@Override
		public void onReceive(RpcError frame) {
			String id = frame.getId();
			Completer<Object> completer = completers.get(id);
			if (completer == null) {
				return;
			}
			Integer errorCode = frame.getCode();
			// The null check must come first because the later comparisons unbox errorCode into an
			// int.
			if (errorCode == null) {
				completer.completeError(new NoSuchErrorCodeException());
			} else if (RpcError.VERSION_INCOMPATIBLE_CODE.equals(frame.getCode())) {
				completer.completeError(new VersionIncompatibleErrorException());
			} else if (RpcErrorCode.DOMAIN_ERROR.getValue() == errorCode) {
            	try {
            		// Turns the frame's error payload into a DomainException; if that mapping
            		// fails, the caller gets an UnknownException instead.
            		DomainException domainException = JacksonDomainExceptionMapper.getInstance().decode(frame.getError());
            		completer.completeError(domainException);
            	} catch (ExceptionMappingException e) {
            		completer.completeError(new UnknownException());
            	}
            } else if (RpcErrorCode.SYNTAX_ERROR.getValue() == errorCode) {
				completer.completeError(new SyntaxErrorException());
			} else if (RpcErrorCode.SECURITY_ERROR.getValue() == errorCode) {
				completer.completeError(new SecurityErrorException());
			} else if (RpcErrorCode.PLATFORM_ERROR.getValue() == errorCode) {
				completer.completeError(new PlatformErrorException());
			} else {
				completer.completeError(new NoSuchErrorCodeException());
			}
		}
	};

	private final Logger logger = Logger.getInstance();
	
	/**
	 * Until this is called, no reply frame reaches the completers, and pending futures can only
	 * end by timeout.
	 */
	public void registerToFrameReceiver(IEpFrameReceiver frameReceiver) {
		frameReceiver.addListener(RpcResponse.class, rpcListener);
		frameReceiver.addListener(RpcError.class, rpcErrorListener);
		frameReceiver.addListener(SendAck.class, sendAckListener);
		frameReceiver.addListener(SendError.class, sendErrorListener);
	}
	
	public void sendFrame(IEpFrame frame) {
		intentServiceHelper.sendFrameToService(frame);
	}
	
	private IFuture<Boolean> sendTextWithFuture(final SendText frame) {
		
		remoteAccessLog.debug(SendText.class.getSimpleName(), SEND_TEXT_TAG);
		
		// Start time for the duration logged when the future completes.
		final long startTime = System.currentTimeMillis();
		
		final Completer<Object> completer = Futures.createCompleter();
		
		// After 30 seconds the completer is failed with TimeOutException; the cleanup in
		// whenComplete cancels this task if an ack or error comes first.
		final ScheduledFuture<?> scheduledFuture = 
				timeoutScheduledExecutorService.schedule(new Runnable() {
					
					@Override
					public void run() {
						completer.completeError(new TimeOutException());
					}
		}, TIMEOUT_INTERVAL, TimeUnit.SECONDS);
		
		// Stored before the frame is sent so an ack that arrives very quickly still finds its
		// completer.
		completers.put(frame.getMessageId(), completer);
		this.intentServiceHelper.sendFrameToService(frame);
		
		// An ack maps to true and a SendErrorException maps to false; a TimeOutException is not
		// mapped, so the returned future fails with it.
		return completer.getFuture()
				.map(x -> true)
				.mapError(SendErrorException.class, x -> false)
				.whenComplete(() -> {
					// Runs on every outcome, so ack, send error and timeout all clear the map
					// entry, tell the service to remove the frame, and stop the timer.
					completers.remove(frame.getMessageId());
					long finishTime = System.currentTimeMillis();
					logger.debug("sendText wastes " + (finishTime - startTime) + "ms");
					intentServiceHelper.removeFrameFromService(frame);
					scheduledFuture.cancel(true);
				});
	}
}
