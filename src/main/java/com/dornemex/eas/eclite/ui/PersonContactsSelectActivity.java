/*
 * Lets the user pick colleagues from a locally cached contact list, a server search or the
 * organisation screen. It then either returns the picks or shares content with them. loadPersons
 * fills mAllPersons on a background task, filtered by the white and black lists. filter rebuilds
 * the shown rows from the search box, while onPersonClick and the organisation screen's result
 * change mSelected. confirm is where every exit with a selection goes: for a share it calls share,
 * which either hands off to DialogShareChoiceActivity or sends the messages itself; otherwise it
 * caches the picks and returns them with RESULT_OK.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.OrgSerchPersonRequest;
import com.dornemex.eas.eclite.message.OrgSerchPersonResponse;
import com.dornemex.eas.eclite.message.SendRequest;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择同事：按姓名/拼音/电话搜索，或进入组织架构选择；单选（is_multiple_choice为false）时点击即完成。
 * 结果（RESULT_OK）：personId（String[]），get_excutor_result_key与intent_selected_from（选中的PersonDetail列表）。
 * 分享时（ActionType为1且带ShareMsg/ShareMsgS，或带轻应用的shareType）选完后把内容发给所选的人。
 */
public class PersonContactsSelectActivity extends SwipeBackActivity {

	public static final String RESULT_PERSONS_KEY = "get_excutor_result_key";

	/**
	 * Request code for NavOrgActivity. A list it returns replaces the whole selection.
	 */
	private static final int REQ_NAV_ORG = 1;

