/*
 * Lets the user choose the app language from a list of "code,name" pairs read from a string-array
 * resource, with a check mark on the current choice. The title bar's confirm button starts
 * disabled and an item click enables it only when the picked code differs from the saved one.
 * Confirming sends the choice to the server; on success it resets cached timestamps and some user
 * preferences, saves the code, switches the application language, broadcasts a refresh intent and
 * closes. initData must run before the adapter is attached, because the adapter reads the parsed
 * list directly.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.emp.net.message.mcloud.SwitchLanguageRequest;
import com.dornemex.emp.net.message.mcloud.SwitchLanguageResponse;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面名称：选择语言
 */
public class SelectLanguageActivity extends SwipeBackActivity  {
    private ListView languageListView;// 语言列表
    private LanguageSelectAdapter languageSelectAdapter;
    private List<Language> lauguageList;// 语言列表
    /**
     * Starts as the account's current language and changes with each click; the adapter's check
     * mark and the switch request both read it.
     */
    private String selectLanguageCode;// 选择的语言的代码：中文=zh、英文=en

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        // Must come first: the adapter's getCount reads lauguageList, which initData creates.
        initData();
        initViewAndEvents();
    }

    /**
     * 初始化数据：
     * 从资源数组读取语言代码和名称（格式：代码,名称）
     */
    private void initData() {
        String[] lauguageArr = getResources().getStringArray(R.array.language_list);
        lauguageList = new ArrayList<Language>();
        for (int i = 0; i < lauguageArr.length; i++) {
            Language language = new Language();
            // Splits each entry at its commas, e.g. "en,English" gives code "en" and name
            // "English"; an entry with no comma throws ArrayIndexOutOfBoundsException at
            // values[1], and anything after a second comma is dropped.
            String[] values = lauguageArr[i].split(",");
            language.languageCode = values[0];
            language.countryName = values[1];
            lauguageList.add(language);
        }
    }

    private void initViewAndEvents() {
        selectLanguageCode = AndroidUtils.chooseLanguage(SelectLanguageActivity.this);// 获得当前账号的语言代码（中文=zh、英文=en）

        languageListView = (ListView) findViewById(R.id.languageListView);// 语言列表
        languageSelectAdapter = new LanguageSelectAdapter();
        languageListView.setAdapter(languageSelectAdapter);
        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notifyDataSetChanged redraws the rows, so the check mark moves to the clicked
                // item.
                selectLanguageCode = lauguageList.get(position).languageCode;
                languageSelectAdapter.notifyDataSetChanged();
                // Compares with the saved preference, not the starting value, so picking the saved
                // language again turns confirm off.
                if (selectLanguageCode.equals(UserPrefs.getSelectLanguageCode())) {// 当前使用的语言与所选的相同，则禁用确定按钮
                    mTitleBar.setRightBtnEnable(false);
                } else {
                    mTitleBar.setRightBtnEnable(true);
                }
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.language_select);
        mTitleBar.setRightBtnText(R.string.btn_cconfirm);
        // Disabled at start; only an item click that differs from the saved code enables it.
        mTitleBar.setRightBtnEnable(false);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchLanguage();
            }
        });
    }

    /**
     * 切换中英文语言
     */
    private void switchLanguage() {
        final SwitchLanguageRequest request = new SwitchLanguageRequest();
        request.setUserName(ShellContextParamsModule.getInstance().getCurUserName());
        // The request carries the current user name and the picked code.
        request.setLangKey(selectLanguageCode);
        NetInterface.doHttpRemote(SelectLanguageActivity.this,request, new SwitchLanguageResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                // On success, the cached fetch timestamp is cleared, the new code is saved, the
                // two day fields are reset to null, the first-work reminder is re-armed, and the
                // application language is switched. The refresh broadcast then goes out and the
                // page closes.
                if (r.isOk()) {
                    // 清空最后动态的请求时间戳
                    Cache.clearGroupLastFetchTime();
                    // 更新用户信息
                    UserPrefs.setSelectLanguageCode(selectLanguageCode);
                    UserPrefs.ms_setDaysDetail(null);
                    UserPrefs.ms_setDaysNumber(null);
                    AppPrefs.setIsFirstWorkRemind(true);
                    MelvenixApplication.getInstance().switchLanguage(selectLanguageCode);
                    // 发送广播重新刷新应用主页
                    sendBroadcast(new Intent("com.melvenix.language.switch"));
                    finish();
                } else {
                    ToastUtils.showMessage(SelectLanguageActivity.this, R.string.operation_success);
                }

            }
        });
    }
    
    /**
     * An inner class, so it reads lauguageList and selectLanguageCode straight from the activity;
     * a change to either shows up on the next notifyDataSetChanged.
     */
    class LanguageSelectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return lauguageList.size();
        }

        @Override
        public Object getItem(int position) {
            return lauguageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the list is fixed after initData.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LanguageHolder languageHolder = null;
            // View-holder pattern: a new row is inflated and its child views are stored in the tag
            // once; a recycled row gets the holder back from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectLanguageActivity.this).inflate(R.layout.item_language_select, null);
                languageHolder = new LanguageHolder();
                languageHolder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);// 选定图标
                languageHolder.tv_language = (TextView) convertView.findViewById(R.id.tv_language);// 语言类型：中文、英文
                convertView.setTag(languageHolder);
            } else {
                languageHolder = (LanguageHolder) convertView.getTag();
            }

            languageHolder.tv_language.setText(lauguageList.get(position).countryName);
            // Both branches set visibility, because a recycled row keeps its old check state;
            // INVISIBLE rather than GONE keeps the icon's space so the text stays aligned.
            if ((selectLanguageCode.equals(lauguageList.get(position).languageCode))) {
                languageHolder.iv_check.setVisibility(View.VISIBLE);// 选定图标显示
            } else {
                languageHolder.iv_check.setVisibility(View.INVISIBLE);// 选定图标隐藏
            }

            return convertView;
        }

        class LanguageHolder {
            public ImageView iv_check; // 选定图标
            public TextView tv_language;// 语言类型：中文、英文等
        }
    }

    /**
     * One parsed resource entry: the code sent to the server and the name shown in the row.
     */
    class Language {
        String languageCode;// 语言代码
        String countryName;// 国家、语言名称
    }
}
