/*
 * Lists the people of one organization unit whose PersonDetail entries arrive in the intent
 * extras, under the unit name taken from the "orgName" extra. onCreate builds the adapter over an
 * empty list, and refListView then fills that same list, either from cached records or from the
 * passed entries, depending on a preference. The right title button sets RESULT_OK before closing,
 * while the left one closes without setting a result. Tapping a row opens that person's info
 * screen.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.XTColleagueAdapter;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.ui.view.WaterMarkListView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;

public class XTNavOrgLastFragmentActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {
    private WaterMarkListView orgPersonListView;
    private XTColleagueAdapter personAdapter;
    private ArrayList<PersonDetail> personId;
    private ArrayList<PersonDetail> orgPersons;

    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_nav_org_last);
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("orgName");
        bundle.getBoolean("isOrgItemClick");
        // refListView iterates this list, so the "person" extra must be present.
        personId = (ArrayList) bundle.getSerializable("person");
        TitleBar mTitleBar = getTitleBar();

        // A missing title is shown as an empty string.
        title = (title == null) ? "" : title;
        mTitleBar.setTopTitle(title);
        orgPersons = new ArrayList<PersonDetail>();
        // The adapter keeps this list object, so refListView clears and refills it in place rather
        // than replacing it.
        personAdapter = new XTColleagueAdapter(this, orgPersons, true, false, true);

        orgPersonListView = (WaterMarkListView) findViewById(R.id.org_last_listview);
        orgPersonListView.setAdapter(personAdapter);
        orgPersonListView.setOnItemClickListener(this);
        orgPersonListView.setWaterMarkUserName(Me.get().name);
        orgPersonListView.setIsShowWaterMark(AppPrefs.getWaterMarkVisibal());
        orgPersonListView.setWaterMarkCompanyName(this.getResources().getString(com.melvenix.lib.R.string.app_name));

        refListView();
    }


    @Override
    protected void initTitleBar() {  //返回 关闭
        super.initTitleBar();
        getTitleBar().setTopTitle(getString(R.string.ec_label_tab_org));
        getTitleBar().setRightBtnText(getString(R.string.close));
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XTNavOrgLastFragmentActivity.this.finish();
            }
        });
        getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                XTNavOrgLastFragmentActivity.this.finish();
            }
        });
    }


    private void refListView() {
        PersonDetail pd;
        orgPersons.clear();
        // In this branch each passed entry is looked up in the cache by id, and entries with no
        // cached record are dropped. The leader flag, part-time flag and job title are copied from
        // the passed entry onto the cached record.
        if (!AppPrefs.getIsNetworkOrgTreeInfo()) {
            for (PersonDetail per : personId) {
                pd = Cache.getPersonDetail(per.id);
                if (pd != null) {
                    pd.isDeptLeader = per.isDeptLeader;
                    pd.isPartTimeJob = per.isPartTimeJob;
                    pd.jobTitle = per.jobTitle;
                    orgPersons.add(pd);
                }
            }
        } else {
            // Here the passed entries are shown as they are.
            orgPersons.addAll(personId);
        }

        personAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes orgPersons, the list backing the adapter.
        ActivityIntentTools.gotoPersonInfoActivity(this, orgPersons.get(position));
    }

}
