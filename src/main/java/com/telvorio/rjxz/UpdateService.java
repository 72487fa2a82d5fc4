package com.telvorio.rjxz;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.telvorio.common.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到 Constants.ALBUM_PATH，通知栏显示进度
 */
public class UpdateService extends Service {
	private static final String CHANNEL = "update";
	private static final int NOTIFY_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String appName = intent.getStringExtra("Key_App_Name");
		final String url = intent.getStringExtra("Key_Down_Url");
		new Thread() {
			@Override
			public void run() {
				download(appName, url);
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void download(String appName, String url) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, appName,
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_logo).setContentTitle(appName)
				.setContentText("正在下载").setProgress(100, 0, false);
		manager.notify(NOTIFY_ID, builder.build());
		try {
			File dir = new File(Constants.ALBUM_PATH);
			dir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(new File(dir, appName + ".apk"));
			byte[] buffer = new byte[8192];
			int len, done = 0, percent = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// 每增加1%才刷新通知
				if (total > 0 && done * 100L / total > percent) {
					percent = (int) (done * 100L / total);
					manager.notify(NOTIFY_ID, builder.setProgress(100, percent, false).build());
				}
			}
			out.close();
			in.close();
			builder.setContentText("下载完成");
		} catch (Exception e) {
			L.e("UpdateService", e);
			builder.setContentText("下载失败");
		}
		manager.notify(NOTIFY_ID, builder.setProgress(0, 0, false).build());
	}
}
