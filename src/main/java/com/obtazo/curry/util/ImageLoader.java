/*
 * Loads bitmaps for ImageViews off the main thread and keeps them in a memory LRU limited by bytes
 * and in a disk cache. loadImage either shows a cached drawable at once or records the view in
 * loadingTasks and posts REQUEST_IMAGE_LOADING. The handler then starts one LoadingThread, which
 * walks loadingTasks, fills the caches and posts IMAGE_LOADED back so processLoadedImages can set
 * the drawables. The paused flag, toggled by the lifecycle callbacks, halts both sides, and
 * onDestroy tears everything down. A static registry of managed loaders lets each newly created
 * loader make the others trim their memory.
 */
package com.obtazo.curry.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.ImageView;

import com.obtazo.curry.BaseActivity;
import com.obtazo.curry.BaseFragmentActivity;
import com.obtazo.curry.R;
import com.obtazo.curry.lifecycle.ILifecycleListener;
import com.obtazo.curry.util.bitmap.DiskBitmapCache;
import com.obtazo.curry.util.bitmap.DiskCacheStrategy;
import com.obtazo.curry.util.bitmap.RecyclingBitmapDrawable;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.math.Fraction;

public class ImageLoader implements Handler.Callback, ILifecycleListener {
	
	/**
	 * Process-wide registry of managed loaders, held through soft references. SoftReference does
	 * not override equals, so every add makes a distinct key, and finding a loader means scanning
	 * the keys and comparing referents.
	 */
	private enum ManagedImageLoaders {
		INSTANCE;
		
		private final ConcurrentMap<SoftReference<ImageLoader>, Boolean> exists = new ConcurrentHashMap<SoftReference<ImageLoader>, Boolean>();
		/**
		 * Prunes entries whose loader has been collected and asks every other live loader to trim
		 * its memory cache before registering the new one. The loop runs over a copy of the keys.
		 */
		public void add(ImageLoader imageLoader) {
			final List<SoftReference<ImageLoader>> quickCopy = new ArrayList<SoftReference<ImageLoader>>(exists.keySet());
			for (SoftReference<ImageLoader> exist : quickCopy) {
				ImageLoader otherImageLoader = exist.get();
				if (otherImageLoader == null) {
					exists.remove(exist);
				} else {
					otherImageLoader.reduceMemoryUsage();
				}
			}
			
			exists.put(new SoftReference<ImageLoader>(imageLoader), true);
		}
		
		/**
		 * Drops the given loader's entry together with any entry whose referent has been
		 * collected.
		 */
		public void remove(ImageLoader imageLoader) {
			final List<SoftReference<ImageLoader>> quickCopy = new ArrayList<SoftReference<ImageLoader>>(exists.keySet());
			for (SoftReference<ImageLoader> exist : quickCopy) {
				ImageLoader eachImageLoader = exist.get();
				if (eachImageLoader == null || eachImageLoader.equals(imageLoader)) {
					exists.remove(exist);
				}
			}
		}
	}
	
	/**
	 * Empties both memory and disk caches of every registered loader that is still reachable;
	 * collected ones are skipped.
	 */
	public static void evictAllManaged() {
		for (SoftReference<ImageLoader> reference: ManagedImageLoaders.INSTANCE.exists.keySet()) {
			ImageLoader exist = reference.get();
			if (exist != null) {
				exist.clearCache();
				exist.clearDiskCache();
			}
		}
	}
	
	/**
	 * Managed loaders follow the activity's lifecycle through the registered listener, and joining
	 * the registry makes existing loaders shrink their caches.
	 */
	public static ImageLoader createImageLoader(BaseActivity activity) {
		ImageLoader imageLoader = new ImageLoader(activity, DEFAULT_FRACTION);
		activity.registerManagedLifecycleListener(imageLoader);
		
		ManagedImageLoaders.INSTANCE.add(imageLoader);
		
		return imageLoader;
	}
	
	/**
	 * For example, memRate 1/4 with a 64 MB memory class gives 1024*1024*64*1/4 = 16777216 bytes
	 * of memory cache.
	 */
	public static ImageLoader createImageLoader(BaseActivity activity, Fraction memRate) {
		ImageLoader imageLoader = new ImageLoader(activity, memRate);
		activity.registerManagedLifecycleListener(imageLoader);
		
		ManagedImageLoaders.INSTANCE.add(imageLoader);
		
		return imageLoader;
	}
		
