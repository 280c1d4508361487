/*
 * Chooses the fastest S3 endpoint by timing downloads of a speed-test file from each endpoint in
 * endPointToBucketMap, stores the winner in Pref, and schedules when to choose again. startPick
 * calls doStartPick, which discards one warm-up round and then gathers three rounds, each fetched
 * through NoCacheHttpGet and sorted fastest first. findBest scores endpoints by their place in
 * each round's top three, and saveBest writes the winner to Pref and reports it to the log and to
 * analytics. startPick then stores the next pick time and a back-off index in Pref, while static
 * helpers map an endpoint to its bucket, CDN host, URL and location name.
 */
package com.obtazo.curry.storage.aws;

import com.obtazo.curry.analytics.AnalyticsServices;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Pref;
import com.obtazo.util.CollectionsLean;
import com.obtazo.util.StringLean;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class S3EndPointPicker {
    /**
     * Endpoints timed in every round, each mapped to the bucket that holds the speed-test file;
     * getBucket reads the same map.
     */
    private static final Map<String, String> endPointToBucketMap = new HashMap<String, String>();
    static {
        endPointToBucketMap.put("s3.amazonaws.com", "curry-cdn");
    }

    private static final String DEFAULT_S3_BUCKET = "curry-cdn";
    private static final String DEFAULT_CDN = "cdn-host.example";
    public static final String DEFAULT_S3_END_POINT = "s3.amazonaws.com";
    /**
     * Three days in milliseconds, 259,200,000, which still fits in an int; startPick adds it to
     * the current time after a pick that did not throw.
     */
    static final int PICK_INTERVAL = 1000 * 60 * 60 * 24 * 3; // 3 days
    private static final Logger logger = Logger.getInstance();
    private final Pref pref;
    private final NoCacheHttpGet noCacheHttpGet;

    /**
     * A blank endpoint and an endpoint missing from the map both fall back to the default bucket,
     * so a non-null bucket is always returned.
     */
    public static String getBucket(final String s3EndPoint) {
        if (StringLean.isBlank(s3EndPoint)) {
            return DEFAULT_S3_BUCKET;
        } else {
            String bucket = endPointToBucketMap.get(s3EndPoint);
            if (bucket == null) {
                return DEFAULT_S3_BUCKET;
            }
            return bucket;
        }
    }

    /**
     * Only a blank endpoint or the default endpoint, compared ignoring case, has a CDN host; any
     * other endpoint throws IllegalArgumentException, so callers must pass one of those two.
     */
    public static String getCdnHost(final String s3EndPoint) {
        if (StringLean.isBlank(s3EndPoint) || DEFAULT_S3_END_POINT.equalsIgnoreCase(s3EndPoint)) {
            // A set system property "curry.cdn.host" (e.g. a local stand-in) replaces the CDN host.
            return System.getProperty("curry.cdn.host", DEFAULT_CDN);
        } else {
            throw new IllegalArgumentException("not support cdn for s3 endpoint: " + s3EndPoint);
        }
    }

    /**
     * The address that serves s3EndPoint, e.g. "http://s3.amazonaws.com". A set system property
     * "curry.s3.endpoint" (e.g. a local stand-in S3, as MultiRegionAwsClientImpl uploads to it)
     * replaces every endpoint.
     */
    public static String getEndPointUrl(final String s3EndPoint) {
        return System.getProperty("curry.s3.endpoint", "http://" + s3EndPoint);
    }

    /**
     * The table is rebuilt on every call; an endpoint not in it, including null, yields the
     * unknown-location text, which saveBest then sends to analytics.
     */
    public static String getLocation(final String s3EndPoint) {
        Map<String, String> endPointToLocationtMap = new HashMap<String, String>();
        endPointToLocationtMap.put("s3.amazonaws.com", "US Standard");
        endPointToLocationtMap.put("s3-us-west-1.amazonaws.com", "North California");
        endPointToLocationtMap.put("s3-us-west-2.amazonaws.com", "Oregon");
        endPointToLocationtMap.put("s3-eu-west-1.amazonaws.com", "Ireland");
        endPointToLocationtMap.put("s3-ap-southeast-1.amazonaws.com", "Singapore");
        endPointToLocationtMap.put("s3-ap-southeast-2.amazonaws.com", "Sydney");
        endPointToLocationtMap.put("s3-ap-northeast-1.amazonaws.com", "Tokyo");
        endPointToLocationtMap.put("s3-sa-east-1.amazonaws.com", "Sao-Paulo");

        String name = endPointToLocationtMap.get(s3EndPoint);
        return StringLean.isBlank(name) ? "--Unknown S3 Location--" : name;
    }

    public S3EndPointPicker(Pref pref) {
        this.pref = pref;
        noCacheHttpGet = new NoCacheHttpGet();
    }

    /**
     * For each round, takes the duration of the first result whose endpoint matches, sums these
     * and divides by the number of rounds; with no rounds it returns 5000 ms. Example: 200, 300
     * and 400 ms over three rounds give 900 / 3 = 300.
     */
    private long averageDuration(List<List<TestResult>> allTestResults, String s3EndPoint) {
        long average;
        if (allTestResults.size() == 0) {
            average = 5 * 1000;
        } else {
            average = 0;
            for (List<TestResult> testResults : allTestResults) {
                for (TestResult testResult : testResults) {
                    if (StringUtils.equals(testResult.s3EndPoint, s3EndPoint)) {
                        average += testResult.duration;
                        break;
                    }
                }
            }
            average = average / allTestResults.size();
        }
        return average;
    }

    /**
     * Builds one map per round from endpoint to milliseconds, in round order; this list is what
     * doStartPick hands back to its caller.
     */
    private List<Map<String, Long>> convertTestResultsToMap(List<List<TestResult>> allTestResults) {
        List<Map<String, Long>> result = new ArrayList<Map<String, Long>>();
        for (List<TestResult> testResults : allTestResults) {
            Map<String, Long> mapResult = new HashMap<String, Long>();
            for (TestResult testResult : testResults) {
                mapResult.put(testResult.s3EndPoint, testResult.duration);
            }
            result.add(mapResult);
        }
        return result;
    }

    /**
     * Any round can throw S3EndPointPickUnstableException, which skips saveBest, so Pref keeps its
     * earlier endpoint.
     */
    public List<Map<String, Long>> doStartPick() throws S3EndPointPickUnstableException {
        // ignore first pick result
        gatherSortedAllEndPointsSpeedWith();

        List<List<TestResult>> allTestResults = new ArrayList<List<TestResult>>();
        // Three measured rounds feed findBest, and each round times every endpoint once more.
        for (int i = 0; i < 3; ++i) {
            allTestResults.add(gatherSortedAllEndPointsSpeedWith());
        }

        saveBest(allTestResults);
        return convertTestResultsToMap(allTestResults);
    }

    /**
     * An endpoint in any round's top three becomes a candidate; per round it scores 3, 2 or 1 for
     * first, second or third place and -100 when absent. Example: A first in all three rounds
     * scores 9, while B second, second, then absent scores 2 + 2 - 100 = -96. With three rounds
     * the top total is negative exactly when no candidate made the top three every time, and then,
     * as with no candidates at all, null is returned.
     */
    private String findBest(List<List<TestResult>> allTestResults) {
        Map<String, Integer> scoresByS3EndPoint = new HashMap<String, Integer>();
        for (List<TestResult> testResults : allTestResults) {
            List<String> topThreeS3EndPoints = topThreeS3EndPoints(testResults);
            for (String s3EndPoint : topThreeS3EndPoints) {
                scoresByS3EndPoint.put(s3EndPoint, 0);
            }
        }

        for (List<TestResult> testResults : allTestResults) {
            List<String> topThreeS3EndPoints = topThreeS3EndPoints(testResults);

            for (String s3EndPoint : scoresByS3EndPoint.keySet()) {

                int score = -100;
                if (topThreeS3EndPoints.contains(s3EndPoint)) {
                    score = topThreeS3EndPoints.size() - topThreeS3EndPoints.indexOf(s3EndPoint);
                }
                Integer currentScore = scoresByS3EndPoint.get(s3EndPoint);
                scoresByS3EndPoint.put(s3EndPoint, currentScore + score);
            }
        }

        // The comparator orders by descending score, and the first entry of the result is taken as
        // the best.
        Map<String, Integer> sorted = CollectionsLean.sortMap(scoresByS3EndPoint,
            new Comparator<Map.Entry<String, Integer>>() {
                @Override
                public int compare(Entry<String, Integer> o1, Entry<String, Integer> o2) {
                    return o1.getValue().compareTo(o2.getValue()) * -1;
                }
            });
        String best;
        if (sorted.size() == 0) {
            best = null;
        } else {
            Entry<String, Integer> entry = sorted.entrySet().iterator().next();
            best = entry.getValue() < 0 ? null : entry.getKey();
        }

        return best;
    }

    /**
     * Times one download per endpoint and returns the results fastest first through the TreeSet
     * ordering of TestResult; a failed download adds nothing, and the third failure within one
     * round throws S3EndPointPickUnstableException.
     */
    private List<TestResult> gatherSortedAllEndPointsSpeedWith() throws S3EndPointPickUnstableException {
        Set<TestResult> testResult = new TreeSet<TestResult>();
        int totalFailedCount = 0;
        for (Entry<String, String> endPointWithBucket : endPointToBucketMap.entrySet()) {
            String s3EndPoint = endPointWithBucket.getKey();
            String bucket = endPointWithBucket.getValue();

            // A random UUID in the query gives each request a distinct URL, which together with
            // setUseCaches(false) keeps timings from being served by a cached copy.
            String urlString = String.format("%s/%s/static/speed/s3-production-speed-test.txt?%s", getEndPointUrl(s3EndPoint),
                bucket, UUID.randomUUID().toString());
            long duration = noCacheHttpGet.retrieveDownloadTime(urlString);
            // retrieveDownloadTime returns -1 on error or timeout, and a measured 0 ms is counted
            // as a failure too.
            if (duration <= 0) {
                if (++totalFailedCount >= 3) {
                    throw new S3EndPointPickUnstableException();
                }
            } else {
                testResult.add(new TestResult(s3EndPoint, duration));
            }
        }

        return new ArrayList<TestResult>(testResult);
    }

    /**
     * Maps the stored back-off index to a delay: index 0 gives 30 minutes, or 1,800,000 ms, and
     * any index of 5 or more gives 24 hours, or 86,400,000 ms.
     */
    int rePickDelayDurationInMillis(int index) {
        int[] backOffInMinutes = new int[] {
                30, 60, 60 * 2, 60 * 4, 60 * 12, 60 * 24 };

        int selected = backOffInMinutes[backOffInMinutes.length - 1];
        if (index < backOffInMinutes.length) {
            selected = backOffInMinutes[index];
        }

        return selected * 60 * 1000;
    }

    private void saveBest(List<List<TestResult>> testResults) {
        // Pref, the log and analytics are touched only when findBest returns a non-blank endpoint.
        String bestS3EndPoint = findBest(testResults);

        if (!StringLean.isBlank(bestS3EndPoint)) {
            pref.setS3EndPoint(bestS3EndPoint);

            // The average is used only for the log line and the analytics event.
            long averageDuration = averageDuration(testResults, bestS3EndPoint);
            logger.info(String.format("picked s3 endpoint:%s, avg duration:%d", bestS3EndPoint, averageDuration));
            AnalyticsServices.getInstance().pickS3EndPoint(getLocation(bestS3EndPoint), averageDuration);
        } else {
            logger.warn("no stable best S3 EndPoint found, ignore result");
        }
    }

    /**
     * @return true for OK, false for should retry.
     */
    public boolean startPick() {
        // Success here means no round threw; even when saveBest finds no stable endpoint, the next
        // pick is set three days ahead and the back-off index returns to 0.
        boolean picked = false;
        try {
            doStartPick();
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MILLISECOND, PICK_INTERVAL);
            pref.setNextPickS3EndPointTime(calendar.getTimeInMillis());
            pref.setPickS3EndPointBackOffIndex(0);

            picked = true;
        } catch (S3EndPointPickUnstableException e) {
            // Each consecutive unstable pick raises the index by one. Example: after two failed
            // picks the index is 2, so the next attempt waits 120 minutes.
            int index = pref.getPickS3EndPointBackOffIndex();
            int delay = rePickDelayDurationInMillis(index);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MILLISECOND, delay);
            pref.setNextPickS3EndPointTime(calendar.getTimeInMillis());

            pref.setPickS3EndPointBackOffIndex(index + 1);
        }
        return picked;
    }

    private List<String> topThreeS3EndPoints(List<TestResult> testResults) {
        List<String> topThreeS3EndPoints;
        // Fewer than three results give an empty list, so that round names no candidates and
        // counts as a miss, -100, for every candidate in findBest.
        if (testResults.size() < 3) {
            topThreeS3EndPoints = Collections.emptyList();
        } else {
            topThreeS3EndPoints = new ArrayList<String>();
            for (TestResult testResult : testResults.subList(0, 3)) {
                topThreeS3EndPoints.add(testResult.s3EndPoint);
            }
        }

        return topThreeS3EndPoints;
    }

    private static class TestResult implements Comparable<TestResult> {
        String s3EndPoint;
        long duration;

        private TestResult(String s3EndPoint, long duration) {
            this.s3EndPoint = s3EndPoint;
            this.duration = duration;
        }

        @Override
        public int compareTo(TestResult another) {
            // Taking the sign of the long difference avoids the overflow that casting it to int
            // could cause; the order is ascending by duration, fastest first.
            long result = this.duration - another.duration;
            return result == 0 ? 0 : (result > 0 ? 1 : -1);
        }
    }

    /**
     * Times a GET of a URL with caching turned off and reads the whole body, so the measured time
     * covers the full download.
     */
    private static class NoCacheHttpGet {
        private static final int _10_SECONDS = 10 * 1000;

        private void doGet(String urlString) throws IOException {
            InputStream input = null;
            try {
                URL url = new URL(urlString);

                URLConnection connection = url.openConnection();
                // Both timeouts are 10 seconds, so a slow endpoint ends as a failed download
                // instead of blocking the round.
                connection.setUseCaches(false);
                connection.setReadTimeout(_10_SECONDS);
                connection.setConnectTimeout(_10_SECONDS);

                input = connection.getInputStream();
                skipAll(input);
            } finally {
                IOUtils.closeQuietly(input);
            }
        }

        /**
         * @return -1 if error/timeout
         */
        public long retrieveDownloadTime(String url) {
            // The wall-clock time covers connecting, receiving the response and reading to the end
            // of the stream.
            long startTime = System.currentTimeMillis();
            try {
                logger.debug("start testing s3 - " + url);
                doGet(url);
            } catch (IOException e) {
                logger.debug("failed testing s3 - " + url);
                return -1;
            }

            return System.currentTimeMillis() - startTime;
        }

        /**
         * Reads into a 1 KB buffer and throws the bytes away until read returns -1.
         */
        private void skipAll(InputStream inputStream) throws IOException {
            byte[] data = new byte[1024];
            while (true) {
                int readSize = inputStream.read(data, 0, data.length);
                if (readSize < 0) {
                    break;
                }
            }
        }
    }
}
