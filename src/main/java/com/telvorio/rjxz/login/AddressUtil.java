package com.telvorio.rjxz.login;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省市区数据库(表 province, city, zone)查询
 */
public class AddressUtil {

	/**
	 * 1: 省名列表; 0: 同位置的 {省名: id}
	 */
	public static Map<Integer, List> getProvince(File file) {
		return getNameAndId(file, "select id, name from province order by id", null);
	}

	public static Map<Integer, List> getCityByPid(int pid, File file) {
		return getNameAndId(file, "select id, name from city where pid = ? order by id",
				new String[] { String.valueOf(pid) });
	}

	public static List getAreaByPid(int pid, File file) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select name from zone where pid = ? order by id",
				new String[] { String.valueOf(pid) });
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		db.close();
		return names;
	}

	private static Map<Integer, List> getNameAndId(File file, String sql, String[] args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		List<String> names = new ArrayList<String>();
		List<Map<String, Integer>> ids = new ArrayList<Map<String, Integer>>();
		while (c.moveToNext()) {
			Map<String, Integer> id = new HashMap<String, Integer>();
			id.put(c.getString(1), c.getInt(0));
			names.add(c.getString(1));
			ids.add(id);
		}
		c.close();
		db.close();
		Map<Integer, List> map = new HashMap<Integer, List>();
		map.put(0, ids);
		map.put(1, names);
		return map;
	}
}
