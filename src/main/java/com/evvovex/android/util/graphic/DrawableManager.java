package com.evvovex.android.util.graphic;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DrawableManager {

	private final Map<String, SoftReference<Drawable>> drawableMap;

	public DrawableManager() {
		drawableMap = new HashMap<String, SoftReference<Drawable>>();
	}

	/**
	 * Returns a cached drawable or downloads it, again when its soft reference was cleared;
	 * returns null on any failure.
	 */
	public Drawable fetchDrawable(String urlString) {

		SoftReference<Drawable> drawableRef = drawableMap.get(urlString);

		// Already in memory, unless the drawable was reclaimed
		Drawable cached = drawableRef != null ? drawableRef.get() : null;
		if (cached != null) {
			return cached;
		}

		// Fetch image from URL
		try {
			InputStream is = fetch(urlString);
			Drawable drawable = Drawable.createFromStream(is, "src");
			// Closing the body also hands the connection back to the client.
			is.close();

			drawableRef = new SoftReference<Drawable>(drawable);
			// Entries are keyed by the exact URL string, so two spellings of one URL are fetched
			// and cached separately.
			drawableMap.put(urlString, drawableRef);

			return drawableRef.get();

		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Opens a new client per call and returns the raw response body stream.
	 */
	private InputStream fetch(String urlString)
			throws MalformedURLException, IOException, Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(urlString);
		HttpResponse response = httpClient.execute(request);
		return response.getEntity().getContent();
	}

}
