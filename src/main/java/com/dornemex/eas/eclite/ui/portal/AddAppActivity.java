/*
 * Hosts one fragment in a container built in code: EnterpriseAppFragment when no app store URL is
 * configured, otherwise CloudAppFragment. A result from the app-detail screen (request code 1) is
 * passed back unchanged to this activity's caller.
 */
package com.dornemex.eas.eclite.ui.portal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

/**
 * 添加应用：企业配置了云应用商店（appstoreurl）时显示网页版商店，否则显示应用中心列表。
 * 选中的应用号以 "app_id" 作为结果返回。
 */
public class AddAppActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id lets the fragment transaction target this view and lets a restored fragment find
        // its container again.
        container.setId(R.id.lightapp_fragment_container);
        setContentView(container);
        // Only on first creation; after a restore the fragment manager re-adds the saved fragment,
        // and adding again would stack a second one.
        if (savedInstanceState == null) {
            Fragment fragment = TextUtils.isEmpty(ShellSPConfigModule.getInstance().getAppStoreUrl())
                    ? new EnterpriseAppFragment() : new CloudAppFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.lightapp_fragment_container, fragment).commit();
        }
    }

    /** 在应用详情（ActivityIntentTools.gotoAppDetailActivity，请求码 1）中添加了应用：把结果带回去 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled detail screen, leaves this screen open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.add_application);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }
}
