/*
 * A dialog-styled screen with two choices, shown after content is shared into a chat or when
 * leaving a chat that another app opened. A data URI on the launching intent marks the scheme
 * case, and both the title text and the stay button's behaviour depend on it. The source app name
 * comes from the "appName" extra, else from the URI's "appName" query parameter, else from a
 * string resource.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

/**
 * 其他应用分享到聊天成功后（或从其他应用跳进来的聊天返回时）的提示框：
 * 返回来源应用，或留在本应用（打开分享到的聊天）
 */
public class DialogShareSuccessActivity extends Activity {

    private String appName;
    private String groupId;
    private String userId;
    private boolean fromScheme;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dialog theme is set before super.onCreate so the window is created with it.
        setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_dialog_share_success);
        // Touches outside the dialog do not close it, so the user must pick one of the buttons.
        setFinishOnTouchOutside(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appName = extras.getString("appName");
            groupId = extras.getString("groupId");
            userId = extras.getString("userId");
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            fromScheme = true;
            // A name from the extras takes precedence over the URI query parameter.
            if (StringUtils.isBlank(appName)) {
                appName = uri.getQueryParameter("appName");
            }
        }
        if (StringUtils.isBlank(appName)) {
            appName = getString(R.string.chat_share_source_app);
        }

        ((TextView) findViewById(R.id.share_success_title)).setText(
                fromScheme ? getString(R.string.chat_back_to_app_tip, appName) : getString(R.string.share_success));
        Button back = findViewById(R.id.share_success_back);
        back.setText(getString(R.string.chat_back_to_app, appName));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关掉分享/跳转打开的聊天界面，回到来源应用
                sendBroadcast(new Intent("light_app_share"));
                moveTaskToBack(true);
                finish();
            }
        });
        findViewById(R.id.share_success_stay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat only in the share case, and only when a group id or user id is
                // present. In the scheme case, or with neither id, the dialog just closes.
                if (!fromScheme && (!StringUtils.isBlank(groupId) || !StringUtils.isBlank(userId))) {
                    Intent chat = new Intent(DialogShareSuccessActivity.this, ChatActivity.class);
                    chat.putExtra("groupId", groupId);
                    chat.putExtra("userId", userId);
                    startActivity(chat);
                }
                finish();
            }
        });
    }
}
