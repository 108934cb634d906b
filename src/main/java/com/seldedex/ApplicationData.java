/*
 * Registers itself as the listener for every activity's lifecycle callbacks and keeps process-wide
 * static state: the application context, a pause/resume flag and a region URL. getBuildConfigValue
 * depends on mContext, which onCreate sets, to find the app's BuildConfig class.
 */
package com.seldedex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;

public class ApplicationData extends Application implements Application.ActivityLifecycleCallbacks{

  public static Context mContext;
  public static final String TAG = "BBDApplication";
  /**
   * Set to "true" when any activity pauses and to "false" when one resumes, so it reflects the
   * most recent of those callbacks; it stays null until the first one.
   */
  public static String applicationOnPause = null;
  public static String mRegionUrl = "https://mobile.example/notfound";

  @Override
  public void onCreate() {
    super.onCreate();
    mContext = getApplicationContext();
    this.registerActivityLifecycleCallbacks(this);

  }

  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {
    Log.d(TAG, "onActivityCreated");
  }
  @Override
  public void onActivityDestroyed(Activity activity) {
    Log.d(TAG, "onActivityDestroyed ");
  }
  @Override
  public void onActivityPaused(Activity activity) {
    applicationOnPause = "true";
    Log.d(TAG, "onActivityPaused " + activity.getClass());
  }
  @Override
  public void onActivityResumed(Activity activity) {
    applicationOnPause = "false";
    Log.d(TAG, "onActivityResumed " + activity.getClass());
  }
  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    Log.d(TAG, "onActivitySaveInstanceState");
  }
  @Override
  public void onActivityStarted(Activity activity) {
    Log.d(TAG, "onActivityStarted");
  }
  @Override
  public void onActivityStopped(Activity activity) {
    Log.d(TAG, "onActivityStopped");
  }

  public static String getRegionUrl(){
    return mRegionUrl;
  }
  
  /**
   * Returns the value it just stored.
   */
  public static String setRegionUrl(String regionUrl){
    mRegionUrl = regionUrl;
    return mRegionUrl;
  }

  /**
   * Loads the BuildConfig class of the running package by reflection and reads the named public
   * static field, for example "DEBUG". A missing class or field, or a null context, is caught, its
   * stack trace printed, and null returned.
   */
  public static Object getBuildConfigValue(String fieldName) {
    Object value = null;
    try {
        Class<?> clazz = Class.forName(mContext.getPackageName() + ".BuildConfig");
        Field field = clazz.getField(fieldName);
        // The null receiver works because the field is static.
        value = field.get(null);
    }
    catch (Exception e) {
        e.printStackTrace();
    }

    return value;
  }
}
