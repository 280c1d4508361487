/*
 * Builds the app's shared object graph once per process and stores it in static CurryManagers
 * fields for screens to read. MultiDex is installed before onCreate. A beta-tester device instead
 * starts an uninstall and exits with no setup. The order of construction follows the dependencies:
 * pref first, then file storage, the one RPC client, services, the Dao, then managers and daemons.
 * A one-time chat-group patch and the scheduler come last.
 */
package com.obtazo.curry;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.obtazo.curry.achievement.AchievementDaemon;
import com.obtazo.curry.adcolony.AdColonyDaemon;
import com.obtazo.curry.ads.model.AdsManager;
import com.obtazo.curry.analytics.CrittercismService;
import com.obtazo.curry.android.BroadcastManager;
import com.obtazo.curry.android.NotifyManager;
import com.obtazo.curry.android.service.ChattingAndroidService;
import com.obtazo.curry.android.service.FileTransferManager;
import com.obtazo.curry.android.service.GmsAnalytics;
import com.obtazo.curry.background.Scheduler;
import com.obtazo.curry.chat.model.ChattingManager;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.client.service.AccountService;
import com.obtazo.curry.client.service.ActiveService;
import com.obtazo.curry.client.service.AdsService;
import com.obtazo.curry.client.service.AwsSecurityService;
import com.obtazo.curry.client.service.BoardVotingService;
import com.obtazo.curry.client.service.ChatGroupService;
import com.obtazo.curry.client.service.ChattingClient;
import com.obtazo.curry.client.service.EpFrameClientBridge;
import com.obtazo.curry.client.service.ExpService;
import com.obtazo.curry.client.service.FollowService;
import com.obtazo.curry.client.service.ForumService;
import com.obtazo.curry.client.service.FriendService;
import com.obtazo.curry.client.service.MedalService;
import com.obtazo.curry.client.service.NodeService;
import com.obtazo.curry.client.service.OfflineSysEventService;
import com.obtazo.curry.client.service.OpenApiService;
import com.obtazo.curry.client.service.PubChannelService;
import com.obtazo.curry.client.service.PurchaseService;
import com.obtazo.curry.client.service.RedeemService;
import com.obtazo.curry.client.service.StickerService;
import com.obtazo.curry.client.service.TongZhiService;
import com.obtazo.curry.client.service.TopicMessageService;
import com.obtazo.curry.db.Backup;
import com.obtazo.curry.db.Cleaner;
import com.obtazo.curry.db.Dao;
import com.obtazo.curry.exp.ExpDaemon;
import com.obtazo.curry.facebook.FacebookDaemon;
import com.obtazo.curry.forum.ForumDaemon;
import com.obtazo.curry.forum.model.ForumManager;
import com.obtazo.curry.friend.AccountDaemon;
import com.obtazo.curry.friend.FriendDaemon;
import com.obtazo.curry.friend.model.FriendManager;
import com.obtazo.curry.group.ChatGroupDaemon;
import com.obtazo.curry.group.model.ChatGroupManager;
import com.obtazo.curry.http.AsyncHttpClient;
import com.obtazo.curry.http.CurryHttpService;
import com.obtazo.curry.message.export.MessageExportManager;
import com.obtazo.curry.message.model.MessageProcessor;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.notice.NoticeDaemon;
import com.obtazo.curry.notice.NoticeMapper;
import com.obtazo.curry.notice.NoticeService;
import com.obtazo.curry.notice.model.NoticeManager;
import com.obtazo.curry.purchase.model.PurchaseManager;
import com.obtazo.curry.regist.DeviceCredential;
import com.obtazo.curry.regist.RegistrationDaemon;
import com.obtazo.curry.regist.model.RegistrationManager;
import com.obtazo.curry.sdk.OpenApiDaemon;
import com.obtazo.curry.sticker.StickerDaemon;
import com.obtazo.curry.sticker.model.StickerManager;
import com.obtazo.curry.storage.CurryFileService;
import com.obtazo.curry.storage.DeviceExternalStorage;
import com.obtazo.curry.storage.aws.S3PublicHttpClient;
import com.obtazo.curry.tongzhi.TongZhiDaemon;
import com.obtazo.curry.user.model.UserManager;
import com.obtazo.curry.util.Pref;
import com.obtazo.curry.util.RpcAsyncTask;
import com.obtazo.future.Futures;
import com.obtazo.future.android.AndroidEventLoop;
import com.obtazo.volley.VolleyEnv;

