/*
 * Lists portal apps with an icon, a name and a button that reads open when the app id is in
 * mLocalAddedAppIds and add otherwise. Tapping a row opens a public account page for app type 5
 * and an app detail page for other types. Tapping add stores the app through the DAO helper on a
 * background task, then finishes the hosting screen with RESULT_OK and the app id. For type 5 the
 * store happens only after the public-chat subscription callback succeeds. The context is cast to
 * Activity throughout, so the adapter has to be built with an Activity.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.ui.utils.PortalUtil;

import java.util.List;

public class XTApplicationAdapter extends BaseAdapter {

    private Context mContext;
    private List<PortalModel> mPortalModel;
    /**
     * Ids of apps already added, as strings, matched against String.valueOf(getAppId()); null
     * makes every button read add.
     */
    private List<String> mLocalAddedAppIds;
    /**
     * Only selects which tracking event name is sent when an app is added.
     */
    private boolean isfromSearchActivity;

    /**
     * Used only inside the background task of addAppToDatabase.
     */
    private XTAppChooseDaoHelper helper;

    public XTApplicationAdapter(Context mContext, List<PortalModel> mPortalModel, List<String> mLocalAddedAppIds,
                                XTAppChooseDaoHelper helper, boolean isfromSearchActivity) {
        this.mContext = mContext;
        this.mPortalModel = mPortalModel;
        this.mLocalAddedAppIds = mLocalAddedAppIds;
        this.helper = helper;
        this.isfromSearchActivity = isfromSearchActivity;
    }

    public void setPortalModels(List<PortalModel> portalModels) {
        this.mPortalModel = portalModels;
    }

    public void setLocalAddedAppIds(List<String> mLocalAddedAppIds) {
        this.mLocalAddedAppIds = mLocalAddedAppIds;
    }

    @Override
    public int getCount() {
        return mPortalModel != null ? mPortalModel.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPortalModel != null ? mPortalModel.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final PortalModel portalModel = mPortalModel.get(position);
        // The id is turned into a string once and captured by both listeners, so lookups in
        // mLocalAddedAppIds compare strings.
        final String appId = String.valueOf(portalModel.getAppId());
        PortalModelHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.act_application_list_item, null);
            holder = new PortalModelHolder();
            holder.app_name = (TextView) view.findViewById(R.id.app_name);
            holder.app_icon = (ImageView) view.findViewById(R.id.app_icon);
            holder.list_add_app_btn = (Button) view.findViewById(R.id.list_add_app_btn);
            view.setTag(holder);

        } else {
            holder = (PortalModelHolder) view.getTag();
        }

        setPortalModelItem(holder, portalModel);

        // 整行点击事件
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (portalModel.getAppType() == 5) {// 公共号

                    AppOperationsUtil.gotoPublicInfoActivity((Activity) mContext, portalModel.getPid());
                } else {
                    ActivityIntentTools.gotoAppDetailActivity((Activity) mContext, portalModel);
                }
            }
        });

        // 判断对应的APP是否已经添加，如果已经添加则显示为“打开”
        if (mLocalAddedAppIds != null && mLocalAddedAppIds.contains(appId)) {
            holder.list_add_app_btn.setText(R.string.open);
        } else {
            holder.list_add_app_btn.setText(R.string.add);
        }
        // Listeners are replaced on each bind, so a reused row always acts on the model it
        // currently shows.
        holder.list_add_app_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignores the tap when there is no model or the id string has no text.
                if (portalModel == null || !StringUtils.hasText(appId))
                    return;

                // true表示已经添加过，则打开
                if (mLocalAddedAppIds != null && mLocalAddedAppIds.contains(appId)) {
                    // Opens the app by package name only when a package name is set and that
                    // package is installed; otherwise AppOperationsUtil.showAlter is shown for the
                    // model.
                    if (StringUtils.hasText(portalModel.getPackageName())
                            && PortalUtil.getInstance(mContext).isAppInstalled(portalModel.getPackageName())) {
                        PortalUtil.getInstance(mContext)
                                .startActivity(portalModel.getPackageName(), portalModel.getAppType());

                    } else {
                        AppOperationsUtil.showAlter((Activity) mContext, portalModel);
                    }
                } else {

                    // Type 5 entries are stored only from onSuccess of the subscription callback;
                    // other types are stored at once.
                    if (portalModel.getAppType() == 5) {
                        AppOperationsUtil.gotoPublicChatActivity((Activity) mContext,
                                portalModel.getPid(),
                                2,
                                new AppOperationsUtil.Callback() {

                                    @Override
                                    public void onSuccess(PersonDetail item) {

                                        //订阅成功后去缓冲本地
                                        addAppToDatabase(portalModel);
                                    }
                                });
                    } else {
                        addAppToDatabase(portalModel);
                    }

                    // The event is sent as soon as the add starts, before the subscription or the
                    // background insert has finished.
                    if (isfromSearchActivity) {
                        TrackUtil.traceEvent(mContext, "app_addby_search");
                    } else {
                        TrackUtil.traceEvent(mContext, "app_addby_list");
                    }
                }
            }
        });

        return view;
    }

    private void addAppToDatabase(final PortalModel portalModel) {
        //插入到本地数据库
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // Runs off the main thread; onPostExecute then runs on the main thread once this
                // returns.
                helper.bulkInsert(portalModel);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                //返回结果并关闭页面
                Intent intent = new Intent();
                // The caller receives the id as a string under app_id. setResult comes before
                // finish so that the result is delivered with the closing screen.
                intent.putExtra("app_id", String.valueOf(portalModel.getAppId()));
                ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                ((Activity) mContext).finish();
            }
        }, new Void[0]);

    }

    // 填充数据
    private void setPortalModelItem(PortalModelHolder holder, PortalModel portalModel) {
        String name = portalModel.getAppName();

        // Loaded through the no-cache variant, with app_img_app_normal passed as the default
        // drawable.
        ImageLoaderUtils.displayImageNoCache(portalModel.getAppLogo(), holder.app_icon,
                R.drawable.app_img_app_normal, false, 20);

        holder.app_name.setText(name);
    }

    private class PortalModelHolder {
        private TextView app_name;
        private ImageView app_icon;
        private Button list_add_app_btn;
    }

}
