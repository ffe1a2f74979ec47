/*
 * Edits a group name. onCreate fills the field from the "groupname" extra, and the Save button in
 * the title bar returns the trimmed text under "groupname" with RESULT_OK.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

/**
 * 修改群名称：extra "groupname" 为当前名称，保存时以 RESULT_OK 返回新的 "groupname"
 */
public class ChatSettingGroupNameModifyActivity extends SwipeBackActivity {

    private EditText etName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_chat_group_name_modify);
        etName = findViewById(R.id.chat_group_name_et);
        String name = getIntent().getStringExtra("groupname");
        if (name != null) {
            etName.setText(name);
            // Puts the cursor after the existing name, so typing continues at its end.
            etName.setSelection(name.length());
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.chat_group_name_title);
        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setRightBtnText(R.string.save);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the blank check, so input made only of spaces is
                // refused with a toast and the screen stays open. A name like "  Team  " is
                // returned as "Team".
                String name = etName.getText().toString().trim();
                if (StringUtils.isBlank(name)) {
                    ToastUtils.showMessage(ChatSettingGroupNameModifyActivity.this, R.string.send_body_empty);
                    return;
                }
                Intent data = new Intent();
                data.putExtra("groupname", name);
                setResult(RESULT_OK, data);
                // The keyboard is hidden before finishing. The result is already set, so finish
                // delivers it to the caller.
                ActivityUtils.hideInputManager(ChatSettingGroupNameModifyActivity.this);
                finish();
            }
        });
    }
}
