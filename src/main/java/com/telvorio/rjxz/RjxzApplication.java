/*
 * Holds process-wide state for the app: a static instance, the current User, the xzk string that
 * other screens test, and weak references to opened activities that exit walks. onCreate sets
 * instance and a fresh User, then initializes the Baidu map SDK before any of its components are
 * used. The static helpers reach system services through instance, so they need the constructor or
 * onCreate to have run first.
 */
package com.telvorio.rjxz;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.mapapi.SDKInitializer;
import com.telvorio.common.L;
import com.telvorio.rjxz.login.User;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 全局进行初始化相关操作
 */
public class RjxzApplication extends Application {

	public static final String TAG = "RjxzApplication";
	/**
	 * Weak references let a finished activity be garbage-collected while still listed; entries are
	 * not removed here, so exit skips any whose referent is gone.
	 */
	public List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();
	public static RjxzApplication instance;
	public static User mUser;
	public static String xzk = "";

	public RjxzApplication() {
		// The first constructed object claims instance; onCreate later overwrites it
		// unconditionally.
		if (instance == null)
			instance = this;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mUser = new User();
		
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext  
		SDKInitializer.initialize(this);
		
	}
	/**
	 * 获取Application上下文
	 * 
	 * @return
	 */
	public static RjxzApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity a) {
		L.d("Open Activity", a.getClass().getName());
		activityList.add(new WeakReference<Activity>(a));
	}

	/**
	 * 结束所有打开的Acticity及进程
	 */
	public void exit() {
		Activity a;
		for (WeakReference<Activity> wr : activityList) {
			if (wr != null) {
				a = wr.get();
				if (a != null) {
					L.d("Finish Activity", a.getClass().getName());
					a.finish();
				}
			}
		}
		// Ends the process right after finish() has been requested on each live activity, without
		// waiting for their lifecycles to run.
		System.exit(0);
	}


	/**
	 * 网络是否可用
	 * 
	 * @return
	 */
	public static boolean isConnection() {
		boolean netstate = false;
		ConnectivityManager conManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager != null) {
			NetworkInfo[] info = conManager.getAllNetworkInfo();
			if (null != info) {
				for (int i = 0; i < info.length; i++) {
					// One CONNECTED network is enough for true; with no manager or no info array
					// the result stays false.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						netstate = true;
						break;
					}
				}
			}
		}
		return netstate;
	}

	/**
	 * 
	 * getLanger: 获取系统语言环境 [ 0: 中文, 1: 英文]
	 * 
	 * @return
	 */
	public static int getLanger() {
		int langer = 0;
		Locale locale = instance.getResources().getConfiguration().locale;
		String lan = locale.getLanguage();

		// Only the language code is tested; a language ending in neither "zh" nor "en" also yields
		// 0.
		if (lan.endsWith("zh")) {
			langer = 0;
		} else if (lan.endsWith("en")) {
			langer = 1;
		}
		return langer;
	}

	/**
	 * 获取版本号(内部识别号)
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getVersionCode() {
		// Stays -1 when the package lookup throws anything.
		int verCode = -1;
		PackageManager manager = instance.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(instance.getPackageName(), 0);
			verCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Throwable e) {
		}
		return verCode;
	}
}
