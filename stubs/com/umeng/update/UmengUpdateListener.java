// A small replacement for Umeng's update SDK, which no registry serves: hears how an update check ended.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
