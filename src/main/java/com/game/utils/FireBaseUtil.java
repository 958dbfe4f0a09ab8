/*
 * Forwards script-side analytics calls to Firebase Analytics and Crashlytics through reflection,
 * so the classes are looked up at call time rather than linked directly. When a library is absent,
 * the call prints a stack trace instead of failing. init stores the application context and
 * registers three bridge listeners on JsbBridgeWrapper: trackEvent (a JSON object with eventName
 * and params), setUserProperty (a JSON object with name and value) and setUserID (a raw string).
 * recordException is not registered there and is called directly.
 */
package com.game.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cocos.lib.JsbBridgeWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseUtil implements SDKInterface
{
    protected  static  String Tag="FireBaseUtil";
    /**
     * Application context set in init; the analytics calls pass it to getInstance, so they need
     * init first.
     */
    protected static Context context=null;

    /**
     * Copies a flat JSON object into a Bundle, keeping only String, Integer, Double, Long and
     * Boolean values. Nested objects, arrays and JSON null are dropped silently. For example,
     * {"level":3,"mode":"hard","score":1.5} gives an int, a string and a double. Malformed params
     * only log, and no event is sent.
     */
    protected  static void trackEvent(String eventName,String params)
    {
        try {
            Class<?> analyticsClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Method getInstanceMethod=analyticsClass.getMethod("getInstance",Context.class);
            Object firebase = getInstanceMethod.invoke(null,context);
            Method method = analyticsClass.getMethod("logEvent", String.class, Bundle.class);
            Bundle bundle = new Bundle();
            JSONObject jsonobj=new JSONObject(params);
            Iterator<String> keys = jsonobj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonobj.get(key);
                    if (value instanceof String)
                    {
                        bundle.putString(key, (String) value);
                    }
                    else if (value instanceof Integer) {
                        bundle.putInt(key, (Integer) value);
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, (Double) value);
                    } else if (value instanceof Long) {
                        bundle.putLong(key, (Long) value);
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(key, (Boolean) value);
                    }

            }

            // logEvent runs on the instance obtained by reflection; failures inside it arrive as
            // InvocationTargetException.
            method.invoke(firebase,eventName,bundle);


            Log.i(Tag,"trackEvent:"+eventName+"  params:"+params);
        }
        catch (JSONException e)
        {
            Log.i(Tag,"trackEvent error:"+eventName+":"+params);
        }
        catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException |
                IllegalAccessException e) {
            e.printStackTrace();
        }

    }
    /**
     * Passes the user id through unchanged.
     */
    public  static   void  setUserID(String userID)
    {
        try {
            Class<?> analyticsClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Method getInstanceMethod=analyticsClass.getMethod("getInstance",Context.class);
            Object firebase = getInstanceMethod.invoke(null,context);
            Method method = analyticsClass.getMethod("setUserId", String.class);
            method.invoke(firebase,userID);
            Log.i(Tag,"setUserID:"+userID);
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException |
                IllegalAccessException e) {
            e.printStackTrace();
        }




    }
    /**
     * Expects {"name":...,"value":...} with string values; a value of another JSON type fails the
     * cast. Malformed JSON or a missing key is rethrown as RuntimeException.
     */
    public  static void setUserProperty(String param)
    {
        try {
            Class<?> analyticsClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Method getInstanceMethod=analyticsClass.getMethod("getInstance",Context.class);
            Object firebase = getInstanceMethod.invoke(null,context);
            Method setUserPropertyMethod=analyticsClass.getMethod("setUserProperty",String.class,String.class);
            JSONObject jsonobj=new JSONObject(param);
            String name = (String) jsonobj.get("name");
            String value = (String) jsonobj.get("value");
            setUserPropertyMethod.invoke(firebase,name,value);
            Log.i(Tag,"setUserProperty:"+name+":"+value);
        }  catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException |
                      IllegalAccessException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Stack information is carried only in the exception message, appended after " stack:". The
     * Throwable's own trace is the Java call site here. Every failure, including an absent
     * Crashlytics class, is printed and swallowed.
     */
    public static void recordException(String message,String stackInfo)
    {
        message=message+" stack:"+stackInfo;
        Exception e =new Exception(message);
        try {
            Class<?> crashlyticsClass = Class.forName("com.google.firebase.crashlytics.FirebaseCrashlytics");
            Method getInstanceMethod=crashlyticsClass.getDeclaredMethod("getInstance");
            Object firebase = getInstanceMethod.invoke(null);
            Method method=crashlyticsClass.getDeclaredMethod("recordException", Throwable.class );
            method.invoke(firebase,e);
            Log.i(Tag,"recordException:"+message);

        }catch (Exception xe)
        {
            xe.printStackTrace();
        }



    }

    @Override
    public void init(Activity activity) {
        // Calls the interface default, which does nothing.
        SDKInterface.super.init(activity);
        context=activity.getApplicationContext();
        JsbBridgeWrapper bridgeWrapper=JsbBridgeWrapper.getInstance();
        // The payload must be JSON with eventName and params. params may be a string or a nested
        // object, because getString turns either into text that trackEvent parses again. Malformed
        // payloads throw out of the listener.
        bridgeWrapper.addScriptEventListener("trackEvent",param->{
            try {
                JSONObject jsonObject=new JSONObject(param);
                String eventName=jsonObject.getString("eventName");
                String params=jsonObject.getString("params");
                trackEvent(eventName,params);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
        bridgeWrapper.addScriptEventListener("setUserProperty",param->{
            setUserProperty(param);
        });
        bridgeWrapper.addScriptEventListener("setUserID",param->{
            setUserID(param);
        });

    }
}
