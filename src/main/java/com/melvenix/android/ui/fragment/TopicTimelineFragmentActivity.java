/*
 * Shows the status timeline for one topic, with a footer to post to that topic and to follow or
 * unfollow it. onCreate reads the topic name, optional group and the initial follow state from the
 * launching Intent, falling back to the data Uri, then hosts a UserInfoTimelineFragment configured
 * for that topic. The footer follow button sends a follow or unfollow request chosen by
 * isAttented. The callbacks flip that flag only when the server reports success, and redraw the
 * icon and text either way.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.domain.Topic;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

import org.json.JSONObject;

/**
 * Action ： 主题时间线</br>
 * 
 */
public class TopicTimelineFragmentActivity extends SwipeBackActivity {
    
    /**
     * Footer button that opens the compose screen prefilled with this topic.
     */
    private RelativeLayout rlFooterEdit;  // 跳转到发布页
    /**
     * Footer button that sends a follow request or an unfollow request, depending on isAttented.
     */
    private RelativeLayout rlFooterAttent;  // 相同的主题关注和取消关注
    private TextView tvFooterAttent;  // 文字显示“关注”还是“取消关注”
    private ImageView ivFooterAttent; // 小图标显示“关注”还是“取消关注”
    
    private Topic mTopic;
    /**
     * Needed for unfollow; comes from the ItemTopic extra or from the topicid returned by a
     * successful follow.
     */
    private String mTopicId;
    private String mTopicName;
    private String mGroupId;
    private String mGroupName;
    private final String tag = "TopicTimeline";
    private boolean ifMyTopic = false;
    /**
     * Starts as the IfMyTopic extra and is toggled only after the server confirms a request.
     */
    private boolean isAttented = false;  // 是否已关注？
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_topic_timeline);
        
        rlFooterEdit = (RelativeLayout)findViewById(R.id.topic_timeline_footer_rl_edit);
        rlFooterAttent = (RelativeLayout)findViewById(R.id.topic_timeline_footer_rl_attent);
        tvFooterAttent = (TextView)findViewById(R.id.topic_timeline_footer__tv_attent);
        ivFooterAttent = (ImageView)findViewById(R.id.topic_timeline_footer__iv_attent);
        
        // Must run before the title and fragment arguments below, which read mTopicName and
        // mGroupId.
        initDatas(getIntent());
        
        // Wraps the topic name in '#' marks, the same form used to prefill a new post.
        mTitleBar.setTopTitle("#" + mTopicName + "#");
        
        rlFooterEdit.setOnClickListener(onClick);
        rlFooterAttent.setOnClickListener(onClick);
        
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment timelineFragment = new UserInfoTimelineFragment();;
        Bundle bundle = new Bundle();
        // The fragment receives type 3 together with the topic name and group id; the "Type" key
        // is written twice with the same value.
        bundle.putInt("Type", 3);
        bundle.putString("Topic", mTopicName);
        bundle.putString("GroupId", mGroupId);
        bundle.putSerializable("Type", 3);
        timelineFragment.setArguments(bundle);
        ft.replace(R.id.topic_timeline_layout, timelineFragment);
        ft.commit();
    }
    
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getString(R.string.topic2));
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }
    
    private View.OnClickListener onClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.topic_timeline_footer_rl_edit:
                    Intent intent = new Intent();
                    // Prefills the new post with "#topic#" so it is tagged with this topic.
                    intent.putExtra("content", "#" + mTopicName + "#");
                    // Group extras are sent only when a group id is present, so an empty id does
                    // not target a group.
                    if (!VerifyTools.isEmpty(mGroupId)) {
                        intent.putExtra("groupid", mGroupId);
                        intent.putExtra("groupname", mGroupName);
                    }
                    intent.setClass(TopicTimelineFragmentActivity.this, StatusNewActivity.class);
                    startActivity(intent);
                    break;
                case R.id.topic_timeline_footer_rl_attent:
                    handleAttentOrNot();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
	 * Action ： 设置关注还是非关注显示
	 * @param isAttented
	 */
    private void setAttentedView(boolean isAttented){
    	if(isAttented){
    		ivFooterAttent.setImageResource(R.drawable.discover_img_huati_focus_down);
    		tvFooterAttent.setText(R.string.topic_timeline_footer_attented); 
    	}else{
    		 ivFooterAttent.setImageResource(R.drawable.discover_img_huati_focus_normal);
    		 tvFooterAttent.setText(R.string.topic_timeline_footer_attent);
    	}
    }
    
    /**
	 * Action ：
	 * 1.判断传递过来的Intent是否正确
	 * 2.获取Intent传递过来的话题ID和话题名称
	 */
    private void initDatas(Intent intent){
    	if(intent == null){
    		finish();
    	}else{
    		mTopic = (Topic)intent.getSerializableExtra("ItemTopic");
    		ifMyTopic = intent.getBooleanExtra("IfMyTopic", false);
    		mTopicName = intent.getStringExtra("Topic");
    		mGroupId = intent.getStringExtra("GroupId");
    		mGroupName = intent.getStringExtra("GroupName");
    		if(mTopic != null){
    			mTopicId = mTopic.getId();
    		}
    		
    		// The initial follow state comes only from the caller's IfMyTopic flag; no request
    		// checks it here.
    		isAttented = ifMyTopic;  
    		setAttentedView(isAttented);
    		
			// Fallback for launches through a Uri: parses the last path segment when no Topic
			// extra was given.
			if (!StringUtils.hasText(mTopicName)) {
				Uri data = getIntent().getData();
				String param = data != null ? data.getLastPathSegment() : null;
				DebugTool.info(tag, "param == " + param);
				if (param != null) {
					// The separator must appear after position 0; split treats it as a regex. With
					// separator S, "newsS42STeam" gives name "news", group "42", group name
					// "Team".
					if (param.indexOf(Properties.isGroupId) > 0) {
						String[] params = param.split(Properties.isGroupId);
						if (params.length >= 3) {
							mTopicName = params[0];
							mGroupId = params[1];
							mGroupName = params[2];
						}
						else if (params.length >= 2) {
							mTopicName = params[0];
							mGroupId = params[1];
						}
						else {
							mTopicName = params[0];
						}
						// Normalises empty parts, such as "newsSS" pieces, to null so later
						// isEmpty checks see no group.
						if (VerifyTools.isEmpty(mGroupId))
							mGroupId = null;
						if (VerifyTools.isEmpty(mGroupName))
							mGroupName = null;
					}
					else {
						mTopicName = param;
						mGroupId = null;
					}
				}
				else {
					mTopicName = null;
					mGroupId = null;
				}
			}

			// Second fallback: reads the name and groupId query parameters, e.g.
			// ...?name=news&groupId=42.
			if (!StringUtils.hasText(mTopicName)) {
				android.net.Uri uri = getIntent().getData();
				if (uri != null) {
					mTopicName = uri.getQueryParameter("name");
					mGroupId = uri.getQueryParameter("groupId");
				}
			}
			DebugTool.info(tag, "mTopic = " + mTopicName);
			DebugTool.info(tag, "mGroupId = " + mGroupId);
			DebugTool.info(tag, "mGroupName = " + mGroupName);
    	}
    }
    
    /**
	 * Action ： 对话题进入关注的处理成功返回后提示和状态修改
	 * @param tipsId
	 */
    private void returnHandleOK(int tipsId){
    	ToastUtils.showMessage(TopicTimelineFragmentActivity.this, tipsId);
    	// Toggles only after a confirmed server result, so the footer matches the server state.
    	isAttented = !isAttented;
    	setAttentedView(isAttented);
    }
    
    /**
	 * Action ： 对话题进入关注的处理失败返回后的提示
	 * @param tipsId
	 */
    private void returnHandleFailed(int tipsId){
    	ToastUtils.showMessage(TopicTimelineFragmentActivity.this, tipsId);
    	// Redraws the unchanged state, leaving the footer showing the previous choice.
    	setAttentedView(isAttented);
    }
    
    /**
	 * Action ： 请求关注或取消关注话题
	 */
    private void handleAttentOrNot(){
    	HttpClientKDCommonPostPacket p = null;
    	
    	int sussfulTipsId = 0;  // 关注和取消关注成功后的提示信息ID
    	int failedTipsId = 0;  // 关注和取消关注失败后的提示信息ID
 
    	// Follow requests are keyed by topic name, and unfollow requests by topic id.
    	if(!isAttented){  // 如果未关注，将去请求关注接口
    		DebugTool.info(tag, "createTrendsLike == " + mTopicName);
    		p = StatusBusinessPacket.createTrendsLike(mTopicName);
    		sussfulTipsId = R.string.toast_topic_timeline_attent_ok;
    		failedTipsId = R.string.toast_topic_timeline_attent_failed;
    	}else{  // 如果已关注，将去请求取消关注接口
    		DebugTool.info(tag, "destroyTrendsLike == " + mTopicId);
    		p = StatusBusinessPacket.destroyTrendsLike(mTopicId);
    		sussfulTipsId = R.string.toast_topic_timeline_inattent_ok;
    		failedTipsId = R.string.toast_topic_timeline_inattent_failed;
    	}
    	// Final copies so the anonymous callback can capture the chosen toast ids.
    	final int successTip = sussfulTipsId;
    	final int failTip = failedTipsId;
    	HttpManager httpManager = HttpManager.getInstance();
    	httpManager.getConcurrentEngineManager().putHttpEngine(p,this,new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

			@Override
			public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
				JSONObject json = packet.mJsonObject;
				// When the response has no JSON body, nothing happens: no toast and no state
				// change.
				if(json != null){
					DebugTool.info(tag,"handleAttentOrNot onSuccess == " + json.toString());
					boolean result = json.optBoolean("result");
					if(result){
						// Stores the id returned by the server so that a later unfollow from this
						// screen has an id to send.
						mTopicId = json.optString("topicid");
						returnHandleOK(successTip);
					}else{
						returnHandleFailed(failTip);
					}
				}
			}

			@Override
			public void onFail(int Id, HttpClientKDCommonPostPacket packet,
					AbsException exception) {
				DebugTool.info(tag,"handleAttentOrNot onFail == " + exception.msg);
				// Network or server errors show the failure toast and keep the current follow
				// state.
				returnHandleFailed(failTip);
			}
		});
    }
}
