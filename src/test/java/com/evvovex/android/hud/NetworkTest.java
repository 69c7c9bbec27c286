/*
 * Tests MyApplication's networking helpers against servers on this machine: JSON and text by GET,
 * and a rank sent through the server that startRankServer opens. It also covers the connection
 * status read from the shadow ConnectivityManager, and the drawable cache against a one-route
 * HttpServer that counts its requests.
 */
package com.evvovex.android.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvovex.android.hud.rank.Rank;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NetworkTest extends HudTestCase {

	/** Text and JSON by GET, a rank by POST, against the ranking server on this machine. */
	@Test
	public void fetchesTextAndJsonAndPostsARank() throws Exception {
		// Points sTestDomain at the local ranking server on a free port, and the @After hook stops
		// it.
		startRankServer();
		Rank rank = new Rank();
		rank.setRecord(4.5f);
		rank.setType("0-60km/h");
		rank.setCarName("my car");
		// The address holds spaces and an ampersand, so reading it back intact shows the & did not
		// split the parameter.
		rank.setAddr("1 Main St & Co");
		JSONObject stored = MyApplication.connectJson(MyApplication.sTestDomain + "rank/put.json", rank);
		assertEquals("my car", stored.getJSONObject("result").getString("carName"));
		assertEquals("1 Main St & Co", stored.getJSONObject("result").getString("addr"));
		// A Rank whose record was never set leaves record out of its parameter string.
		assertFalse(new Rank().toParamString().contains("record"));

		String list = MyApplication.sTestDomain + "rank/getList.json?range=1&page=1&type=0-60km/h";
		// The rank stored above comes back first, and its record of 4.5 is read back as the string
		// "4.5".
		assertTrue(MyApplication.connect(list).startsWith("{\"result\":[{\"rank\":1,"));
		assertEquals("4.5", MyApplication.connectJson(list).getJSONArray("result").getJSONObject(0).getString("record"));
		// An unknown path yields an empty string rather than an exception.
		assertEquals("", MyApplication.connect(MyApplication.sTestDomain + "no/such/page"));
	}

	/** Connected when wifi or mobile is. */
	@Test
	public void statusFollowsTheNetworks() {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both networks are first set disconnected so the false result depends on neither, then
		// mobile alone connecting is enough for true.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		assertFalse(MyApplication.chkStatus());
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(MyApplication.chkStatus());
	}

	/** A drawable is fetched once, then served from the cache. */
	@Test
	public void drawableIsFetchedOnceThenCached() throws Exception {
		// Serves a PNG from the app's own resources, whose decoded intrinsic width the test
		// expects to be 48.
		final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/gpsbutton_normal.png"));
		final AtomicInteger requests = new AtomicInteger();
		// Port 0 on loopback lets the system pick a free port, which is read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/icon.png", (HttpExchange exchange) -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, png.length);
			OutputStream out = exchange.getResponseBody();
			out.write(png);
			out.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
			Drawable icon = MyApplication.sDrawableManager.fetchDrawable(url);
			assertNotNull(icon);
			assertEquals(48, icon.getIntrinsicWidth());
			// The second fetch returns the same object while the counter stays at 1, so the cache
			// answered without a request.
			assertSame(icon, MyApplication.sDrawableManager.fetchDrawable(url));
			assertEquals(1, requests.get());
		} finally {
			server.stop(0);
		}
	}
}
