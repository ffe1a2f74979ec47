/*
 * Shows users in rows obtained through CommonMemberHolder, filling in the name, a badge icon, a
 * resized avatar, the department and a partner tag. Tapping a row opens that user's info page.
 * setDataSet swaps the list by reference, and getCount and getItem treat a null list as empty.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

import java.util.List;

public class UserListAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<User> mUsers;
	private Context mContext;
	
	public UserListAdapter(Context context,List<User> users){
		this.mContext=context;
		this.mInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mUsers=users;
	}
	
	public void setDataSet(List<User> list) {
		this.mUsers=list;
	}
	
	@Override
	public int getCount() {
		return mUsers!=null?mUsers.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mUsers!=null?mUsers.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//设置用户信息
	private void setUserItemInfos(CommonMemberHolder holder,User user){
    	holder.tvName.setText(user.getScreenName());
    	// Hidden first so a reused row never keeps a badge. The two conditions below are
    	// exclusive, because one needs isDefaultNetwork true and the other false, so at most one
    	// icon is set.
    	holder.vipIcon.setVisibility(View.GONE);
        if (MelvenixApplication.isDefaultNetwork
    			&& user.getTeamUser()) {
        	holder.vipIcon.setVisibility(View.VISIBLE);
        	holder.vipIcon.setImageResource(R.drawable.icon_v_blue);
    	}
        
        if(!MelvenixApplication.isDefaultNetwork && !user.getPublicUser()){
        	holder.vipIcon.setVisibility(View.VISIBLE);
        	holder.vipIcon.setImageResource(R.drawable.icon_v_yellow);
        }
        
		String urlString = ImageLoaderUtils.getResizeUrl(user.profileImageUrl,180);
		ImageLoaderUtils.displayImage(urlString, holder.avatar, R.drawable.common_img_userpic_normal,false, 90);
		if(VerifyTools.isEmpty(user.department)){
			holder.tvDepartment.setVisibility(View.GONE);
		}else{
			holder.tvDepartment.setVisibility(View.VISIBLE);
			holder.tvDepartment.setText(user.department);
		}
		//合作客户标识
		if(user.partnerType==1){
			holder.tip_person_businesspartner.setVisibility(View.VISIBLE);
		}else{
			holder.tip_person_businesspartner.setVisibility(View.GONE);
		}
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v=CommonMemberHolder.initConvertView(mContext, convertView);
		final CommonMemberHolder holder = CommonMemberHolder.returnHolder(v);
		// Reads mUsers without a null check, so it is only reached when getCount was non-zero.
		setUserItemInfos(holder, mUsers.get(position));
		// A new listener is set on every bind. It reads mUsers at tap time, so after setDataSet it
		// opens whichever user is then at that position.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityIntentTools.gotoUserInfoActivity(mContext,
						mUsers.get(position));
			}
		});
		return v;
	}

}
