package com.evvovex.android.hud;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import asia.sonix.android.orm.AbatisService;

import com.evvovex.android.hud.config.HudSetting;
import com.evvovex.android.hud.config.ProfileSetting;
import com.evvovex.android.hud.config.ToSixtySetting;
import com.evvovex.android.hud.misc.Misc;
import com.evvovex.android.hud.rank.Rank;
import com.evvovex.android.util.graphic.DrawableManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Process-wide holder of shared preferences, animations, screen size and network helpers. The
 * statics are set up in onCreate and are valid only after it has run.
 */
public class MyApplication extends Application {

	public static final String TAG			= "MyApplication";
	public static final String MY_PREFS		= "mySharedPreferences";

	public static SharedPreferences mPref;
	public static SharedPreferences.Editor mEditor;

	public static Context mContext;
	public static LayoutInflater mLayoutInflater;

	public static Animation mAniFadeOut;
	public static Animation mAniSlideLeft;

	static public Animation mAniFadeIn;
	static public Animation mAniFadeInCenter;
	static public Animation mAniSlideInBottom;
	static public Animation mAniSlideOutTop;
	static public Animation mAniAlphaOn;

	public static boolean apploaded= false;

	// for MAKE menu
	static public boolean hasNewItem			= false;
	static public boolean hasNewVersion			= false;
	static public String newVersionPackageName	= "";
	static public String newVersionMessage		= "";
	static public String newVersionType			= "";
	static public String newVersionUrl			= "";

	static public boolean hasOtherItem			= false;
	static public String otherUrl				= "";
	static public String otherMessage			= "";

	// //// advertise
	static public int advType					= 3;
	static public int after						= 1;

	public static LayoutInflater sLayoutInflater;
	public static int sWidth;
	public static int sHeight;

	// /// Image Grid
	public static DrawableManager sDrawableManager;

	// Network
	static public boolean sDebug = false;

	static public String sDomain = "http://api.hud-server.example/";
	static public String sTestDomain = "http://api.hud-server.example/";
	
	public static String sPutRankUrl = "http://www2.hud-server.example/rank/put.json";

	static {
		if (sDebug) {
			sPutRankUrl = sTestDomain + "rank/put.json";
		} else {
			sPutRankUrl = sDomain + "rank/put.json";
		}
	}
	
	/**
	 * Application interface method 프로세스가 살아 있는 동안 공유 가능한 객체 생성 Activity간 데이터
	 * 공유.... 핸드폰 양품에서 동작 여부 주의해서 사용
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		this.mContext = this;
		// The same preferences and editor are shared with Misc, so both classes read and write one
		// store.
		Misc.mPref = MyApplication.mPref = PreferenceManager.getDefaultSharedPreferences(this);
		Misc.mEditor = MyApplication.mEditor = MyApplication.mPref.edit();

		mAniFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		MyApplication.mLayoutInflater = LayoutInflater.from(this);

		/** 디스플레이 정보 */
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Size of the default display in pixels, taken once at startup. It is not updated on
		// rotation.
		sWidth = display.getWidth();
		sHeight = display.getHeight();

		sLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sDrawableManager = new DrawableManager();

		Misc.mAbatisService = AbatisService.getInstance(this);
		
		// 기본값 초기화
		HudSetting.fetch().init(mPref, this);
		ToSixtySetting.fetch().init(mPref, this);
		ProfileSetting.fetch().init(mPref, this);
	}

	@Override
	public void onTerminate() {
		// 응용프로그램 종료시 실행.. 호출 보장 못함.
		// 설계상으로는 latform의 Prevention에 의해서 응용프로그램이 종료될 때 호출되어 해당 clean-up작업을 수행하는
		// API이나,
		// 실제 구현에서는 아직 지원되고 있지 않다. 그러므로 onTermiate() 즉 접근지점에 설치되어져 있다고 하여도 출력되지 않는 경우가 많음.
		super.onTerminate();
	}

	/** 메모리 부족시 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * 설정값 변경시
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}



	// ///////////////////////////////////////////////////////////////////
	// Network
	// ///////////////////////////////////////////////////////////////////

	public static boolean chkStatus() {
		ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// devices without a wifi or mobile radio return null for that type
		if ((wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)
				|| (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * URL 연결 후 문자열 리턴받음
	 *
	 * @param strUrl
	 * @return
	 */
	public static String connect(String strUrl) throws IOException {
		HttpURLConnection conn = null;
		URL url = null;
		String res = "";

		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			return res;
		}

		conn = (HttpURLConnection) url.openConnection();

		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// Retrieve the response body as an InputStream.
			try {
				res = convertStreamToString(conn.getInputStream());
			} catch (Exception e) {
				Log.d(TAG, e.getMessage() + "");
			}
			conn.disconnect();
		} else {
			// Server returned HTTP error code.
			conn.disconnect();
		}

		return res;
	}

	/**
	 * URL 연결 후 JSON 리턴받음
	 *
	 * @param strUrl
	 * @return
	 */
	public static JSONObject connectJson(String strUrl) throws IOException {
		HttpURLConnection conn = null;
		URL url = null;
		JSONObject res = null;
		String resposeString;

		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			Log.d(TAG, e.getMessage() + "");
			return res;
		}

		conn = (HttpURLConnection) url.openConnection();

		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// Retrieve the response body as an InputStream.
			try {
				resposeString = convertStreamToString(conn.getInputStream());
				res = new JSONObject(resposeString);
			} catch (Exception e) {
				Log.d(TAG, e.getMessage() + "");
				conn.disconnect();
				return null;
			}
			conn.disconnect();
		} else {
			// Server returned HTTP error code.
			conn.disconnect();
		}

		return res;
	}

	/**
	 * URL 연결 후 POST전송 후 JSON 수신
	 *
	 * @param strUrl
	 * @return
	 */
	public static JSONObject connectJson(String strUrl, Rank rank) throws IOException {
		JSONObject res = null;
		String resposeString = "";

		HttpPost post;
		StringEntity params;
		HttpResponse response = null;

		// `HttpClient` for connection
		HttpClient httpClient = new DefaultHttpClient();
		InputStream in = null;

		try {
			post = new HttpPost(strUrl);

			params = new StringEntity(rank.toParamString());
			post.addHeader("content-type", "application/x-www-form-urlencoded");
			post.setEntity(params);

			// `response` is HttpResponse object retrieved as result
			response = httpClient.execute(post);
			if (response == null) {
				return res;
			}

			try {
				// `in` is an `InputStream` object retrieved
				// from the response object, response.getEntity()
				in = response.getEntity().getContent();

				resposeString = convertStreamToString(in);
				res = new JSONObject(resposeString);

			} catch (Exception e) {
				Log.d(TAG, e.getMessage() + "");
				res = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return res;
	}

	/**
	 * 인풋 스트림을 문자열로 변환
	 *
	 * @param is
	 * @return
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8000);
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A body cut off while reading is not returned as if it were whole.
			throw e;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
}
