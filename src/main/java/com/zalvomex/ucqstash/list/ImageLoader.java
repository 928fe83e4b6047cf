/*
 * Serves bitmaps for ImageViews from a static in-memory map, then from a file in the cache's
 * images folder, then from the network. displayImage answers memory hits at once and queues the
 * rest. One daemon thread drains the queue, stores each decoded bitmap in the map and posts it to
 * the main thread. stopThread empties the queue and ends the thread, and the next displayImage
 * starts a new one.
 */
package com.zalvomex.ucqstash.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Loads images on one background thread. Downloads are kept in the cache folder and decoded
 * bitmaps in memory. A bitmap is set only if the view's tag still holds its URL, so a recycled
 * row never shows an older image.
 */
public class ImageLoader {

	/**
	 * Static, so every ImageLoader instance shares the decoded bitmaps. synchronizedMap lets the
	 * loader thread and the main thread use the map together.
	 */
	private static final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());

	private final File cacheDir;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LinkedList<Object[]> queue = new LinkedList<Object[]>();
	private Thread loaderThread;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void displayImage(String url, ImageView imageView) {
		// A null URL leaves the view as it is.
		if (url == null) {
			return;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		synchronized (queue) {
			queue.add(new Object[] { url, imageView });
			// Wakes the loader thread if it is waiting on an empty queue.
			queue.notifyAll();
			if (loaderThread == null) {
				loaderThread = new Thread(new Runnable() {
					public void run() {
						loadQueue();
					}
				}, "ImageLoader");
				loaderThread.setDaemon(true);
				loaderThread.start();
			}
		}
	}

	public void stopThread() {
		synchronized (queue) {
			queue.clear();
			if (loaderThread != null) {
				loaderThread.interrupt();
				loaderThread = null;
			}
		}
	}

	private void loadQueue() {
		try {
			while (true) {
				Object[] photo;
				synchronized (queue) {
					while (queue.isEmpty()) {
						queue.wait();
					}
					// The entry is taken under the lock, but the download below runs outside it,
					// so displayImage is not blocked meanwhile.
					photo = queue.removeFirst();
				}
				final String url = (String) photo[0];
				final ImageView imageView = (ImageView) photo[1];
				final Bitmap bitmap = getBitmap(url);
				if (bitmap != null) {
					cache.put(url, bitmap);
					handler.post(new Runnable() {
						public void run() {
							// Checked on the main thread at the moment of setting, because the row
							// may have been rebound to another URL during the download.
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		} catch (InterruptedException e) {
			// stopThread ends the loader
		}
	}

	private Bitmap getBitmap(String url) {
		// The file name is the URL's hashCode in decimal, which may begin with a minus sign.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			InputStream is = connection.getInputStream();
			OutputStream os = new FileOutputStream(file);
			Utils.CopyStream(is, os);
			os.close();
			is.close();
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception ex) {
			ex.printStackTrace();
			// A cut-short download is not kept in the cache.
			file.delete();
			return null;
		}
	}
}
