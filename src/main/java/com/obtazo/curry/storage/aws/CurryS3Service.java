/*
 * Moves files between the device and S3 through a per-endpoint client, and reports progress and
 * the outcome of each transfer to a DataTransferProgressListener. Each transfer first puts the
 * given credentials on the calling thread's credentials provider, then registers its RemoteKeyPath
 * in an in-progress list. The abort methods only remove the key from that list, and the running
 * transfer notices at its next read or progress event and fails. S3 error codes are mapped to
 * listener error codes. A RequestTimeTooSkewed error updates ServerTime from the SDK's clock
 * offset and retries the transfer once, with retrying turned off. Deletes go straight to the
 * client and let exceptions reach the caller.
 */
package com.obtazo.curry.storage.aws;

import android.webkit.MimeTypeMap;

import com.amazonaws.AmazonClientException;
import com.amazonaws.SDKGlobalConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.S3Object;
import com.obtazo.curry.storage.aws.DataTransferProgressListener.ErrorCode;
import com.obtazo.curry.util.Logger;
import com.obtazo.util.ServerTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Utility class for upload/download file to s3
 * (1) using aws s3 api
 * (2) sync server time and retry once when aws reports a time skew
 */
public class CurryS3Service {

	
	/**
	 * Used both to format the time built from the SDK offset and to parse it back in
	 * updateClientServerTime; Z here means a numeric zone such as +0000.
	 */
	private static final String AWS_SERVER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	/**
	 * Compared with AmazonS3Exception.getErrorCode() to choose the listener error code or the skew
	 * retry.
	 */
	private static final String AWS_ERROR_REQUEST_TIME_TOO_SKEWED = "RequestTimeTooSkewed";
	private static final String AWS_ERROR_EXPIRED_TOKEN = "ExpiredToken";
	private static final String AWS_ERROR_NO_SUCH_KEY = "NoSuchKey";
	
	private static final Logger logger = Logger.getInstance(CurryS3Service.class);
	
	/**
	 * Created eagerly with the MimeTypeMap-based resolver; every caller of getInstance shares its
	 * in-progress lists and endpoint clients.
	 */
	private static CurryS3Service instance = new CurryS3Service();
	
	public static CurryS3Service getInstance(){
		return instance;
	}
	
	/**
	 * A copy-on-write list, so the abort methods can remove entries while transfer threads call
	 * contains without a lock. Duplicates are allowed, and remove drops only the first match.
	 */
	final private CopyOnWriteArrayList<RemoteKeyPath> uploadingList = new CopyOnWriteArrayList<RemoteKeyPath>();
	final private CopyOnWriteArrayList<RemoteKeyPath> downloadingList = new CopyOnWriteArrayList<RemoteKeyPath>();
	/**
	 * Shared by every endpoint client; each method calls swap before any client call, because the
	 * provider answers with the current thread's value.
	 */
	final private CurryAWSCredentialsProvider credentialsProvider = new CurryAWSCredentialsProvider();
	final private IMultiRegionAwsClient amazonS3Client ; 
	/**
	 * Lets code in this package supply its own content type resolver; the no-argument constructor
	 * passes the MimeTypeMap one.
	 */
	CurryS3Service(IContentTypeResolver contentTypeResolver) {
		this.amazonS3Client = new MultiRegionAwsClientImpl(credentialsProvider, contentTypeResolver);
	}

	private CurryS3Service() {
		this(new IContentTypeResolver() {
			public String resolve(String keyPath) {
				// For example, "photos/a.png" gives "png" and then "image/png"; an extension
				// MimeTypeMap does not know gives null, which leaves the upload without a content
				// type.
				String extension = FilenameUtils.getExtension(keyPath);
				return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			}
		});
	}

	// a running download stops at its next read once it is no longer listed
	public void abortDownload(final RemoteKeyPath remoteKeyPath) {
		downloadingList.remove(remoteKeyPath);
	}
	
	// a running upload stops at its next progress event once it is no longer listed
	public void abortUpload(final RemoteKeyPath remoteKeyPath) {
		uploadingList.remove(remoteKeyPath);
	}
	
	/**
	 * Unlike the transfers, there is no listener or in-progress entry here: S3 and client
	 * exceptions reach the caller.
	 */
	public void delete(final RemoteKeyPath remoteKeyPath, final AWSCredentials credentials) {
		credentialsProvider.swap(credentials);
		amazonS3Client.deleteObject(remoteKeyPath);
	}
	
