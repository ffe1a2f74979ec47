/*
 * Fetches message data from the server and stores or forwards the results. Thread message lists
 * are queued through EcLite, and favoriting a colleague runs with a callback that shows a toast.
 * Cloud parameters, public account profiles and unread readers are fetched with blocking
 * HttpRemoter calls. Each blocking method saves its last-update time only after the data it covers
 * has been stored, so a failed fetch leaves the old time in place. A single eager instance serves
 * all callers.
 */
package com.melvenix.android.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.event.MCloudParamLastUpdateTimeChangeEvent;
import com.melvenix.android.util.BusProvider;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.message.FavoriteRequest;
import com.dornemex.eas.eclite.message.FavoriteResponse;
import com.dornemex.eas.eclite.message.MessageReadListRequest;
import com.dornemex.eas.eclite.message.PersonIsManagerDetailResponse;
import com.dornemex.eas.eclite.message.PublicAccountRequest;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.ChatMsgTodoActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息相关的远程更新：会话消息记录（交给 EcLite 的工作者，结果回调给监听者）、收藏同事、
 * 云端参数、公共号资料和消息未读人员。除 remoteFavorite 外都在后台线程调用。
 */
public class GetMsgManager {

	private static final GetMsgManager instance = new GetMsgManager();

	private GetMsgManager() {
	}

	public static GetMsgManager getInstance() {
		return instance;
	}

	/** 拉取讨论组的消息记录，结果以类型 3 回调 */
	public void remoteGetMessageList(String groupId, String userId, String lastUpdateTime, Group group) {
		// A blank time falls back to the cached update time of group.groupId, but only when a
		// group with an id is given; otherwise the blank value is passed on.
		String lut = lastUpdateTime;
		if (StringUtils.isBlank(lut) && group != null && !StringUtils.isBlank(group.groupId)) {
			lut = Cache.getUpdateLastUpdateTime(group.groupId);
		}
		EcLite.delayGetMessageList(groupId, userId, lut, 0);
	}

	/** 拉取公共号会话的消息记录（类型 8），并刷新该公共号的会话列表（类型 7） */
	public void remoteGetPublicAccountMessageList(String groupId, String publicId, String lastUpdateTime) {
		EcLite.delayGetPublicAccountMessageList(groupId, publicId, lastUpdateTime, 0);
		EcLite.delayGetPublicAccountGroupList(publicId, Cache.getGroupLastFetchTime(publicId), 0);
	}

