/*
 * Shows mixed search results in one list, grouped by searchType. A row shows the type title when
 * it starts a run of that type, and shows "more" when the item is flagged as the last before a
 * limit. Callers change the data through reload, addAll, removeAll or reset, each of which
 * notifies the view. The keyword they set is coloured wherever it appears in titles and subtitles.
 * Rows are filled from person, group or message fields by type, and avatars load from a resized
 * address.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.SearchInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用搜索结果列表：联系人(0)、群组(1)、公共号(2)、文件(3)、消息(4)、我的文件(5)、公共号消息(6)。
 * 每种类型的第一项上显示类型标题，截断的最后一项下显示“更多”，关键字高亮。
 */
public class SearchCommonAdapter extends BaseAdapter {

	/**
	 * Indexed by searchType; a type outside 0 to 6 gets no header.
	 */
	private static final int[] TYPE_TITLES = { R.string.search_common_type_contact, R.string.search_common_type_group,
			R.string.search_common_type_public, R.string.search_common_type_file, R.string.search_common_type_message,
			R.string.search_common_type_myfile, R.string.search_common_type_public_message };

	private final Context mContext;
	private final List<SearchInfo> mDatas = new ArrayList<SearchInfo>();
	private String mKeyWord;
	/**
	 * Let the caller hide every type header or every "more" footer, whatever the data says.
	 */
	private boolean ifHideTipsHeader = false;
	private boolean ifHideTipsFooter = false;

	public SearchCommonAdapter(Context context) {
		mContext = context;
	}

	public void setKeyWord(String keyWord) {
		mKeyWord = keyWord;
	}

	public void setIfHideTipsHeader(boolean ifHide) {
		ifHideTipsHeader = ifHide;
	}

	public void setIfHideTipsFooter(boolean ifHide) {
		ifHideTipsFooter = ifHide;
	}

	/** 换成新的结果 */
	public void reload(List<SearchInfo> infos) {
		// Clearing first means a null list leaves the adapter empty rather than keeping the old
		// results.
		mDatas.clear();
		if (infos != null) {
			mDatas.addAll(infos);
		}
		notifyDataSetChanged();
	}

	public void addAll(List<SearchInfo> infos) {
		if (infos != null) {
			mDatas.addAll(infos);
			notifyDataSetChanged();
		}
	}

	public void removeAll(List<SearchInfo> infos) {
		if (infos != null) {
			// Matches by SearchInfo equality, so only items equal to the given ones are removed.
			mDatas.removeAll(infos);
			notifyDataSetChanged();
		}
	}

	/** 清空结果 */
	public void reset() {
		// Also drops the keyword, so later text is no longer highlighted.
		mKeyWord = null;
		mDatas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public SearchInfo getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		return position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.contacts_search_common_item, parent, false);
			holder = new ViewHolder();
			holder.header = convertView.findViewById(R.id.contacts_search_item_header);
			holder.photo = convertView.findViewById(R.id.contacts_search_item_photo);
			holder.title = convertView.findViewById(R.id.contacts_search_item_title);
			holder.subtitle = convertView.findViewById(R.id.contacts_search_item_subtitle);
			holder.footer = convertView.findViewById(R.id.contacts_search_item_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchInfo info = mDatas.get(position);

		// Headers rely on items being grouped by type: for types 0,0,1,1 only rows 0 and 2 get a
		// header. If types interleave, a type's header appears again at each new run.
		boolean first = position == 0 || mDatas.get(position - 1).searchType != info.searchType;
		if (!ifHideTipsHeader && first && info.searchType >= 0 && info.searchType < TYPE_TITLES.length) {
			holder.header.setVisibility(View.VISIBLE);
			holder.header.setText(TYPE_TITLES[info.searchType]);
		} else {
			holder.header.setVisibility(View.GONE);
		}
		holder.footer.setVisibility(!ifHideTipsFooter && info.ifNextUpToLimit ? View.VISIBLE : View.GONE);

		String title = "";
		String subtitle = "";
		String photoUrl = null;
		if (info.searchType == 0 && info.person != null) {
			PersonDetail p = info.person;
			title = p.name;
			// Prefers the department, then the default phone, then empty; an empty subtitle hides
			// its row.
			subtitle = !TextUtils.isEmpty(p.department) ? p.department
					: (p.defaultPhone == null ? "" : p.defaultPhone);
			photoUrl = p.photoUrl;
		} else if (info.group != null && (info.searchType == 1 || info.searchType == 2)) {
			title = info.group.groupName;
			if (info.personIds != null && !info.personIds.isEmpty()) {
				subtitle = mContext.getString(R.string.search_common_group_member_match, info.personIds.size());
			}
			photoUrl = info.group.headerUrl;
		} else if (info.message != null) {
			// File results (types 3 and 5) take the title from the first parameter's name; other
			// messages use the message text.
			if ((info.searchType == 3 || info.searchType == 5) && info.message.param != null
					&& !info.message.param.isEmpty()) {
				title = info.message.param.get(0).name;
			} else {
				title = info.message.content;
			}
			// The subtitle names the source of the message: the group name, else the person's
			// name, else the message's nickname.
			subtitle = info.group != null ? info.group.groupName
					: (info.person != null ? info.person.name : info.message.nickname);
			if (info.person != null) {
				photoUrl = info.person.photoUrl;
			}
		}
		holder.title.setText(highlight(title));
		holder.subtitle.setText(highlight(subtitle));
		holder.subtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
		// The avatar is requested at size 180; a null address is passed to the loader as returned
		// by getResizeUrl.
		ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(photoUrl, 180), holder.photo,
				R.drawable.common_img_userpic_normal);
		return convertView;
	}

	/**
	 * Colours every case-insensitive match of the keyword; a null text becomes an empty string.
	 */
	private CharSequence highlight(String text) {
		if (text == null) {
			return "";
		}
		SpannableString span = new SpannableString(text);
		if (!TextUtils.isEmpty(mKeyWord)) {
			String lower = text.toLowerCase();
			String key = mKeyWord.toLowerCase();
			// Matching on lowercased copies makes the search case-insensitive, and the found
			// indices are applied to the original text. For example, keyword "an" in "Ann and Dan"
			// colours 0-2, 4-6 and 9-11.
			int index = lower.indexOf(key);
			while (index >= 0) {
				span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.bg_select_blue)), index,
						index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Resuming after the end of each match keeps matches from overlapping: "aa" in
				// "aaa" is coloured only at 0-2.
				index = lower.indexOf(key, index + key.length());
			}
		}
		return span;
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView header;
		ImageView photo;
		TextView title;
		TextView subtitle;
		TextView footer;
	}
}
