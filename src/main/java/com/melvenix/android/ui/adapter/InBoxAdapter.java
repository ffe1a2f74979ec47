package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import androidx.cursoradapter.widget.CursorAdapter;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.data.InboxCategory;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.InboxMessage;
import com.melvenix.android.domain.LatestFeed;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.HighLightTextView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.Date;

public class InBoxAdapter extends CursorAdapter {

	private LayoutInflater mLayoutInflater;

	private InboxCategory mCategory;

	public Activity mActivity;

	private SpannableString spannableString;
	
	
	
	private String type="inbox";

	public InBoxAdapter(Activity activity, InboxCategory category) {
		super(activity, null, false);
		mActivity = activity;
		mCategory = category;
		this.mLayoutInflater = activity.getLayoutInflater();
		if(mCategory.equals(InboxCategory.inbox)){
			type="inbox";
		}else if(mCategory.equals(InboxCategory.mention)){
			type="mention";
		}else{
			type="comment";
		}
	}

	@Override
	public Object getItem(int position) {

		mCursor.moveToPosition(position);

		return InboxMessage.fromCursor(mCursor);
	}

	@Override
	public void bindView(View v, Context ctx, Cursor cursor) {
		final InboxMessage message = InboxMessage.fromCursor(cursor);
		if (message != null) {
			final InboxViewHolder viewHolder = getHolder(v);

			if (null == viewHolder || null == viewHolder.portrait
					|| null == viewHolder)
				return;

			// 收件箱信息中取出来的是 User对象
			
			String inbox_type = "";
			boolean isUnread = message.isUnRead();
  
			LatestFeed latestFeed = message.getLatestFeed();
			
			if(latestFeed!=null){
				String group_name = latestFeed.getGroupName();

				if (StringUtils.hasText(group_name)
						&& !group_name.equalsIgnoreCase("null")) {
					viewHolder.txt_from.setText(viewHolder.txt_from
							.getResources().getString(R.string.come_from)
							.toString()
							+ group_name);
				} else {
					viewHolder.txt_from.setText(viewHolder.txt_from
							.getResources().getString(R.string.from_hall)
							.toString());
				}	
			
				inbox_type = latestFeed.getType();
			}
			
			
			User sender = latestFeed.getSenderUser();

			if (sender != null) {
				if (StringUtils.hasText(latestFeed.getContent())
						&& !latestFeed.getContent().equalsIgnoreCase("null")) {

					spannableString = ExpressionUtil.getExpressionString(
							mContext, latestFeed.getContent(),
							"\\[\\S*?\\]");
					viewHolder.content.setText(spannableString,latestFeed.getGroupId(),latestFeed.getGroupName());
					viewHolder.content.setVisibility(View.VISIBLE);
					
					ViewTreeObserver observer = viewHolder.content.getViewTreeObserver();
					viewHolder.hasMesure = false;
					observer.addOnPreDrawListener(
			                new ViewTreeObserver.OnPreDrawListener() {
			                    @Override
			                    public boolean onPreDraw() {
			                        if (!viewHolder.hasMesure) {
			                            int count = viewHolder.content.getLineCount();
			                            viewHolder.hasMesure = true;
			                            if (count <= viewHolder.MAX) {
			                                //平静的退去吧，没有你的事了
			                            	viewHolder.tvExpand.setVisibility(View.GONE);
			                            } else {
			                                //显示展开按钮
			                            	viewHolder.tvExpand.setVisibility(View.VISIBLE);
			                            }
			                        }
			                        return true;
			                    }
			                }
			            );
					
					
				} else {
					viewHolder.content.setText("");
				}

				
				String authorName = UserPrefs.getUser().getId().equals(sender.getId()) ? viewHolder.authorName.getResources().getString(R.string.footer_menu_me) : sender.getScreenName();
				viewHolder.authorName.setText(authorName);

				viewHolder.portrait.setVisibility(View.VISIBLE);
				if (StringUtils.hasText(sender.profileImageUrl)) {
					String showUrl = ImageLoaderUtils.getResizeUrl(sender.profileImageUrl, 180);
					ImageLoaderUtils.displayImage(showUrl, viewHolder.portrait, R.drawable.common_img_userpic_normal);
				} else {
					viewHolder.portrait.setImageResource(R.drawable.common_img_userpic_normal);
				}
			}

			int message_count = message.getUnReadCount();
			if (message_count > 1) {

				viewHolder.number_message.setVisibility(View.VISIBLE);
				viewHolder.number_message.setText(message_count + "");

			} else {
				viewHolder.number_message.setVisibility(View.GONE);
			}
			Drawable drawable = null;
			if (StringUtils.hasText(inbox_type)) {				

				if (inbox_type.equals("Comment")) {// 评论
					if (isUnread) {
						viewHolder.txt_item_name.setBackgroundResource(R.drawable.inbox_img_new2_normal);
					} else {
						viewHolder.txt_item_name.setBackgroundResource(R.drawable.dm_img_timebg_normal);
					}
					viewHolder.txt_item_name.setText(R.string.inbox_type_comment);
					drawable = mContext.getResources().getDrawable(R.drawable.inbox_img_ctips_normal);
				} else if (inbox_type.equals("Metion")) {// 提到
					if (isUnread) {
						viewHolder.txt_item_name.setBackgroundResource(R.drawable.inbox_img_new1_normal);
					} else {
						viewHolder.txt_item_name.setBackgroundResource(R.drawable.dm_img_timebg_normal);
					}
					viewHolder.txt_item_name.setText(R.string.inbox_type_mention);
					drawable = mContext.getResources().getDrawable(R.drawable.inbox_img_atips_normal);
				}
				if (drawable != null) {
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				}
				viewHolder.txt_item_name.setCompoundDrawables(drawable, null, null, null);
			}

			String ref_content = message.getContent();
			if (StringUtils.hasText(ref_content) && !ref_content.equals("null")) {
				viewHolder.ref_content.setVisibility(View.VISIBLE);
				// the "..." suffix depends on the length of the original content
				ref_content = message.getRefUserName() + ":" + StringUtils.interception(ref_content, 60)
						+ (StringUtils.getByteLength(ref_content) > 60 ? "..." : "");
				spannableString = ExpressionUtil.getExpressionString(mContext, ref_content, "\\[\\S*?\\]");
				viewHolder.ref_content.setText(spannableString,latestFeed.getGroupId(),latestFeed.getGroupName());
			} else {
				viewHolder.ref_content.setVisibility(View.GONE);
			}

			Date update_time = message.getUpdateTime();
			viewHolder.updateAt.setText(Utils.getRelativeDateUnYear(update_time));
			viewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					ActivityIntentTools.gotoUserInfoActivity(mContext,	message.getLatestFeed().getSenderUser());
				}
			});
		}
	}

	@Override
	public View newView(Context ctx, Cursor cursor, ViewGroup arg2) {
		View v = mLayoutInflater.inflate(R.layout.inbox_list_item, null);
		return v;
	}

	private InboxViewHolder getHolder(View view) {
		InboxViewHolder holder = (InboxViewHolder) view.getTag();
		if (holder == null) {
			holder = new InboxViewHolder(view);
			view.setTag(holder);
		}
		return holder;
	}

	private class InboxViewHolder {
		private ImageView portrait;
		private TextView authorName;
		private HighLightTextView content;
		private TextView number_message;
		private TextView txt_from;
		private TextView updateAt;
		private TextView txt_item_name;
		private HighLightTextView ref_content;
		private LinearLayout titleLayout;
		private TextView tvExpand;
		boolean hasMesure=false;
		final int MAX=6;

		public InboxViewHolder(View view) {
			portrait = (ImageView) view.findViewById(R.id.portrait);
			authorName = (TextView) view.findViewById(R.id.authorName);
			content = (HighLightTextView) view.findViewById(R.id.content);
			number_message = (TextView) view.findViewById(R.id.number_message);
			txt_from = (TextView) view.findViewById(R.id.txtFrom);
			updateAt = (TextView) view.findViewById(R.id.sendTime);
			txt_item_name = (TextView) view.findViewById(R.id.txt_item_name);
			ref_content = (HighLightTextView) view.findViewById(R.id.ref_content);
			titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
			tvExpand = (TextView) view.findViewById(R.id.inbox_item_tv_expand);
		}

	}

}
