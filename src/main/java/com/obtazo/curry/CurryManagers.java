/*
 * Holds the app's shared managers, daemons, network clients and services as public static fields,
 * so any code in the process reaches one instance of each through the class name. The class has no
 * constructor logic, methods or initializers, so every field starts as null, as static references
 * do, and stays null until some other code assigns it. Readers depend on that assignment having
 * happened first, and reading a field too early yields null. Because the fields are public and not
 * final, any caller can also replace an instance, and later readers then see the new one.
 */
package com.obtazo.curry;

import com.obtazo.curry.achievement.AchievementDaemon;
import com.obtazo.curry.adcolony.AdColonyDaemon;
import com.obtazo.curry.ads.model.AdsManager;
import com.obtazo.curry.android.BroadcastManager;
import com.obtazo.curry.android.NotifyManager;
import com.obtazo.curry.android.service.FileTransferManager;
import com.obtazo.curry.background.Scheduler;
import com.obtazo.curry.chat.model.ChattingManager;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.client.service.AccountService;
import com.obtazo.curry.client.service.ActiveService;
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
import com.obtazo.curry.client.service.PubChannelService;
import com.obtazo.curry.client.service.RedeemService;
import com.obtazo.curry.client.service.StickerService;
import com.obtazo.curry.client.service.TongZhiService;
import com.obtazo.curry.client.service.TopicMessageService;
import com.obtazo.curry.db.Backup;
import com.obtazo.curry.db.Cleaner;
import com.obtazo.curry.db.GenericKeyValueDao;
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
import com.obtazo.curry.notice.INoticeService;
import com.obtazo.curry.notice.NoticeDaemon;
import com.obtazo.curry.notice.model.NoticeManager;
import com.obtazo.curry.purchase.model.PurchaseManager;
import com.obtazo.curry.regist.RegistrationDaemon;
import com.obtazo.curry.regist.model.RegistrationManager;
import com.obtazo.curry.sdk.OpenApiDaemon;
import com.obtazo.curry.sticker.StickerDaemon;
import com.obtazo.curry.sticker.model.StickerManager;
import com.obtazo.curry.storage.CurryFileService;
import com.obtazo.curry.storage.aws.S3PublicHttpClient;
import com.obtazo.curry.tongzhi.TongZhiDaemon;
import com.obtazo.curry.user.model.UserManager;
import com.obtazo.curry.util.Pref;
import com.obtazo.volley.VolleyEnv;
import com.obtazo.volley.toolbox.ImageLoader;

public class CurryManagers {

    /**
     * The db package's Backup and Cleaner come first, but this class runs no code, so the order of
     * the fields says nothing about start-up order.
     */
    public static Backup backup;
    public static Cleaner cleaner;

    /**
     * HTTP plumbing: an asynchronous client, the Volley environment and an ImageLoader. These are
     * three separate references, and nothing here ties the loader to that environment.
     */
    public static AsyncHttpClient asyncHttpClient;
    public static VolleyEnv volleyEnv;
    public static ImageLoader imageLoader;

    /**
     * Model-level managers, including the Android broadcast and notification managers. The fields
     * are not volatile, so a value written on one thread is not guaranteed to be visible on
     * another without other synchronization.
     */
    public static Scheduler scheduler;
    public static BroadcastManager broadcastManager;
    public static RegistrationManager registrationManager;
    public static UserManager userManager;
    public static ChatGroupManager chatGroupManager;
    public static StickerManager stickerManager;
    public static FileTransferManager fileTransferManager;
    public static ForumManager forumManager;
    public static PurchaseManager purchaseManager;
    public static MessageExportManager messageExportManager;
    public static NotifyManager notifyManager;
    public static ChattingManager chattingManager;
    public static FriendManager friendManager;
    public static NoticeManager noticeManager;

    /**
     * Storage and security services, the generic key-value DAO and the Facebook daemon, declared
     * before the other daemons.
     */
    public static CurryHttpService httpService;
    public static CurryFileService curryFileService;
    public static AwsSecurityService awsSecurityService;
    public static S3PublicHttpClient s3PublicHttpClient;
    public static GenericKeyValueDao genericKeyValueDao;
    public static FacebookDaemon facebookDaemon;

    /**
     * Background daemons, one for each feature package they are imported from, each held as a
     * single shared instance.
     */
    public static NoticeDaemon noticeDaemon;
    public static ChatGroupDaemon chatGroupDaemon;
    public static StickerDaemon stickerDaemon;
    public static TongZhiDaemon tongZhiDaemon;
    public static AchievementDaemon achievementDaemon;
    public static RegistrationDaemon registrationDaemon;
    public static AdColonyDaemon adColonyDaemon;
    public static FriendDaemon friendDaemon;
    public static OpenApiDaemon openApiDaemon;
    public static AccountDaemon accountDaemon;
    public static ExpDaemon expDaemon;
    public static ForumDaemon forumDaemon;

    /**
     * The one shared MessageProcessor. As with every field here, it must have been assigned before
     * it is used.
     */
    public static MessageProcessor messageProcessor;

    /**
     * Client-side services, mostly from client.service, plus the RPC REST client, the ads manager
     * and Pref. noticeService is typed by the INoticeService interface, so any implementation can
     * be assigned to it.
     */
    public static RpcRestClient rpcRestClient;
    public static ChattingClient chattingClient;
    public static ChatGroupService chatGroupService;
    public static StickerService stickerService;
    public static ForumService forumService;
    public static AccountService accountService;
    public static INoticeService noticeService;
    public static EpFrameClientBridge epFrameClientBridge;
    public static AdsManager adsManager;
    public static Pref pref;
    public static TongZhiService tongZhiService;
    public static PubChannelService pubChannelService;
    public static OfflineSysEventService offlineSysEventService;
    public static MedalService medalService;
    public static FriendService friendService;
    public static BoardVotingService boardVotingService;
    public static NodeService nodeService;
    public static ExpService expService;
    public static FollowService followService;
    public static RedeemService redeemService;
    public static ActiveService activeService;
    public static TopicMessageService topicMessageService;
}
