/*
 * Shows the details of one portal app passed in through the launching intent and lets the user add
 * it to a local store. onCreate binds the views, fills them from the "portal" extra and attaches
 * the add handler. The DAO helper created there serves both the lookup that sets the button state
 * and the background insert. When the insert completes, the activity returns RESULT_OK with the
 * app id and closes.
 */
package com.dornemex.eas.eclite.ui.portal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;

public class AppDetailActivity extends SwipeBackActivity {
    /**
     * Bound in initFindViews, which onCreate calls before initViewsValue writes to these views.
     */
    private TextView portal_app_title_txt,portal_ver_txt,portal_app_detail_con;
    private ImageView detail_app_img;
    private Button add_app_btn;

    /**
     * Null when the intent carries no "portal" extra; later uses check for that.
     */
    private PortalModel portalModel;

    private ImageUitls.ImageStatus status = ImageUitls.ImageStatus.IMAGELOGO;

    private XTAppChooseDaoHelper appChooseDaoHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_details_layout);

        // Created before initViewsValue because setPortModelDetails queries it.
        appChooseDaoHelper = new XTAppChooseDaoHelper("");
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTopTitle(R.string.appinfo_detail);
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    private void initFindViews() {
        portal_app_title_txt = (TextView) findViewById(com.dornemex.eas.eclite.ui.R.id.portal_app_title_txt);
        portal_ver_txt       = (TextView) findViewById(com.dornemex.eas.eclite.ui.R.id.portal_ver_txt);
        portal_app_detail_con= (TextView) findViewById(com.dornemex.eas.eclite.ui.R.id.portal_app_detail_con);
        detail_app_img       = (ImageView)findViewById(com.dornemex.eas.eclite.ui.R.id.detail_app_img);
        add_app_btn          = (Button)findViewById(com.dornemex.eas.eclite.ui.R.id.add_app_btn);
    }

    private void initViewsValue() {
        // Requires the launching intent to have extras; the model is read as a Serializable under
        // "portal".
        portalModel = (PortalModel) getIntent().getExtras().getSerializable("portal");
        if(portalModel != null){
            setPortModelDetails();
            // Tags the model with the logo status, then loads its logo URL into the image view
            // with app_img_app_normal as placeholder.
            portalModel.imageStatus = status;
            ImageLoaderUtils.displayImage(portalModel.getAppLogo(), detail_app_img, R.drawable.app_img_app_normal, false, 20);
        }
    }

    private void initViewsEvent() {
        add_app_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(portalModel != null) {
                    // The id is turned into text first, and the insert runs only when that text is
                    // not blank.
                    if(StringUtils.hasText(String.valueOf(portalModel.getAppId()))) {
                        addAppToDatabase(portalModel);
                    }
                }
            }
        });
    }

    private void addAppToDatabase(final PortalModel portalModel) {
            // bulkInsert runs off the main thread, and onPostExecute then runs on the main thread,
            // where setResult and finish are called.
            AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
                @Override protected Void doInBackground(Void... params) {
                    appChooseDaoHelper.bulkInsert(portalModel);
                    return null;
                }
                @Override protected void onPostExecute(Void result) {
                    Intent intent = new Intent();
                    // The id goes back as a String under "app_id", the same text form used for the
                    // lookup in setPortModelDetails.
                    intent.putExtra("app_id",String.valueOf(portalModel.getAppId()));
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }, new Void[]{});
    }

    private void setPortModelDetails() {
        String appName = portalModel.getAppName();
        String appVer  = portalModel.getAppClientVersion();
        String appDetail = portalModel.getAppNote();
        // The literal text "null" counts as missing, so the view shows empty text instead of the
        // word; the next two fields follow the same rule.
        if (StringUtils.hasText(appName) && !("null".equals(appName))) {
            portal_app_title_txt.setText(appName);
        } else {
            portal_app_title_txt.setText("");
        }
        if (StringUtils.hasText(appVer) && !("null".equals(appVer))) {
            portal_ver_txt.setText(appVer);
        } else {
            portal_ver_txt.setText("");
        }
        if (StringUtils.hasText(appDetail) && !("null".equals(appDetail))) {
            portal_app_detail_con.setText(appDetail);
        } else {
            portal_app_detail_con.setText("");
        }

        // An app already stored locally cannot be added again
        PortalModel model = appChooseDaoHelper.query(String.valueOf(portalModel.getAppId()));
        // Both branches set the label, enabled state and background, so the button is fully
        // defined either way.
        if (model != null) {
            add_app_btn.setText(R.string.btn_add1);
            add_app_btn.setEnabled(false);
            add_app_btn.setBackgroundResource(R.drawable.app_btn_add_disable);
        } else {
            add_app_btn.setText(R.string.btn_add);
            add_app_btn.setEnabled(true);
            add_app_btn.setBackgroundResource(R.drawable.selector_app_btn_view);
        }
    }

    /**
     * Only delegates to the superclass; the activity holds nothing of its own to release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
