/*
 * Lets the user pick people from a list handed in through intent extras and returns the choice to
 * the caller. Rows, the avatar strip at the bottom and the select-all header all toggle entries in
 * one shared list, mSelectedPersonDetails. The adapter reads that same list. After each change,
 * refreshBottomView redraws the strip and sets the confirm button's count and enabled state. Any
 * finish returns the current selection. The confirm path also caches the chosen people and flags
 * the result as confirmed, first showing a share dialog when asked to.
 */
package com.dornemex.eas.eclite.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.dailog.ConfirmToShareDialog;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonChooseAdapter;
import com.melvenix.android.ui.view.WaterMarkListView;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollectionContactActivity extends SwipeBackActivity {
	private LinearLayout department_header_layout;
	private LinearLayout add_person_layout;
	private ImageView choose_tick;
	private WaterMarkListView mListView;
	private HorizontalScrollView bottom_horizontalScoll_view;

	/**
	 * Shared by reference with the adapter and returned as the result. Its order matches the child
	 * order of add_person_layout, which selectPerson relies on when it removes by index.
	 */
	private List<PersonDetail> mSelectedPersonDetails;// 已选择得人
	private List<PersonDetail> mOriginalDetails;// 列表形式的人
	private PersonChooseAdapter mAdapter;

	private RelativeLayout person_select_bottom_layout;
	private TextView opened_deparment;
	private Button confirmBtn;
	/**
	 * False means single choice: selectPerson clears the list before adding and the select-all
	 * header is disabled.
	 */
	private boolean isMult = true;
	/**
	 * Whether every non-null listed person is currently selected; drives the header tick image.
	 */
	private boolean isContainAll = false;
	public static final String INTENT_IS_FROM_WHAT = "intent_is_from_what";
	public static final String INTENT_ORG_NAME = "intent_org_name";

	private boolean isConfirmToShare = false;
	private String isFromTitle;
	private String orgName = "";

	public final static String FROMWHERE = "fromwhere";
	private String fromwhere = "";

	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(com.melvenix.client.R.layout.collection_contact_layout);

		initFindViews();

		initViewsValue();

		initViewsEvent();
	}

	/**
	 * The position indexes mOriginalDetails directly, which works because the adapter was built on
	 * that same list.
	 */
	private void initViewsEvent() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				selectPerson(mOriginalDetails.get(position));
			}

		});

		department_header_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				updateSelectedPersons(mOriginalDetails);
				refreshBottomView(mSelectedPersonDetails);
			}
		});
	}

	/**
	 * Toggles select-all. The parameter shadows the field of the same name. When all are selected,
	 * only the listed people are removed, so selections from elsewhere survive. Otherwise missing
	 * people are appended. Example: listed A,B and selected A,C gives A,C,B with the tick on.
	 * trackUmeng then runs once per entry in the whole selection, three times in that example.
	 */
	private void updateSelectedPersons(List<PersonDetail> mOriginalDetails) {

		// 更新为未选中状态
		if (isContainAll) {
			for (PersonDetail person : mOriginalDetails) {
				if (person != null) {
					if (mSelectedPersonDetails.contains(person)) {
						mSelectedPersonDetails.remove(person);
					}
				}
			}
			choose_tick.setImageResource(R.drawable.file_img_tick_normal);
			isContainAll = false;
		} else {// 更新为选中状态
			for (PersonDetail person : mOriginalDetails) {
				if (person != null) {
					if (!mSelectedPersonDetails.contains(person)) {
						mSelectedPersonDetails.add(person);
					}
				}
			}
			choose_tick.setImageResource(R.drawable.file_img_tick_down);
			isContainAll = true;

			// 全选
			for(int i = 0; i< mSelectedPersonDetails.size(); i++){
				trackUmeng();
			}
			
		}

	}

	/**
	 * Returns false for an empty list. Otherwise it is true only when every non-null listed person
	 * is in checkedPersons, with matching by contains. Example: listed A,B and checked A gives
	 * false.
	 */
	private boolean checkTickStatus(List<PersonDetail> checkedPersons, List<PersonDetail> mOriginalDetails) {
		boolean isContainAllDatas = true;
		if (mOriginalDetails != null && mOriginalDetails.size() == 0) {
			isContainAllDatas = false;
		} else {
			for (PersonDetail person : mOriginalDetails) {
				if (person != null) {
					if (!checkedPersons.contains(person)) {
						isContainAllDatas = false;
						break;
					}
				}
			}
		}

		return isContainAllDatas;
	}

	private void initFindViews() {
		confirmBtn = (Button) this.findViewById(com.melvenix.client.R.id.confirm_btn);
		opened_deparment = (TextView) this.findViewById(com.melvenix.client.R.id.opened_deparment);
		department_header_layout = (LinearLayout) this.findViewById(com.melvenix.client.R.id.department_header_layout);

		person_select_bottom_layout = (RelativeLayout) this.findViewById(com.melvenix.client.R.id.person_select_bottom_layout);
		add_person_layout = (LinearLayout) this.findViewById(com.melvenix.client.R.id.add_person_layout);
		bottom_horizontalScoll_view = (HorizontalScrollView) this.findViewById(com.melvenix.client.R.id.bottom_horizontalScoll_view);
		choose_tick = (ImageView) this.findViewById(com.melvenix.client.R.id.choose_tick);
		mListView = (WaterMarkListView) this.findViewById(com.melvenix.client.R.id.collection_person_list_view);
		// 判断是否显示水印背景
		mListView.setIsShowWaterMark(AppPrefs.getWaterMarkVisibal());
		mListView.setWaterMarkCompanyName(getResources().getString(R.string.app_name));
		mListView.setWaterMarkUserName(Me.get().name);

	}

	private void initViewsValue() {

		// Defaults to multiple choice when the extra is absent.
		isMult = getIntent().getBooleanExtra("is_multiple_choice", true);

		// 由外部传进来的人员列表
		mSelectedPersonDetails = (List<PersonDetail>) getIntent().getSerializableExtra("intent_selected_person");
		mOriginalDetails = (List<PersonDetail>) getIntent().getSerializableExtra("intent_original_datas");

		isConfirmToShare = getIntent().getBooleanExtra("intent_is_confirm_to_share", false);
		isFromTitle = getIntent().getStringExtra(INTENT_IS_FROM_WHAT);
		orgName = getIntent().getStringExtra(INTENT_ORG_NAME);
		if (isFromTitle == null) {
			isFromTitle = "";
		}

		getTitleBar().setTopTitle(isFromTitle);
		if (!isMult) {
			department_header_layout.setEnabled(false);
		}

		if (mSelectedPersonDetails == null) {
			mSelectedPersonDetails = new ArrayList<PersonDetail>();
		}

		if (mOriginalDetails == null) {
			mOriginalDetails = new ArrayList<PersonDetail>();
		}

		// The adapter receives the same list instances, so later in-place edits appear after
		// notifyDataSetChanged.
		mAdapter = new PersonChooseAdapter(this, mOriginalDetails, mSelectedPersonDetails);
		mListView.setAdapter(mAdapter);

		// 如果当前有人员，就显示底部选择布局
		if (mOriginalDetails != null && mOriginalDetails.size() > 0) {

			opened_deparment.setText(StringUtils.hasText(orgName) ? orgName : "");
			person_select_bottom_layout.setVisibility(View.VISIBLE);
		} else {
			ToastUtils.showMessage(CollectionContactActivity.this, com.melvenix.client.R.string.you_have_noable_chat);
		}

		if (this.isFromTitle != null) {
			// The header is shown only when the title equals the "choose item" string and there is
			// at least one person to choose.
			final boolean isExistPerson = this.isFromTitle.equals(this.getResources().getString(
					com.melvenix.client.R.string.person_select_choose_item))
					&& mOriginalDetails.size() > 0;
			if (isExistPerson) {
				department_header_layout.setVisibility(View.VISIBLE);
				opened_deparment.setText(com.melvenix.client.R.string.select_all);
			} else {
				department_header_layout.setVisibility(View.GONE);
			}
		}

		// Both literals are fixed, so only the bottom-button branch runs: the confirm button
		// starts disabled until a selection exists.
		if ("bottom_right".equals("top_right")) { // 右上角
			confirmBtn.setVisibility(View.GONE);
			mTitleBar.setRightBtnStatus(View.VISIBLE);
			mTitleBar.setRightBtnText(getResources().getString(com.melvenix.client.R.string.btn_start));
			mTitleBar.setRightBtnEnable(false);
			mTitleBar.setTopRightClickListener(confirm_btn);
		} else if ("bottom_right".equals("bottom_right")) { // 底部按钮
			mTitleBar.setRightBtnStatus(View.INVISIBLE);
			confirmBtn.setVisibility(View.VISIBLE);
			confirmBtn.setBackgroundResource(com.melvenix.client.R.drawable.but_unable_click);
			confirmBtn.setEnabled(false);
			confirmBtn.setOnClickListener(confirm_btn);
		}

		// Must follow the header visibility decision above, because setChooseTickImageStatus only
		// acts when the header is visible.
		setChooseTickImageStatus();
		// 刷新底部选择人员布局
		refreshBottomView(mSelectedPersonDetails);

		fromwhere = getIntent().getExtras().getString(FROMWHERE);

	}

	private void setChooseTickImageStatus() {
		if (department_header_layout.getVisibility() == View.VISIBLE) {
			// 初始化选择状态
			isContainAll = checkTickStatus(mSelectedPersonDetails, mOriginalDetails);
			if (isContainAll) {
				choose_tick.setImageResource(R.drawable.file_img_tick_down);
			} else {
				choose_tick.setImageResource(R.drawable.file_img_tick_normal);
			}
		}
	}

	/**
	 * When sharing, builds a name list joined by "、" (A, B, C gives "A、B、C") and shows it in a
	 * dialog whose confirm runs confirmAndFinish. Otherwise it confirms at once.
	 */
	View.OnClickListener confirm_btn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isConfirmToShare) {
				// 分享时弹出确认框
				String title = getResources().getString(com.melvenix.client.R.string.share_dialog_title);
				String confirmContent = "";
				final int length = mSelectedPersonDetails.size();
				for (int i = 0; i < length; i++) {
					if (i != length - 1) {
						confirmContent += mSelectedPersonDetails.get(i).name + "、";
					} else {
						confirmContent += mSelectedPersonDetails.get(i).name;
					}
				}
				ConfirmToShareDialog confirmDialog = new ConfirmToShareDialog(CollectionContactActivity.this,
						mSelectedPersonDetails);

				confirmDialog.initConfirmClickListener(confirmClickListener);
				confirmDialog.showConfirmShareDialog(title, confirmContent);

			} else {
				confirmAndFinish();
			}

		}
	};

	/**
	 * Rebuilds the avatar strip from scratch on every call. For null it only refreshes the
	 * adapter. Each avatar is tagged with its person so a tap removes it. The confirm button then
	 * shows the count, or returns to disabled at zero.
	 */
	private void refreshBottomView(List<PersonDetail> selectedDatas) {
		add_person_layout.removeAllViews();
		if (selectedDatas == null) {
			mAdapter.notifyDataSetChanged();
		} else {
			for (PersonDetail person : selectedDatas) {
				View convertView = LayoutInflater.from(this).inflate(R.layout.person_contacts_selected_item, null);
				ImageView photo = (ImageView) convertView.findViewById(R.id.photo);

				photo.setTag(person);
				photo.setOnClickListener(onClickDeleteListener);
				String url = ImageLoaderUtils.getResizeUrl(person.photoUrl, 180);
				ImageLoaderUtils.displayImage(url, photo, com.melvenix.client.R.drawable.common_img_userpic_normal,
						false, 20);

				add_person_layout.addView(convertView);
			}

			// 按最后一个占位头像的位置滚动
			ImageView last_null_photo = (ImageView) this.findViewById(com.melvenix.client.R.id.last_null_photo);
			int[] location = new int[2];
			last_null_photo.getLocationOnScreen(location);

			int lay_width = last_null_photo.getLayoutParams().width;
			int lay_height = last_null_photo.getLayoutParams().height;
			int x = location[0];
			int y = location[1];

			// A first scroll based on the placeholder's screen position and size. The delayed
			// fullScroll below runs after 50 ms, once the new children are laid out, to make sure
			// the strip ends at its right edge.
			bottom_horizontalScoll_view.scrollBy(x + lay_width, y + lay_height);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// HorizontalScrollView加载完成后直接滚动到最右边
					bottom_horizontalScoll_view.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			}, 50);

			if (selectedDatas.size() > 0) {
				// 选择按钮在底部
				if ("bottom_right".equals("bottom_right")) {
					confirmBtn.setText(getResources().getString(com.melvenix.client.R.string.btn_start_count,
							selectedDatas.size()));
					confirmBtn.setBackgroundResource(R.drawable.login_bg_select);
					confirmBtn.setEnabled(true);

				} else if ("bottom_right".equals("top_right")) { // 右上角
					mTitleBar.setRightBtnText(getResources().getString(com.melvenix.client.R.string.btn_start_count,
							selectedDatas.size()));
					mTitleBar.setRightBtnEnable(true);
				}

				person_select_bottom_layout.postInvalidate();

			} else {
				// 底部按钮
				if ("bottom_right".equals("bottom_right")) {
					confirmBtn.setText(com.melvenix.client.R.string.btn_start);
					confirmBtn.setBackgroundResource(com.melvenix.client.R.drawable.but_unable_click);
					confirmBtn.setEnabled(false);
				} else if ("bottom_right".equals("top_right")) { // 右上角
					mTitleBar.setRightBtnText(com.melvenix.client.R.string.btn_start);
					mTitleBar.setRightBtnEnable(false);
				}
			}

			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the person from the avatar's tag; since it is already selected, selectPerson removes
	 * it.
	 */
	private View.OnClickListener onClickDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			PersonDetail person = (PersonDetail) view.getTag();
			selectPerson(person);
		}

	};

	/**
	 * Toggles one person by equals-based lookup. Removal uses the same index in the list and the
	 * strip, which only holds while their orders match. Views added here are replaced anyway when
	 * refreshBottomView rebuilds the strip at the end, so the strip always ends up matching the
	 * list.
	 */
	private void selectPerson(PersonDetail personDetail) {
		// 如果已有，就删除
		if (mSelectedPersonDetails.contains(personDetail)) {
			int position = mSelectedPersonDetails.indexOf(personDetail);
			mSelectedPersonDetails.remove(position);
			add_person_layout.removeViewAt(position);
		} else {
			// Single choice replaces any earlier pick instead of adding to it.
			if (!isMult) {
				// 单选
				mSelectedPersonDetails.clear();
			}
			mSelectedPersonDetails.add(personDetail);
			// 头像
			View convertView = LayoutInflater.from(this).inflate(R.layout.person_contacts_selected_item, null);
			ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
			photo.setTag(personDetail);
			photo.setOnClickListener(onClickDeleteListener);
			String url = ImageLoaderUtils.getResizeUrl(personDetail.photoUrl, 180);
			ImageLoaderUtils.displayImage(url, photo, com.melvenix.client.R.drawable.common_img_userpic_normal,
					false, 20);
			add_person_layout.addView(convertView);
			trackUmeng();
		}
		setChooseTickImageStatus();
		refreshBottomView(mSelectedPersonDetails);
	}

	/**
	 * The back arrow goes through the overridden finish, so the current selection is still
	 * returned.
	 */
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("");
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CollectionContactActivity.this.finish();

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void sendSelectResult() {
		Intent result = new Intent();
		result.putExtra("intent_selected_from", (Serializable) mSelectedPersonDetails);
		setResult(RESULT_OK, result);
	}

	/**
	 * Every finish, including back and the title arrow, returns the selection with RESULT_OK but
	 * without the confirm flag.
	 */
	@Override
	public void finish() {
		sendSelectResult();
		super.finish();
	}

	/**
	 * Persists a non-empty selection to PersonCacheItem and sets intent_is_confirm_to_end. It
	 * calls super.finish directly so the overridden finish does not replace this result with the
	 * unflagged one.
	 */
	private void confirmAndFinish() {

		if (mSelectedPersonDetails != null && mSelectedPersonDetails.size() > 0) {
			PersonCacheItem.insertOrUpdate(mSelectedPersonDetails);
		}
		Intent result = new Intent();
		result.putExtra("intent_selected_from", (Serializable) mSelectedPersonDetails);
		result.putExtra("intent_is_confirm_to_end", true);
		setResult(RESULT_OK, result);
		super.finish();
	}

	private DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			confirmAndFinish();
		}
	};
	
	/**
	 * Logs the "session_adduser" event with a label for the source screen; any other fromwhere
	 * value logs nothing.
	 */
	private void trackUmeng() {
		if("department".equals(fromwhere)){
			TrackUtil.traceEvent(this, "session_adduser", "我的部门");
		} else if("organization".equals(fromwhere)){
			TrackUtil.traceEvent(this, "session_adduser", "组织架构");
		} else if("existing_multisession".equals(fromwhere)){
			TrackUtil.traceEvent(this, "session_adduser", "已有会话");
		}
	}
}