	public static ImageLoader createImageLoader(BaseFragmentActivity activity) {
		ImageLoader imageLoader = new ImageLoader(activity, DEFAULT_FRACTION);
		activity.registerManagedLifecycleListener(imageLoader);
		
		ManagedImageLoaders.INSTANCE.add(imageLoader);
		
		return imageLoader;
	}
	
	/**
	 * Not registered with any lifecycle or with the registry, so nothing calls onPause, onResume
	 * or onDestroy for it unless the caller does.
	 */
	public static ImageLoader createUnmanagedImageLoader(Context context, String threadName, String diskCacheDirName) {
		return new ImageLoader(context, DEFAULT_FRACTION, threadName, diskCacheDirName);
	}
	
	private static final Logger logger = Logger.getInstance(ImageLoader.class);
	/**
	 * Default memory cache size: one ninth of the app's memory class.
	 */
	private static final Fraction DEFAULT_FRACTION = Fraction.getFraction(1, 9);
	private static final int REQUEST_IMAGE_LOADING = 1;
	private static final int IMAGE_LOADED = 2;
	/**
	 * Shared 1x1 sentinel cached when an image could not be loaded; code checks for it by identity
	 * and shows an empty view instead.
	 */
	private static final Bitmap NOT_EXISTS_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	
	private static String generateDiskCacheName(Activity activity) {
		return activity.getClass().getName();
	}
	
	/**
	 * For example, an activity class named MainActivity gives image_loader_MainActivity.
	 */
	private static String generateThreadName(Activity activity) {
		return "image_loader_" + activity.getClass().getSimpleName();
	}
	
	private final String name;
	private final String threadName;
	
	private final ReusableBitmaps reusableBitmaps = new ReusableBitmaps();
	
	private final LruCache<LoadableImage, BitmapDrawable> bitmapDrawableCaches;
	
	/**
	 * Pending requests. There is at most one image per view, so a newer request for a reused view
	 * replaces the older one.
	 */
	private final ConcurrentHashMap<ImageView, LoadableImage> loadingTasks = new ConcurrentHashMap<ImageView, LoadableImage>();
	
	/**
	 * Results added by the loading thread and not yet applied by processLoadedImages; this keeps
	 * them reachable even if the LRU evicts them first.
	 */
	private final Map<LoadableImage, BitmapDrawable> loadedDrawables = new ConcurrentHashMap<LoadableImage, BitmapDrawable>();

	private LoadingThread loadingThread;
	
	private volatile boolean paused = false;
	/**
	 * Set while a REQUEST_IMAGE_LOADING message is queued so that repeated requests post only one
	 * message; cleared when that message is handled.
	 */
	private boolean loadingRequested = false;
	private volatile boolean showImageImmediatelyAfterLoaded;
	
	/**
	 * Bound to the looper of the thread that constructs the loader; both message kinds are handled
	 * there.
	 */
	private final Handler handler = new Handler(this);

	private final DiskBitmapCache diskBitmapCache;
	
	private final Context context;
	
	private ImageLoader(Activity activity, Fraction memRate) {
		this(activity, memRate, generateThreadName(activity), generateDiskCacheName(activity));
	}
	
