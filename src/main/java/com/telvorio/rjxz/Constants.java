/*
 * Shared app constants: the paging size, the server base URL (which the rjxz.url system property
 * can override), the preference file name, the download folder, and the list-mode and image-side
 * flags.
 */
package com.telvorio.rjxz;

import android.os.Environment;

/**
 * 
 *         常量
 */
public class Constants {
	public static final int PAGESIZE = 5;//每个页面有5条数据
	/**
	 * The URL ends with a slash, so callers append paths such as AndroidUpdate directly.
	 */
	public static final String URL=System.getProperty("rjxz.url", "https://api.findkid.example/");
	public static final String MAIN_URL="www.findkid.example";
	public static final String USER="user_info_rjxz";//偏好设置文件名
	public static final String ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/rjxz_download/";//下载文件保存路径
	public static final String RJXZTEL = "010000000000";//中心电话



	public static final int REFRESH = 1;
	public static final int LOADMORE = 2;

	public static final int LEFT = 0;//图片朝左
	public static final int RIGHT = 1;//图片朝右

}
