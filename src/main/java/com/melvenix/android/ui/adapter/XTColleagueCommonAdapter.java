package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class XTColleagueCommonAdapter extends BaseAdapter {

	private Context mContext;

	private List<PersonDetail> mPersonDetails;

	private List<String> selectedPersonId;

	private final int ROUNDRADIX = 90;

	private boolean isNeedAlphabet = false;

	private boolean isShowRightIcon = false;

	public XTColleagueCommonAdapter(Context context, List<PersonDetail> personDetails, List<String> selectedPersonId, boolean isNeedAlphabet,
			boolean isShowRightIcon) {
		mContext = context;
		mPersonDetails = personDetails;
		this.selectedPersonId = selectedPersonId;
		this.isNeedAlphabet = isNeedAlphabet;
		this.isShowRightIcon = isShowRightIcon;
	}

	public void setDataSet(List<PersonDetail> list) {
		mPersonDetails.clear();
		mPersonDetails.addAll(list);
	}

	@Override
	public int getCount() {
		return mPersonDetails != null ? mPersonDetails.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPersonDetails != null ? mPersonDetails.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonDetail personDetail = mPersonDetails.get(position);

		PersonDetailHolder personDetailHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.colleague_list_item_new, null);
			personDetailHolder = new PersonDetailHolder(convertView);
			convertView.setTag(personDetailHolder);
		} else {
			personDetailHolder = (PersonDetailHolder) convertView.getTag();
		}

		setPersonDetailItem(personDetailHolder, personDetail, position);
		return convertView;
	}

	private void setPersonDetailItem(PersonDetailHolder personDetailHolder, PersonDetail personDetail, int position) {

        if (personDetail.partnerType == 1) {
            personDetailHolder.partner_person.setVisibility(View.VISIBLE);
		}else {
            personDetailHolder.partner_person.setVisibility(View.GONE);
		}
		
		personDetailHolder.common_colleague_rl.setVisibility(View.VISIBLE);
		personDetailHolder.no_recent_contact_data_layout.setVisibility(View.GONE);

		personDetailHolder.colleague_manage.setVisibility(View.GONE);
		personDetailHolder.fav_icon.setVisibility(View.GONE);
		
		String name = personDetail.name;
		String imgUrl = ImageLoaderUtils.getResizeUrl(personDetail.photoUrl, 180);
		//头像
		ImageLoaderUtils.displayImage(imgUrl, personDetailHolder.colleague_portrait_icon, R.drawable.common_img_userpic_normal, false,
				ROUNDRADIX);
		
		//获取首字母
		if (isNeedAlphabet) {
			personDetailHolder.title.setVisibility(View.VISIBLE);
			//显示完整首字母
			personDetailHolder.title.setText(personDetail.stort);
			
			if ("*".equals(personDetail.stort)) {
				personDetailHolder.title.setText(R.string.collect_contacts);
				personDetailHolder.fav_icon.setVisibility(View.VISIBLE);
			}else if("a".equals(personDetail.stort)){
				personDetailHolder.title.setText(R.string.recente_contacts);
			}else if("b".equals(personDetail.stort)){
				personDetailHolder.title.setText("#");
			}
			
			personDetailHolder.titleLayout.setVisibility(View.VISIBLE);
			if(position == 0){
				personDetailHolder.titleLayout.setVisibility(View.VISIBLE);
			}else{
				personDetailHolder.titleLayout.setVisibility(personDetail.isFirstAlphabet ? View.VISIBLE : View.GONE);
			}
		}
			
		// 显示对号图标
		if (isShowRightIcon) {
			personDetailHolder.left_icon.setVisibility(View.VISIBLE);
			if (selectedPersonId != null && selectedPersonId.contains(personDetail.id)) {
				personDetailHolder.left_icon.setImageResource(R.drawable.file_img_tick_down);
			} else {
				personDetailHolder.left_icon.setImageResource(R.drawable.file_img_tick_normal);
			}
		} else {
			if(personDetail.manager ==  1){
				personDetailHolder.colleague_manage.setVisibility(View.VISIBLE);
			}
			personDetailHolder.left_icon.setVisibility(View.GONE);
		}

		if (StringUtils.hasText(name) && !"null".equals(name)) {
			personDetailHolder.colleague_name.setText(name.trim());
		} else {
			personDetailHolder.colleague_name.setText("");
		}
		
		if(personDetail.hasOpened == -1){
			personDetailHolder.tvUnactivated.setVisibility(View.VISIBLE);
			personDetailHolder.tvUnactivated.setText(mContext.getResources().getString(R.string.canceled));
		}else{
			personDetailHolder.tvUnactivated.setVisibility(personDetail.hasOpened() ? View.GONE : View.VISIBLE);
			if (!personDetail.hasOpened()) {
				personDetailHolder.tvUnactivated.setText(mContext.getResources().getString(R.string.unactivated));
			}
		}
	
		String indentityPosition = personDetail.identity_postion;
		if("5".equals(indentityPosition)){
			personDetailHolder.common_colleague_rl.setVisibility(View.GONE);
			personDetailHolder.no_recent_contact_data_layout.setVisibility(View.VISIBLE);
			personDetailHolder.common_no_data_hint.setText(personDetail.name);
			personDetailHolder.common_no_data_hint.setClickable(true);
		}
	}

	private class PersonDetailHolder {
		private LinearLayout titleLayout;
		private TextView title;
		private ImageView fav_icon;
		private ImageView left_icon;
		private ImageView colleague_portrait_icon;
		private View common_colleague_rl;
		private View no_recent_contact_data_layout;
		private TextView colleague_manage;
		private TextView colleague_name;
		private TextView common_no_data_hint;
		private TextView tvUnactivated;
		private ImageView has_opened_icon;
		private ImageView partner_person;

		public PersonDetailHolder(View convertView) {
			titleLayout = (LinearLayout) convertView.findViewById(R.id.titleLayout);
			title = (TextView) convertView.findViewById(com.melvenix.lib.R.id.title);
			fav_icon = (ImageView) convertView.findViewById(R.id.fav_icon);
			left_icon = (ImageView) convertView.findViewById(R.id.left_icon);
			colleague_portrait_icon = (ImageView) convertView.findViewById(R.id.colleague_portrait_icon);
			
			common_colleague_rl = convertView.findViewById(R.id.common_colleague_rl);
			common_no_data_hint = (TextView) convertView.findViewById(R.id.common_no_data_hint);
			
			no_recent_contact_data_layout = convertView.findViewById(R.id.no_recent_contact_data_layout);
			colleague_manage = (TextView) convertView.findViewById(R.id.colleague_manage);
			colleague_name = (TextView) convertView.findViewById(R.id.colleague_name);
			has_opened_icon = (ImageView) convertView.findViewById(R.id.has_opened_icon);
			partner_person = (ImageView) convertView.findViewById(R.id.partner_person);
			tvUnactivated = (TextView) convertView.findViewById(R.id.tv_unactivated);
		}
	}

}