public class CurryApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes in secondary dex files can load before
        // onCreate touches them.
        MultiDex.install(this);
    }

	@Override
	public void onCreate() {
		// None of the setup below runs on a beta-tester device.
		if (DeviceCredential.isBetaTester(this)) {
			uninstallBetaApp();
		} else {
		
		super.onCreate();
		GmsAnalytics.initTrackers(this);
		CrittercismService.getInstance().init(getApplicationContext());
		// Futures get a three-thread event loop and an app-wide exception handler before any code
		// that builds futures runs.
		Futures.init(AndroidEventLoop.pool(3), new FutureExceptionHandler(this));
		FacebookSdk.sdkInitialize(getApplicationContext());
        
        // Pref comes first because many constructors below take it and screens read it.
        CurryManagers.pref = new Pref(getApplicationContext());

		MessageProcessor messageProcessor = MessageProcessor.getInstance();
		CurryManagers.messageProcessor = messageProcessor;
		
		CurryManagers.registrationDaemon = new RegistrationDaemon(getApplicationContext());

		CurryManagers.facebookDaemon = new FacebookDaemon();

		CurryManagers.accountDaemon = new AccountDaemon(getApplicationContext());

		CurryFileService curryFileService = new CurryFileService(getApplicationContext(), DeviceExternalStorage.getInstance());
		// Folders are set up before the temp files used below are requested.
		curryFileService.setupFoldersAndPlaceNoMediaFile();
        CurryManagers.curryFileService = curryFileService;

        CurryManagers.volleyEnv = new VolleyEnv(this, curryFileService.getTempFile("volley"));
        CurryManagers.imageLoader = CurryManagers.volleyEnv.getImageLoader();

        CurryHttpService httpService = new CurryHttpService(curryFileService);
        CurryManagers.httpService = httpService;
        
        // This single client is shared by every RPC-backed service built below.
        CurryManagers.rpcRestClient = new RpcRestClient(CurryManagers.pref, curryFileService.getTempFile("rpc-rest-client"));
		CurryManagers.nodeService = new NodeService(CurryManagers.rpcRestClient);
		NoticeService noticeService = new NoticeService(CurryManagers.rpcRestClient);
        CurryManagers.noticeService = noticeService;
		CurryManagers.topicMessageService = new TopicMessageService(CurryManagers.rpcRestClient);
		CurryManagers.offlineSysEventService = new OfflineSysEventService(CurryManagers.rpcRestClient);
		// The bridge reaches ChattingAndroidService through intents, the same service that
		// CoverActivity starts and stops.
		CurryManagers.epFrameClientBridge = new EpFrameClientBridge(new EpFrameClientBridge.IntentServiceHelper(this, ChattingAndroidService.class));
		CurryManagers.boardVotingService = new BoardVotingService(CurryManagers.rpcRestClient);
		CurryManagers.forumService = new ForumService(CurryManagers.rpcRestClient);
		CurryManagers.expService = new ExpService(CurryManagers.rpcRestClient);
		CurryManagers.redeemService = new RedeemService(CurryManagers.rpcRestClient);
		OpenApiService openApiService = new OpenApiService(CurryManagers.rpcRestClient);
		CurryManagers.openApiDaemon = new OpenApiDaemon(openApiService);
		CurryManagers.pubChannelService = new PubChannelService(CurryManagers.rpcRestClient);

		BroadcastManager broadcastManager = BroadcastManager.getInstance(this);
		CurryManagers.broadcastManager = broadcastManager;
		ChattingClient chattingClient = new ChattingClient(CurryManagers.epFrameClientBridge, messageProcessor, broadcastManager);
        CurryManagers.chattingClient = chattingClient;
		CurryManagers.followService = new FollowService(CurryManagers.rpcRestClient);
		AccountService accountService = new AccountService(CurryManagers.rpcRestClient);
		CurryManagers.accountService = accountService;
		CurryManagers.activeService = new ActiveService(CurryManagers.rpcRestClient);
		FriendService friendService = new FriendService(CurryManagers.rpcRestClient);
		CurryManagers.friendService = friendService;
		ChatGroupService chatGroupService = new ChatGroupService(CurryManagers.rpcRestClient);
		CurryManagers.chatGroupService = chatGroupService;		
        CurryManagers.asyncHttpClient = new AsyncHttpClient(httpService, broadcastManager);
        NotifyManager notifyManager = NotifyManager.getInstance(this);
        CurryManagers.notifyManager = notifyManager;
        // One Dao supplies the table objects that the managers below receive.
        Dao dao = Dao.getInstance(this, messageProcessor, NoticeMapper.getInstance(), CurryManagers.pref);
        CurryManagers.genericKeyValueDao = dao.genericKeyValueDao;
        CurryManagers.forumManager = new ForumManager(dao.reportAbuseForumBoardDao, dao.reportAbuseForumArticleDao, dao.reportAbuseForumArticleReplyDao, dao.likedForumItemDao, dao.genericKeyValueDao, dao.activityLogDao, dao.joinBoardHotArticleDao);
		CurryManagers.forumDaemon = new ForumDaemon(getApplicationContext());
		CurryManagers.friendDaemon = new FriendDaemon(getApplicationContext());
		CurryManagers.noticeDaemon = new NoticeDaemon(getApplicationContext());
		CurryManagers.chatGroupDaemon = new ChatGroupDaemon(getApplicationContext());
		CurryManagers.expDaemon = new ExpDaemon();
        Backup backup = new Backup(dao, curryFileService, CurryManagers.pref);
        CurryManagers.backup = backup;
        CurryManagers.cleaner = new Cleaner(dao);
        CurryManagers.s3PublicHttpClient = new S3PublicHttpClient();
		CurryManagers.awsSecurityService = new AwsSecurityService(CurryManagers.rpcRestClient);

		FileTransferManager fileTransferManager = new FileTransferManager(this, curryFileService, broadcastManager);
        CurryManagers.fileTransferManager = fileTransferManager;
		// Registration gets the Backup built just above along with the account, friend and group
		// services.
		CurryManagers.registrationManager = new RegistrationManager(accountService, friendService, chatGroupService, backup);
		CurryManagers.noticeManager = new NoticeManager(dao.noticeDao, dao.existingSystemNoticeDao, noticeService, broadcastManager);
		CurryManagers.userManager = new UserManager(CurryManagers.pref, accountService, curryFileService, fileTransferManager, broadcastManager, CurryManagers.volleyEnv);
		FriendManager friendManager = new FriendManager(CurryManagers.pref, dao.accountDao, dao.chatGroupMemberDao, accountService, friendService, broadcastManager);
        CurryManagers.friendManager = friendManager;
		// friendManager was built without a group manager, so the setter on the next line
		// completes the two-way link before either is stored.
		ChatGroupManager chatGroupManager = new ChatGroupManager(CurryManagers.pref, dao.chatGroupDao, dao.chatGroupMemberDao, dao.messageDao, chatGroupService, chattingClient, broadcastManager, friendManager, dao.deletedMessageIdDao);
        friendManager.setChatGroupManager(chatGroupManager);
        CurryManagers.chatGroupManager = chatGroupManager;
        CurryManagers.stickerDaemon = new StickerDaemon(this);
        // Built after stickerDaemon and chatGroupManager, which it takes as arguments.
        CurryManagers.chattingManager = new ChattingManager(CurryManagers.pref, dao.accountDao, dao.chatGroupDao, dao.messageDao, chattingClient, friendManager, curryFileService, chatGroupManager, broadcastManager, notifyManager, fileTransferManager, CurryManagers.forumService, dao.deletedMessageIdDao, CurryManagers.stickerDaemon, CurryManagers.topicMessageService, CurryManagers.offlineSysEventService, CurryManagers.chatGroupDaemon);
		CurryManagers.messageExportManager = new MessageExportManager(CurryManagers.pref, dao.messageDao, dao.accountDao, curryFileService);
        CurryManagers.adsManager = new AdsManager(new AdsService(CurryManagers.rpcRestClient), dao.adsDao);
        StickerService stickerService = new StickerService(CurryManagers.rpcRestClient);
        CurryManagers.stickerService = stickerService;
        PurchaseService purchaseService = new PurchaseService(CurryManagers.rpcRestClient);
        CurryManagers.purchaseManager = new PurchaseManager(purchaseService, broadcastManager);
        CurryManagers.stickerManager = new StickerManager(this, CurryManagers.pref, stickerService, dao.stickerDao, curryFileService, fileTransferManager, broadcastManager, notifyManager, CurryManagers.volleyEnv);
		// Config is loaded right after construction; CoverActivity later calls the asset write on
		// this same instance.
		CurryManagers.stickerManager.loadStickerConfig();
		CurryManagers.tongZhiService = new TongZhiService(CurryManagers.rpcRestClient);
		CurryManagers.tongZhiDaemon = new TongZhiDaemon(CurryManagers.pref, CurryManagers.tongZhiService);
		CurryManagers.medalService = new MedalService(CurryManagers.rpcRestClient);
		CurryManagers.achievementDaemon = new AchievementDaemon();
		CurryManagers.adColonyDaemon = new AdColonyDaemon();

		// Runs after chatGroupManager is set, because its background task calls it.
		patchChatGroupOwnerIfRequired();

		CurryManagers.scheduler = Scheduler.getInstance();
		// The scheduler starts last, with the current time, after every manager it could reach
		// exists.
		CurryManagers.scheduler.init(this, System.currentTimeMillis());
		}
	}

	private void uninstallBetaApp(){
		// NEW_TASK is required because an application context has no activity task to launch into,
		// and the process exits at once after the uninstall screen is requested.
		Uri packageURI = Uri.parse("package:com.obtazo.curry");           
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(uninstallIntent);
		System.exit(0);
	}

	private void patchChatGroupOwnerIfRequired() {
		// Runs only for a device with a uid whose pref still asks for the patch; the done flag is
		// set only on success, so a failed sync is tried again on the next start.
		if (CurryManagers.pref.getUid() != null) {
			if (CurryManagers.pref.requirePatchChatGroupOwner()) {
				new RpcAsyncTask<Void, Void, Void>(this) {

					@Override
					protected Void doInBackground(Void... params) throws AsyncException, DomainException {
						CurryManagers.chatGroupManager.syncAllMultiChatGroupsFromServer();
						return null;
					}

					@Override
					protected void postExecuteSuccess(Void result) {
						CurryManagers.pref.setPatchChatGroupOwnerDone();
					}

					@Override
					protected void postExecute() {

					}
				}.execute();

			}
		}
	}
}
