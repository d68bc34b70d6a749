package com.maven.mavenflip.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.util.LruCache;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ImageLoader {
	private static final String TAG = "ImageThreadLoader";

	static final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

	// Use 1/8th of the available memory for memory cache.
	static final int cacheSize = maxMemory / 8;


	private Bitmap mPlaceHolderBitmap;

	private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			cacheSize) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// The cache size will be measured in kilobytes rather than
			// number of items.
			return bitmap.getByteCount() / 1024;
		}
	};

	private final ArrayList<QueueItem> Queue = new ArrayList<QueueItem>();
	private final Handler handler = new Handler();

	private QueueRunner runner = new QueueRunner();

	private Thread thread = new Thread(runner);

	// Guarded by Queue; true while a worker is draining the queue
	private boolean running = false;

	/**
	 * Load a new image, providing a listener for when it's done
	 * 
	 * @param url
	 *            the URL of the image to download
	 * @param listener
	 *            the callback interface to hand the bitmap to when done
	 */
	public Bitmap loadImage(String url, final ImageLoadedListener listener)
			throws MalformedURLException {
		if (mMemoryCache.get(url) != null)
			return mMemoryCache.get(url);
		else {
			QueueItem item = new QueueItem();
			item.url = new URL(url);
			item.listener = listener;
			synchronized (Queue) {
				Queue.add(item);

				if (!running || thread.getState() == Thread.State.TERMINATED) {
					running = true;
					if (thread.getState() == Thread.State.NEW)
						thread.start();
					else {
						thread = new Thread(runner);
						thread.start();
					}
				}
			}
			return null;
		}
	}

	/**
	 * Downloads and decodes the bitmap at the given URL; returns null on failure
	 * 
	 * @param url
	 */
	public static Bitmap readBitmapFromNetwork(URL url) {
		Bitmap bitmap = null;
		InputStream stream = null;
		BufferedInputStream bufferedStream = null;

		try {
			URLConnection connection = url.openConnection();
			connection.connect();
			stream = connection.getInputStream();
			bufferedStream = new BufferedInputStream(stream);
			bitmap = BitmapFactory.decodeStream(bufferedStream);
		} catch (MalformedURLException me) {
			Log.e(TAG, "Bad ad URL", me);
		} catch (IOException e) {
			Log.e(TAG, "Could not get remote ad image", e);
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
				if (bufferedStream != null) {
					bufferedStream.close();
				}
			} catch (IOException e) {
				Log.w(TAG, "Error closing stream.");
			}
		}

		return bitmap;
	}

	/**
	 * 
	 * Provides a runnable which will dispatch each bitmap in the queue
	 */
	private class QueueRunner implements Runnable {
		public void run() {

			synchronized (this) {

				while (true) {
					final QueueItem item;
					synchronized (Queue) {
						if (Queue.size() == 0) {
							running = false;
							return;
						}
						item = Queue.remove(0);
					}
					if (mMemoryCache.get(item.url.toString()) != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (item.listener != null)
									item.listener.imageLoaded(mMemoryCache.get(item.url.toString()));
							}
						});
						continue;
					}
					
					Bitmap bmp = readBitmapFromNetwork(item.url);
					if (bmp != null) {
						mMemoryCache.put(item.url.toString(), bmp);
						final Bitmap bitmap = bmp; 
	                    handler.post(new Runnable() {
	                        public void run()
	                        {
	                        	if (item.listener != null)
	                        		item.listener.imageLoaded(bitmap);
	                        }
	                    });
					}
				}
			}
		}
	};

	/**
	 * 
	 * The item which is added to the download queue
	 */
	private final class QueueItem {
		public URL url;
		public ImageLoadedListener listener;
	};

	/**
	 * 
	 * Interface to implement to be notified when the bitmap has been downloaded
	 * and is ready
	 */
	public interface ImageLoadedListener {
		void imageLoaded(Bitmap imageBitmap);
	};

}
