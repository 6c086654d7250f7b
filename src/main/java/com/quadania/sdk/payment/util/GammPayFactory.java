/*
 * Process-wide singleton that lets the payment activities share state instead of passing it to
 * each other. Activities register with addActivity and are all finished together by exit. Two
 * key-value maps carry shared strings and objects between screens. An image cache and the
 * screen-orientation flag live here too.
 */
package com.quadania.sdk.payment.util;

import android.app.Activity;

import com.quadania.sdk.payment.common.SDKLibPlatform;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 工厂 单例
 * 工厂类主要是管理所有activity的退出，还有一些共享参数的传递，来减少activity对参数的依赖
 */
public class GammPayFactory {
	private static final String TAG = "FactoryUtil";
	/**
	 * Keeps registration order, and each activity stays referenced until exit empties the list.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private Map<String, String> map= new HashMap<String, String>();
	private Map<String, Object> obj= new HashMap<String, Object>();
	private static GammPayFactory instance = new GammPayFactory();
	private ImageCache mImageCache=new ImageCache();
	/**
	 * Stays null until set, so unboxing getmIsHorizontalScreen() into a boolean before a set
	 * throws NullPointerException.
	 */
	private Boolean mIsHorizontalScreen;

	private GammPayFactory(){}

	public static GammPayFactory getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 退出
	 */
	public void exit() {
		for (Activity activity : activityList) {
			LogUtil.i(TAG,activity.toString());
			activity.finish();
		}
		// The list is emptied after the loop because removing items while iterating would throw
		// ConcurrentModificationException.
		activityList.clear();
		map.clear();
		obj.clear();
		SDKLibPlatform.mCommonCallback = null;
	}
	
	/**
	 * 清除缓存数据
	 */
	public void clear(){
		// Unlike exit, leaves the registered activities, the image cache and the orientation flag
		// untouched.
		map.clear();
		obj.clear();
	}

	public void put(String key,String value){
		// A duplicate key replaces the earlier value.
		map.put(key, value);
	}
	public String get(String key){
		// Returns null for a key that was never put.
		return map.get(key);
	}
	public void putObject(String key,Object value){
		obj.put(key, value);
	}
	public Object getObject(String key){
		return obj.get(key);
	}
	/**
	 * Returns the live map, so callers' changes show up in get and are wiped by clear.
	 */
	public Map<String, String> getMap() {
		return map;
	}
	public Map<String, Object> getObj() {
		return obj;
	}
	public void setObj(Map<String, Object> obj) {
		// Replaces the object store, so later putObject, getObject, clear and exit all act on the
		// map passed in.
		this.obj = obj;
	}
	public ImageCache getImageCache() {
		return mImageCache;
	}

	public Boolean getmIsHorizontalScreen() {
		return mIsHorizontalScreen;
	}

	public void setmIsHorizontalScreen(Boolean mIsHorizontalScreen) {
		this.mIsHorizontalScreen = mIsHorizontalScreen;
	}
}
