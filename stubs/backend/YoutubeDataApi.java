package backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the YouTube Data API v3 and YouTube's search suggestions, which the app's
 * youtube.YoutubeApiClient calls, over the videos a test gave it (addVideo), in the order given:
 * <ul>
 * <li>GET "/youtube/v3/search?part=snippet&q=&type=video&maxResults=&pageToken=": the videos whose
 * title holds every word of q (any case), as youtube#searchResult items {"id":{"kind":"youtube#video",
 * "videoId"},"snippet":{"title"}};</li>
 * <li>GET "/youtube/v3/videos?part=snippet&chart=mostPopular&videoCategoryId=&maxResults=&pageToken=":
 * the videos of that category (all without one) as youtube#video items {"id","snippet":{"title",
 * "categoryId"}};</li>
 * <li>GET "/complete/search?client=firefox&ds=yt&q=": [q, [titles holding q, at most 10]].</li>
 * </ul>
 * A list answer is {"kind","pageInfo":{"totalResults","resultsPerPage"},"items",
 * "nextPageToken"/"prevPageToken" when there are more}; maxResults is 5 unless given (0 to 50).
 * A bad parameter or any other call answers the API's error body {"error":{"code","message"}}.
 * <p>
 * Pointing the app at it: the system property curry.youtube.urlPrefix = urlPrefix(), which the
 * client puts in place of "https://www.googleapis.com" and "https://suggestqueries.google.com".
 */
public final class YoutubeDataApi extends HttpStandIn {

	public static final String URL_PREFIX_PROPERTY = "curry.youtube.urlPrefix";

	private static final int DEFAULT_MAX_RESULTS = 5;
	private static final int MAX_MAX_RESULTS = 50;
	private static final int MAX_SUGGESTIONS = 10;

	private static final class Video {
		final String id;
		final String title;
		final String categoryId;

		Video(String id, String title, String categoryId) {
			this.id = id;
			this.title = title;
			this.categoryId = categoryId;
		}
	}

	/** A request the API refuses: 400 with message. */
	private static final class BadRequest extends Exception {
		BadRequest(String message) {
			super(message);
		}
	}

	private final List<Video> videos = new CopyOnWriteArrayList<Video>();

	YoutubeDataApi(InetSocketAddress address) throws IOException {
		super(address);
	}

	/**
	 * e.g. "http://127.0.0.1:4785", the value for the system property curry.youtube.urlPrefix.
	 */
	public String urlPrefix() {
		return baseUrl();
	}

	/**
	 * categoryId is YouTube's video category: "1" Film &amp; Animation, "10" Music, "17" Sports,
	 * "20" Gaming, …
	 */
	public void addVideo(String videoId, String title, String categoryId) {
		videos.add(new Video(videoId, title, categoryId));
	}

