/*
 * Builds an in-memory trie of cached people's pinyin and searches it with keypad digit strings,
 * merging the hits with name and phone-number lookups and, in the searchCommon variants, with
 * group and public-account queries. One shared instance holds the trie root, an init flag and a
 * stop flag; startT9 or the first search runs init, and initDbCache clears the flag so the next
 * search rebuilds the trie. Each search resets stop, walks a queue of word nodes that dfs grows,
 * and returns null when stop() was called meanwhile. Person data refresh and delayed bulk updates
 * go through initT9Cache.
 */
package com.dornemex.eas.eclite.t9;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.dao.XTPersonDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.SearchInfo;
import com.melvenix.android.util.VerifyTools;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.message.UpdatePersonInfoUtil;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class T9 {
	

	/**
	 * Message code posted to mHandler before the blocking person-info retry loop in
	 * updateOtherCompanyData.
	 */
	static final int OPERATION_OPEN_DATA = 0;

	/**
	 * Message code posted to mHandler after that retry loop ends, whether or not an update
	 * succeeded.
	 */
	static final int OPERATION_CLOSE_DATA = 1;
	
	private static T9 instance = null;

	/**
	 * Only init assigns this, swapping in a fully built trie, so searches keep the previous root
	 * until a rebuild completes.
	 */
	private T9FirstTrie root = null;

	/**
	 * True once init has started, not once it has finished; initDbCache sets it back to false to
	 * force a rebuild.
	 */
	private boolean isInit = false;

	/**
	 * Cooperative cancel flag: every search sets it false on entry, and dfs and the search loops
	 * check it between steps.
	 */
	private boolean stop = false;

	private boolean isInitT9Cache = false;

	/**
	 * ContentValues queued by initDelay and written in bulk by initT9Cache through initDbCache.
	 */
	private List<ContentValues> initDelay = new LinkedList<ContentValues>();
	private ProgressDialog loadingDialog = null;
	/**
	 * Activity from startT9, used to build the data helpers in initDbCache and searchCommon.
	 */
	private Activity ctx;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	private T9() {

	}
	
	/**
	 * Keeps the activity and builds the trie on a new thread, skipping init if it has already
	 * started. The thread is given a Looper before init runs.
	 */
	public void startT9(Activity context) {
		ctx = context;
		new Thread() {
            public void run() {
                Looper.prepare();
                if(!T9.get().isInit())
                	T9.get().init();
            }
        }.start();
	}

	/**
	 * Lazily creates the single shared instance on first call.
	 */
	public static T9 get() {
		if (instance == null)
			instance = new T9();
		return instance;
	}

	/**
	 * Asks a running search to give up; it then returns null instead of a partial list.
	 */
	public void stop() {
		stop = true;
	}

	public boolean isInitT9Cache() {
		return isInitT9Cache;
	}

	/**
	 * Only queues the values; nothing is written until initT9Cache runs initDbCache.
	 */
	public void initDelay(ContentValues v) {
		initDelay.add(v);
		LogUtil.i("dalvikvm-T9", "initDelay size:" + initDelay.size());
	}
	
	/**
	 * Handles users outside the fixed domain. With no recorded update time it blocks the caller,
	 * retrying the update every 21 seconds. Otherwise it refreshes in the background only on a
	 * fast connection when more than 8 hours (28800 s) have passed.
	 */
	private void updateOtherCompanyData(Activity ctx) {
		isInitT9Cache = true;
		if(Cache.getLastUpdatePersonInfoTime() == 0) {
			mHandler.obtainMessage(OPERATION_OPEN_DATA).sendToTarget();
			int i = 0;
			// update is called once and then once after each sleep, and the loop breaks when i
			// reaches 11. A person-info update that always fails therefore makes 11 attempts and
			// sleeps about 231 seconds in all.
			while(!UpdatePersonInfoUtil.update()) {
				try {
					Thread.sleep(21000);
				} catch (Exception e) {
				}
				i++;
				if(i > 10)
					break;
			}
			mHandler.obtainMessage(OPERATION_CLOSE_DATA).sendToTarget();
		} else {
			long now = System.currentTimeMillis();
			if(ECUtils.isConnectionFast(ctx) && now - Cache.getLastUpdatePersonInfoTime() > 28800 * 1000) {
				new Thread() {
					public void run() {
						Looper.prepare();
						UpdatePersonInfoUtil.update();
					}
				}.start();
			}
		}
	}

	/**
	 * Does nothing when no user name is set. A name without the fixed domain suffix takes the
	 * updateOtherCompanyData path. Otherwise it compares the stored T9 data version with 7: on a
	 * match it applies queued values and may start a background refresh, and on a mismatch it
	 * stores 7 and applies queued values without refreshing.
	 */
	public void initT9Cache(Activity ctx) {
		ShellContextParamsModule contextParam = ShellContextParamsModule.getInstance();
		if(contextParam.getCurUserName() != null) {
            // Locale.US keeps lower-casing stable whatever the device locale, so the suffix
            // comparison doesn't depend on locale rules.
            if(!contextParam.getCurUserName().toLowerCase(Locale.US).endsWith("@company.example")) {
                updateOtherCompanyData(ctx);
                return;
            }
            int version = 7;
            if (version == Cache.getCacheT9DataVersion()) {
                isInitT9Cache = true;
                if (initDelay.size() > 0) {
                    initDbCache(initDelay);
                }

                long now = System.currentTimeMillis();
                // Same refresh rule as updateOtherCompanyData: fast connection and over 8 hours
                // since the last person-info update.
                if (ECUtils.isConnectionFast(ctx) && now - Cache.getLastUpdatePersonInfoTime() > 28800 * 1000) {
                    new Thread() {
                        public void run() {
                            Looper.prepare();
                            UpdatePersonInfoUtil.update();
                        }
                    }.start();
                }
            } else {
                Cache.saveCacheT9DataVersion(version);
                isInitT9Cache = true;
                if (initDelay.size() > 0) {
                    initDbCache(initDelay);
                }
            }
        }
	}

	/**
	 * Reads id and pinyin for every cached person the query admits and inserts each non-empty
	 * pinyin into a fresh trie. That trie replaces root only after the whole cursor has been read.
	 * isInit is set first, so callers that check it don't start a second load. A query error is
	 * logged and still publishes whatever was inserted.
	 */
	public void init() {
		LogUtil.i("dalvikvm-T9", "init begin");
		isInit = true;
		long begin = System.currentTimeMillis();
		Cursor c = null;
		T9FirstTrie tmproot = new T9FirstTrie();
		try {

			// Skips rows whose personId matches the LIKE pattern EXT_% (in LIKE, _ stands for any
			// one character) and rows with negative hasOpened.
			String sql = "select id,pinyin from PersonCacheItem where personId not like 'EXT_%' and hasOpened>=0";
			c = StoreManager.db().rawQuery(sql, new String[0]);
			int numRows = c.getCount();
			c.moveToFirst();
			int index_id = c.getColumnIndex("id");
			int index_pinyin = c.getColumnIndex("pinyin");
			for (int i = 0; i < numRows; i++) {
				// When insertion is disabled the load stops early: finally still closes the
				// cursor, root is left unchanged, and isInit stays true.
				if(!DfineAction.insertEnable)
					return;
				int id = c.getInt(index_id);
				String pinyin = c.getString(index_pinyin);
				if (pinyin != null && pinyin.length() > 0) {
					tmproot.insert(pinyin, new T9Person(id));
				}
				c.moveToNext();
			}

		} catch (Exception ex) {
			LogUtil.e("dalvikvm-T9", "Load from Db Error!", ex);
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		root = tmproot;
		LogUtil.i("dalvikvm-T9",
				"init cache use:" + (System.currentTimeMillis() - begin));
	}

	/**
	 * Writes the values through the person data helper, then clears isInit so the next search
	 * rebuilds the trie from the updated table.
	 */
	public void initDbCache(List<ContentValues> all) {
		XTPersonDataHelper personDataHelper = new XTPersonDataHelper(ctx);
		personDataHelper.bulkUpdateALL(all);
		isInit = false;
	}

	/**
	 * Matches searchWordChars from position i downward through a word's trie, trying every letter
	 * that T9Utils maps to each digit. When the last digit is matched, it intersects the hits
	 * carried so far with the people under the reached trie node and records them with the
	 * per-word match lengths. When a prefix matches before the end, it recurses for the next digit
	 * and also queues every following word node to continue at i+1 with the narrowed hits.
	 */
	private void dfs(T9SearchQueueResult rtn, char[] searchWordChars,
			List<T9SearchQueueNode> queue, T9SearchQueueNode searchQueueNode, int i,
			T9WordTrie trie) {
		if (i >= searchWordChars.length || stop)
			return;

		T9FirstTrie node = searchQueueNode.currentNode;
		T9SearchQueueResult result = searchQueueNode.lastSearchResult;
		char[] chs = T9Utils.getChars(searchWordChars[i]);
		for (char ch : chs) {
			int index = T9Utils.getIndex(ch);

			T9WordTrie nextTrie = null;
			if (trie.next != null)
				nextTrie = trie.next.get(index, null);

			if (nextTrie != null) {
				// Number of digits this word has matched, counted from where the word's match
				// began.
				int len = i - searchQueueNode.begin + 1;
				if (i == searchWordChars.length - 1) {
					List<Integer> matchLength = new LinkedList<Integer>();
					matchLength.add(0, len);

					// Collects matched lengths from this node up through its parents, oldest
					// first, then drops the top-level entry. Example: current len 1, this node's
					// matchLength 2, parent's 0 gives [0,2,1], which becomes [2,1].
					T9SearchQueueNode srTmp = searchQueueNode;
					while (srTmp != null) {
						matchLength.add(0, srTmp.matchLength);
						srTmp = srTmp.parent;
					}
					matchLength.remove(0);

					T9SearchQueueResult result1 = result
							.interSet(nextTrie.getAllData());
					rtn.adjustResult(result1, matchLength
							.toArray(new Integer[matchLength.size()]));
					continue;
				} else {
					dfs(rtn, searchWordChars, queue, searchQueueNode, i + 1,
							nextTrie);
					if (stop)
						break;
					// Narrows the hits to people under this prefix before handing them on, so the
					// next word is searched only among people who also match so far.
					T9SearchQueueResult result1 = result.interSet(nextTrie
							.getAllData());
					// Stops the branch when no person survives the intersection or when no word
					// follows this one.
					if (!result1.isEmpty() && node.next != null) {
						int lenj = node.next.size();
						for (int j = 0; j < lenj; j++) {
							T9FirstTrie node2 = node.next.valueAt(j);
							queue.add(new T9SearchQueueNode(searchQueueNode,
									node2, i + 1, len, result1,
									searchQueueNode.currentWord + 1));
						}
					}
				}
			}
			if (stop)
				break;
		}
	}

	/**
	 * Words holding multibyte characters are looked up by name only. Digit strings run the trie
	 * search over root, breadth first through queue. Words of 4 or more characters add phone and
	 * name matches, and words of 2 to 3 non-numeric single-byte characters do the same. The idSet
	 * keeps each person once, in first-found order.
	 */
	public List<T9SearchResult> search(String searchWord) throws Exception {
		List<T9SearchResult> rtn;
		if (searchWord.length() != searchWord.getBytes().length) { // 测试 有中文
			rtn = new LinkedList<T9SearchResult>();
			List<Integer> pids = PersonCacheItem.getIdByName(searchWord);
			for (int id : pids)
				rtn.add(new T9SearchResult(searchWord, id, new Integer[0]));

		} else {
			if (!isInit())
				init();

			// Local copy so a concurrent init swapping root can't change the trie partway through
			// this search.
			T9FirstTrie tmproot = root;
			if (tmproot == null) {
				rtn = new ArrayList<T9SearchResult>();
			} else {
				stop = false;

				T9SearchQueueResult result = new T9SearchQueueResult(true);
				char[] searchWordChars = searchWord.toCharArray();

				List<T9SearchQueueNode> queue = new LinkedList<T9SearchQueueNode>();
				// Seeds the queue with every top-level word node at digit 0 with an empty prior
				// result.
				if (tmproot.next != null) {
					int i;
					int len = tmproot.next.size();
					for (i = 0; i < len; i++) {
						T9FirstTrie node = tmproot.next.valueAt(i);
						queue.add(new T9SearchQueueNode(null, node, 0, 0,
								T9SearchQueueResult.EMPTY_SEARCH_RESULT, 0));
					}
				}

				while (!queue.isEmpty() && !stop) {
					T9SearchQueueNode searchQueueNode = queue.remove(0);
					T9FirstTrie node = searchQueueNode.currentNode;
					if (node == null)
						continue;

					dfs(result, searchWordChars, queue, searchQueueNode,
							searchQueueNode.begin, node.trie);
					// Only nodes started at digit 0 enqueue their following words at digit 0 too,
					// so a match may begin at any word of a name, not just the first.
					if (searchQueueNode.begin == 0 && node.next != null) {
						int len = node.next.size();
						for (int i = 0; i < len; i++) {
							T9FirstTrie node3 = node.next.valueAt(i);
							queue.add(new T9SearchQueueNode(searchQueueNode,
									node3, 0, 0,
									T9SearchQueueResult.EMPTY_SEARCH_RESULT,
									searchQueueNode.currentWord + 1));
						}
					}
				}

				// A cancelled search returns null, not the hits gathered so far.
				if (stop)
					rtn = null;
				else {
					rtn = new LinkedList<T9SearchResult>();
					Set<Integer> idSet = new HashSet<Integer>();
					Iterator<T9SearchQueueResultData> iter = result.result.keySet()
							.iterator();
					while (iter.hasNext()) {
						T9SearchQueueResultData sqrd = iter.next();
						int personId = sqrd.personId;
						if (idSet.add(personId))
							rtn.add(new T9SearchResult(searchWord, personId,
									sqrd.match));
					}
					
					// Phone matches come first; name ids not already present are each inserted at
					// the front. Example: phone [5,6] and names [7,8] give [8,7,5,6]. The idSet
					// keeps trie hits ahead of these.
					if(searchWord.length() >= 4) {
						List<Integer> pids = PersonCacheItem.getIdByPhonenumber(searchWord);
						List<Integer> nids = PersonCacheItem.getIdByName(searchWord);
						for(Integer nid : nids) {
							if(!pids.contains(nid))
								pids.add(0, nid);
						}
						for (int id : pids) {
							if (idSet.add(id))
								rtn.add(new T9SearchResult(searchWord, id, new Integer[0]));
						}
					}
					// Runs only when parseInt throws, so "12" skips this lookup while "ab" runs
					// it.
					if(searchWord.length() >= 2 && searchWord.length() < 4 && searchWord.length() == searchWord.getBytes().length ) {
						try {
							Integer.parseInt(searchWord);
						} catch (Exception e) {
							List<Integer> pids = PersonCacheItem.getIdByPhonenumber(searchWord);
							List<Integer> nids = PersonCacheItem.getIdByName(searchWord);
							for(Integer nid : nids) {
								if(!pids.contains(nid))
									pids.add(0, nid);
							}
							for (int id : pids) {
								if (idSet.add(id))
									rtn.add(new T9SearchResult(searchWord, id, new Integer[0]));
							}
						}
					}

					if (stop)
						rtn = null;
				}
			}
		}
		return rtn;
	}

	/**
	 * Runs one search for "dzh" on a new instance, bypassing get().
	 */
	public static void main(String[] args) throws Exception {
		String[] strs = { "dzh" };
		for (String s : strs) {
			long start = System.currentTimeMillis();
			new T9().search(s);
		}
	}

	public boolean isInit() {
		return isInit;
	}

	public boolean isStop() {
		return stop;
	}

	/**
	 * With the network org-tree preference off, gathers people by name, trie and (for 4+
	 * characters) phone. Then, in both modes, it adds groups matching the word, groups containing
	 * the matched people, and public accounts. People missing from Cache are dropped but their ids
	 * still count as seen. It returns null if stopped between any two stages, and the result is
	 * never capped.
	 */
	public List<SearchInfo> searchCommon(String searchWord) throws Exception {
		List<SearchInfo> results = new ArrayList<SearchInfo>();

		List<SearchInfo> groups, persons;
		List<SearchInfo> myFiles = null;
		stop = false;

		List<Integer> pids = null;

		// In network org-tree mode no local person search runs, and group membership is looked up
		// using the ids stored with setPids.
		if (!AppPrefs.getIsNetworkOrgTreeInfo()) {
			pids = PersonCacheItem.getIdByName(searchWord);
			persons = new ArrayList<SearchInfo>();

			for (int id : pids) {
				SearchInfo item = new SearchInfo();
				item.searchType = 0;
				item.person = Cache.getPerson(id);
				item.t9SearchResult = new T9SearchResult(searchWord, id,
						new Integer[] {});
				if (item.person == null) {
					continue;
				}
				persons.add(item);
			}

			results.addAll(persons);

			// The name lookup above runs before the trie is guaranteed built; if the trie is still
			// null the name hits are discarded and an empty list is returned.
			if (!isInit())
				init();

			T9FirstTrie tmproot = root;
			if (tmproot == null) {
				results = new ArrayList<SearchInfo>();
				return results;
			}
			T9SearchQueueResult result = new T9SearchQueueResult(true);
			char[] searchWordChars = searchWord.toCharArray();

			List<T9SearchQueueNode> queue = new LinkedList<T9SearchQueueNode>();
			if (tmproot.next != null) {
				int i;
				int len = tmproot.next.size();
				for (i = 0; i < len; i++) {
					T9FirstTrie node = tmproot.next.valueAt(i);
					queue.add(new T9SearchQueueNode(null, node, 0, 0,
							T9SearchQueueResult.EMPTY_SEARCH_RESULT, 0));
				}
			}

			while (!queue.isEmpty() && !stop) {
				T9SearchQueueNode searchQueueNode = queue.remove(0);
				T9FirstTrie node = searchQueueNode.currentNode;
				if (node == null)
					continue;

				dfs(result, searchWordChars, queue, searchQueueNode,
						searchQueueNode.begin, node.trie);
				if (searchQueueNode.begin == 0 && node.next != null) {
					int len = node.next.size();
					for (int i = 0; i < len; i++) {
						T9FirstTrie node3 = node.next.valueAt(i);
						queue.add(new T9SearchQueueNode(searchQueueNode, node3,
								0, 0, T9SearchQueueResult.EMPTY_SEARCH_RESULT,
								searchQueueNode.currentWord + 1));
					}
				}
			}

			if (stop)
				return null;

			// Seeded with the name-match ids so trie hits for the same person are not added twice.
			Set<Integer> idSet = new HashSet<Integer>(pids);
			Iterator<T9SearchQueueResultData> iter = result.result.keySet().iterator();

			if (pids == null)
				pids = new LinkedList<Integer>();
			while (iter.hasNext()) {
				T9SearchQueueResultData sqrd = iter.next();
				int personId = sqrd.personId;
				if (idSet.add(personId)) {
					// pids gathers every matched id, including those without a cached person, and
					// is later turned into person ids for the group-member query.
					pids.add(personId);
					SearchInfo item = new SearchInfo();
					item.searchType = 0;
					item.person = Cache.getPerson(personId);
					item.t9SearchResult = new T9SearchResult(searchWord,
							personId, sqrd.match);
					if (item.person == null) {
						continue;
					}
					results.add(item);
				}
			}
			if (searchWord.length() >= 4) {
				List<Integer> tmp_pids = PersonCacheItem
						.getIdByPhonenumber(searchWord);
				if (pids == null)
					pids = new LinkedList<Integer>();
				if (tmp_pids != null)
					pids.addAll(tmp_pids);
				List<Integer> nids = PersonCacheItem.getIdByName(searchWord);
				for (Integer nid : nids) {
					if (!pids.contains(nid))
						pids.add(0, nid);
				}
				for (int id : pids) {
					if (idSet.add(id)) {
						SearchInfo item = new SearchInfo();
						item.searchType = 0;
						item.person = Cache.getPerson(id);
						item.t9SearchResult = new T9SearchResult(searchWord,
								id, new Integer[] {});
						if (item.person == null) {
							continue;
						}
						results.add(item);
					}
				}
			}

		}
		// The group and public-account stages below run for both preference settings, each guarded
		// by a stop check.
		XTMessageDataHelper messageDataHelper;

		if (stop)
			results = null;
		else {
			messageDataHelper = new XTMessageDataHelper(ctx, 0, null);
			groups = messageDataHelper.queryGroupsByKey(searchWord);

			if (groups != null) {
				results.addAll(groups);
			}
			if (stop)
				results = null;
			else {
				List<SearchInfo> groupsByPerson;
				if (AppPrefs.getIsNetworkOrgTreeInfo()) {
					List<String> personIds = getPids();
					groupsByPerson = messageDataHelper.queryGroupsByPersonIds(
							personIds, searchWord, groups);
					if (groupsByPerson != null) {
						results.addAll(groupsByPerson);
					}
				} else {
					// Converts the numeric ids collected above into person id strings for the
					// membership query.
					List<String> personIds = PersonCacheItem
							.getPersonIdByPids(pids);
					groupsByPerson = messageDataHelper.queryGroupsByPersonIds(
							personIds, searchWord, groups);
					if (groupsByPerson != null) {
						results.addAll(groupsByPerson);
					}
				}

				if (stop)
					results = null;
				else {
					List<SearchInfo> pubAccs = messageDataHelper
							.queryPublicAccountByKey(searchWord);
					if (pubAccs != null) {
						results.addAll(pubAccs);
					}
					if (stop)
						results = null;

					else {

						if (myFiles != null) {
							results.addAll(myFiles);
						}

						if (stop)
							results = null;
					}

				}

			}

		}

		return results;
	}

	// 带数量，带类型，支持更多搜索
	public List<SearchInfo> searchCommon(String searchWord,
			boolean ifSearchContact, boolean ifSearchGroupName,
			boolean ifSearchGroupMembers, boolean ifSearchPublicGroup,
			boolean ifSearchFiles, int limitCount) throws Exception {
		List<SearchInfo> results = new ArrayList<SearchInfo>();

		List<SearchInfo> groups = null, persons = null;
		stop = false;

		// 查询联系人信息
		List<Integer> pids = null;
		// Shared across the name, trie and phone stages so one person appears only once in the
		// contact results.
		Set<Integer> idSet = new HashSet<Integer>();
		if (ifSearchContact) {
			pids = PersonCacheItem.getIdByName(searchWord);
			persons = new ArrayList<SearchInfo>();

			for (int id : pids) {
				if (idSet.add(id)) {
					SearchInfo item = new SearchInfo();
					item.searchType = 0;
					item.person = Cache.getPerson(id);
					item.t9SearchResult = new T9SearchResult(searchWord, id,
							new Integer[] {});
					if (item.person == null) {
						continue;
					}
					persons.add(item);
					// Contacts draw on one limit across all three stages; once it is hit, the name
					// loop breaks and later stages add no more people.
					if (VerifyTools.ifUpToLimitCounts(persons,
							limitCount > 0 ? limitCount + 1 : limitCount)) {
						persons.remove(persons.size() - 1);
						SearchInfo item2 = persons.get(persons.size() - 1);
						item2.ifNextUpToLimit = true;
						persons.set(persons.size() - 1, item2);
						break;
					}
				}
			}

			if (!isInit())
				init();

			T9FirstTrie tmproot = root;
			if (tmproot == null) {
				results = new ArrayList<SearchInfo>();
				return results;
			}
			T9SearchQueueResult result = new T9SearchQueueResult(true);
			char[] searchWordChars = searchWord.toCharArray();

			List<T9SearchQueueNode> queue = new LinkedList<T9SearchQueueNode>();
			if (tmproot.next != null) {
				int i;
				int len = tmproot.next.size();
				for (i = 0; i < len; i++) {
					T9FirstTrie node = tmproot.next.valueAt(i);
					queue.add(new T9SearchQueueNode(null, node, 0, 0,
							T9SearchQueueResult.EMPTY_SEARCH_RESULT, 0));
				}
			}

			while (!queue.isEmpty() && !stop) {
				T9SearchQueueNode searchQueueNode = queue.remove(0);
				T9FirstTrie node = searchQueueNode.currentNode;
				if (node == null)
					continue;

				dfs(result, searchWordChars, queue, searchQueueNode,
						searchQueueNode.begin, node.trie);
				if (searchQueueNode.begin == 0 && node.next != null) {
					int len = node.next.size();
					for (int i = 0; i < len; i++) {
						T9FirstTrie node3 = node.next.valueAt(i);
						queue.add(new T9SearchQueueNode(searchQueueNode, node3,
								0, 0, T9SearchQueueResult.EMPTY_SEARCH_RESULT,
								searchQueueNode.currentWord + 1));
					}
				}
			}

			if (stop)
				return null;

			Iterator<T9SearchQueueResultData> iter = result.result.keySet().iterator();

			if (pids == null)
				pids = new LinkedList<Integer>();
			boolean ifLimit = false;
			while (iter.hasNext()) {
				T9SearchQueueResultData sqrd = iter.next();
				int personId = sqrd.personId;
				// Ids are still added to pids before the limit check, so the group-member search
				// sees every matched person, not just those shown.
				if (idSet.add(personId)) {
					pids.add(personId);
					SearchInfo item = new SearchInfo();
					item.searchType = 0;
					item.person = Cache.getPerson(personId);
					item.t9SearchResult = new T9SearchResult(searchWord,
							personId, sqrd.match);
					if (item.person == null) {
						continue;
					}
					// ifLimit is set after trimming, so the loop ends at the next person that has
					// a cache entry.
					if (ifLimit)
						break;
					persons.add(item);
					if (VerifyTools.ifUpToLimitCounts(persons,
							limitCount > 0 ? limitCount + 1 : limitCount)) {
						persons.remove(persons.size() - 1);
						SearchInfo item2 = persons.get(persons.size() - 1);
						item2.ifNextUpToLimit = true;
						persons.set(persons.size() - 1, item2);
						ifLimit = true;
					}

				}
			}
			if (searchWord.length() >= 4) {
				List<Integer> tmp_pids = PersonCacheItem
						.getIdByPhonenumber(searchWord);
				if (pids == null)
					pids = new LinkedList<Integer>();
				if (tmp_pids != null)
					pids.addAll(tmp_pids);
				List<Integer> nids = PersonCacheItem.getIdByName(searchWord);
				for (Integer nid : nids) {
					if (!pids.contains(nid))
						pids.add(0, nid);
				}
				boolean ifLimitNum = false;
				for (int id : pids) {
					if (idSet.add(id)) {
						SearchInfo item = new SearchInfo();
						item.searchType = 0;
						item.person = Cache.getPerson(id);
						item.t9SearchResult = new T9SearchResult(searchWord,
								id, new Integer[] {});
						if (item.person == null) {
							continue;
						}
						if (ifLimitNum)
							break;
						persons.add(item);
						if (VerifyTools.ifUpToLimitCounts(
								persons,
								limitCount > 0 ? limitCount + 1 : limitCount)) {
							persons.remove(persons.size() - 1);
							SearchInfo item2 = persons.get(persons.size() - 1);
							item2.ifNextUpToLimit = true;
							persons.set(persons.size() - 1, item2);
							ifLimitNum = true;
						}
					}
				}
			}

		}
		if (persons != null) {
			results.addAll(persons);
		}
		if (stop)
			results = null;
		else {
			XTMessageDataHelper messageDataHelper;
			// 查询全部群名称
			if (ifSearchGroupName) {
				messageDataHelper = new XTMessageDataHelper(ctx, 0, null);
				groups = messageDataHelper.queryGroupsByKey(
						searchWord,
						limitCount > 0 ? limitCount + 1 : limitCount);
				if (VerifyTools.ifUpToLimitCounts(groups, limitCount > 0 ? limitCount + 1
						: limitCount)) {
					groups.remove(groups.size() - 1);
					SearchInfo item2 = groups.get(groups.size() - 1);
					item2.ifNextUpToLimit = true;
					groups.set(groups.size() - 1, item2);
				}

				if (groups != null) {
					results.addAll(groups);
				}
			}
			if (stop)
				results = null;
			else {
				// 群成员
				if (ifSearchGroupMembers&&!VerifyTools.ifUpToLimitCounts(groups, limitCount)) {
					// When contacts were not searched, runs the person search without building
					// SearchInfo items, just to get ids.
					if (pids == null)
						pids = initPids(searchWord);
					int curGroupSize = groups != null ? groups.size() : 0;
					int membersLimit = limitCount > 0 ? limitCount
							- curGroupSize : limitCount;
					List<SearchInfo> groupsByPerson;
					messageDataHelper = new XTMessageDataHelper(ctx, 0, null);
					List<String> personIds = PersonCacheItem
							.getPersonIdByPids(pids);
					groupsByPerson = messageDataHelper.queryGroupsByPersonIds(
							personIds, searchWord, groups,
							membersLimit > 0 ? membersLimit + 1 : membersLimit);
					if (VerifyTools.ifUpToLimitCounts(groupsByPerson, membersLimit > 0 ? membersLimit
							+ 1 : membersLimit)) {
						groupsByPerson.remove(groupsByPerson.size() - 1);
						SearchInfo item2 = groupsByPerson
								.get(groupsByPerson.size() - 1);
						item2.ifNextUpToLimit = true;
						groupsByPerson.set(groupsByPerson.size() - 1, item2);
					}

					if (groupsByPerson != null) {
						results.addAll(groupsByPerson);
					}
				}
				if (stop)
					results = null;
				else {
					// 查询公共号
					if (ifSearchPublicGroup) {
						messageDataHelper = new XTMessageDataHelper(ctx, 0, null);
						List<SearchInfo> pubAccs = messageDataHelper
								.queryPublicAccountByKey(
										searchWord,
										limitCount > 0 ? limitCount + 1
												: limitCount);
						if (VerifyTools.ifUpToLimitCounts(pubAccs, limitCount > 0 ? limitCount + 1
								: limitCount)) {
							pubAccs.remove(pubAccs.size() - 1);
							SearchInfo item2 = pubAccs.get(pubAccs.size() - 1);
							item2.ifNextUpToLimit = true;
							pubAccs.set(pubAccs.size() - 1, item2);
						}
						if (pubAccs != null) {
							results.addAll(pubAccs);
						}
					}

					if (stop)
						results = null;
					else {
						if (stop)
							results = null;
					}

				}

			}

		}

		return results;
	}

	/**
	 * Repeats the person-matching pipeline but returns only numeric ids: name matches, then trie
	 * hits, then (for 4+ characters) phone and name lookups, with no caching checks or limits. It
	 * returns null for a null word, a missing trie or a cancelled search.
	 */
	private List<Integer> initPids(String searchWord) {
		List<Integer> pids;
		pids = null;
		if (searchWord == null)
			return null;
		pids = PersonCacheItem.getIdByName(searchWord);

		if (!isInit())
			init();

		T9FirstTrie tmproot = root;
		if (tmproot == null) {
			return null;

		}
		T9SearchQueueResult result = new T9SearchQueueResult(true);
		char[] searchWordChars = searchWord.toCharArray();

		List<T9SearchQueueNode> queue = new LinkedList<T9SearchQueueNode>();
		if (tmproot.next != null) {
			int i;
			int len = tmproot.next.size();
			for (i = 0; i < len; i++) {
				T9FirstTrie node = tmproot.next.valueAt(i);
				queue.add(new T9SearchQueueNode(null, node, 0, 0,
						T9SearchQueueResult.EMPTY_SEARCH_RESULT, 0));
			}
		}

		while (!queue.isEmpty() && !stop) {
			T9SearchQueueNode searchQueueNode = queue.remove(0);
			T9FirstTrie node = searchQueueNode.currentNode;
			if (node == null)
				continue;

			dfs(result, searchWordChars, queue, searchQueueNode,
					searchQueueNode.begin, node.trie);
			if (searchQueueNode.begin == 0 && node.next != null) {
				int len = node.next.size();
				for (int i = 0; i < len; i++) {
					T9FirstTrie node3 = node.next.valueAt(i);
					queue.add(new T9SearchQueueNode(searchQueueNode, node3, 0,
							0, T9SearchQueueResult.EMPTY_SEARCH_RESULT,
							searchQueueNode.currentWord + 1));
				}
			}
		}

		if (stop)
			return null;

		Set<Integer> idSet = new HashSet<Integer>(pids);
		Iterator<T9SearchQueueResultData> iter = result.result.keySet().iterator();
		if (pids == null)
			pids = new LinkedList<Integer>();
		while (iter.hasNext()) {
			T9SearchQueueResultData sqrd = iter.next();
			int personId = sqrd.personId;
			if (idSet.add(personId)) {
				pids.add(personId);
			}
		}
		if (searchWord.length() >= 4) {
			List<Integer> tmp_pids = PersonCacheItem
					.getIdByPhonenumber(searchWord);
			if (pids == null)
				pids = new LinkedList<Integer>();
			if (tmp_pids != null)
				pids.addAll(tmp_pids);
			List<Integer> nids = PersonCacheItem.getIdByName(searchWord);
			for (Integer nid : nids) {
				if (!pids.contains(nid))
					pids.add(0, nid);
			}
		}
		return pids;
	}

	/**
	 * Returns null for a null or empty person list and a new empty list otherwise.
	 */
	private List<SearchInfo> searchGroupByPerson(List<SearchInfo> persons,
			List<SearchInfo> groups) {
		if (persons == null || persons.isEmpty())
			return null;

		List<SearchInfo> rttGroups = new ArrayList<SearchInfo>();

		return rttGroups;
	}

	/**
	 * Person id strings kept by setPids and read by searchCommon when the network org-tree
	 * preference is on.
	 */
	List<String> pids = null;

	public List<String> getPids() {
		return pids;
	}

	public void setPids(List<String> pids) {
		this.pids = pids;
	}
}
