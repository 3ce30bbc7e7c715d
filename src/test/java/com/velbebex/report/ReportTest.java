/*
 * Tests the Report Cordova plugin inside the app's MainActivity under Robolectric. Each test
 * starts the activity, takes its plugin manager and JavaScript bridge, and performs the bridge's
 * init handshake to get the secret needed to read queued messages. Actions are sent through
 * PluginManager.exec as a page would send them, and answers are read back by polling the bridge
 * while idling the main looper. Update checks are steered by pointing the umeng.update.url system
 * property at a temporary file.
 */
package com.velbebex.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;

import com.dalteren.wdsj.MainActivity;
import com.dalteren.wdsj.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UpdateDialogActivity;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private MainActivity activity;
    private PluginManager pluginManager;
    private ExposedJsApi bridge;
    private int secret;
    /**
     * Counts exec calls within one test, so the first call through exec uses callback id cb1 and
     * later ones cb2, cb3 and so on.
     */
    private int callbacks;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Id 100 is looked up as the activity's Cordova web view; a view of another type there
        // fails this assignment.
        SystemWebView webView = activity.findViewById(100);
        pluginManager = webView.getCordovaWebView().getPluginManager();
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        // The receiver does nothing because only the string stored in the result is read back
        // afterwards.
        JsPromptResult result = new JsPromptResult(r -> { });
        // A prompt starting with gap_init: makes Cordova's chrome client answer with the bridge
        // secret, which retrieveJsMessages then requires.
        webView.getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
    }

    /** Sends the action as a page does and returns what reaches the page, waiting a while for an answer. */
    private String exec(String action, String args) throws Exception {
        pluginManager.exec("Report", action, "cb" + ++callbacks, args);
        String messages = null;
        // Polls up to 100 times at 50 ms, about five seconds in all, and returns null if no
        // message arrives by then.
        for (int i = 0; i < 100 && messages == null; i++) {
            Thread.sleep(50);
            // Idling the main looper runs work posted to it, such as the update agent's result
            // callback, before the queue is read.
            shadowOf(Looper.getMainLooper()).idle();
            messages = bridge.retrieveJsMessages(secret, false);
        }
        return messages;
    }

    @Test
    public void startRegistersReport() {
        assertEquals("wdsj", activity.getString(R.string.app_name));
        assertTrue(pluginManager.getPlugin("Report") instanceof Report);
    }

    /**
     * Calls pluginManager.exec directly with fixed ids because no answer is awaited here.
     */
    @Test
    public void pageViewsReachUmeng() throws Exception {
        pluginManager.exec("Report", "beginLogPageView", "cb1", "[\"home\"]");
        // The pause makes the recorded duration at least 50 ms, as asserted below.
        Thread.sleep(50);
        pluginManager.exec("Report", "endLogPageView", "cb2", "[\"home\"]");
        // These SDK class and field names are used as they stand; if either is absent, forName or
        // getDeclaredField throws and the test fails.
        Field record = Class.forName("com.umeng.analytics.pro.bd").getDeclaredField("b");
        record.setAccessible(true);
        JSONObject page = (JSONObject) record.get(null);
        assertEquals("home", page.getString("page_name"));
        assertTrue(page.getLong("duration") >= 50);

        // Debug mode makes the SDK log its warning, which is then looked for under the
        // MobclickAgent tag.
        MobclickAgent.setDebugMode(true);
        pluginManager.exec("Report", "endLogPageView", "cb3", "[]");
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.equals("pageName is null or empty")));
    }

    @Test
    public void unknownActionIsInvalid() throws Exception {
        // The expected tail is the bridge's encoded failure for callback cb1 carrying the string
        // Invalid action.
        assertTrue(exec("share", "[]").endsWith("F07 cb1 sInvalid action"));
    }

    private String checkUpdate(String feed) throws Exception {
        File file = File.createTempFile("feed", ".json");
        Files.write(file.toPath(), feed.getBytes("UTF-8"));
        // An empty feed deletes the file, so reading the URL fails and the agent reports its
        // no-feed status, which the plugin answers as TOUT.
        if (feed.isEmpty()) {
            file.delete();
        }
        // Set before exec because the update agent reads this property only when a check runs.
        System.setProperty("umeng.update.url", file.toURI().toString());
        return exec("checkUpdate", "[]");
    }

    @Test
    public void checkUpdateOpensDialogForNewerVersion() throws Exception {
        // A versionCode above the installed one gives the YES answer and starts the dialog
        // activity.
        String answer = checkUpdate("{\"version\":\"2.0\",\"versionCode\":2,\"updateLog\":\"Faster\",\"path\":\"http://localhost/a.apk\"}");
        assertTrue(answer.endsWith("{\"version\":\"2.0\",\"update\":\"YES\"}"));
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // Building the activity from the captured intent runs its onCreate, which shows the alert
        // dialog.
        Robolectric.buildActivity(UpdateDialogActivity.class, dialog).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void checkUpdateAnswersNoAndTimeout() throws Exception {
        // A versionCode not above the installed one gives NO and the up-to-date toast.
        assertTrue(checkUpdate("{\"version\":\"1.0.0\",\"versionCode\":1}").endsWith("{\"version\":\"1.0.0\",\"update\":\"NO\"}"));
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
        assertTrue(checkUpdate("").endsWith("\"update\":\"TOUT\"}"));
        assertEquals("连接超时，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
