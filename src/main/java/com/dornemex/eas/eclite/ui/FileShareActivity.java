/*
 * Lists a user's documents from a server page by page. The title and intent extras pick one of
 * three sources: files a person shared in a group, uploaded documents browsed as a directory tree,
 * or collected and downloaded files. getData runs the matching request on a worker task, and its
 * success callback hands the reply to the matching init*ListView, which appends rows to dirOrFiles
 * (the list behind the adapter) and sets the loading footer. Opening a directory pushes the
 * current id and name onto dirArray and dirNameArray; going back reloads the top entry with
 * dirUpOrDown false, and the upload handler pops the stacks once the reply arrives. After a failed
 * request, collected, downloaded and root-level uploaded lists fall back to rows cached in a local
 * DAO, which successful loads keep filled.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.MyFileRecentDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.domain.KdDocBoxs;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.domain.KdFile;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.TaskManager.TaskRunnable;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.adapter.KdFileListAdatper;
import com.melvenix.android.ui.adapter.KdFileListAdatper.FileListViewHolder;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.MyFileRequest;
import com.dornemex.eas.eclite.message.openserver.MyFileResponse;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FileShareActivity extends MelveNixFragmentActivity {

	private ListView fileListView;
	private Button sendFileBtn;
	/**
	 * Last server reply. A getXxxData call writes it on the worker and the matching init*ListView
	 * reads it in success, so the two always run as a pair.
	 */
	private MyFileResponse resp;

	/**
	 * Id of the directory being shown. "0" is the root loaded by onCreate, and loadNextPage
	 * requests further pages of this id.
	 */
	private String file_pid = "0";
	private String file_pname = "0";
	private String titleName;

	/**
	 * Stack of parent directory ids, pushed on each descent; dirNameArray holds the matching names
	 * and is pushed and popped with it, so both sizes stay equal. An empty stack means the root
	 * level is shown.
	 */
	private ArrayList<String> dirArray = new ArrayList<String>();
	private ArrayList<String> dirNameArray = new ArrayList<String>();
	/**
	 * True when the pending load opens a directory or fetches a page, false when it goes back up;
	 * initUpLoadListView pops the stacks only when it is false.
	 */
	private boolean dirUpOrDown = true;
	private KdFile mFile;

	private boolean isShowSendBtn;
	private boolean isFromShareIcon;
	/**
	 * Rows shown by the adapter. The adapter holds this same list, so it is cleared and appended
	 * in place and never replaced; positions in the check list index into it.
	 */
	private List<KdDirOrFile> dirOrFiles = new ArrayList<KdDirOrFile>();
	private List<KdDocInfos> list_fielInfos = new ArrayList<KdDocInfos>();
	/**
	 * Filled by a DAO query on a worker thread and read later in the success callback.
	 */
	private List<KdDocInfos> downAndCollectFilesFromDB = new ArrayList<KdDocInfos>();
	private List<KdDocInfos> downUpLoadfFilesFromDB = new ArrayList<KdDocInfos>();
	private List<KdDocInfos> list_concration = new ArrayList<KdDocInfos>();

	private KdFileListAdatper fileListAdapter;
	private LoadingFooter mLoadingFooter;

	private TextView no_file_hint_text;
	private ImageView myfile_im;
	private LinearLayout linear_sendfile;
	private LinearLayout content_layout;
	private MyFileRecentDaoHelper myfiledaohelper;

	public static final String EXTRA_KEY_WBUSEID = "extra_wbuserid_key";
	public static final String FILEPREVIEWPERSONICONKEY = "filepersonshareiconkey";
	public static final String FILEPREVIEWPERSONICONINFOKEY = "filepersonshareiconinfokey";
	public static final String FILEDEVOTEUSERID = "filepersondevoteuserid";

	private KdDocInfos fileInfo;
	private PersonDetail devotePerson;

	/**
	 * Set by loadNextPage while a further page is fetched. An empty or failed reply then ends
	 * paging instead of showing the empty hint; the handlers reset it after each reply.
	 */
	private boolean isPaging;
	/**
	 * Page size sent with every request; a reply with fewer rows than this marks the footer
	 * TheEnd.
	 */
	private int PAGESIZE = 20;
	/**
	 * Id of the last task started by getData, kept so close and back can cancel it; -1 before any
	 * load.
	 */
	private int taskId = -1;

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// getExtras() must be non-null, so this activity needs at least one extra; a missing title
		// becomes "".
		titleName = this.getIntent().getExtras().getString("titleName");
		isFromShareIcon = getIntent().getBooleanExtra(FILEPREVIEWPERSONICONKEY, false);
		if (titleName == null)
			titleName = "";
		if (isFromShareIcon) {
			mTitleBar.setRightBtnStatus(View.INVISIBLE);
		}
		mTitleBar.setTopTitle(titleName);
		mTitleBar.setRightBtnText(getString(R.string.close));
		mTitleBar.setTopRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the pending load before finishing, so its callbacks are not left to
				// update the list.
				TaskManager.getInstance().getConcurrentEngineManager().cancelById(taskId, true);
				finish();
			}
		});
		mTitleBar.setTopLeftClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If a parent directory is on the stack, clears rows and selections, re-adds the
				// footer (removing it first so only one exists) and reloads the parent's first
				// page with dirUpOrDown false; at the root it finishes.
				TaskManager.getInstance().getConcurrentEngineManager().cancelById(taskId, true);
				if (dirArray.size() > 0) {
					dirOrFiles.clear();
					fileListAdapter.getCheckList().clear();
					if (fileListView.getFooterViewsCount() > 0) {
						fileListView.removeFooterView(mLoadingFooter.getView());
					}
					fileListView.addFooterView(mLoadingFooter.getView(), null, false);
					fileListView.setAdapter(fileListAdapter);
					dirUpOrDown = false;
					getData(dirArray.get(dirArray.size() - 1), 0);
				} else {
					finish();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fag_xtfile_share);
		// Read before initView, which hides the send bar and passes this flag to the adapter.
		isShowSendBtn = getIntent().getExtras().getBoolean("isShowSendBtn");
		// Created before initView, which adds this footer's view to the list.
		mLoadingFooter = new LoadingFooter(this);
		initDB();
		initView();
		// Must be set before getData, because in person-share mode getSharePersonData reads its
		// groupId.
		fileInfo = (KdDocInfos) getIntent().getSerializableExtra(FILEPREVIEWPERSONICONINFOKEY);
		devotePerson = (PersonDetail) getIntent().getSerializableExtra(FILEDEVOTEUSERID);
		handleIntent();
		getData("0", 0);
	}

	/**
	 * When only a user id was passed, looks the person up in the cache, and uses that person's
	 * name as the title when none was given.
	 */
	private void handleIntent() {
		String wbUserid = this.getIntent().getStringExtra(EXTRA_KEY_WBUSEID);
		if (!TextUtils.isEmpty(wbUserid)) {
			if (devotePerson == null) {
				devotePerson = Cache.getPersonByWbUserId(wbUserid);
			}
			if (TextUtils.isEmpty(titleName) && devotePerson != null) {
				titleName = devotePerson.name;
				mTitleBar.setTopTitle(titleName);
			}
		}
	}

	private void initView() {
		content_layout = (LinearLayout) this.findViewById(R.id.content_layout);
		no_file_hint_text = (TextView) this.findViewById(R.id.no_file_hint_text);
		linear_sendfile = (LinearLayout) this.findViewById(R.id.linear_sendfile);
		myfile_im = (ImageView) this.findViewById(R.id.myfile_image);
		sendFileBtn = (Button) this.findViewById(R.id.sendFileBtn);
		sendFileBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareAllSelectFile();
			}
		});
		if (!isShowSendBtn) {
			linear_sendfile.setVisibility(View.GONE);
		}
		fileListView = (ListView) this.findViewById(R.id.fileListView);
		fileListView.addFooterView(mLoadingFooter.getView(), null, false);
		fileListAdapter = new KdFileListAdatper(this, dirOrFiles, isShowSendBtn);
		fileListView.setAdapter(fileListAdapter);
		fileListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position check skips taps on the footer row, whose position equals the row
				// count.
				if (!dirOrFiles.isEmpty() && position < dirOrFiles.size()) {
					KdDirOrFile item = dirOrFiles.get(position);
					// Opening a directory pushes the current id and name, makes the directory
					// current and loads its first page. Example: at root "0", tapping directory
					// "d1" pushes "0" and requests "d1" page 0.
					if (item.dirInfo != null) {
						dirOrFiles.clear();
						fileListAdapter.getCheckList().clear();
						if (fileListView.getFooterViewsCount() > 0) {
							fileListView.removeFooterView(mLoadingFooter.getView());
						}
						fileListView.addFooterView(mLoadingFooter.getView(), null, false);
						fileListView.setAdapter(fileListAdapter);
						dirUpOrDown = true;
						dirArray.add(file_pid);
						dirNameArray.add(file_pname);
						file_pid = item.dirInfo.id;
						file_pname = item.dirInfo.boxName;
						mTitleBar.setTopTitle(file_pname);
						getData(item.dirInfo.id, 0);
					} else if (item.fileInfo != null) {
						// In send mode, tapping a file toggles its selection instead of opening
						// it.
						if (isShowSendBtn) {
							setCheckList(view, position);
						} else {
							// A file flagged isConcration is opened like a folder by its fileID;
							// any other file goes to FilePreviewActivity as the "previewfile"
							// extra.
							if (item.fileInfo.isConcration) {
								dirUpOrDown = true;
								dirArray.add(file_pid);
								dirNameArray.add(file_pname);
								file_pid = item.fileInfo.fileID;
								file_pname = item.fileInfo.fileName;
								mTitleBar.setTopTitle(file_pname);
								getData(item.fileInfo.fileID, 0);
							} else {
								Intent filePreviewAcitvity = new Intent(FileShareActivity.this, FilePreviewActivity.class);
								filePreviewAcitvity.putExtra("previewfile", item.fileInfo);
								startActivity(filePreviewAcitvity);
							}
						}
					}
				}
			}
		});
		fileListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pages only while the network is up and the footer is neither Loading nor TheEnd.
				if (RuntimeConfig.isNetworkAvailable()) {
					if (mLoadingFooter.getState() == LoadingFooter.State.Loading
							|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
						return;
					}
					// 监听是否滑动到ListView的底部
					if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
							&& totalItemCount != fileListView.getHeaderViewsCount() + fileListView.getFooterViewsCount()
							&& fileListAdapter.getCount() >= PAGESIZE) {
						// Fires when the last row is visible, the list holds more than its header
						// and footer rows, and at least a full page is loaded. Example: 20 rows
						// plus 1 footer gives 21 items; first 15 plus 6 visible reaches 21.
						loadNextPage();
					}
				}
			}
		});
	}

	private void loadNextPage() {
		isPaging = true;
		dirUpOrDown = true;
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		// Page index is rows / PAGESIZE + 1; with 40 rows loaded that is 40 / 20 + 1 = 3.
		getData(file_pid, dirOrFiles.size() / PAGESIZE + 1);
	}

	private void getData(String fileId, final int pageIndex) {
		// While paging, loadNextPage has already set the footer to Loading.
		if (!isPaging) {
			mLoadingFooter.setState(LoadingFooter.State.Loading);
		}
		// run executes on a worker, then success or fail is called. Both run and success branch on
		// the same mode checks, so each request meets its own handler.
		taskId = TaskManager.runInConcurrentTaskManager(fileId, new TaskRunnable<String>() {
			@Override
			public void success(String fileId) {
				try {
					if (isFromShareIcon) {
						initSharePersonListView();
					} else if ("我上传的".equals(titleName)) {
						initUpLoadListView();
					} else {
						initCollectionAndDownloadtListView();
					}
				} catch (Exception e) {
					// Any exception in a handler is only logged, and the footer stays in its
					// current state.
					Log.e("FileShareActivity", "dirOrFiles has cleared but for(...get(i))");
				}
			}

			@Override
			public void run(String fileId) throws AbsException {
				// Request exceptions are only logged; resp then keeps its earlier value and
				// success still runs.
				try {
					if (isFromShareIcon) {
						getSharePersonData(pageIndex);
					} else if ("我上传的".equals(titleName)) {
						getMyUpLoadData(fileId, pageIndex);
					} else {
						getCollectionAndDownLoadData(pageIndex);
					}
				} catch (Exception e) {
					Log.e("FileShareActivity", "JSONEXCEPTION");
				}
			}

			@Override
			public void fail(String fileId, AbsException exception) {
				// Marking the footer TheEnd stops the scroll listener from requesting more pages.
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			}
		});
	}

	/**
	 * Offline fallback: queries cached rows of the given type on a worker, then appends each one
	 * whose fileID is not already shown. An empty result shows the empty hint.
	 */
	private void getDownLoadAndCollectDataFromDB(final String type) {
		TaskManager.runInConcurrentTaskManager(null, new TaskRunnable<Object>() {
			@Override
			public void success(Object data) {
				if (downAndCollectFilesFromDB.isEmpty()) {
					setNoFileText();
				} else {
					// Ids of the files already shown are gathered first, so cached entries already
					// in the list are skipped.
					ArrayList<String> list_fileId = new ArrayList<String>();
					for (int i = 0; i < dirOrFiles.size(); i++) {
						KdDocInfos fileInfo = dirOrFiles.get(i).fileInfo;
						if (fileInfo != null) {
							list_fileId.add(fileInfo.fileID);
						}
					}
					for (int i = 0; i < downAndCollectFilesFromDB.size(); i++) {
						KdDocInfos fileInfo = downAndCollectFilesFromDB.get(i);
						KdDirOrFile k = new KdDirOrFile(null, fileInfo);
						if (!list_fileId.contains(fileInfo.fileID)) {
							dirOrFiles.add(k);
						}
					}
					fileListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void run(Object data) throws AbsException {
				downAndCollectFilesFromDB = myfiledaohelper.queryAll(type);
			}

			@Override
			public void fail(Object data, AbsException exception) {
				setNoFileText();
			}
		});
	}

	/**
	 * Same fallback for uploads, except that shown directory ids also count, so a cached entry
	 * whose fileID equals a listed directory's id is skipped.
	 */
	private void getUpLoadDataFromDB(final String type) {
		TaskManager.runInConcurrentTaskManager(null, new TaskRunnable<Object>() {
			@Override
			public void success(Object data) {
				if (downUpLoadfFilesFromDB.isEmpty()) {
					setNoFileText();
				} else {
					ArrayList<String> list_fileId = new ArrayList<String>();
					for (int i = 0; i < dirOrFiles.size(); i++) {
						KdDocInfos fileInfo = dirOrFiles.get(i).fileInfo;
						KdDocBoxs docInfo = dirOrFiles.get(i).dirInfo;
						if (fileInfo != null) {
							list_fileId.add(fileInfo.fileID);
						} else if (docInfo != null) {
							list_fileId.add(docInfo.id);
						}
					}
					for (int i = 0; i < downUpLoadfFilesFromDB.size(); i++) {
						KdDocInfos fileInfo = downUpLoadfFilesFromDB.get(i);
						KdDirOrFile k = new KdDirOrFile(null, fileInfo);
						if (!list_fileId.contains(fileInfo.fileID)) {
							dirOrFiles.add(k);
						}
					}
					fileListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void run(Object data) throws AbsException {
				downUpLoadfFilesFromDB = myfiledaohelper.queryAll(type);
			}

			@Override
			public void fail(Object data, AbsException exception) {
				setNoFileText();
			}
		});
	}

	private void getCollectionAndDownLoadData(int pageIndex) throws JSONException {
		MyFileRequest request = new MyFileRequest(MelvenixConfiguration.ip, "/docrest/doc/user/showmydoc");
		request.setPageIndex(pageIndex);
		request.setPageSize(PAGESIZE);
		request.setNetworkId(UserPrefs.getNetworkId());
		// Type is "stow" only for the title "我收藏的"; every other title requests "download".
		if ("我收藏的".equals(titleName))
			request.setType("stow");
		else
			request.setType("download");
		request.setDesc(true);
		resp = ActivityIntentTools.operationFile(FileShareActivity.this, request);
	}

	/**
	 * Lists the contents of directory dirPath, sorted by 1 in descending order, with no filter.
	 */
	private void getMyUpLoadData(String dirPath, int pageIndex) throws JSONException {
		MyFileRequest request = new MyFileRequest(MelvenixConfiguration.ip, "/docrest/doc/user/myDocs");
		request.setPageIndex(pageIndex);
		request.setPageSize(PAGESIZE);
		request.setDocBoxId(dirPath);
		request.setFilter(null);
		request.setNetworkId(UserPrefs.getNetworkId());
		request.setSort(1);
		request.setDesc(true);
		resp = ActivityIntentTools.operationFile(FileShareActivity.this, request);
	}

	private void getSharePersonData(int pageIndex) throws JSONException {
		MyFileRequest request = new MyFileRequest(MelvenixConfiguration.ip,
				"/docrest/doc/user/showalluploadfile");
		request.setPageIndex(pageIndex);
		request.setPageSize(PAGESIZE);
		request.setDesc(true);
		request.setNetworkId(UserPrefs.getNetworkId());
		// fileInfo must be non-null here. The query is limited to one uploader only when
		// devotePerson is known.
		request.setThreadId(fileInfo.groupId);
		if (devotePerson != null) {
			request.setDedicatorId(devotePerson.wbUserId);
		}
		resp = ActivityIntentTools.operationFile(FileShareActivity.this, request);
	}

	private void initCollectionAndDownloadtListView() {
		// A non-empty page sets the footer to Idle when full and TheEnd when short, shows the list
		// and appends the rows.
		if (resp.isOk()) {
			if (resp.dirOrFiles == null || resp.dirOrFiles.isEmpty()) {
				if (!isPaging) {
					setNoFileText();
				} else {
					mLoadingFooter.setState(LoadingFooter.State.TheEnd);
					isPaging = false;
				}
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			} else {
				if (resp.dirOrFiles.size() < PAGESIZE) {
					mLoadingFooter.setState(LoadingFooter.State.TheEnd);
				} else {
					mLoadingFooter.setState(LoadingFooter.State.Idle);
				}
				content_layout.setVisibility(View.VISIBLE);
				no_file_hint_text.setVisibility(View.GONE);
				myfile_im.setVisibility(View.GONE);
				dirOrFiles.addAll(resp.dirOrFiles);
				fileListAdapter.notifyDataSetChanged();
				isPaging = false;
				// Rebuilds the cache list from every file row shown so far, not only the new page.
				// Each is tagged "collect" or "download" by title; filetype stays "" for other
				// titles.
				list_fielInfos = new ArrayList<KdDocInfos>();
				String filetype = "";
				for (int i = 0; i < dirOrFiles.size(); i++) {
					KdDocInfos fileInfo = dirOrFiles.get(i).fileInfo;
					if (fileInfo != null) {
						if ("我收藏的".equals(titleName))
							filetype = "collect";
						else if ("我下载的".equals(titleName))
							filetype = "download";
						fileInfo.setFileType(filetype);
						list_fielInfos.add(fileInfo);
					}
				}
				saveFileData(list_fielInfos, filetype);
			}
		} else {
			if (!isPaging) {
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			} else {
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
				isPaging = false;
			}
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			// After a failed request, only the two titles shown here fall back to the cache; other
			// titles leave the list unchanged.
			if ("我收藏的".equals(titleName)) {
				getDownLoadAndCollectDataFromDB("collect");
			} else if ("我下载的".equals(titleName)) {
				getDownLoadAndCollectDataFromDB("download");
			}
		}
	}

	private void saveFileData(final List<KdDocInfos> list_fileInfos, final String filetype) {
		// Runs the DAO write off the main thread.
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				myfiledaohelper.saveKdFileInfos(list_fileInfos, filetype);
				return null;
			}
		});
	}

	/**
	 * Converts each row to KdDocInfos, turning directories into it through KdDocBoxs.getKdDocInfo,
	 * tags each with filetype, then saves them in the background.
	 */
	private void saveDocData(List<KdDirOrFile> list_DocInfos, final String filetype) {
		list_concration = new ArrayList<KdDocInfos>();
		for (int i = 0; i < list_DocInfos.size(); i++) {
			KdDirOrFile dirOrfile = list_DocInfos.get(i);
			if (dirOrfile != null) {
				if (dirOrfile.fileInfo != null) {
					dirOrfile.fileInfo.filetype = filetype;
					list_concration.add(dirOrfile.fileInfo);
				} else if (dirOrfile.dirInfo != null) {
					KdDocInfos docInfo = KdDocBoxs.getKdDocInfo(dirOrfile.dirInfo);
					docInfo.filetype = filetype;
					list_concration.add(docInfo);
				}
			}
		}
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				myfiledaohelper.saveKdFileInfos(list_concration, filetype);
				return null;
			}
		});
	}

	private void initDB() {
		myfiledaohelper = new MyFileRecentDaoHelper("");
	}

	private void initUpLoadListView() throws JSONException {
		if (resp.isOk()) {
			if (resp.getJson() != null) {
				try {
					// Parses the raw reply JSON into a KdFile to get its rows.
					mFile = new KdFile(resp.getJson());
					if (mFile.dirOrFiles != null && mFile.dirOrFiles.size() > 0) {
						if (mFile.dirOrFiles.size() < PAGESIZE) {
							mLoadingFooter.setState(LoadingFooter.State.TheEnd);
						} else {
							mLoadingFooter.setState(LoadingFooter.State.Idle);
						}
						dirOrFiles.addAll(mFile.dirOrFiles);
						// Only root-level rows are cached, under "upload", so the offline fallback
						// can rebuild only the root.
						if (dirArray.size() == 0) {
							saveDocData(dirOrFiles, "upload");
						}
						isPaging = false;
						content_layout.setVisibility(View.VISIBLE);
						no_file_hint_text.setVisibility(View.GONE);
						myfile_im.setVisibility(View.GONE);
						fileListAdapter.notifyDataSetChanged();
					} else {
						if (!isPaging) {
							setNoFileText();
						} else {
							mLoadingFooter.setState(LoadingFooter.State.TheEnd);
							isPaging = false;
						}
						mLoadingFooter.setState(LoadingFooter.State.TheEnd);
					}
					// After a back load, the parent just shown becomes current: its id and name
					// are popped, and the title returns to "我上传的" at the root. Example: viewing d2
					// with stack ["0","d1"], back loads "d1", then file_pid is "d1" and the stack
					// is ["0"].
					if (dirArray.size() != 0 && !dirUpOrDown) {
						file_pid = dirArray.get(dirArray.size() - 1);
						file_pname = dirNameArray.get(dirNameArray.size() - 1);
						dirArray.remove(dirArray.size() - 1);
						dirNameArray.remove(dirNameArray.size() - 1);
						if (dirArray.size() == 0) {
							mTitleBar.setTopTitle("我上传的");
						} else {
							mTitleBar.setTopTitle(file_pname);
						}
					}
				} catch (WeiboException e) {
					// A parse failure is printed and the list stays as it was.
					e.printStackTrace();
				}
			} else {
				if (!isPaging) {
					setNoFileText();
				} else {
					mLoadingFooter.setState(LoadingFooter.State.TheEnd);
					isPaging = false;
				}
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			}
		} else {
			// On failure with no paging, the root falls back to the cache and deeper levels show
			// the empty hint; during paging it only clears isPaging.
			if (!isPaging) {
				if (dirArray.size() == 0) {
					getUpLoadDataFromDB("upload");
				} else {
					setNoFileText();
				}
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			} else {
				isPaging = false;
			}
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
		}
	}

	public void shareAllSelectFile() {
		Intent sharePic = new Intent();
		List<String> temp = fileListAdapter.getCheckList();
		List<KdDirOrFile> result = new ArrayList<KdDirOrFile>();
		int size = temp.size();
		for (int i = 0; i < size; i++) {
			// Check list entries are row positions stored as strings. They stay valid because
			// every place that clears dirOrFiles also clears the check list, and paging only
			// appends.
			KdDirOrFile file_ = dirOrFiles.get(Integer.parseInt(temp.get(i)));
			result.add(file_);
		}
		sharePic.putExtra("fileList", (Serializable) result);
		this.setResult(RESULT_OK, sharePic);
		this.finish();
	}

	private void initSharePersonListView() throws JSONException {
		// Same handling as the collection list, without caching or a cache fallback.
		if (resp.isOk()) {
			if (resp.dirOrFiles == null || resp.dirOrFiles.isEmpty()) {
				if (!isPaging) {
					setNoFileText();
				} else {
					mLoadingFooter.setState(LoadingFooter.State.TheEnd);
					isPaging = false;
				}
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			} else {
				if (resp.dirOrFiles.size() < PAGESIZE) {
					mLoadingFooter.setState(LoadingFooter.State.TheEnd);
				} else {
					mLoadingFooter.setState(LoadingFooter.State.Idle);
				}
				content_layout.setVisibility(View.VISIBLE);
				no_file_hint_text.setVisibility(View.GONE);
				myfile_im.setVisibility(View.GONE);
				dirOrFiles.addAll(resp.dirOrFiles);
				fileListAdapter.notifyDataSetChanged();
				isPaging = false;
			}
		} else {
			if (!isPaging) {
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			} else {
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
				isPaging = false;
			}
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
		}
	}

	private void setCheckList(View view, int position) {
		FileListViewHolder viewHolder = (FileListViewHolder) view.getTag();
		// Selection state lives on the check icon's tag, and a missing tag counts as unchecked.
		// The tap flips the tag and the icon and adds or removes the position string.
		Object obj = viewHolder.ivFileCheck.getTag();
		boolean isCheck = false;
		if (null != obj) {
			isCheck = (Boolean) obj;
		}
		if (!isCheck) {
			fileListAdapter.getCheckList().add(String.valueOf(position));
		} else {
			fileListAdapter.getCheckList().remove(String.valueOf(position));
		}
		viewHolder.ivFileCheck.setImageResource(isCheck ? R.drawable.common_select_uncheck
				: R.drawable.common_select_check);
		viewHolder.ivFileCheck.setTag(!isCheck);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 应用转入后台
		EContactApplication.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 应用转入前台
		EContactApplication.activityResumed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does the same directory-up step as the title bar's back button and
		// consumes the event. At the root, default handling applies.
		if (dirArray.size() != 0 && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			TaskManager.getInstance().getConcurrentEngineManager().cancelById(taskId, true);
			dirOrFiles.clear();
			fileListAdapter.getCheckList().clear();
			if (fileListView.getFooterViewsCount() > 0) {
				fileListView.removeFooterView(mLoadingFooter.getView());
			}
			fileListView.addFooterView(mLoadingFooter.getView(), null, false);
			fileListView.setAdapter(fileListAdapter);
			dirUpOrDown = false;
			getData(dirArray.get(dirArray.size() - 1), 0);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void setNoFileText() {
		content_layout.setVisibility(View.GONE);
		myfile_im.setVisibility(View.VISIBLE);
		no_file_hint_text.setVisibility(View.VISIBLE);
		String text;
		// Hides the list and shows the image and a message chosen by mode and title; any title
		// other than the upload and download ones gets the collection message.
		if (isFromShareIcon) {
			text = getResources().getString(R.string.file_no_persons);
		} else if ("我上传的".equals(titleName)) {
			text = getResources().getString(R.string.file_no_upload);
		} else if ("我下载的".equals(titleName)) {
			text = getResources().getString(R.string.file_no_download);
		} else {
			text = getResources().getString(R.string.file_no_collection);
		}
		no_file_hint_text.setText(text);
	}
}
