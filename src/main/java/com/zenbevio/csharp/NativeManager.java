/*
 * Gives the game layer static access to Android and library services. These cover dialogs, app and
 * device info, sharing, mail, clipboard, crash reporting, in-app review, screen size and OpenPass
 * sign-in. Every method that touches mActivity needs init to have run first; otherwise it throws a
 * NullPointerException. Work that shows UI is posted with runOnUiThread, so it is safe to call
 * from other threads. Intent launches go through startActivityWithLog.
 */
package com.zenbevio.csharp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.plugin.analytics.FirebaseHelper;
import com.plugin.openpass.OpenPassController;
import com.plugin.openpass.SignInCallback;
import com.plugins.lib.base.HookInspect;
import com.plugins.lib.base.NotchUtils;
import com.plugins.lib.base.Tools;
import com.safedk.android.utils.Logger;
import com.zenbevio.utils.PSNative;
import com.zenbevio.utils.PSNetwork;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

public class NativeManager {
  /**
   * The single activity used by every method that needs a context, a window or a UI thread.
   */
  private static Activity mActivity;

  public static void init(Activity activity) {
    mActivity = activity;
  }

  // region present native view

  public static void showAlertDialog(final String title, final String message) {
    // The dialog has to be built and shown on the UI thread. The OK listener does nothing because
    // pressing a dialog button already dismisses it.
    mActivity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {}
                });
            final AlertDialog dialog = builder.create();
            dialog.show();
          }
        });
  }

  // endregion

  // region public

  public static String getDisplayMargin() {
    return NotchUtils.getDisplayMargin(mActivity);
  }

  public static void setNativeCall() {
  }

  public static String getAppPackageName() {
    return mActivity.getPackageName();
  }

  public static int getVersionCode() {
    try {
      String pakName = mActivity.getPackageName();
      PackageInfo pi = mActivity.getPackageManager().getPackageInfo(pakName, 0);
      // If the package lookup throws NameNotFoundException, the method returns 1 instead.
      return pi.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    return 1;
  }

  public static String getVersionName() {
    try {
      String pakName = mActivity.getPackageName();
      return mActivity.getPackageManager().getPackageInfo(pakName, 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // Returned only when the package lookup fails.
    return "1.0.1";
  }

  // endregion

  // region Third Party
  public static String getAppName() {
    try {
      PackageManager pm = mActivity.getPackageManager();
      ApplicationInfo appInfo = mActivity.getApplicationInfo();
      CharSequence appName = appInfo.loadLabel(pm);
      return appName.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public static void openURL(final String url) {
    PSNative.openURL(url);
  }

  public static String randomUUID() {
    return UUID.randomUUID().toString();
  }

  // 已弃用, 统一使用 getTouristID
  public static synchronized String getDeviceID() {
    // Always throws, so any caller still using it fails at once instead of getting an ID.
    throw new RuntimeException("getDeviceID() 方法不要了！！！用 GetTouristID() ！！！");
  }

  public static String getOpenUDID() {
	   return "";
  }

  public static String getTouristID() {
    return AnalyticsBridge.getUserDistinctId();
  }

  public static String getUserID() {
    return PSNative.getOpenUDID();
  }

  public static void setPushStatus(boolean isEnabled) {
    FirebaseHelper.setPushStatus(isEnabled);
  }

  public static String getPushOpenValue() {
    return Notification.getPushOpenValue();
  }

  public static void sendMail(String to, String subject, String body) {
    try {
      // Subject and body are URI-encoded but the address is inserted as given. ACTION_SENDTO with
      // a mailto URI limits the chooser to apps that handle mail. Any failure, including a missing
      // handler, is discarded.
      Uri uri =
          Uri.parse("mailto:" + to + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body));
      Intent intent = new Intent(Intent.ACTION_SENDTO);
      intent.setData(uri);
      startActivityWithLog(mActivity, Intent.createChooser(intent, "Send email"));
    } catch (Exception e) {

    }
  }

  // endregion

  // region Hook Check
  public static boolean isHooked() {
    return HookInspect.isHooked(mActivity);
  }

  public static String getSignature() {
    return Tools.getSignature(mActivity);
  }

  // endregion

  // region Firebase
  public static void setCrashUserId(String userId) {
    FirebaseCrashlytics.getInstance().setUserId(userId);
  }

  public static void setCrashString(String key, String value) {
    FirebaseCrashlytics.getInstance().setCustomKey(key, value);
  }

  public static void setCrashBool(String key, boolean value) {
    FirebaseCrashlytics.getInstance().setCustomKey(key, value);
  }

  public static void reportCrash(String message) {
    Exception ex = new Exception();

    StackTraceElement[] els = new StackTraceElement[1];
    els[0] = new StackTraceElement("", "", message, 0);

    ex.setStackTrace(els);

    FirebaseCrashlytics.getInstance().recordException(ex);
  }

  public static void testCrash() {
    mActivity.runOnUiThread(
        () -> {
          // The exception is thrown on the main thread with no handler, so it ends the process.
          throw new RuntimeException("Test Crash");
        });
  }
  // endregion

  // region Tracking

  public static void activatedApp() {}

  public static void completedTutorial() {}

  public static void rated() {}

  /**
   * Always true, whatever the device's API level.
   */
  public static boolean isUpLevel21() {
    return true;
  }

  public static void showFirebaseADPN() {
  }

  public static void openCrossPromotion(String urlScheme, String packageName) {
  }
  // endregion

  // region Other

  // 数据分区可用空间, 单位 MB
  public static long getROMAvailableSize() {
    StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
    // The cast to long happens before the multiply, so large partitions don't overflow int. For
    // example, 4096-byte blocks × 2,000,000 available is 8,192,000,000 bytes, which integer
    // division by 1024 twice turns into 7812 MB.
    return (long) stat.getBlockSize() * stat.getAvailableBlocks() / 1024L / 1024L;
  }

  public static void copyFile(String srcPath, String destPath) {
    try {
      // A missing source file does nothing and reports nothing. An existing destination is
      // overwritten.
      if (new File(srcPath).exists()) {
        try (InputStream in = new FileInputStream(srcPath);
            FileOutputStream out = new FileOutputStream(destPath)) {
          byte[] buffer = new byte[1444];
          int read;
          // read returns -1 at end of stream. Only the bytes filled in each pass are written, so a
          // short last chunk isn't padded.
          while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
          }
        }
      }
    } catch (Exception e) {
      // Any I/O failure is printed and swallowed, so callers can't tell whether the copy happened.
      System.out.println("\u590d\u5236\u5355\u4e2a\u6587\u4ef6\u64cd\u4f5c\u51fa\u9519");
      e.printStackTrace();
    }
  }

  public static void shareToFriends(
      final String url, final String text, final String dialogTitle, final String imgPath) {
    mActivity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            try {
              Intent intent = new Intent();
              intent.setAction(Intent.ACTION_SEND);
              // The url goes in the text extra and the text argument becomes the subject.
              intent.putExtra(Intent.EXTRA_TEXT, url);
              intent.putExtra(Intent.EXTRA_SUBJECT, text);
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              // With an image, any earlier share.png is removed and the file copied in its place.
              // The stream and type are set only if a file is there afterwards.
              if (imgPath != null && !imgPath.equals("")) {
                // 图片先复制到外部存储再分享
                new File(Environment.getExternalStorageDirectory() + "/share.png").delete();
                copyFile(imgPath, Environment.getExternalStorageDirectory() + "/share.png");
                File file = new File(Environment.getExternalStorageDirectory() + "/share.png");
                if (file.exists() && file.isFile()) {
                  intent.setType("image/png");
                  intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
              } else {
                intent.setType("text/plain");
              }
              // The share is sent even when the image copy failed and no type was set. Any
              // exception from the launch is discarded.
              startActivityWithLog(mActivity, Intent.createChooser(intent, dialogTitle));
            } catch (Exception e) {

            }
          }
        });
  }

  public static String getSysLanguage() {
    String language = Locale.getDefault().getLanguage();
    String country = Locale.getDefault().getCountry();
    // Only Chinese gets a suffix. For example, zh with CN gives "zhs", zh with any other country
    // gives "zht", and en with US stays "en".
    if (language.equals("zh")) {
      if (country.equals("CN")) language = language + "s";
      else language = language + "t";
    }

    return language;
  }

  public static String getAppInstallTime() {
    try {
      PackageInfo pinfo =
          mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
      // Milliseconds since the epoch, as a decimal string.
      return String.valueOf(pinfo.firstInstallTime);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return "";
  }

  public static String getAppChannel() {
    return "";
  }

  public static String getDeviceModel() {
    try {

      // Brand and model joined by "-".
      return Build.BRAND + "-" + Build.MODEL;
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public static String getDeviceOSVersion() {
    try {
      return String.valueOf(Build.VERSION.RELEASE);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public static String getNetworkCountryIso() {
    try {
      // Taken from the default locale's country, not from telephony.
      return String.valueOf(Locale.getDefault().getCountry());
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public static int getInternetConnectionStatus() {
    return PSNetwork.getInternetConnectionStatus();
  }

  public static void logToNative(String message) {
    Log.e("logToNative", message);
  }

  public static boolean joinQQGroup(String key) {
    Intent intent = new Intent();
    // The key is appended unencoded to an inner URL that is already percent-encoded.
    intent.setData(
        Uri.parse(
            "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                + key));
    try {
      startActivityWithLog(mActivity, intent);
      return true;
    } catch (Exception e) {
      // False when starting the activity throws, for example when no installed app handles the
      // scheme.
      return false;
    }
  }

  public static boolean isUpVersionCode(int code) {
    // Compares against the platform API level. For example, code 26 on an API 29 device gives
    // true.
    return Build.VERSION.SDK_INT >= code;
  }
  
  public static void vibrate(int millisecond) {
      PSNative.vibrate(millisecond);
  }

  public static void copyClipboardByText(String text) {
    ClipboardManager clipboard =
        (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.setPrimaryClip(ClipData.newPlainText("Label", text));
  }

  public static void naiteReView() {
    ReviewManager manager = ReviewManagerFactory.create(mActivity);
    // The review request is asynchronous. The flow is launched only if the request succeeds, and
    // every outcome is only printed, so callers get no result.
    Task<ReviewInfo> request = manager.requestReviewFlow();
    request.addOnCompleteListener(
        task -> {
          if (task.isSuccessful()) {
            // get info
            ReviewInfo reviewInfo = task.getResult();

            Task<Void> flow = manager.launchReviewFlow(mActivity, reviewInfo);
            flow.addOnFailureListener(
                    e -> System.out.println("duan ============================= 失败"))
                .addOnSuccessListener(
                    aVoid -> System.out.println("duan ============================= 成功"))
                .addOnCompleteListener(
                    task1 -> System.out.println("duan ============================= 完成"));
          } else {
            // if request failure the have some error
            System.out.println("duan ============================= 跳转网页");
          }
        });
  }

  public static void removeLaunch() {
    UnityPlayerActivity.app.removeLaunch();
  }

  /**
   * 获取屏幕长度和宽度 单位：dp
   */
  public static int getWinSizeWidth() {
    WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metrics);
    int ww = metrics.widthPixels;
    float scale = metrics.density;
    // Pixels divided by density give dp. For example, 1080 px at density 3.0 gives 360 dp.
    // getMetrics can leave out system decoration areas.
    return (int) (ww / scale);
  }

  public static int getWinSizeHeigth() {
    WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metrics);
    int wh = metrics.heightPixels;
    float scale = metrics.density;
    return (int) (wh / scale);
  }

  public static int getWinSizeWidthPix() {
    WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    // getRealMetrics reports the full display in pixels, so these values can be larger than the
    // dp-based sizes above multiplied by density.
    windowManager.getDefaultDisplay().getRealMetrics(metrics);
    return metrics.widthPixels;
  }

  public static int getWinSizeHeigthPix() {
    WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getRealMetrics(metrics);
    return metrics.heightPixels;
  }

  //检查是否支持OpenPass
  public static boolean openPassCheckSupport() {
    return OpenPassController.checkSupport();
  }

  //调用OpenPass登录
  public static void openPassStartSignIn() {
    OpenPassController.startSignIn(new SignInCallback() {
      @Override
      public void onCallback(String email) {
        if(email == null || email.isEmpty()){
          LuaHelper.callSDKMethod("onOpenPassStartSignInCallback", email);
        }
      }
    });
  }

  //获取OpenPass邮箱
  public static String openPassGetEmail() {
    return OpenPassController.email();
  }

  //OpenPass退出登录
  public static void openPassSignOut() {
    OpenPassController.signOut();
  }

  // endregion

  public static void startActivityWithLog(Activity activity, Intent intent) {
    // The log line is written even when the intent is null and nothing is launched.
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    activity.startActivity(intent);
  }
}
