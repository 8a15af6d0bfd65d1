/*
 * Hosts the game on the engine activity. When it is created, it hands itself to openDevice and to
 * WeChatMgr. It also records the file path of an image returned by a pick request with code 1.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import air.com.bbfriend.ddsw.wxapi.WeChatMgr;

import org.cocos2dx.device.openDevice;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    /** File path of the last image picked through openDevice.openPhoto. */
    public String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every creation, so openDevice always holds the newest activity, the one it starts
        // pickers and other intents from.
        openDevice.mContext = this;
        WeChatMgr.getInstance().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, which openPhoto uses, updates imagePath, and only when the result
        // is RESULT_OK. A cancel keeps the previous path.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String[] columns = {MediaStore.Images.Media.DATA};
            // Try-with-resources closes the cursor and skips a null one. Index 0 is DATA, the only
            // column asked for.
            try (Cursor cursor = getContentResolver().query(data.getData(), columns, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    imagePath = cursor.getString(0);
                }
            }
        }
    }
}
