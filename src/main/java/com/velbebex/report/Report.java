/*
 * Bridges calls from the Cordova web page to the Umeng analytics and update libraries. execute
 * picks a handler by action name and passes the first argument on as a page name. The page-view
 * actions forward that name to MobclickAgent's start and end calls, so each start should be paired
 * with an end for the same name. checkUpdate registers a listener and then starts a check, and
 * that listener later answers the JavaScript callback with a JSON result and shows either a dialog
 * or a toast.
 */
package com.velbebex.report;

import android.content.Context;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin for page view statistics and update checks.
 */
public class Report extends CordovaPlugin {
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Context context = this.cordova.getActivity().getApplicationContext();
        // Stays empty when no arguments are passed; only the first argument is read, and
        // non-string values are turned into their string form.
        String pageName = "";

        if(null != args && args.length() > 0){
            pageName = args.get(0).toString();
        }

        if (action.equals("beginLogPageView")) {
            this.beginLogPageView(pageName);
            return true;
        }else if(action.equals("endLogPageView")){
            this.endLogPageView(pageName);
            return true;
        }else if (action.equals("checkUpdate")) {
            this.checkUpdate(context,callbackContext);
            return true;
        }
        // Returning false tells Cordova the action is unknown, so the JavaScript side gets an
        // error instead of a reply.
        return false;
    }

    public void beginLogPageView(String pageName){
        MobclickAgent.onPageStart(pageName);
    }

    public void endLogPageView(String pageName){
        MobclickAgent.onPageEnd(pageName);
    }

    public void checkUpdate(final Context context, final CallbackContext callbackContext){
        // Auto popup is turned off so the update dialog appears only through the listener's own
        // showUpdateDialog calls.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        // The listener must be set before forceUpdate runs, or the result of this check would not
        // reach callbackContext.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                try {
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("version", updateInfo.version);
                    // A status outside 0 to 3 still succeeds, but the result then holds only
                    // "version", with no "update" key.
                    switch (updateStatus) {
                        case 0: // has update
                            resultObject.put("update", "YES");
                            UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                            break;
                        case 1: // has no update
                            resultObject.put("update", "NO");
                            Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case 2: // none wifi
                            resultObject.put("update", "YES");
                            UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                            break;
                        case 3: // time out
                            resultObject.put("update", "TOUT");
                            Toast.makeText(context, "连接超时，请检查网络",
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }

                    callbackContext.success(resultObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        UmengUpdateAgent.forceUpdate(context);
    }
}
