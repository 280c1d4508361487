package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A stand-in for the app's backend, for tests and local runs; it is not part of the app. Three
 * servers on the loopback interface share one in-memory state, so what a call stores later calls
 * read back: the RPC-REST server (RpcServer, "http://host:port/rpc-api"), the chat endpoint
 * (ChatEndpoint: LiteSecure, or the SSL layer, on one port) and the S3 bucket "curry-cdn" (S3Server). Beside them, on free ports, stand
 * in the outside services: Facebook's Graph API (FacebookGraph), Twitter's sign-in (TwitterApi),
 * bit.ly (BitlyApi) and the YouTube Data API (YoutubeDataApi).
 * <p>
 * Pointing the app at it: the system property curry.rpc.urlPrefix = rpcUrlPrefix() (read by
 * RpcRestUrlComposer); the chat endpoint then comes from /nodeService/endpoints, which answers
 * this chat endpoint; S3 is the endpoint the storage/aws client is given, s3Endpoint() (the system
 * property curry.s3.endpoint), and the CDN host curry.cdn.host = cdnHost(). The
 * outside services: facebookGraph().redirectFacebookSdk(), the system properties of
 * twitter().twitter4jProperties(), curry.bitly.apiUrl = bitly().apiUrl() and
 * curry.youtube.urlPrefix = youtubeData().urlPrefix().
 * <p>
 * Run: java -cp &lt;classes&gt; backend.Backend [rpcPort chatPort s3Port] (0 or none: free ports).
 * Tests: Backend.start() on free ports, stop() at the end.
 */
public final class Backend {

	public static final String URL_PREFIX_PROPERTY = "curry.rpc.urlPrefix";

	public static Backend start() throws IOException {
		return start(0, 0, 0);
	}

	public static Backend start(int rpcPort, int chatPort, int s3Port) throws IOException {
		Backend backend = new Backend(rpcPort, chatPort, s3Port);
		backend.rpc.start();
		backend.chat.start();
		backend.s3.start();
		backend.facebookGraph.start();
		backend.twitter.start();
		backend.bitly.start();
		backend.youtubeData.start();
		return backend;
	}

