/*
 * Collects static Android helpers for a game host: device identity, app metadata, clipboard, MD5
 * hashing, recursive file deletion and scheduled local notifications. init must run first, because
 * it fills app and context, which nearly every static method reads, and it caches the hashed
 * device id, version name and label that the getters return. Notifications depend on a call order:
 * createChannel assigns notificationManager, and sendNotification reads it. sendNotification
 * schedules an exact alarm broadcast to AlarmReceiver and records its id in the "App" preferences
 * so cancelAllPendingNotification can cancel it later. While a POST_NOTIFICATIONS request is
 * pending, requests are queued in cacheNotifyList, and onRequestPermissionsResult replays them.
 */
package com.game.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.cocos.game.BuildConfig;
import com.cocos.lib.GlobalObject;
import com.game.receiver.AlarmReceiver;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class ApplicationUtil implements SDKInterface {
    protected  static  String TAG="ApplicationUtil";
    /**
     * Activity passed to init; used for preferences, alarms, system services and permission
     * requests, so those calls fail before init.
     */
    protected  static Activity app=null;
    /**
     * Application context taken from the activity in init; null until then.
     */
    protected static Context context=null;
    protected static String appVersion=null;
    protected static String devicesID=null;
    private static   String  appName= "";
    /**
     * Request code for the notification permission prompt; onRequestPermissionsResult reacts only
     * to this value.
     */
    protected static  int REQ_NOTIFICATIONS=100;

    /**
     * Assigned only by createChannel, so sendNotification needs at least one createChannel call
     * before it runs.
     */
    private static NotificationManager notificationManager;

    /**
     * Notifications requested while the permission prompt is outstanding, held in call order until
     * a grant replays them.
     */
    private static ArrayList<NotificationData> cacheNotifyList=new ArrayList<>();
 /**
  * "V" selects sensor portrait; every other value, including an empty string, selects sensor
  * landscape. A null screenType throws because equals is called on it.
  */
 public static void  setOrientation(String screenType)
    {
// 竖屏模式
        if(screenType.equals("V"))
            GlobalObject.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else//横
        {
            GlobalObject.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
    /**
     * Any exception from the advertising-id lookup, whatever the cause, yields an empty string
     * rather than propagating.
     */
    public static  String getGPS_ADID()
    {
        String adid;
        try {
            adid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception exception) {
            Log.i(TAG,"getGPS_ADID error");
            adid = "";
        }
        return  adid;
    }
    protected static String getAndroidID()
    {
        return  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * Looks up this app's own package, so the rethrown unchecked exception covers a lookup that is
     * not expected to fail.
     */
    protected static String getApplicationVersion()
{
    PackageInfo pInfo = null;
    try {
        pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
        throw new RuntimeException(e);
    }
    return pInfo.versionName;
}
    /**
     * Returns the value cached by init; null before init.
     */
    public static String getAppVersion()
    {
        return  appVersion;
    }
   /**
    * Returns an empty label instead of failing when the package lookup throws.
    */
   protected static String getName()
   {
       String applicationName;

       try {
           PackageManager packageManager = context.getPackageManager();
           ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
           applicationName =
                   (String) packageManager.getApplicationLabel(applicationInfo);
       } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
           applicationName = "";
       }
      return applicationName;
   }
   public  static String getAppName()
   {
       Log.i(TAG,"getAppName:"+appName);
       return  appName;
   }
    /**
     * Builds a 15-digit string, one digit per build property: the last decimal digit of that
     * property's length. For example, a MODEL of 12 characters contributes "2" and a BRAND of 7
     * characters contributes "7". The ABI array is first turned into its bracketed text form so it
     * also has a length. Devices whose property lengths match produce the same string.
     */
    protected static String getPseudoID() {
        return "" +
                Build.BOARD.length()%10 +
                Arrays.deepToString(Build.SUPPORTED_ABIS).length()%10 +
                Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 +
                Build.HOST.length()%10 +
                Build.ID.length()%10 +
                Build.MANUFACTURER.length()%10 +
                Build.BRAND.length()%10 +
                Build.MODEL.length()%10 +
                Build.PRODUCT.length()%10 +
                Build.BOOTLOADER.length()%10 +
                Build.HARDWARE.length()%10 +
                Build.TAGS.length()%10 +
                Build.TYPE.length()%10 +
                Build.USER.length()%10 ;
    }
    /**
     * Uses ANDROID_ID unless it is null or equals the one fixed value checked below, in which case
     * it falls back to getPseudoID. It then appends the package name, so each app gets a different
     * identifier on the same device. init hashes the result with getMD5.
     */
    protected static String getDeviceIdentifier()
    {   String androidid=getAndroidID();
        if (androidid==null||androidid.equals("9774d56d682e549c"))
        {
            androidid=getPseudoID();
        }
        androidid+=getPackage();
        return  androidid;
    }
    public  static String getPackage()
    {
        return context.getPackageName();
    }
    /**
     * MD5 hex string computed in init; null before init.
     */
    public static String getDeviceId()
    {
        return  devicesID;
    }
    /**
     * Reads only the text of the first clip item. It returns "" when there is no clipboard
     * service, no primary clip, no items, a non-text first item, or any exception; the exception
     * is logged, not thrown.
     */
    public  static  String getClipboardText()
    {
        String result="";
       try
       {
           ClipboardManager clipboard = (ClipboardManager)
                   context.getSystemService(Context.CLIPBOARD_SERVICE);
           if(clipboard == null || !clipboard.hasPrimaryClip())
           {
               return "";
           }
           ClipData clip = clipboard.getPrimaryClip();
           if (clip == null || clip.getItemCount() <= 0) {
               return "";
           }
           ClipData.Item  item= clip.getItemAt(0);
           CharSequence charSequence=  item.getText();
           if(charSequence!=null)
           {
               result= charSequence.toString();
           }
       }catch (SecurityException e)
       {
           Log.e("getClipboardText:", "error 2: " + e.getMessage());
       }
       catch (Exception e)
       {
           Log.e("getClipboardText:", "error: " + e.getMessage());
       }
        Log.i("getClipboardText:",result);
        return result;

    }
    /**
     * Hashes the bytes of info in the platform default charset. Each digest byte is padded to two
     * hex digits, for example 0x0a becomes "0a" rather than "a", so the result is always 32
     * lowercase characters. Returns null if MD5 is unavailable.
     */
    protected static String getMD5(String info){
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(info.getBytes());
            byte[] digest = md5.digest();
            StringBuilder strBuf = new StringBuilder();
            for (byte b : digest) {
                String s = Integer.toHexString(0xff & b);
                if (s.length() == 1) {
                    strBuf.append("0").append(s);
                } else {
                    strBuf.append(s);
                }
            }
            return strBuf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Returns false for a path that does not exist; otherwise sends files to deleteFile and
     * directories to deleteDirectory.
     */
    public static 	boolean DeleteFolder(String sPath) {

        File file = new File(sPath);
        if (!file.exists()) {
            return false;
        }
        // 判断是否为文件
        if (file.isFile()) {
            return deleteFile(sPath);
        } else {
            return deleteDirectory(sPath);
        }
    }
    /**
     * Deletes only regular files; a directory or a missing path returns false without touching
     * anything.
     */
    public  static boolean deleteFile(String path) {

        File file = new File(path);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }
    /**
     * Deletes depth first, because a directory can only be removed once it is empty. The first
     * failing child stops the walk and returns false, leaving already deleted entries gone and the
     * rest in place. The trailing separator is added only to normalise the path.
     */
    public static boolean deleteDirectory(String path) {

        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File dirFile = new File(path);

        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;

        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        // 删除当前目录
        return dirFile.delete();
    }
    /**
     * Reads the "BUGLY_APPID" meta-data string from the manifest. A missing key, missing meta-data
     * or any exception (including a non-string value failing the cast) gives "".
     */
    public static String getBuglyID(){
        String buglyID ="";
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
              context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                buglyID = (String) applicationInfo.metaData.get("BUGLY_APPID");
            }
        } catch (Exception e) {

        }
        return buglyID != null ? buglyID : "";
    }
    public static String getChanel()
    {
        String value="1000";
        Log.i(TAG,"getChanel=="+value);
        return  value;
    }
    public static boolean getObfuscation()
    {

        boolean flag= BuildConfig.OBFUSCATION;
        Log.i(TAG,"getObfuscation=="+flag);
        return  flag;
    }
    /**
     * Appends the id to a comma-separated preference string: starting from "" and saving 5 then 7
     * gives "5" then "5,7". Duplicate ids are kept. apply writes asynchronously.
     */
    private static void saveNotifyId(int notifyid) {
            SharedPreferences sharedPreferences = app.getSharedPreferences("App", Context.MODE_PRIVATE);
            String notifyIDs=sharedPreferences.getString("notifyIDs","");
            if (notifyIDs.isEmpty()) {
                notifyIDs = String.valueOf(notifyid);
                        }
            else
            {
                notifyIDs=notifyIDs+","+notifyid;
            }
             SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("notifyIDs", notifyIDs);
             editor.apply();
        }
    public static void cancelAllPendingNotification()
    {
        SharedPreferences sharedPreferences = app.getSharedPreferences("App", Context.MODE_PRIVATE);
        String notifyIDs=sharedPreferences.getString("notifyIDs","");
        // Splitting "" yields one empty element, which is why the isEmpty check below must guard
        // parseInt. Without it, parseInt("") would throw.
        String[] nidlist=notifyIDs.split(",");
        if(!notifyIDs.isEmpty())
        {
            if(nidlist.length>0)
            {
              for (int i=0;i<nidlist.length;i++)
              {
                  int nid=Integer.parseInt(nidlist[i]);
                  cancelPendingNotification(nid);

              }
            }

        }
        // The stored list is cleared even when it was already empty.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("notifyIDs", "");
        editor.apply();
    }


    /**
     * Rebuilds a PendingIntent with the same receiver and the request code used when scheduling.
     * Extras do not take part in PendingIntent matching, so this intent matches the scheduled one
     * and the alarm can be cancelled.
     */
    private static void cancelPendingNotification(int notifyid)
    {
        Intent intent = new Intent(app, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, notifyid, intent, PendingIntent.FLAG_IMMUTABLE);
        if(pendingIntent!=null)
        {
            AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            Log.i(TAG,"cancelPendingNotification:"+notifyid);
        }

    }
    /**
     * time is an absolute wall-clock time in epoch milliseconds, given as text; non-numeric text
     * throws NumberFormatException. notifyid doubles as the PendingIntent request code, so
     * scheduling the same id again replaces the earlier alarm.
     */
    @SuppressLint("ScheduleExactAlarm")
    public static void sendNotification(String title,String content,String time,String channelId,int notifyid)
    {
        // While a permission prompt is outstanding, requests only queue, so the permission is not
        // requested again.
        if(bReqPermission)
        {
            addNotify2Array(new NotificationData(title,content,time,channelId,notifyid));
            return;
        }
      if(!notificationManager.areNotificationsEnabled())
      {
          ActivityCompat.requestPermissions(app, new
                  String[]{Manifest.permission.POST_NOTIFICATIONS},REQ_NOTIFICATIONS
          );
          // Set before queueing, so calls arriving until the result comes back take the
          // early-return branch above.
          bReqPermission=true;
          addNotify2Array(new NotificationData(title,content,time,channelId,notifyid));
          Log.i(TAG,"sendNotification no permission");
      }
      else
      {
          Log.i(TAG,"sendNotification:"+title+":"+content+":"+time+":"+channelId+":"+notifyid);
          // 获取AlarmManager实例
          AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
          Intent intent = new Intent(app, AlarmReceiver.class);
          intent.putExtra("title", title);
          intent.putExtra("content", content);
          intent.putExtra("channelId",channelId);
          intent.putExtra("notifyId",notifyid);

          // Using notifyid as the request code keeps alarms with different ids distinct.
          PendingIntent pendingIntent = PendingIntent.getBroadcast(app, notifyid, intent, PendingIntent.FLAG_IMMUTABLE);

          // Fires at the exact time even in idle mode and wakes the device.
          alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, Long.parseLong(time), pendingIntent);
          // Recorded only after scheduling, so queued notifications are saved when they are
          // replayed, not when they are queued.
          saveNotifyId(notifyid);

      }




    }
    /**
     * nlevel is passed straight through as the channel importance. A blank description is left
     * unset. Creating a channel whose id already exists does not add a second channel.
     */
    public static  void createChannel(String channelId,String channelName,String channelDesc,int nlevel)
    {
        Log.i(TAG,"createChannel:"+channelId+":"+channelId+":"+channelDesc+":"+nlevel);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(channelId, channelName, nlevel);
        if(!channelDesc.isEmpty())
        {
            channel.setDescription(channelDesc);
        }
        notificationManager.createNotificationChannel(channel);


    }

    public  static  int getCoreVersion()
    {

        return  _coreVer;
    }
    private static int _coreVer=1;
    /**
     * True from the permission request until its result arrives.
     */
    protected static Boolean bReqPermission=false;
    private static  void addNotify2Array(NotificationData notificationData)
    {
        cacheNotifyList.add(notificationData);
            }

    /**
     * context must be assigned before the three lookups below, because getDeviceIdentifier,
     * getApplicationVersion and getName all read it.
     */
    @Override
    public void init(Activity activity) {
        app=activity;
        context=app.getApplicationContext();
        devicesID=getMD5(getDeviceIdentifier());
        appVersion =getApplicationVersion();

        appName=getName();
        Log.i(TAG,devicesID);
        Log.i(TAG,appVersion);
        Log.i(TAG,appName);

    }

    /**
     * Any result for this request code clears the pending flag. On grant, queued notifications are
     * replayed once through sendNotification and the queue is emptied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode==REQ_NOTIFICATIONS)
        {
            // Cleared before the replay below so the replayed sendNotification calls schedule
            // alarms instead of re-queuing themselves.
            bReqPermission=false;
            // An interrupted request delivers empty results, which leaves the queue untouched.
            if(grantResults.length>0)
            {
                if (grantResults[0]== PackageManager.PERMISSION_GRANTED)
                {
                    if(!cacheNotifyList.isEmpty())
                    {

                        for (int i=0;i<cacheNotifyList.size(); i++)
                        {
                            NotificationData notificationData=cacheNotifyList.get(i);

                            sendNotification(notificationData.getTitle(),notificationData.getContent(),notificationData.getTime(),
                                    notificationData.getChannelId(),notificationData.getNotifyId());
                        }
                        cacheNotifyList.clear();
                    }
                }
            }

        }
    }

}