	public void download(final RemoteKeyPath remoteKeyPath, final File localfile, final DataTransferProgressListener listener, final AWSCredentials credentials) {
		download(remoteKeyPath, localfile, listener, credentials, true);
	}
	/**
	 * The skew retry passes false for retryableWhenTimeSkew, so a second RequestTimeTooSkewed ends
	 * in TRANSFER_ERROR instead of another attempt.
	 */
	public void download(final RemoteKeyPath remoteKeyPath, final File localfile, final DataTransferProgressListener listener, final AWSCredentials credentials, boolean retryableWhenTimeSkew) {
		debugLogger.debug("download: " + remoteKeyPath + " => " + localfile.getAbsolutePath());
		
		credentialsProvider.swap(credentials);
		
		downloadingList.add(remoteKeyPath);
		
		File tmpLocalFile = null;
		InputStream is = null;
		FileOutputStream fos = null;

		// Reads in chunks of up to 10240 bytes; the abort check and the progress check run once
		// per chunk.
		byte[] buffer = new byte[10240];
		int len = 0;
		int sum = 0;

		try {
			// Bytes land in a sibling file such as /data/a.jpg.tmp, and only a finished download
			// is renamed onto localfile, so a failed or aborted download leaves no partial file
			// under the final name.
			tmpLocalFile = new File(localfile.getAbsolutePath() + ".tmp");
			tmpLocalFile.getParentFile().mkdirs();
			S3Object object = amazonS3Client.getObject(remoteKeyPath);
			// Denominator of every progress fraction below.
			long length = object.getObjectMetadata().getContentLength();
			is = object.getObjectContent();
			fos = new FileOutputStream(tmpLocalFile);

			// notify progress on every 30% step or at least once a second
			double lastNotify = 0;
			long lastNotifyTimestamp = System.currentTimeMillis();
			while ((len = is.read(buffer)) != -1) {
				// The plain AmazonClientException is not an AmazonS3Exception, so it skips the
				// error-code branch and is reported as TRANSFER_ERROR.
				if (!downloadingList.contains(remoteKeyPath)) {
					throw new AmazonClientException("aborted:" + remoteKeyPath);
				}
				
				sum += len;

				double current = ((double) sum) / length;
				long current_time = System.currentTimeMillis();
				// With a 100000-byte object and full 10240-byte reads, the fractions are 0.1024,
				// 0.2048, 0.3072 and so on. The third read is the first one notified (0.3072 - 0
				// >= 0.3), and the next is at 0.6144. A chunk arriving more than a second after
				// the last notice is notified regardless.
				if (current - lastNotify >= 0.3 || current_time - lastNotifyTimestamp > 1000) {
					lastNotify = current;
					lastNotifyTimestamp = current_time;
					listener.onDataTransfered(current);
				}
				
				fos.write(buffer, 0, len);
			}
			fos.flush();

			// Closed before the rename so the temporary file is complete and released; the finally
			// block closes them again, which closeQuietly tolerates.
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(fos);
			
			localfile.getParentFile().mkdirs();
			// A failed rename becomes an IOException, which the generic catch reports as
			// TRANSFER_ERROR, so onComplete runs only after a successful rename.
			boolean renameSuccess = tmpLocalFile.renameTo(localfile);
			if(!renameSuccess){
				throw new IOException("rename tmp file " + tmpLocalFile.getName() + " to " + localfile.getAbsolutePath() + " failed");
			}
			
			listener.onComplete();
		} catch (AmazonS3Exception ase) {
			String errorCode = ase.getErrorCode();
			if(AWS_ERROR_NO_SUCH_KEY.equals(errorCode)) {
				listener.onFailed(ErrorCode.NO_SUCH_KEY);
			} else {
				if(AWS_ERROR_EXPIRED_TOKEN.equals(errorCode)) {
					listener.onFailed(ErrorCode.INVALID_TOKEN);
				} else if(AWS_ERROR_REQUEST_TIME_TOO_SKEWED.equals(errorCode)) {
					// No retry when the SDK recorded no clock offset (serverTimeOf gives null) or
					// when this call is already the retry; the finally block still runs after the
					// return.
					if(serverTimeOf(ase)==null || !retryableWhenTimeSkew) {
						listener.onFailed(ErrorCode.TRANSFER_ERROR);	
						return;
					}else {
						try {
							updateClientServerTime(serverTimeOf(ase));
							// The retried call adds the key again; removing it first keeps a
							// single entry, so one abortDownload call still stops the retry.
							downloadingList.remove(remoteKeyPath);
							// The retry reports its own result to the same listener; this call
							// adds no callback after it.
							download(remoteKeyPath, localfile, listener, credentials, false);
						} catch (ParseException e) {
							listener.onFailed(ErrorCode.TRANSFER_ERROR);
						}
					}
				} else {
					listener.onFailed(ErrorCode.TRANSFER_ERROR);
				}
			}
			
		} catch (Exception e) {
			listener.onFailed(ErrorCode.TRANSFER_ERROR);
		} finally {
			// Runs on every path. It closes streams left open by an exception and drops the
			// in-progress entry. It also deletes the temporary file, which after a successful
			// rename no longer exists, so the delete then does nothing.
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(fos);
			
			if(tmpLocalFile != null){
				tmpLocalFile.delete();
			}
			
			downloadingList.remove(remoteKeyPath);
		}
	}


	/**
	 * The AWS time of a RequestTimeTooSkewed failure, in AWS_SERVER_TIME_FORMAT. The S3 exception of
	 * the AWS SDK in use carries no server time; the SDK keeps the skew it read from the response as
	 * its global time offset (seconds the device is ahead), and no offset gives null.
	 */
	private static String serverTimeOf(AmazonS3Exception ase) {
		// For example, an offset of 120 formats the device time minus 120000 ms, which
		// updateClientServerTime then parses back.
		int offset = SDKGlobalConfiguration.getGlobalTimeOffset();
		return offset == 0 ? null : new SimpleDateFormat(AWS_SERVER_TIME_FORMAT, Locale.US).format(new Date(System.currentTimeMillis() - offset * 1000L));
	}

