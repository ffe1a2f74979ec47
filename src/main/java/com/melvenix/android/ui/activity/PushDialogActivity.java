/*
 * Shows recent push messages as a list in a dialog-style screen that turns the display on and
 * appears over the lock screen. Each intent carries one BaiduPushMessage; onResume merges it into
 * a map keyed by group id, keeps at most four entries and reloads the adapter. Tapping an item
 * opens HomeMainFragmentActivity with that message and, when the lock is not secure, disables the
 * keyguard. Leaving without opening an item re-enables the keyguard in onDestroy if messages were
 * shown. The map and list last only as long as this activity instance.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.domain.BaiduPushMessage;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class PushDialogActivity extends Activity {
	
	/**
	 * Intent extra key holding the serialized BaiduPushMessage that initData reads.
	 */
	public static final String PUSHDIALOGBPMKEY="pushdialogbpmkey"; 
	/**
	 * Maximum number of groups kept; the earliest-inserted groups are dropped first.
	 */
	public static final int MAXITEMNUM = 4;
	
	/**
	 * Insertion-ordered by groupId; a repeated group replaces its message but keeps its original
	 * position.
	 */
	private LinkedHashMap<String, BaiduPushMessage> map=new LinkedHashMap<String, BaiduPushMessage>();
	private List<BaiduPushMessage> bpm_list=new ArrayList<BaiduPushMessage>();
	private ImageView pushdialog_close;
	private ListView lv_pushdialog;
	private PushItemAdapter pushItemAdapter;
	private KeyguardManager.KeyguardLock keyguardLock;
	/**
	 * Cleared when an item opens the main screen, so onDestroy does not re-enable the keyguard.
	 */
	private boolean isSend=true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.act_pushdialog);
        initViews();
        initViewValue();
        initEvents();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
	protected void onStop() {
		super.onStop();
	}
    
    @Override
    protected void onDestroy() {
		super.onDestroy();
		// The keyguard is re-enabled only when something was shown; the list and map are emptied
		// afterwards.
		if(bpm_list!=null&&!bpm_list.isEmpty()){
			if(map!=null&&!map.isEmpty()){
				sendNotification(bpm_list.get(bpm_list.size()-1));
				bpm_list.clear();
				map.clear();
			}
		}
	}
    
    @Override  
    protected void onNewIntent(Intent intent) {  
        // Storing the new intent lets the following onResume read its message; otherwise getIntent
        // would keep returning the first intent.
        super.onNewIntent(intent);  
        setIntent(intent);  
    }
    
    @Override
    protected void onUserLeaveHint() {
    	// Pressing Home or otherwise leaving closes the dialog.
    	finish();
    	super.onUserLeaveHint();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	initData();
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	// When the screen is off, a full wake lock with ACQUIRE_CAUSES_WAKEUP is taken and
    	// released immediately, only to switch the screen on.
    	if (pm.isScreenOn() == false) {
    	    @SuppressWarnings("deprecation")
			PowerManager.WakeLock wl = pm.newWakeLock(
    	            PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getPackageName());
    	    if(!wl.isHeld()){
    	    	wl.acquire();
        	    wl.release();
    	    }
    	}
    }
    
    /**
     * 初始化窗口
     */
    private void initWindow(){
    	// Lets the window show over the lock screen and turn the display on; the keyguard lock
    	// created here is later disabled or re-enabled.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    	keyguardLock = ((KeyguardManager)getSystemService(KEYGUARD_SERVICE)).newKeyguardLock(getPackageName());
    }
    
    /**
     * 初始化数据
     */
    private void initData(){
    	// Reread on every resume, so the same intent's message is put again; since groupId is the
    	// key, this only replaces the existing entry.
    	BaiduPushMessage bpm=(BaiduPushMessage)getIntent().getSerializableExtra(PUSHDIALOGBPMKEY);
        if(bpm!=null){
        	map.put(bpm.groupId,bpm);
        }
        Iterator<String> iterator=map.keySet().iterator();
        // Drops entries from the oldest end while more than MAXITEMNUM remain, e.g. the first two
        // of six groups. The same iterator then continues, so the loop below copies only the
        // surviving entries, in order.
        while(map.size()>MAXITEMNUM&&iterator.hasNext()){
        	iterator.next();
        	iterator.remove();
        }
        if(bpm_list!=null&&!bpm_list.isEmpty()){
        	bpm_list.clear();
        }
        while(iterator.hasNext()){
        	bpm_list.add(map.get(iterator.next()));
        }
        pushItemAdapter.reload(bpm_list);
    }
    
    /**
     * 初始化视图对象
     */
    private void initViews(){
    	pushdialog_close=(ImageView)findViewById(R.id.pushdialog_close);
    	lv_pushdialog=(ListView)findViewById(R.id.lv_pushdialog);
    }
    
    /**
     * 初始化视图对象的值
     */
    private void initViewValue(){
    	pushItemAdapter=new PushItemAdapter(this);
    	lv_pushdialog.setAdapter(pushItemAdapter);
    }
    
    /**
     * 初始化视图事件
     */
    private void initEvents(){
    	pushdialog_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
    	
    	lv_pushdialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startHomeMain((PushMessage)pushItemAdapter.getItem(position));
			}
		});
    }
    
    /**
     * 启动主界面
     */
    private void startHomeMain(PushMessage msg){
    	Intent intent = new Intent();
		intent.setClass(PushDialogActivity.this, HomeMainFragmentActivity.class);
		intent.putExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE", msg);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setData(Uri.parse("emp" + ShellContextParamsModule.getInstance().getAppClientID() + "://embeded"));
		startActivity(intent);
		isSend=false;
		finish();
		// The keyguard is disabled only when the lock is not secure, so a PIN, pattern or password
		// still has to be entered.
		if(!isSecured()){
	    	keyguardLock.disableKeyguard();
	    }
    }
    
    /**
     * 判断是否屏幕是否带锁
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean isSecured() {
        // Calls the platform's LockPatternUtils.isSecure by reflection; any failure leaves the
        // result false, in which case startHomeMain disables the keyguard.
        String AppConstants="com.android.internal.widget.LockPatternUtils";
    	boolean isSecured = false;
    	try {
    		Class lockPatternClass = Class.forName(AppConstants);
    		Object lockPatternUtils = lockPatternClass.getConstructor(Context.class).newInstance(getApplicationContext());
    		Method method = lockPatternClass.getMethod("isSecure");
    		isSecured = (Boolean)method.invoke(lockPatternUtils);
    	} catch (Exception e) {
    	}
    	return isSecured;
    }
    
    /**
	 * 未进入主界面时重新启用锁屏
	 */
	private void sendNotification(BaiduPushMessage bpm){
		if(bpm!=null&&isSend){	
			keyguardLock.reenableKeyguard();
		}
	}
	
	private class PushItemAdapter extends CommonListAdapter<BaiduPushMessage>{

		public PushItemAdapter(Context context) {
			super(context, R.layout.pushdialog_item);
		}

		@Override
		protected void render(BaiduPushMessage bpm, View view, int position) {
			// The view holder is built the first time a row view is rendered and kept in its tag
			// for reuse.
			ViewHolder viewHolder=(ViewHolder)view.getTag();
			if(viewHolder==null){
				viewHolder=new ViewHolder();
				viewHolder.layout_pushdialog=(LinearLayout)view.findViewById(R.id.layout_pushdialog);
				viewHolder.tv_pushcontent=(TextView)view.findViewById(R.id.tv_pushcontent);
				viewHolder.tv_pushtime=(TextView)view.findViewById(R.id.tv_pushtime);
				viewHolder.tv_pushgroupname=(TextView)view.findViewById(R.id.tv_pushgroupname);
				viewHolder.tv_pushunread=(TextView)view.findViewById(R.id.tv_pushunread);
				view.setTag(viewHolder);
			}
			
			// The last row gets its own background drawable; the other rows share the item
			// selector.
			if(position==getCount()-1){
				viewHolder.layout_pushdialog.setBackgroundResource(R.drawable.selector_bg_pushdialog_lastitem);
			}else{
				viewHolder.layout_pushdialog.setBackgroundResource(R.drawable.selector_bg_pushdialog_item);
			}
			
			// The group name row is hidden when the name is blank.
			if(!StringUtils.isStickBlank(bpm.groupName)){
				viewHolder.tv_pushgroupname.setVisibility(View.VISIBLE);
				viewHolder.tv_pushgroupname.setText(bpm.groupName);
			}else{
				viewHolder.tv_pushgroupname.setVisibility(View.GONE);
			}
			
			viewHolder.tv_pushcontent.setText(bpm.content);
			viewHolder.tv_pushtime.setText(bpm.date);
			
		}
		
		class ViewHolder{
			LinearLayout layout_pushdialog;
			
			TextView tv_pushcontent;
			TextView tv_pushtime;
			TextView tv_pushgroupname;
			TextView tv_pushunread;
		}
		
		
	}
    
}