	public static void main(String[] args) throws IOException {
		Backend backend = args.length == 3
				? start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]))
				: start();
		System.out.println("rpc  " + backend.rpcUrlPrefix() + "   (-D" + URL_PREFIX_PROPERTY + "=" + backend.rpcUrlPrefix() + ")");
		System.out.println("chat " + backend.chat.host() + ":" + backend.chat.port() + "   (answered by /nodeService/endpoints)");
		System.out.println("s3   " + backend.s3Endpoint() + "   (bucket " + S3Server.BUCKET + "; -Dcurry.s3.endpoint=" + backend.s3Endpoint() + ", -Dcurry.cdn.host=" + backend.cdnHost() + ")");
		System.out.println("facebook graph " + backend.facebookGraph.graphUrl() + "   (facebookGraph().redirectFacebookSdk() in the app's JVM)");
		System.out.println("twitter " + backend.twitter.urlPrefix() + "   " + backend.twitter.twitter4jProperties());
		System.out.println("bitly " + backend.bitly.apiUrl() + "   (-D" + BitlyApi.API_URL_PROPERTY + "=" + backend.bitly.apiUrl() + ")");
		System.out.println("youtube " + backend.youtubeData.urlPrefix() + "   (-D" + YoutubeDataApi.URL_PREFIX_PROPERTY + "=" + backend.youtubeData.urlPrefix() + ")");
	}

	private final Accounts accounts = new Accounts();
	private final AccountLinks accountLinks = new AccountLinks(accounts);
	private final TopicMessages topicMessages = new TopicMessages();
	private final OfflineSysEvents offlineSysEvents = new OfflineSysEvents();
	private final Notices notices = new Notices();
	private final Friends friends = new Friends(accounts, notices, offlineSysEvents);
	private final ChatGroups chatGroups = new ChatGroups(topicMessages);
	private final Push push = new Push();
	private final Achievements achievements = new Achievements(push, notices, friends, accounts);
	private final Points points = new Points();
	private final Forum forum = new Forum(accounts, points, achievements, notices, friends);
	private final GroupManagement groupManagement = new GroupManagement(chatGroups, topicMessages, forum, accounts, notices);
	private final BoardVoting boardVoting = new BoardVoting(forum, accounts, notices);
	private final Stickers stickers = new Stickers();
	private final Ads ads = new Ads();
	private final OpenApi openApi = new OpenApi();
	private final RpcServer rpc;
	private final ChatEndpoint chat;
	private final S3Server s3;
	private final FacebookGraph facebookGraph;
	private final TwitterApi twitter;
	private final BitlyApi bitly;
	private final YoutubeDataApi youtubeData;

	private Backend(int rpcPort, int chatPort, int s3Port) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		rpc = new RpcServer(new InetSocketAddress(loopback, rpcPort), accounts::uidOfToken);
		chat = new ChatEndpoint(new InetSocketAddress(loopback, chatPort), accounts, topicMessages);
		chat.deliverSysEventsOf(offlineSysEvents);
		topicMessages.deliverLiveBy(chat);
		s3 = new S3Server(new InetSocketAddress(loopback, s3Port));
		facebookGraph = new FacebookGraph(new InetSocketAddress(loopback, 0));
		twitter = new TwitterApi(new InetSocketAddress(loopback, 0));
		bitly = new BitlyApi(new InetSocketAddress(loopback, 0));
		youtubeData = new YoutubeDataApi(new InetSocketAddress(loopback, 0));
		accounts.registerTo(rpc);
		accountLinks.registerTo(rpc);
		accounts.checkFacebookAt(facebookGraph.graphUrl());
		friends.registerTo(rpc);
		topicMessages.registerTo(rpc);
		offlineSysEvents.registerTo(rpc);
		chatGroups.registerTo(rpc);
		groupManagement.registerTo(rpc);
		forum.registerTo(rpc);
		boardVoting.registerTo(rpc);
		s3.registerTo(rpc);
		stickers.registerTo(rpc);
		push.registerTo(rpc);
		achievements.registerTo(rpc);
		points.registerTo(rpc);
		ads.registerTo(rpc);
		notices.registerTo(rpc);
		openApi.registerTo(rpc);
		rpc.register("/nodeService/endpoints", call -> {
			ArrayNode servers = Json.MAPPER.createArrayNode();
			servers.addObject().put("host", chat.host()).put("port", chat.port());
			return servers;
		});
	}

	public void stop() throws IOException {
		rpc.stop();
		chat.stop();
		s3.stop();
		facebookGraph.stop();
		twitter.stop();
		bitly.stop();
		youtubeData.stop();
	}

	/**
	 * e.g. "http://127.0.0.1:4780/rpc-api", the value for the system property curry.rpc.urlPrefix.
	 */
	public String rpcUrlPrefix() {
		return rpc.urlPrefix();
	}

	/**
	 * e.g. "http://127.0.0.1:4781", for the S3 client's setEndpoint.
	 */
	public String s3Endpoint() {
		return s3.endpoint();
	}

	/**
	 * e.g. "127.0.0.1:4781", the value for the system property curry.cdn.host: the S3 stand-in also
	 * answers as the CDN in front of its bucket.
	 */
	public String cdnHost() {
		return s3.cdnHost();
	}

	public RpcServer rpc() {
		return rpc;
	}

	public Accounts accounts() {
		return accounts;
	}

	public AccountLinks accountLinks() {
		return accountLinks;
	}

	public TopicMessages topicMessages() {
		return topicMessages;
	}

	public OfflineSysEvents offlineSysEvents() {
		return offlineSysEvents;
	}

	public ChatGroups chatGroups() {
		return chatGroups;
	}

	public Forum forum() {
		return forum;
	}

	public GroupManagement groupManagement() {
		return groupManagement;
	}

	public BoardVoting boardVoting() {
		return boardVoting;
	}

	public Stickers stickers() {
		return stickers;
	}

	public Push push() {
		return push;
	}

	public Achievements achievements() {
		return achievements;
	}

	public Points points() {
		return points;
	}

	public Ads ads() {
		return ads;
	}

	public Notices notices() {
		return notices;
	}

	public OpenApi openApi() {
		return openApi;
	}

	public ChatEndpoint chat() {
		return chat;
	}

	public S3Server s3() {
		return s3;
	}

	public FacebookGraph facebookGraph() {
		return facebookGraph;
	}

	public TwitterApi twitter() {
		return twitter;
	}

	public BitlyApi bitly() {
		return bitly;
	}

	public YoutubeDataApi youtubeData() {
		return youtubeData;
	}
}