	private void updateClientServerTime(String serverTime) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(AWS_SERVER_TIME_FORMAT, Locale.US);
		// The pattern's Z expects a numeric zone such as +0000, so a literal "Z" for UTC is
		// rewritten first; strings from serverTimeOf already carry a numeric zone and pass
		// unchanged.
		String utcServerTime = serverTime.replace("Z", "+0000");
		Date aws_server_time = sdf.parse(utcServerTime);
		// Passed as epoch milliseconds; the format stops at seconds, so any sub-second part is
		// zero.
		ServerTime.getInstance().setFrameReceiveTime(aws_server_time.getTime());
	}
	
	public void upload(final RemoteKeyPath newPath, final File file, int cacheSeconds, final DataTransferProgressListener listener, final AWSCredentials credentials) {
		upload(newPath, file, cacheSeconds, listener, credentials, true);
	}
	public void upload(final RemoteKeyPath newPath, final File file, int cacheSeconds, final DataTransferProgressListener listener, final AWSCredentials credentials, boolean retryableWhenTimeSkew) {
		credentialsProvider.swap(credentials);
		
		// Registered before the request so abortUpload can stop it; the finally block removes it
		// on every outcome.
		uploadingList.add(newPath);
		
		try {
			// File size read once before the upload; each progress fraction is the summed event
			// bytes over this value.
			final long total = file.length();
			amazonS3Client.putObject(newPath, file, cacheSeconds, new ProgressListener() {
					
					// Counters live in this per-upload listener instance and follow the same 30%
					// or one-second rule as download.
					private long sum = 0;
					private double lastNotify = 0;
					private long lastNotifyTimestamp = System.currentTimeMillis();
					
					@Override
					public void progressChanged(ProgressEvent progressEvent) {
						// Thrown inside the SDK's progress callback once abortUpload has removed
						// the key; if it reaches this method, it is reported as TRANSFER_ERROR.
						if(!uploadingList.contains(newPath)){
							throw new AmazonClientException("aborted"); //interrupt it
						}
						
						// Each event carries the bytes since the previous event, so they are
						// summed here.
						sum += progressEvent.getBytesTransfered();
						
						double current = ((double) sum) / total;
						long current_time = System.currentTimeMillis();
						if(current - lastNotify >= 0.3 || current_time - lastNotifyTimestamp > 1000){
							lastNotify = current;
							lastNotifyTimestamp = current_time;
							listener.onDataTransfered(current);
						}
					}
				});
			
			// Reached only after putObject returns without an exception.
			listener.onComplete();
			
		} catch (AmazonS3Exception ase) {
			String errorCode = ase.getErrorCode();
			// Unlike download, there is no NoSuchKey branch here; that code ends as
			// TRANSFER_ERROR.
			if(AWS_ERROR_EXPIRED_TOKEN.equals(errorCode)) {
				listener.onFailed(ErrorCode.INVALID_TOKEN);
				logger.debug("AWS_ERROR_EXPIRED_TOKEN");
			} else if(AWS_ERROR_REQUEST_TIME_TOO_SKEWED.equals(errorCode)) {
				if(serverTimeOf(ase)==null || !retryableWhenTimeSkew) {
					listener.onFailed(ErrorCode.TRANSFER_ERROR);
				}else {
					try {
						updateClientServerTime(serverTimeOf(ase));
						// Removed before retrying for the same reason as in download: the retried
						// call adds the key again.
						uploadingList.remove(newPath);
						upload(newPath, file, cacheSeconds, listener, credentials, false);
					} catch (ParseException e) {
						listener.onFailed(ErrorCode.TRANSFER_ERROR);
					}
				}
			} else {
				listener.onFailed(ErrorCode.TRANSFER_ERROR);
			}
			
		} catch (Exception e) {
			listener.onFailed(ErrorCode.TRANSFER_ERROR);
		} finally {
			// Drops the entry whatever the outcome, even after a retry that already removed it.
			uploadingList.remove(newPath);
		}
	}
	static Logger debugLogger = Logger.getInstance(CurryS3Service.class);
	
	/**
	 * Holds what the last swap on the calling thread set, and null before any swap there, so
	 * transfers on other threads sign with their own credentials; refresh does nothing.
	 */
	private static class CurryAWSCredentialsProvider implements AWSCredentialsProvider{
		private final ThreadLocal<AWSCredentials> awsCredentials = new ThreadLocal<AWSCredentials>();
	    public AWSCredentials getCredentials() {
	        return awsCredentials.get();
	    }

	    /**
	     * Replaces only the current thread's value; passing null leaves that thread with no
	     * credentials.
	     */
	    public void swap(AWSCredentials awsCredentials) {
	        this.awsCredentials.set(awsCredentials);
	    }

	    public void refresh() {
	    }
	}
}
