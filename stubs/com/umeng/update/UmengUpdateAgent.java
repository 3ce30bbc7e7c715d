// A small replacement for Umeng's update SDK, which no registry serves: checks the update feed that the
// system property umeng.update.url names and tells the listener on the main thread.
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

public class UmengUpdateAgent {
    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void forceUpdate(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 0: newer on Wi-Fi, 1: not newer, 2: newer on another network, 3: no feed
                int status = 3;
                UpdateResponse info = new UpdateResponse(new JSONObject());
                try {
                    URLConnection connection = new URL(System.getProperty("umeng.update.url")).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    JSONObject feed = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    info = new UpdateResponse(feed);
                    int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    if (feed.getInt("versionCode") <= installed) {
                        status = 1;
                    } else {
                        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                        status = network != null && network.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final int updateStatus = status;
                final UpdateResponse updateInfo = info;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (updateAutoPopup && (updateStatus == 0 || updateStatus == 2)) {
                            showUpdateDialog(context, updateInfo);
                        }
                        if (updateListener != null) {
                            updateListener.onUpdateReturned(updateStatus, updateInfo);
                        }
                    }
                });
            }
        }).start();
    }

    public static void showUpdateDialog(Context context, UpdateResponse info) {
        context.startActivity(new Intent(context, UpdateDialogActivity.class)
                .putExtra("info", info).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
