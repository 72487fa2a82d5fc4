package com.telvorio.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.telvorio.rjxz.Constants;
import com.telvorio.rjxz.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 工具类
 */
public class Util {

	private static AlertDialog waiting;// 当前的加载框

	public static void showMessage(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ShowWaiting(Context ctx) {
		CloseWaiting();
		if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing())
			return;
		waiting = new AlertDialog(ctx, R.style.Theme_dialog);
		waiting.setCancelable(true);
		waiting.show();
	}

	public static void CloseWaiting() {
		try {
			if (waiting != null && waiting.isShowing())
				waiting.dismiss();
		} catch (IllegalArgumentException e) {
			// 所属的Activity已经不在了
		}
		waiting = null;
	}

	public static String[] getArray(Context ctx, int id) {
		return ctx.getResources().getStringArray(id);
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 读取图片，长边超过size时按比例缩小到size，返回新的Bitmap；读不出时返回null
	 */
	public static Bitmap getScaledBitmap(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int w = opts.outWidth, h = opts.outHeight;
		if (w <= 0 || h <= 0)
			return null;
		int longer = Math.max(w, h);
		int tw = w, th = h;
		if (longer > size) {
			tw = (int) Math.round((double) w * size / longer);
			th = (int) Math.round((double) h * size / longer);
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		while (w / (opts.inSampleSize * 2) >= tw && h / (opts.inSampleSize * 2) >= th)
			opts.inSampleSize *= 2;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null || (bmp.getWidth() == tw && bmp.getHeight() == th))
			return bmp;
		Bitmap scaled = Bitmap.createScaledBitmap(bmp, tw, th, true);
		if (scaled != bmp)
			bmp.recycle();
		return scaled;
	}

	public static InputStream getImageStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn.getInputStream();
	}

	/**
	 * 以JPEG保存到Constants.ALBUM_PATH下
	 */
	public static void saveFile(Bitmap bmp, String fileName) throws IOException {
		new File(Constants.ALBUM_PATH).mkdirs();
		FileOutputStream out = new FileOutputStream(Constants.ALBUM_PATH + fileName);
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	public static String getMd5ByFile(File file) throws FileNotFoundException {
		FileInputStream in = new FileInputStream(file);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				md.update(buf, 0, n);
			in.close();
			return String.format("%032x", new BigInteger(1, md.digest()));
		} catch (Exception e) {
			L.e("Util", e);
			return null;
		}
	}

	public static int dip2px(Context ctx, int dp) {
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 取中间的正方形，裁成圆形
	 */
	public static Bitmap toRoundBitmap(Bitmap bmp) {
		int d = Math.min(bmp.getWidth(), bmp.getHeight());
		Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		m.setTranslate(-(bmp.getWidth() - d) / 2f, -(bmp.getHeight() - d) / 2f);
		shader.setLocalMatrix(m);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		new Canvas(out).drawCircle(d / 2f, d / 2f, d / 2f, paint);
		return out;
	}
}