	/**
	 * Multi-select is the default when "is_multiple_choice" is absent.
	 */
	private boolean mIsMulti;
	/**
	 * The black list holds ids to exclude. The white list, when not null, holds the only ids
	 * allowed. isAllowed reads both.
	 */
	private List<String> mBlacklist;
	private List<String> mWhitelist;
	/**
	 * Holds every person loadPersons accepted. filter builds its shown lists from it and never
	 * writes back to it.
	 */
	private final List<PersonDetail> mAllPersons = new ArrayList<PersonDetail>();
	/**
	 * Current picks, possibly seeded from "intent_selected_from". The adapter reads it for check
	 * marks, and confirm puts this same list into the result.
	 */
	private final ArrayList<PersonDetail> mSelected = new ArrayList<PersonDetail>();
	private PersonAdapter mAdapter;
	private EditText mSearchEdit;
	private TextView mEmptyView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_person_select);
		Intent intent = getIntent();
		mIsMulti = intent.getBooleanExtra("is_multiple_choice", true);
		mBlacklist = intent.getStringArrayListExtra("extra_blacklist_lightapp");
		mWhitelist = intent.getStringArrayListExtra("extra_whitelist_lightapp");
		Serializable preselected = intent.getSerializableExtra("intent_selected_from");
		// The preselection is used only when the extra is a List.
		if (preselected instanceof List) {
			mSelected.addAll((List<PersonDetail>) preselected);
		}

		ListView listView = findViewById(R.id.contacts_list);
		mEmptyView = findViewById(R.id.contacts_empty);
		mEmptyView.setText(R.string.search_nothing);
		mAdapter = new PersonAdapter(this);
		listView.setAdapter(mAdapter);

		mSearchEdit = findViewById(R.id.contacts_select_search);
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter();
			}
		});
		findViewById(R.id.contacts_select_org).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent org = new Intent(PersonContactsSelectActivity.this, NavOrgActivity.class);
				org.putExtra("is_multiple_choice", mIsMulti);
				org.putExtra("intent_is_from_person_select", true);
				// A copy of the selection is sent, so the organisation screen works on its own
				// list. Its answer comes back through onActivityResult.
				org.putExtra("intent_selected_person", new ArrayList<PersonDetail>(mSelected));
				startActivityForResult(org, REQ_NAV_ORG);
			}
		});
		// Sets the confirm label before anything is picked, so it reads plain confirm when the
		// selection is empty.
		updateConfirmButton();
		loadPersons();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setTopTitle(R.string.please_select);
		getTitleBar().setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	private void updateConfirmButton() {
		// The count is appended only when something is selected; for example, three picks read
		// confirm(3). In single mode the button is INVISIBLE, so it is hidden but still takes its
		// space.
		getTitleBar().setRightBtnText(getString(R.string.confirm) + (mSelected.isEmpty() ? "" : "(" + mSelected.size() + ")"));
		getTitleBar().setRightBtnStatus(mIsMulti ? View.VISIBLE : View.INVISIBLE);
	}

	private void loadPersons() {
		// The cache is read off the main thread into the task's own list, and mAllPersons is
		// replaced only in success. On failure the screen still filters whatever it already holds.
		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
			private final List<PersonDetail> persons = new ArrayList<PersonDetail>();

			@Override
			public void run(Object data) throws AbsException {
				for (PersonDetail p : Cache.getAllPersonList("contact_select")) {
					if (isAllowed(p)) {
						persons.add(p);
					}
				}
			}

			@Override
			public void success(Object data) {
				mAllPersons.clear();
				mAllPersons.addAll(persons);
				filter();
			}

			@Override
			public void fail(Object data, AbsException exception) {
				filter();
			}
		});
	}

	private boolean isAllowed(PersonDetail p) {
		// A person passes when the white list is null or contains the id, and the black list is
		// null or lacks it. For example, an id on both lists is rejected.
		return (mWhitelist == null || mWhitelist.contains(p.id)) && (mBlacklist == null || !mBlacklist.contains(p.id));
	}

	/** 按输入框的关键字（姓名、拼音、电话）过滤；网络组织架构下通讯录不在本地，改为在服务端搜索 */
	private void filter() {
		final String key = mSearchEdit.getText().toString().trim().toLowerCase(Locale.US);
		// A non-empty key with the network org tree is searched on the server from offset 0 and
		// returns here. An empty key falls through to the local list, where it matches everyone.
		if (key.length() > 0 && AppPrefs.getIsNetworkOrgTreeInfo()) {
			OrgSerchPersonRequest request = new OrgSerchPersonRequest();
			request.setWord(key);
			request.setBegin(0);
			NetInterface.doSimpleHttpRemoter(request, new OrgSerchPersonResponse(), new AsynCallback<Response>() {
				@Override
				public void callback(Response r) {
					// Drops a reply if the screen is closing or the box text has changed since, so
					// an older search cannot overwrite a newer one.
					if (isFinishing() || !key.equals(mSearchEdit.getText().toString().trim().toLowerCase(Locale.US))) {
						return;
					}
					List<PersonDetail> shown = new ArrayList<PersonDetail>();
					for (Object o : ((OrgSerchPersonResponse) r).getPersonDetails()) {
						// Server results are filtered too: entries that are not PersonDetail, and
						// ids that isAllowed excludes, are skipped.
						if (o instanceof PersonDetail && isAllowed((PersonDetail) o)) {
							shown.add((PersonDetail) o);
						}
					}
					show(shown);
				}
			});
			return;
		}
		List<PersonDetail> shown = new ArrayList<PersonDetail>();
		for (PersonDetail p : mAllPersons) {
			// Matching is a case-insensitive substring test on name, default phone, or pinyin with
			// spaces removed. For example, the key "angsa" matches the pinyin "zhang san" once the
			// space is dropped.
			if (key.length() == 0 || contains(p.name, key) || contains(p.defaultPhone, key)
					|| (p.pinyin != null && contains(p.pinyin.replace(" ", ""), key))) {
				shown.add(p);
			}
		}
		show(shown);
	}

	private void show(List<PersonDetail> shown) {
		mAdapter.reload(shown);
		mEmptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * A null value never matches. Only the value is lowercased here, because filter has already
	 * lowercased the key.
	 */
	private static boolean contains(String value, String key) {
		return value != null && value.toLowerCase(Locale.US).contains(key);
	}

	private void onPersonClick(PersonDetail person) {
		// Single mode replaces the selection with this person and confirms right away.
		if (!mIsMulti) {
			mSelected.clear();
			mSelected.add(person);
			confirm();
			return;
		}
		// Toggles the pick using the list's equals-based lookup, then redraws the check marks and
		// the count.
		if (mSelected.contains(person)) {
			mSelected.remove(person);
		} else {
			mSelected.add(person);
		}
		mAdapter.notifyDataSetChanged();
		updateConfirmButton();
	}

	/**
	 * A light app share is any non-null "shareType". A message share needs ActionType 1 plus
	 * either the "ShareMsg" or the "ShareMsgS" extra.
	 */
	private boolean isShare() {
		Intent intent = getIntent();
		return intent.getStringExtra("shareType") != null
				|| (intent.getIntExtra("ActionType", 0) == 1
						&& (intent.hasExtra("ShareMsg") || intent.hasExtra("ShareMsgS")));
	}

	private void confirm() {
		// With nothing selected, a prompt is shown and the screen stays open, in either mode.
		if (mSelected.isEmpty()) {
			ToastUtils.showMessage(this, R.string.please_select);
			return;
		}
		if (isShare()) {
			share();
			return;
		}
		PersonCacheItem.insertOrUpdate(mSelected);
		String[] ids = new String[mSelected.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = mSelected.get(i).id;
		}
		Intent result = new Intent();
		// The same selection goes out three ways: an id array under "personId", and the list under
		// two keys.
		result.putExtra("personId", ids);
		result.putExtra(RESULT_PERSONS_KEY, mSelected);
		result.putExtra("intent_selected_from", mSelected);
		setResult(RESULT_OK, result);
		finish();
	}

	@SuppressWarnings("unchecked")
	private void share() {
		Intent intent = getIntent();
		if (intent.getStringExtra("shareType") != null) {
			// 轻应用分享：交给分享确认框发送
			Intent dialog = new Intent(this, DialogShareChoiceActivity.class);
			dialog.putExtras(intent);
			// All original extras are copied first. Then one person is added as "userId", or
			// several as "personIdArray".
			if (mSelected.size() == 1) {
				dialog.putExtra("userId", mSelected.get(0).id);
			} else {
				String[] ids = new String[mSelected.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = mSelected.get(i).id;
				}
				dialog.putExtra("personIdArray", ids);
			}
			startActivity(dialog);
			finish();
			return;
		}
		final List<SendMessageItem> messages = new ArrayList<SendMessageItem>();
		// "ShareMsgS" wins over "ShareMsg" when both are present.
		if (intent.hasExtra("ShareMsgS")) {
			messages.addAll((List<SendMessageItem>) intent.getSerializableExtra("ShareMsgS"));
		} else {
			messages.add((SendMessageItem) intent.getSerializableExtra("ShareMsg"));
		}
		// The task works on a copy, so later changes to mSelected do not affect the send.
		final List<PersonDetail> persons = new ArrayList<PersonDetail>(mSelected);
		TaskManager.runInConcurrentTaskManager(persons, new TaskManager.TaskRunnable<List<PersonDetail>>() {
			@Override
			public void run(List<PersonDetail> data) throws AbsException {
				String groupId = null;
				String toUserId = null;
				// One recipient reuses the single-chat group id from the cache. Several recipients
				// need a new group created on the server, and a failed creation throws before any
				// message is sent.
				if (data.size() == 1) {
					toUserId = data.get(0).id;
					groupId = Cache.getSingleGroupid(toUserId);
				} else {
					CreateGroupRequest request = new CreateGroupRequest();
					for (PersonDetail p : data) {
						request.addUserId(p.id);
					}
					CreateGroupResponse response = new CreateGroupResponse();
					response.setType(request.getType());
					HttpRemoter.doRemote(request, response);
					if (!response.isOk() || response.getGroup() == null) {
						throw new AbsException(response.getError());
					}
					groupId = response.getGroup().groupId;
				}
				for (SendMessageItem msg : messages) {
					if (msg == null) {
						continue;
					}
					msg.groupId = groupId;
					// toUserId is set only when no group id is known, for example a single
					// recipient the cache has no group for.
					msg.toUserId = StringUtils.isBlank(groupId) ? toUserId : null;
					SendResponse response;
					// Images with a local original path are uploaded as files. Everything else is
					// sent through SendRequest.
					if (msg.msgType == SendMessageItem.TYPE_IMAGE && !StringUtils.isBlank(msg.oriPath)) {
						response = MessageUtils.sendFileToServer(msg, new File(msg.oriPath));
					} else {
						SendRequest request = new SendRequest();
						request.setMessage(msg);
						response = new SendResponse();
						response.setType(request.getType());
						HttpRemoter.doRemote(request, response);
					}
					// The first failed message throws, which skips the remaining messages and
					// leads to fail.
					if (response == null || !response.isOk()) {
						throw new AbsException(response == null ? "" : response.getError());
					}
				}
			}

			@Override
			public void success(List<PersonDetail> data) {
				ToastUtils.showMessage(PersonContactsSelectActivity.this, R.string.share_success);
				finish();
			}

			@Override
			public void fail(List<PersonDetail> data, AbsException exception) {
				// On failure the screen stays open with the selection intact, so the user can
				// confirm again.
				ToastUtils.showMessage(PersonContactsSelectActivity.this, R.string.share_failed);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_NAV_ORG && resultCode == RESULT_OK && data != null) {
			// A returned list replaces the selection entirely. A null list leaves the selection as
			// it was.
			List<PersonDetail> selected = (List<PersonDetail>) data.getSerializableExtra("intent_selected_from");
			if (selected != null) {
				mSelected.clear();
				mSelected.addAll(selected);
				mAdapter.notifyDataSetChanged();
				updateConfirmButton();
			}
			// Confirms at once when the organisation screen asks to end, or when single mode now
			// holds a pick.
			if (data.getBooleanExtra("intent_is_confirm_to_end", false) || (!mIsMulti && !mSelected.isEmpty())) {
				confirm();
			}
		}
	}

	private class PersonAdapter extends CommonListAdapter<PersonDetail> {

		PersonAdapter(Context context) {
			super(context, R.layout.contacts_person_select_item);
		}

		@Override
		protected void render(final PersonDetail person, View view, int position) {
			ImageView check = view.findViewById(R.id.contacts_item_check);
			// Check marks appear only in multi mode, and their image follows whether mSelected
			// contains the person.
			check.setVisibility(mIsMulti ? View.VISIBLE : View.GONE);
			check.setImageResource(mSelected.contains(person) ? R.drawable.file_img_tick_down
					: R.drawable.file_img_tick_normal);
			((TextView) view.findViewById(R.id.contacts_item_title)).setText(person.name);
			TextView subtitle = view.findViewById(R.id.contacts_item_subtitle);
			// The department is trimmed, and a blank one hides the subtitle line.
			String department = person.department == null ? "" : person.department.trim();
			subtitle.setText(department);
			subtitle.setVisibility(department.length() == 0 ? View.GONE : View.VISIBLE);
			ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(person.photoUrl, 180),
					(ImageView) view.findViewById(R.id.contacts_item_photo), R.drawable.common_img_userpic_normal);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPersonClick(person);
				}
			});
		}
	}
}
