package com.dalteren.wdsj;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page views come from the Report plugin, so the SDK must not time the activity itself.
        MobclickAgent.openActivityDurationTrack(false);
        loadUrl(launchUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
