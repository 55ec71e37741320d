/*
 * Reads and writes values in named SharedPreferences files through App._context. Scalar values are
 * stored by their runtime type. Lists are turned into Java-serialised bytes and stored as one
 * Base64 string under a key. Each synchronized method reopens the named file and reassigns the
 * shared static fields.
 */
package com.ralrobex.automaticdial.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import com.ralrobex.automaticdial.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * sharedpreferences数据存储工具类
 */
public class SharedPreferencesUtils {

	/**
	 * Shared across calls and reassigned on each one, so they only hold the last file used; the
	 * methods that use them are synchronized, so one call at a time does.
	 */
	private static SharedPreferences sp;
	private static SharedPreferences.Editor editor;

	/**
	 * 存储，可以存储的object类型有String、int、boolean、float、long
	 * @param spname 文件名
	 * @param key
	 * @param object 存储的值
	 */
	public static synchronized void setParam(String spname, String key, Object object) {
		// The editor is created fresh on each call, so no pending edits carry over between calls.
		sp = App._context.getSharedPreferences(spname, Context.MODE_PRIVATE);
		editor = sp.edit();

		// A null value deletes the key. A value of any type other than the five listed leaves the
		// editor unchanged, but the apply or commit below still runs.
		if (object == null) {
			editor.remove(key);
		} else if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		}

		// 最后调用commit()方法，或者apply()方法；
		if (Looper.myLooper() == Looper.getMainLooper()){
			// On the main thread, apply writes to disk in the background so the UI does not block.
			editor.apply();
		}else {
			// Off the main thread, commit writes synchronously before returning.
			editor.commit();
		}

	}

	/**
	 * 获得存储数据
	 *
	 * @param spname 文件名
	 * @param key
	 * @param defaultObject
	 * @return
	 */
	public static synchronized Object getParam(String spname, String key, Object defaultObject) {
		sp = App._context.getSharedPreferences(spname, Context.MODE_PRIVATE);

		// The runtime type of the default picks the getter, e.g. getParam(f, k, 0) returns an
		// Integer. Reading a key stored with a different type throws ClassCastException from
		// SharedPreferences.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long){
			return  sp.getLong(key,(Long)defaultObject);
		}

		// A null default, or one of any other type, returns null without reading the file.
		return  null;
	}


	/**
	 * 存储List
	 */
	public static synchronized void putList(String spname, String key, List list) {
		sp = App._context.getSharedPreferences(spname, Context.MODE_PRIVATE);
		editor = sp.edit();
		try {
			// Elements that cannot be serialised throw an IOException. It is only logged, and the
			// stored key stays as it was.
			String liststr = SceneList2String(list);
			editor.putString(key, liststr);
			// Always commits synchronously, even on the main thread.
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得存储List 数据
	 *
	 * @param spname 文件名
	 * @param key
	 * @return
	 */
	public static synchronized List getList(String spname, String key) {
		// This empty list is what the caller gets back if decoding fails.
		List list = new ArrayList();
		sp = App._context.getSharedPreferences(spname, Context.MODE_PRIVATE);
		// A missing key gives no bytes to decode, so reading fails, the error is logged and the
		// empty list is returned.
		String liststr = sp.getString(key, "");
		try {
			list = String2SceneList(liststr);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * Serialises the whole list, elements included, then Base64-encodes it with the DEFAULT flags,
	 * which insert line breaks. String2SceneList reverses both steps.
	 */
	public static String SceneList2String(List SceneList) throws IOException {
		//创建字节输出流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		//创建对象输出流，将字节流转化为对象流，需要将字节流传进去
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(baos);
		//将list写入缓存输出流
		objectOutputStream.writeObject(SceneList);
		//将缓存流转成字符串
		String SceneListString = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		//关闭流
		objectOutputStream.close();
		return SceneListString;
	}

	/**
	 * Expects text made by SceneList2String. The cast fails with ClassCastException if the stored
	 * object is not a List.
	 */
	public static List String2SceneList(String SceneListString) throws StreamCorruptedException, IOException, ClassNotFoundException {
		List SceneList;
		//将字符串转成字节流
		byte[] mobileBytes = Base64.decode(SceneListString.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bis = new ByteArrayInputStream(mobileBytes);
		//再将字节流转成对象流
		ObjectInputStream objectInputStream = new ObjectInputStream(bis);
		//最后得到list数据
		SceneList = (List) objectInputStream.readObject();
		//关闭流
		objectInputStream.close();
		return SceneList;
	}

	/**
	 * Removes every key in the named file and commits synchronously.
	 */
	public static synchronized void clearParam(String spname){
		sp = App._context.getSharedPreferences(spname, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
}
