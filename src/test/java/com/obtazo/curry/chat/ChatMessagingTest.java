package com.obtazo.curry.chat;


import com.obtazo.curry.CurryApplication;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.db.Dao;
import com.obtazo.curry.db.MessageDao;
import com.obtazo.curry.group.model.ChatGroup;
import com.obtazo.curry.message.model.DomainMessage;
import com.obtazo.curry.message.model.TextMessage;
import com.obtazo.curry.start.AppRun;
import com.obtazo.curry.storage.aws.CurryS3Service;
import com.obtazo.curry.storage.aws.MultiRegionAwsClientImpl;
import com.obtazo.curry.storage.aws.S3EndPointPicker;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Collections;
import java.util.List;

import backend.Backend;

import static com.obtazo.curry.chat.AppServices.inBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 18 and 44: what one uid sends over the app's ChattingClient and chat socket reaches the
 * other member, whose app stores it on login (the endpoint keeps it for members offline). (The
 * picture is ChatPictureTest: the app's singletons outlive one test.) One app plays both
 * users in turn: the receiver's device is the same app signed in as the receiver, without the
 * sender's local copies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CurryApplication.class)
public class ChatMessagingTest {

	private static Backend backend;
	private final AppServices services = new AppServices();

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = AppRun.startBackend();
		pointS3At(backend.s3Endpoint());
	}

	/**
	 * Points the app's S3 client for the bucket's endpoint (chat media keys always name
	 * s3.amazonaws.com) at the stand-in S3: the client it would make for that endpoint is made here,
	 * with the same credentials provider, on the stand-in's address.
	 */
	@SuppressWarnings("unchecked")
	static void pointS3At(String endpoint) throws Exception {
		Field clientField = CurryS3Service.class.getDeclaredField("amazonS3Client");
		clientField.setAccessible(true);
		MultiRegionAwsClientImpl multiRegion = (MultiRegionAwsClientImpl) clientField.get(CurryS3Service.getInstance());
		Field providerField = MultiRegionAwsClientImpl.class.getDeclaredField("awsCredentialsProvider");
		providerField.setAccessible(true);
		Field clientsField = MultiRegionAwsClientImpl.class.getDeclaredField("rawAmazonS3Clients");
		clientsField.setAccessible(true);
		AmazonS3Client client = new AmazonS3Client((AWSCredentialsProvider) providerField.get(multiRegion));
		client.setEndpoint(endpoint);
		S3ClientOptions options = new S3ClientOptions();
		options.setPathStyleAccess(true);
		client.setS3ClientOptions(options);
		((Map<String, AmazonS3Client>) clientsField.get(multiRegion)).put(S3EndPointPicker.DEFAULT_S3_END_POINT, client);
	}

	@AfterClass
	public static void stopBackend() throws Exception {
		backend.stop();
	}

	@After
	public void stopServices() {
		services.destroyAll();
	}

	/** Registers the receiver, then the sender, who makes a group of both and connects. */
	private String[] senderWithGroup(String name) throws Exception {
		AppRun.registerByEmail(backend, name + "-receiver@example.com");
		String receiverUid = CurryManagers.pref.getUid();
		AppRun.registerByEmail(backend, name + "-sender@example.com");
		String senderUid = CurryManagers.pref.getUid();
		ChatGroup chatGroup = inBackground(() -> CurryManagers.chatGroupManager.createChatGroup(name, Collections.singletonList(receiverUid)));
		services.start(ChattingAndroidService.class);
		services.waitFor(() -> backend.chat().isOnline(senderUid), "sender logged in");
		return new String[] { receiverUid, senderUid, chatGroup.getTopic() };
	}

	/** The receiver's device: signed in as the receiver, without the sender's local copies. */
	private void becomeReceiver(String name, String receiverUid, ChatGroup chatGroup) throws Exception {
		services.destroyAll();
		AppRun.registerByEmail(backend, name + "-receiver@example.com");
		assertEquals(receiverUid, CurryManagers.pref.getUid());
		MessageDao messageDao = Dao.getInstance(RuntimeEnvironment.getApplication(), null, null, null).messageDao;
		for (DomainMessage message : messages(chatGroup)) {
			messageDao.delete(message.getMessageId());
		}
		// and the sender's in-memory record of the ids it has seen
		AppRun.await(CurryManagers.chattingManager.allowChatGroupReceiveOldAndDeletedMessageAgain(chatGroup.getTopic()), 10000);
		services.start(ChattingAndroidService.class);
		services.waitFor(() -> !messages(chatGroup).isEmpty(), "message stored on the receiver's device");
	}

	@Test
	public void textFromOneUidReachesTheOther() throws Exception {
		String[] ids = senderWithGroup("text");
		ChatGroup chatGroup = CurryManagers.chatGroupManager.findChatGroupByTopic(ids[2]);
		CurryManagers.chattingManager.sendTextMessage(chatGroup, "hello there", Collections.<String>emptyList());
		services.waitFor(() -> messages(chatGroup).get(0).isSendSuccess(), "send ack");

		becomeReceiver("text", ids[0], chatGroup);
		TextMessage received = (TextMessage) messages(chatGroup).get(0);
		assertEquals("hello there", received.getContent());
		assertEquals(ids[1], received.getSenderId());
	}

	private static List<DomainMessage> messages(ChatGroup chatGroup) {
		return CurryManagers.chattingManager.listMessagesByChatGroup(chatGroup.getTopic(), 10, 0);
	}
}