	private ImageLoader(Context context, Fraction memRate, String threadName, String diskCacheDirName) {
		this.name = context.getClass().getSimpleName();
		this.threadName = threadName;
		
		// Only the application context is kept, so the loader holds no reference to the passed
		// activity.
		this.context = context.getApplicationContext();
		
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		final int memClass = activityManager.getMemoryClass();
        // Integer math on the memory class in MB: with class 64 and 1/9, 67108864 / 9 = 7456540
        // bytes.
        final int maxSize = 1024 * 1024 * memClass * memRate.getNumerator() / memRate.getDenominator();
        debug("memory cache:" + maxSize + " bytes");
        
        bitmapDrawableCaches = new LruCache<LoadableImage, BitmapDrawable>(maxSize) {
        	@Override
			protected int sizeOf(LoadableImage key, BitmapDrawable bitmapDrawable) {
				Bitmap bitmap = bitmapDrawable.getBitmap();
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
        	
        	@Override
        	protected void entryRemoved(boolean evicted, LoadableImage key, BitmapDrawable oldValue, BitmapDrawable newValue) {
        		if (RecyclingBitmapDrawable.class.isInstance(oldValue)) {
        			((RecyclingBitmapDrawable) oldValue).setIsCached(false);
        		} else if (oldValue.getBitmap().isMutable()
        				&& oldValue.getBitmap() != NOT_EXISTS_BITMAP
        				&& !oldValue.getBitmap().isRecycled()
        				&& key.getDiskCacheStrategy() != DiskCacheStrategy.NONE) {
        			reusableBitmaps.add(oldValue.getBitmap());
        		}
        	}
        };
                
        DiskBitmapCache.ImageCacheParams cacheParams = new DiskBitmapCache.ImageCacheParams(context, diskCacheDirName);
        cacheParams.diskCacheEnabled = true;
        // 10 MiB disk cache.
        cacheParams.diskCacheSize = 1024 * 1024 * 10;
        cacheParams.initDiskCacheOnCreate = false;
        this.diskBitmapCache = new DiskBitmapCache(cacheParams, this);
        
        // Disk cache setup runs in a background task, so construction does no disk I/O.
        new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				diskBitmapCache.initDiskCache();
				return null;
			}
		}.execute();
	}

	/**
	 * Hands out a pooled bitmap of exactly this width and height, removing it from the pool; null
	 * if none matches or the pool lock is not obtained within 200 ms.
	 */
	public Bitmap pollReusedBitmap(int width, int height) {
		return reusableBitmaps.poll(width, height);
	}

	private void debug(String msg) {
		logger.debug(name + ":" + msg);
	}

	/**
	 * Runs on the loading thread. A null bitmap is stored as the sentinel, so a failed image is
	 * not retried while it stays cached. Results that arrive while paused are dropped, and the
	 * view stays pending for a later pass.
	 */
	private void addIntoMemoryCache(ImageView imageView, LoadableImage loadableImage, Bitmap bitmapOrNull) {
		
		if (paused) return;
		
		BitmapDrawable bitmapDrawable = createBitmapDrawable(imageView, bitmapOrNull);
		bitmapDrawableCaches.put(loadableImage, bitmapDrawable);
		loadedDrawables.put(loadableImage, bitmapDrawable);
		
		// Progressive mode applies each image as soon as it is cached instead of waiting for the
		// end of the pass.
		if (showImageImmediatelyAfterLoaded) {
			handler.sendEmptyMessage(IMAGE_LOADED);
		}
	}

	/**
	 * Only forgets the pending request; anything already loaded for it stays cached.
	 */
	public void cancel(ImageView imageView) {
		loadingTasks.remove(imageView);
	}

	public void clearCache() {
		debug("clear memory cache");
		bitmapDrawableCaches.evictAll();
		reusableBitmaps.clear();
	}
	
	private void clearDiskCache() {
		debug("clear disk cache");
		diskBitmapCache.clearCache();
	}
	
	/**
	 * Trims to (1 - ratio) of maxSize, e.g. ratio 0.3 with maxSize 1000000 keeps about 700000
	 * bytes.
	 */
	public void clearCache(double removeRatio) {
		debug("clear memory cache:" + removeRatio);
		bitmapDrawableCaches.trimToSize((int) (bitmapDrawableCaches.maxSize() * (1.0 - removeRatio)));
	}
	
	private BitmapDrawable createBitmapDrawable(ImageView imageView, Bitmap bitmapOrNull) {
		return bitmapOrNull == null
				? new BitmapDrawable(context.getResources(), NOT_EXISTS_BITMAP)
				: new BitmapDrawable(context.getResources(), bitmapOrNull);
	}
	
	/**
	 * Dropping both cache entries first forces a cache miss, so the image is loaded again.
	 */
	public void forceReloadImage(ImageView imageView, LoadableImage loadableImage) {
		remove(loadableImage);
		loadImage(imageView, loadableImage);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case REQUEST_IMAGE_LOADING: {
				// Clearing the flag first lets later requests post a new message.
				loadingRequested = false;
				if (paused) return true;
				
				// The thread is created on first use and again after onDestroy has quit it.
				if (loadingThread == null) {
					loadingThread = new LoadingThread(context, threadName);
					loadingThread.start();
				}
				loadingThread.requestLoading();
				return true;
			}
			case IMAGE_LOADED: {
				if (paused) return true;
				
				processLoadedImages();
				return true;
			}
			default:
				return false;
		}
	}
	
	public void setLoadProgressly(boolean value) {
		showImageImmediatelyAfterLoaded = value;
	}
	
	/**
	 * Returns true only on a memory cache hit. On a miss the view shows the spinner or is cleared,
	 * depending on the image's flags.
	 */
	private boolean loadCachedImage(ImageView imageView, LoadableImage loadableImage) {
		boolean loaded = false;
		
		float density = context.getResources().getDisplayMetrics().density;
		// Minimum size is reset before predictSize, so a view reused for another image does not
		// keep the previous image's reserved size.
		imageView.setMinimumHeight(0);
		imageView.setMinimumWidth(0);
		
		loadableImage.predictSize(density, imageView);
		BitmapDrawable cached = bitmapDrawableCaches.get(loadableImage);
		if (cached != null) {
			imageView.setAnimation(null);
			
			if (cached.getBitmap() == NOT_EXISTS_BITMAP) {
				imageView.setImageDrawable(null);
			} else {
				
				imageView.setImageDrawable(cached);
			}
			
			loaded = true;
		} else {
			if (loadableImage.isLoading()) {
				setLoadingIfNecessary(imageView, loadableImage);
			} else {
				if (loadableImage.clearViewIfNotYetLoaded()) {
					imageView.setAnimation(null);
					imageView.setImageDrawable(null);
				}
			}
		}
		return loaded;
	}

	public void loadImage(ImageView imageView, LoadableImage loadableImage) {
		boolean loaded = loadCachedImage(imageView, loadableImage);
		
		if (loaded) {
			// A hit also drops any older pending request for this view, so a running pass cannot
			// overwrite the view later.
			loadingTasks.remove(imageView);
			return;
		}
		
		loadingTasks.put(imageView, loadableImage);
		
		if (!paused) {
			requestLoading();
		}
	}
	
	/**
	 * Never queues a load and leaves the view untouched on a miss or a failed image.
	 */
	public void loadImageFromCacheOnly(ImageView imageView, LoadableImage loadableImage) {
		float density = context.getResources().getDisplayMetrics().density;
		imageView.setMinimumHeight(0);
		imageView.setMinimumWidth(0);
		
		loadableImage.predictSize(density, imageView);
		BitmapDrawable cached = bitmapDrawableCaches.get(loadableImage);
		if (cached != null && cached.getBitmap() != NOT_EXISTS_BITMAP) {
			imageView.setImageDrawable(cached);
		}
	}
	
	@Override
	public void onActivityResult(ILifecycleListener lifecycleListener, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {
		debug("onDestroy");
		
		ManagedImageLoaders.INSTANCE.remove(this);
		
		// Pausing first makes the loading thread stop at its next item and makes
		// addIntoMemoryCache drop late results.
		paused = true;
		
		if (loadingThread != null) {
			loadingThread.quit();
			loadingThread = null;
		}
		
		loadingTasks.clear();
		loadedDrawables.clear();
		
		clearCache();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				diskBitmapCache.close();
				return null;
			}
		}.execute();
	}
	
	@Override
	public void onPause() {
		paused = true;
	}
	
	@Override
	public void onResume() {
		paused = false;
		
		if (!loadingTasks.isEmpty()) {
			requestLoading();
		}
	}
	
	/**
	 * Runs on the handler's thread after a pass. Each pending view first tries the memory cache,
	 * then the drawable kept in loadedDrawables in case the LRU already evicted it.
	 */
	private void processLoadedImages() {
		for (Iterator<ImageView> it = loadingTasks.keySet().iterator(); it.hasNext();) {
			ImageView imageView = it.next();
			
			LoadableImage loadableImage = loadingTasks.get(imageView);
			boolean loaded = loadCachedImage(imageView, loadableImage);
			BitmapDrawable loadedDrawable = loadedDrawables.remove(loadableImage);
			if (!loaded && loadedDrawable != null) {
				imageView.setAnimation(null);
				imageView.setImageDrawable(loadedDrawable.getBitmap() == NOT_EXISTS_BITMAP ? null : loadedDrawable);
				loaded = true;
			}
			
			// A view is also dropped while its image reports it is still loading, so it is not
			// polled again until loadImage is called for it again.
			if (loaded || loadableImage.isLoading()) {
				it.remove();
			}
		}
		
		// Discards results that no remaining request needs.
		loadedDrawables.keySet().retainAll(loadingTasks.values());
		
		// Views added during the pass, or not yet loaded, trigger another pass.
		if (!loadingTasks.isEmpty()) {
			requestLoading();
		}
	}
	
	public void reduceMemoryUsage() {
		// On devices matched by this DeviceSupport check the whole memory cache is dropped first;
		// otherwise only about 30% of the budget is freed.
		if (DeviceSupport.isSamsung()) {
			debug("reduceMemoryUsage for Samsung devices");
			clearCache();
		}
		
		debug("reduceMemoryUsage");
		clearCache(0.3);
	}
	
	/**
	 * Removes the memory entry and, when the image has a disk cache strategy, the disk entry keyed
	 * by that strategy.
	 */
	public void remove(LoadableImage loadableImage) {
		bitmapDrawableCaches.remove(loadableImage);
		
		if (loadableImage != null && loadableImage.getDiskCacheStrategy() != DiskCacheStrategy.NONE) {
			diskBitmapCache.removeBitmap(loadableImage.getDiskCacheStrategy());
		}
	}
	
	private void requestLoading() {
		if (!loadingRequested) {
			loadingRequested = true;
			handler.sendEmptyMessage(REQUEST_IMAGE_LOADING);
		}
	}
	
	/**
	 * The resource is cast to AnimationDrawable and started, so it must be an animation drawable.
	 */
	private void setLoadingIfNecessary(ImageView imageView, LoadableImage loadableImage) {
		if (loadableImage.showLoadingAnimation()) {
			imageView.setImageResource(R.drawable.progress_bar_indeterminate_m);
			AnimationDrawable anim = (AnimationDrawable) imageView.getDrawable();
			anim.start();
		} else {
			imageView.setImageDrawable(null);
		}
	}
	
	@Override
	public String toString() {
		// size() is reported as bytes because sizeOf weighs entries by pixel bytes; reusableBitmap
		// shows -1 when the pool lock is busy.
		return new StringBuilder()
		        .append(threadName)
		        .append(", cachedBitmap:").append(bitmapDrawableCaches.size()).append(" bytes")
		        .append(", reusableBitmap:").append(reusableBitmaps.size())
		        .append(", loadingTask:").append(loadingTasks.size())
		        .toString();
	}

	/**
	 * Pool of evicted bitmaps for reuse, held softly so the GC can still reclaim them. Each
	 * operation waits a bounded time for the lock and gives up with a warning instead of blocking;
	 * an interrupt sets the thread's interrupt flag again.
	 */
	private static class ReusableBitmaps {
		private final Set<SoftReference<Bitmap>> reusableBitmaps = new HashSet<SoftReference<Bitmap>>();
		
		private final ReentrantLock reentrantLock = new ReentrantLock();
		
		/**
		 * Returns true once stored; false when the lock is not obtained within 200 ms or the wait
		 * is interrupted.
		 */
		public boolean add(Bitmap bitmap) {
			boolean added = false;
			try {
				final boolean locked = reentrantLock.tryLock(200, TimeUnit.MILLISECONDS);
				if (!locked) {
					logger.warn("could not add reusable bitmap due to cannot get lock");
				} else {
					try {
						added = reusableBitmaps.add(new SoftReference<Bitmap>(bitmap));
					} finally {
						if (locked)
							reentrantLock.unlock();
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			
			return added;
		}
		
		public void clear() {
			try {
				boolean locked = reentrantLock.tryLock(1000, TimeUnit.MILLISECONDS);
				if (!locked) {
					logger.warn("can not clear reusable bitmap due to cannot get lock");
				} else {
					try {
						reusableBitmaps.clear();
					} finally {
						if (locked)
							reentrantLock.unlock();
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		
		/**
		 * Linear scan that also discards references the GC has cleared; only an exact match on
		 * width and height is returned.
		 */
		public Bitmap poll(int width, int height) {
			Bitmap bitmap = null;
			try {
				boolean locked = reentrantLock.tryLock(200, TimeUnit.MILLISECONDS);
				if (!locked) {
					logger.warn("can not poll reusable bitmap due to cannot get lock");
				} else {
					try {
						for (Iterator<SoftReference<Bitmap>> iter = reusableBitmaps.iterator(); iter.hasNext(); ) {
							SoftReference<Bitmap> softRef = iter.next();
							bitmap = softRef.get();
							if (bitmap == null) {
								iter.remove();
							} else if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
								iter.remove();
								return bitmap;
							}
						}
						
						// Reset because the loop leaves the last non-matching bitmap in the
						// variable.
						bitmap = null;
					} finally {
						if (locked)
							reentrantLock.unlock();
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				bitmap = null;
			}
			return bitmap;
		}
		
		/**
		 * Gives -1 when the lock is not obtained within 10 ms, so logging never waits long.
		 */
		public int size() {
			int result = -1;
			try {
				boolean locked = reentrantLock.tryLock(10, TimeUnit.MILLISECONDS);
				if (locked) {
					try {
						result = reusableBitmaps.size();
					} finally {
						if (locked)
							reentrantLock.unlock();
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return result;
		}
	}
	
	/**
	 * Background thread that runs one full pass over loadingTasks per message, whatever its code,
	 * and then posts IMAGE_LOADED to the main handler.
	 */
	private class LoadingThread extends HandlerThread implements Handler.Callback {
		private final Context context;
		private Handler loaderThreadHandler;
		
		public LoadingThread(Context context, String name) {
			super("LoadingThread: " + name);
			this.context = context;
		}
		
		@Override
		public boolean handleMessage(Message msg) {
			loadImages();
			handler.sendEmptyMessage(IMAGE_LOADED);
			return true;
		}
		
		private void loadImages() {
			// Order per image: skip if already in memory, then the disk cache, then load; only a
			// fresh, non-null load is written to disk.
			for (Map.Entry<ImageView, LoadableImage> entry : loadingTasks.entrySet()) {
				// Checked per item so that onPause or onDestroy ends a pass early.
				if (paused) {
					return;
				}
				
				LoadableImage loadableImage = entry.getValue();

				BitmapDrawable memCached = bitmapDrawableCaches.get(loadableImage);
				if (memCached != null) {
					continue;
				}
				
				if (loadableImage.getDiskCacheStrategy() != DiskCacheStrategy.NONE) {
					Bitmap diskCachedBitmap = diskBitmapCache.getBitmapFromDiskCache(loadableImage.getDiskCacheStrategy());
					if (diskCachedBitmap != null) {
						addIntoMemoryCache(entry.getKey(), loadableImage, diskCachedBitmap);
						
						continue;
					}
				}
				
				Bitmap bitmapOrNull = loadableImage.load(context);
				
				// An image that is still loading is neither cached nor marked failed, so a null
				// result here is not stored as the sentinel.
				if (loadableImage.isLoading()) {
					continue;
				}

				addIntoMemoryCache(entry.getKey(), loadableImage, bitmapOrNull);
				
				if (loadableImage.getDiskCacheStrategy() != DiskCacheStrategy.NONE && bitmapOrNull != null) {
                    diskBitmapCache.addBitmapToCache(loadableImage.getDiskCacheStrategy(), bitmapOrNull);
                }
			}
		}
		
		/**
		 * getLooper waits until the started thread has prepared its looper; the handler is built
		 * once and reused.
		 */
		public void requestLoading() {
			if (loaderThreadHandler == null) {
				loaderThreadHandler = new Handler(getLooper(), this);
			}
			loaderThreadHandler.sendEmptyMessage(0);
		}
	}
}