	/** 把同事加入收藏 */
	public void remoteFavorite(final ChatMsgTodoActivity act, final PersonDetail person) {
		if (person == null) {
			return;
		}
		FavoriteRequest req = new FavoriteRequest();
		req.setUserId(person.id);
		req.setFlag(1);
		NetInterface.doSimpleHttpRemoter(req, new FavoriteResponse(), new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (r.isOk()) {
					// Turns on the 2 bit of hasOpened while keeping the other bits, e.g. 1 becomes
					// 3, before the cache is updated from this person.
					person.hasOpened = person.hasOpened | 2;
					PersonCacheItem.changeFavorite(person);
					// act is used only to look up the success text; on error, the response's own
					// message is shown instead.
					AndroidUtils.toastShort(act.getString(R.string.collection_success2));
				} else {
					AndroidUtils.toastShort(r.getError());
				}
			}
		});
	}

	/** 重新取云端参数，保存后通知关心参数的界面 */
	public void remoteUpdateMCloudParam(String lastUpdateTime) {
		MCloudParamRequest req = new MCloudParamRequest();
		MCloudParamResponse resp = new MCloudParamResponse();
		HttpRemoter.doRemote(req, resp);
		// Requires both a successful response and a params object; otherwise nothing is cached and
		// the stored time stays as it was.
		if (resp.isOk() && resp.params != null) {
			ShellContextParamsModule.getInstance().cacheMCloudParams(resp.params);
			UserPrefs.setMCloudParamLastUpdateTime(lastUpdateTime);
			BusProvider.postOnMain(new MCloudParamLastUpdateTimeChangeEvent());
		}
	}

	/** 逐个更新公共号资料（ids 以逗号隔开） */
	public void remoteUpdatePublicAccoutsInfo(Context context, String lastUpdateTime, String ids) {
		if (StringUtils.isBlank(ids)) {
			return;
		}
		boolean allOk = true;
		// Ids are split on commas, blank entries are skipped and the rest are trimmed, so "a, ,b"
		// requests "a" and "b". A failed id does not stop the others.
		for (String id : ids.split(",")) {
			if (StringUtils.isBlank(id)) {
				continue;
			}
			PersonIsManagerDetailResponse resp = new PersonIsManagerDetailResponse();
			HttpRemoter.doRemote(new PublicAccountRequest(id.trim()), resp);
			if (resp.isOk() && resp.getPersonDetail() != null) {
				PersonCacheItem.insertOrUpdate(resp.getPersonDetail());
			} else {
				allOk = false;
			}
		}
		// The time is saved only if every id succeeded; profiles that did load stay cached either
		// way.
		if (allOk) {
			UserPrefs.setPublicAccoutLastUpdateTime(lastUpdateTime);
		}
	}

	/** 增量更新自己所发消息的未读人员 */
	public void remoteUpdateMsgUnread() {
		MessageReadListRequest req = new MessageReadListRequest();
		req.setLastUpdateTime(ShellSPConfigModule.getInstance().getMsgUnreadLastUpdateTime());
		MsgReadListResponse resp = new MsgReadListResponse();
		HttpRemoter.doRemote(req, resp);
		if (!resp.isOk() || resp.list == null) {
			return;
		}
		SQLiteDatabase db = StoreManager.getInstance().getDb();
		String table = MsgUnreadCacheItem.DUMY.getStoreName();
		// All rows are written in one transaction. endTransaction in finally rolls back unless
		// setTransactionSuccessful was reached, so an exception partway through leaves no partial
		// batch.
		db.beginTransaction();
		try {
			for (int i = 0; i < resp.list.length(); i++) {
				JSONObject o = resp.list.optJSONObject(i);
				// Entries without a msgId are skipped. Each remaining entry replaces any
				// conflicting row and is stamped with the response's updateTime.
				if (o == null || StringUtils.isBlank(o.optString("msgId"))) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("msgId", o.optString("msgId"));
				values.put("groupId", o.optString("groupId"));
				values.put("unreadCount", o.optInt("unreadCount"));
				JSONArray users = o.optJSONArray("unreadUserIds");
				values.put("unreadUserIds", users == null ? "" : joinIds(users));
				values.put("updateTime", resp.updateTime);
				db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// The stored time advances only after the rows are committed, and only to a non-blank
		// value.
		if (!StringUtils.isBlank(resp.updateTime)) {
			ShellSPConfigModule.getInstance().setMsgUnreadLastUpdateTime(resp.updateTime);
		}
	}

	/**
	 * Joins the array with commas and no spaces, e.g. ["u1","u2"] gives "u1,u2"; an empty array
	 * gives "".
	 */
	private static String joinIds(JSONArray ids) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.length(); i++) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(ids.optString(i));
		}
		return sb.toString();
	}

	/** 取当前企业的云端参数 */
	static class MCloudParamRequest extends Request {
		@Override
		public void genMetaData() {
			setTypeAndAction(2, "3gol/param/list");
		}

		@Override
		public Pair[] getParams() {
			ShellContextParamsModule ctx = ShellContextParamsModule.getInstance();
			// The customer number and app client id are read from the shell context each time the
			// parameters are built.
			return Pair.p("cust3gNo", ctx.getCurCust3gNo()).p("appClientId", ctx.getAppClientID()).get();
		}
	}

	static class MCloudParamResponse extends Response {
		JSONObject params;

		@Override
		protected void decodeBody(JSONObject json) throws Exception {
			// params stays null when data or data.params is missing, and remoteUpdateMCloudParam
			// then skips saving.
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				params = data.optJSONObject("params");
			}
		}
	}

	/** 消息未读人员的增量列表 */
	static class MsgReadListResponse extends Response {
		String updateTime;
		JSONArray list;

		@Override
		protected void decodeBody(JSONObject json) throws Exception {
			// Without a data object both fields stay null, and remoteUpdateMsgUnread then returns
			// early because list is null.
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				updateTime = getString(data, "updateTime");
				list = data.optJSONArray("list");
			}
		}
	}
}
