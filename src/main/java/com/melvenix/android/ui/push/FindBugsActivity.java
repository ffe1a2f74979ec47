/*
 * Hidden settings screen that links to the push and location settings screens and, for users whose
 * bound phone number is in a fixed list, also shows a toggle for receiving team push messages and
 * the stored messages themselves. onCreate inflates the layout, looks up the views, attaches
 * listeners and then decides whether to show the team row. The toggle state lives in UserPrefs,
 * and the message list lives in AppSPConfigModule under "team_push_info", the set that
 * MelvenixPushManager.saveTeamPushInfo fills. A long press on the message text offers to clear
 * that set.
 */
package com.melvenix.android.ui.push;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class FindBugsActivity extends MelveNixFragmentActivity implements View.OnClickListener, View.OnLongClickListener{
    
	private RelativeLayout layout_locatesetting;
	private RelativeLayout layout_pushsetting;
    private RelativeLayout layout_push_team_remind;
    private TextView tv_team_push_info;
    private ImageView im_push_team;
  //设定固定的用户手机号码，有权限接受云之家团队推送消息
    private static String[] team_phone = {"13800000001","13800000002","13800000003","13800000004"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_findbugs);
		// The order matters: the views must be found before listeners are attached and before
		// showPushTeamItem reads or changes them.
		initViews();           //初始化各组件
		initEvents();          //初始化事件
		showPushTeamItem();    //显示推送云之家团队消息组件
	}
	
    /**
     * 初始化各组件
     */
	private void initViews() {
		layout_pushsetting = (RelativeLayout) findViewById(R.id.layout_pushsetting);
		layout_locatesetting = (RelativeLayout) findViewById(R.id.layout_locatesetting);
	    layout_push_team_remind = (RelativeLayout) findViewById(R.id.layout_push_team_remind);
        tv_team_push_info = (TextView) findViewById(R.id.tv_team_push_info);
        im_push_team = (ImageView) findViewById(R.id.iv_push_team_remind);
	}
	
	/**
	 * 初始化事件
	 */
    private void initEvents() {
        layout_pushsetting.setOnClickListener(this);
        layout_locatesetting.setOnClickListener(this);
        layout_push_team_remind.setOnClickListener(this);
        tv_team_push_info.setOnLongClickListener(this);
    }
    
    //显示设置推送云之家信息
    private void initTeamPushInfo(){
        // Entries are read by parsing their first 20 characters with the pattern below, which is
        // exactly 20 characters long, so every stored entry must start with such a timestamp. A
        // null or empty set shows the placeholder text instead.
        Set<String> set = AppSPConfigModule.getInstance().fetchSet("team_push_info");
        ArrayList<String> list = new ArrayList<String>();
        String format = "yyyy年MM月dd日 HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String info;
        if(set==null||set.size()==0){
            info = "暂时没有来自云之家的推送消息。";
            tv_team_push_info.setText(info);
        }else{
            // The header always quotes TEAM_PUSH_MAX_COUNT (10), however many entries are actually
            // stored.
            info = "以下是从云之家团队获取的最近的" + MelvenixPushManager.TEAM_PUSH_MAX_COUNT + "条消息:\n";
            list.addAll(set);
            double[] date = new double[list.size()];
            for(int i=0;i<list.size();i++){ //获取时间的double值
                try {
                    // An entry whose prefix fails to parse is logged and leaves its slot at 0.0,
                    // which sorts first.
                    date[i] = sdf.parse(list.get(i).substring(0,20)).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // An ascending sort puts the oldest time first, so the loop below appends messages
            // from oldest to newest.
            Arrays.sort(date);
            //数据进行时间排序
            for(int i=0;i<list.size();i++){
                for(int j=0;j<list.size();j++){
                    try {
                        // For each sorted time, every entry with exactly that time is appended.
                        // The contains check stops an entry being appended twice when times
                        // repeat: two entries in the same second give two equal slots, and both
                        // are appended on the first of them. An entry that fails to parse is never
                        // appended.
                        if(sdf.parse(list.get(j).substring(0, 20)).getTime()==date[i]){
                            if(!info.contains(list.get(j))){
                            info = info + list.get(j);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            //获取各条消息时间的起始位置，用于着色
            int[] msp_date = new int[list.size()];
            // This working copy is used only to find marker offsets. Each "bpm.content" found is
            // overwritten with an 11-character placeholder of the same length, so the next indexOf
            // finds the following marker while offsets still line up with info.
            String msp_info = new String(info);
            SpannableString msp = new SpannableString(info);
            for(int i=0;i<msp_date.length;i++){
                if((msp_info.indexOf("bpm.content")) != (-1)){
                    // The coloured run starts 28 characters before the marker. For example, a
                    // marker at offset 60 gives the span [32, 59).
                    msp_date[i] = msp_info.indexOf("bpm.content") - 28;
                    msp_info = msp_info.replaceFirst("bpm.content", "xxxxxxxxxxx");
                }else{
                    // When no more markers are found, the remaining slots keep their default of 0.
                    break;
                }
            }
            for(int i=0;i<msp_date.length;i++){
                    // A slot is skipped only when its span would end before the start of the text.
                    if((msp_date[i]+27)>=0){
                        msp.setSpan(new ForegroundColorSpan(Color.GREEN), msp_date[i], msp_date[i]+27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
            }
            tv_team_push_info.setText(msp);
        }
    }
    
    /**
     * 弹出是否清空云之家推送消息框
     */
    private void showClearTeamPushInfoDialog() {
        DialogFactory.showAlert(FindBugsActivity.this, "提示", "您确定清除云之家团队推送消息吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming hides the text, empties the fetched set in place and then stores null
                // under the key. initTeamPushInfo treats a null or empty set as having no
                // messages.
                dialog.dismiss();
                tv_team_push_info.setVisibility(View.GONE);
                AppSPConfigModule.getInstance().fetchSet("team_push_info").clear();
                AppSPConfigModule.getInstance().putSet("team_push_info", null);
            }
        }, new DialogInterface.OnClickListener() {
                            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        showClearTeamPushInfoDialog();
        // Returning false reports the long press as not consumed.
        return false;
    }
    
    //开启或关闭接收云之家团队推送消息
    private void initPushTeamItem(){
      //设置开关图片及选中状态
        if(UserPrefs.getCloudHomePushMessageChoice()){
            // The stored choice decides both the check image and whether the message text is
            // visible. The text is rebuilt only when the toggle is on.
            im_push_team.setImageResource(R.drawable.check_on);
            tv_team_push_info.setVisibility(View.VISIBLE);
            initTeamPushInfo();
        }else{
            im_push_team.setImageResource(R.drawable.check_off);
            tv_team_push_info.setVisibility(View.GONE);
        }
    }
    
    //显示是否接收云之家推送消息的开关
    private void showPushTeamItem() {
        // The toggle row appears only when the bound phone equals one of the fixed numbers. With a
        // null phone or no match, the row keeps whatever visibility the layout gives it.
        String user_phone = UserPrefs.getBindPhone();
        if (user_phone != null) {
            for(int i=0;i<team_phone.length;i++){
                if(team_phone[i].equals(user_phone)){
                    layout_push_team_remind.setVisibility(View.VISIBLE);
                    initPushTeamItem();
                }
            }
         }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_pushsetting:
			ActivityIntentTools.gotoActivityNotFinish(this, PushSettingActivity.class);
			break;
		case R.id.layout_locatesetting:
			ActivityIntentTools.gotoActivityNotFinish(this, LocateSettingActivity.class);
			break;
		case R.id.layout_push_team_remind:
		    // Flips the stored choice, then redraws the row from the new value.
		    boolean isPush = UserPrefs.getCloudHomePushMessageChoice();
		    UserPrefs.setCloudHomePushMessageChoice(!isPush);
		    initPushTeamItem();
		    break;
		default:
			break;
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// The right button is hidden, and the left button closes this screen.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopTitle("隐藏设置");
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FindBugsActivity.this.finish();
			}
		});
	}
}