	@Override
	void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = PlainHttp.query(exchange);
			if (!"GET".equals(exchange.getRequestMethod())) {
				throw new BadRequest("Unsupported method " + exchange.getRequestMethod());
			} else if (path.equals("/youtube/v3/search")) {
				PlainHttp.sendJson(exchange, 200, search(params));
			} else if (path.equals("/youtube/v3/videos")) {
				PlainHttp.sendJson(exchange, 200, mostPopular(params));
			} else if (path.equals("/complete/search")) {
				PlainHttp.sendJson(exchange, 200, suggestions(params.get("q")));
			} else {
				PlainHttp.sendJson(exchange, 404, error(404, "Not Found"));
			}
		} catch (BadRequest e) {
			PlainHttp.sendJson(exchange, 400, error(400, e.getMessage()));
		}
	}

	private ObjectNode search(Map<String, String> params) throws BadRequest {
		String[] words = params.containsKey("q") ? params.get("q").toLowerCase(Locale.ROOT).trim().split("\\s+") : new String[0];
		List<Video> found = new ArrayList<Video>();
		for (Video video : videos) {
			String title = video.title.toLowerCase(Locale.ROOT);
			boolean matches = true;
			for (String word : words) {
				matches &= title.contains(word);
			}
			if (matches) {
				found.add(video);
			}
		}
		ObjectNode answer = page("youtube#searchListResponse", found, params);
		for (Video video : pageOf(found, params)) {
			ObjectNode item = ((ArrayNode) answer.get("items")).addObject();
			item.put("kind", "youtube#searchResult");
			ObjectNode id = item.putObject("id");
			id.put("kind", "youtube#video");
			id.put("videoId", video.id);
			item.putObject("snippet").put("title", video.title);
		}
		return answer;
	}

	private ObjectNode mostPopular(Map<String, String> params) throws BadRequest {
		if (!"mostPopular".equals(params.get("chart"))) {
			throw new BadRequest("No filter selected. Expected one of: chart=mostPopular");
		}
		String categoryId = params.get("videoCategoryId");
		List<Video> found = new ArrayList<Video>();
		for (Video video : videos) {
			if (categoryId == null || categoryId.equals(video.categoryId)) {
				found.add(video);
			}
		}
		ObjectNode answer = page("youtube#videoListResponse", found, params);
		for (Video video : pageOf(found, params)) {
			ObjectNode item = ((ArrayNode) answer.get("items")).addObject();
			item.put("kind", "youtube#video");
			item.put("id", video.id);
			ObjectNode snippet = item.putObject("snippet");
			snippet.put("title", video.title);
			snippet.put("categoryId", video.categoryId);
		}
		return answer;
	}

	private ArrayNode suggestions(String query) {
		String q = query == null ? "" : query;
		ArrayNode answer = Json.MAPPER.createArrayNode();
		answer.add(q);
		ArrayNode titles = answer.addArray();
		for (Video video : videos) {
			if (titles.size() < MAX_SUGGESTIONS && video.title.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
				titles.add(video.title);
			}
		}
		return answer;
	}

	/**
	 * The list answer without its items: kind, pageInfo and the page tokens. A page token is the
	 * index of the page's first video.
	 */
	private static ObjectNode page(String kind, List<Video> found, Map<String, String> params) throws BadRequest {
		int first = firstIndex(params, found.size());
		int maxResults = maxResults(params);
		ObjectNode answer = Json.MAPPER.createObjectNode();
		answer.put("kind", kind);
		if (first + maxResults < found.size()) {
			answer.put("nextPageToken", String.valueOf(first + maxResults));
		}
		if (first > 0) {
			answer.put("prevPageToken", String.valueOf(Math.max(0, first - maxResults)));
		}
		ObjectNode pageInfo = answer.putObject("pageInfo");
		pageInfo.put("totalResults", found.size());
		pageInfo.put("resultsPerPage", maxResults);
		answer.putArray("items");
		return answer;
	}

	private static List<Video> pageOf(List<Video> found, Map<String, String> params) throws BadRequest {
		int first = firstIndex(params, found.size());
		return found.subList(first, Math.min(found.size(), first + maxResults(params)));
	}

	private static int firstIndex(Map<String, String> params, int size) throws BadRequest {
		String pageToken = params.get("pageToken");
		if (pageToken == null || pageToken.isEmpty()) {
			return 0;
		}
		try {
			int first = Integer.parseInt(pageToken);
			if (first >= 0 && first <= size) {
				return first;
			}
		} catch (NumberFormatException e) {
			// falls through to the error
		}
		throw new BadRequest("The request specifies an invalid page token.");
	}

	private static int maxResults(Map<String, String> params) throws BadRequest {
		String maxResults = params.get("maxResults");
		if (maxResults == null) {
			return DEFAULT_MAX_RESULTS;
		}
		try {
			int value = Integer.parseInt(maxResults);
			if (value >= 0 && value <= MAX_MAX_RESULTS) {
				return value;
			}
		} catch (NumberFormatException e) {
			// falls through to the error
		}
		throw new BadRequest("Invalid value '" + maxResults + "'. Values must be within the range: [0, 50]");
	}

	private static ObjectNode error(int code, String message) {
		ObjectNode answer = Json.MAPPER.createObjectNode();
		ObjectNode error = answer.putObject("error");
		error.put("code", code);
		error.put("message", message);
		return answer;
	}
}
