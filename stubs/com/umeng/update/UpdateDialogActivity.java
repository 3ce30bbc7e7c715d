// A small replacement for Umeng's update SDK, which no registry serves: the dialog that offers a new version.
package com.umeng.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UpdateDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final UpdateResponse info = (UpdateResponse) getIntent().getSerializableExtra("info");
        new AlertDialog.Builder(this)
                .setTitle("发现新版本 " + info.version)
                .setMessage(info.updateLog)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stub hands the feed's path to whatever app handles ACTION_VIEW,
                        // rather than downloading the APK itself as Umeng's SDK does.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.path)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
