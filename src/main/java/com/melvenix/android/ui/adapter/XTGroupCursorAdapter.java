package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;

public class XTGroupCursorAdapter extends CursorAdapter {
	private LayoutInflater mInflater;
	private Activity mAct;

	public XTGroupCursorAdapter(Activity act) {
		super(act, null, false);
		this.mAct = act;
		mInflater = LayoutInflater.from(act);
	}
	 
	public void bindView(View view, Context ctx, Cursor cursor) {
		AllCommonMemberHolder holder = AllCommonMemberHolder.returnHolder(view);
		if (holder == null || holder.avatar == null) {
			return;
		}
		Group group = Group.fromCursor(cursor);
		holder.showUnreadCount(group.unreadCount);

		holder.tvName.setText(group.groupName);
		if (group.partnerType == 1) {// 合作伙伴
			ActivityUtils.setTextViewDrawableLeft(holder.tvName,
					R.drawable.message_tip_shang);
		} else {
			ActivityUtils.cleanTextViewDrawable(holder.tvName);
		}
		holder.tvUnactivated.setVisibility(View.GONE);

		if (group.groupType == 1) {
			holder.loadAvatar(group);
		} else {
			holder.loadAvatar(group,R.drawable.common_img_group);
		}
		PersonDetail pd = group.getSinglePerson();
		if (pd != null) {
			if (pd.hasOpened == -1) {
				holder.tvUnactivated.setText(mAct.getResources().getString(
						R.string.canceled));
				holder.tvUnactivated.setVisibility(View.VISIBLE);
			} else {
				holder.tvUnactivated.setVisibility(pd.hasOpened() ? View.GONE
						: View.VISIBLE);
				if(!pd.hasOpened()){
					holder.tvUnactivated.setText(mAct.getResources().getString(
							R.string.unactivated));
				}
			}
		}
		holder.setMsgContent(group);
		if (group.isTop() && !group.isInventGroup()) {
			holder.showTopIcon();
		} else {
			holder.hideTopIcon();
		}
		if (group.mCallStatus == 1) {
			if(Agora.getInstance().getGroupId().equals(group.groupId)){
				holder.showContentLeftIcon(R.drawable.message_img_phone_1);
				holder.showContentLeftTips(holder.context.getResources().getString(R.string.is_metting).toString());
			}else{
				holder.showContentLeftIcon(R.drawable.message_img_phone_2);
			}
		} else {
			holder.hideContentLeftIcon();
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		return mInflater.inflate(R.layout.fag_common_item_withavatar, null);
	}

	@Override
	public Object getItem(int position) {
		mCursor.moveToPosition(position);
		Group group = Group.fromCursor(mCursor);
		return group;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView
				|| convertView.getId() != R.id.common_item_withavatar) {
			convertView = super.getView(position, null, parent);
		} else {
			convertView = super.getView(position, convertView, parent);
		}
		return convertView;
	}
}
