/*
 * Application subclass that, at process start, stores the application context, starts AppMgr,
 * fills in a default language flag and registers an IWXAPI instance, keeping the context, that API
 * object and a main-thread Handler in static fields. Other classes reach them through the static
 * getters; getContext and getWxapi return null until onCreate has run. The Handler turns message
 * codes sent from any thread into UI actions: an update dialog, a jump to LoginActivity or a
 * toast.
 */
package net.landelio.chinajoy.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Locale;
import java.util.Map;

import net.landelio.chinajoy.app.AppMgr;
import net.landelio.chinajoy.dialog.DialogUpdate;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.user.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application{

	private static Context mContext;
	private  static  IWXAPI wxapi;

	/**
	 * Bound to the main looper, so messages sent from background threads are handled on the UI
	 * thread. Only what values 0, -1 and 404 do anything; other values are only logged.
	 */
	private static Handler mhandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			Log.i("全局Handler接收到数据",String.valueOf(msg));
			switch (msg.what){

				case 0:
					try {
						// Expects msg.obj to be a JSONObject whose "data" array holds the version
						// info as its first element. The dialog uses NavButtonActivity's context
						// rather than the application context.
						JSONObject strVer=(JSONObject) msg.obj;
						JSONArray coursesArray = (JSONArray) strVer.get("data");
						JSONObject info = (JSONObject) coursesArray.get(0);
						DialogUpdate dialog=new DialogUpdate(NavButtonActivity.getmContext(),info);
						dialog.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case -1:
					//强制登录
					Intent intent = new Intent(mContext,LoginActivity.class);
					// Needed because mContext is the application context, not an Activity, and
					// starting an activity from it needs a new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					break;

				case 404:
					Log.i("网络异常","请求失败");
					// msg.obj must be non-null here; its string form becomes the toast text.
					Toast.makeText(mContext,msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		//获取applicationContext
		mContext = getApplicationContext();
		//初始化管理器
		AppMgr.getInstance().onCreate(this);
		UserSharedHelper helper=new UserSharedHelper();
		Map<String,String> sharedata=helper.read();
		// A missing or empty "lang" is filled once: "1" when the system language is Chinese, "2"
		// otherwise. A value already saved is left unchanged.
		if(sharedata.get("lang")==null||"".equals(sharedata.get("lang"))){
			if(BaseApplication.isZh(mContext)){
				helper.savelang("1");
			}else{helper.savelang("2");}
		}
		//注册到微信
		IWXAPI api = WXAPIFactory.createWXAPI(this,"WX_APP_ID_PLACEHOLDER",false);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		// Stored statically so getWxapi can hand the registered instance to other classes.
		wxapi = api;

	}

	/**
	 * 获取全局context
	 * @return
	 */
	public static Context getContext(){
		return mContext;
	}
	public static Handler getMhandler(){
		return mhandler;
	}

	/**
	 * 返回当前版本名 如2.3.1
	 *
	 * @param context
	 * @return 当前版本名
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			System.out.println(pi.versionCode);
			// A null or empty name yields "". If getPackageInfo throws, versionName still holds
			// its initial "" and that is returned.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	private String getVersionName()
	{
		PackageInfo packInfo = null;
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名

		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = packInfo.versionName;
		return version;
	}

	public static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Checks only the language code of the configuration locale, so "zh" matches whatever the
		// region; "en" returns false.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	public static IWXAPI getWxapi() {
		return wxapi;
	}

	public static void setWxapi(IWXAPI wxapi) {
		BaseApplication.wxapi = wxapi;
	}
}
