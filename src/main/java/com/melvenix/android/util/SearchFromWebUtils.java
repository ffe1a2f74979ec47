/*
 * Runs a paged keyword search on the server through the concurrent task manager and returns the
 * new task id, first cancelling the caller's previous search task. WebSearchRequest sends word,
 * type, page and count to the search action. WebSearchResponse turns each item of data.list into a
 * SearchInfo holding the parsed message, with the group and sender looked up in the local Cache.
 * success then trims the list to the requested limit and reports to the listener.
 */
package com.melvenix.android.util;

import com.melvenix.android.domain.SearchInfo;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在服务端搜索消息(4)、文件(5)、公共号消息(6)，结果为SearchInfo列表（searchType为所搜类型）
 */
public class SearchFromWebUtils {

	/** 每页条数（不限制条数时） */
	private static final int PAGE_SIZE = 20;

	public interface SearchFromWebListener {
		void onSuccess(String keyword, List<SearchInfo> infos, boolean hasMore);

		void onFailed(String error);
	}

	private SearchFromWebUtils() {
	}

	/**
	 * @param taskId     上一次同类搜索的任务id（-1为无），未完成时被取消
	 * @param page       页码，从1开始
	 * @param searchType 4消息，5文件，6公共号消息
	 * @param limitCount 大于0时只取这么多条（多取一条用来判断是否还有更多）
	 */
	public static int startQueryFromWeb(int taskId, final String keyword, final int page, final int searchType,
			final int limitCount, final SearchFromWebListener listener) {
		if (taskId != -1) {
			// The earlier search is cancelled before the new one starts; -1 means there is none to
			// cancel.
			TaskManager.getInstance().getConcurrentEngineManager().cancelById(taskId, true);
		}
		final WebSearchRequest request = new WebSearchRequest(keyword, page, searchType,
				limitCount > 0 ? limitCount + 1 : PAGE_SIZE);
		final WebSearchResponse response = new WebSearchResponse(searchType);
		return TaskManager.runInConcurrentTaskManager(keyword, new TaskManager.TaskRunnable<String>() {
			@Override
			public void run(String data) throws AbsException {
				response.setType(request.getType());
				HttpRemoter.doRemote(request, response);
			}

			@Override
			public void success(String data) {
				if (listener == null) {
					return;
				}
				if (response.isOk()) {
					List<SearchInfo> infos = response.infos;
					boolean hasMore = response.hasMore;
					// If the server returned more rows than the limit, say 4 rows for a limit of
					// 3, the list is cut to 3. The third row is then flagged with ifNextUpToLimit
					// and hasMore is forced to true. Otherwise the server's hasMore is kept.
					if (limitCount > 0 && infos.size() > limitCount) {
						infos = new ArrayList<SearchInfo>(infos.subList(0, limitCount));
						infos.get(limitCount - 1).ifNextUpToLimit = true;
						hasMore = true;
					}
					listener.onSuccess(keyword, infos, hasMore);
				} else {
					listener.onFailed(response.getError());
				}
			}

			@Override
			public void fail(String data, AbsException exception) {
				if (listener != null) {
					// A null exception is reported as an empty error text.
					listener.onFailed(exception == null ? "" : exception.msg);
				}
			}
		});
	}

	/**
	 * 服务端搜索：word关键字，type 4消息/5文件/6公共号消息，page从1开始，count每页条数
	 */
	static class WebSearchRequest extends Request {
		private final String word;
		private final int page;
		private final int searchType;
		private final int count;

		WebSearchRequest(String word, int page, int searchType, int count) {
			this.word = word;
			this.page = page;
			this.searchType = searchType;
			this.count = count;
		}

		@Override
		public void genMetaData() {
			setTypeAndAction(1, "ecLite/convers/search.action");
		}

		@Override
		public Pair[] getParams() {
			return Pair.p("word", word).p("type", searchType).p("page", page).p("count", count).get();
		}
	}

	/**
	 * data: {hasMore, list: [消息（同RecMessageItem，另有groupId）]}
	 */
	static class WebSearchResponse extends Response {
		private final int searchType;
		/**
		 * Filled by decodeBody. The list stays empty when data or list is absent, and hasMore is
		 * false when data is missing.
		 */
		final List<SearchInfo> infos = new ArrayList<SearchInfo>();
		boolean hasMore;

		WebSearchResponse(int searchType) {
			this.searchType = searchType;
		}

		@Override
		protected void decodeBody(JSONObject json) throws Exception {
			JSONObject data = json.optJSONObject("data");
			if (data == null) {
				return;
			}
			hasMore = data.optBoolean("hasMore");
			JSONArray list = data.optJSONArray("list");
			if (list == null) {
				return;
			}
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				SearchInfo info = new SearchInfo();
				info.searchType = searchType;
				info.message = RecMessageItem.parse(o);
				// groupId is read from the raw item and replaces whatever parse left there. The
				// group and the sender are looked up only when their ids are non-blank; otherwise
				// those fields stay unset.
				info.message.groupId = o.optString("groupId");
				if (!StringUtils.isBlank(info.message.groupId)) {
					info.group = Cache.loadGroup(info.message.groupId);
				}
				if (!StringUtils.isBlank(info.message.fromUserId)) {
					info.person = Cache.getPersonDetail(info.message.fromUserId);
				}
				infos.add(info);
			}
		}
	}
}
