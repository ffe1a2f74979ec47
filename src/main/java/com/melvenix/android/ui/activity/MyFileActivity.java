/*
 * Shows the user's recent files under a header of entry points (document helper chat, uploads,
 * downloads, favorites). In "choose file" mode it also lets the user tick rows and hand them back
 * to the caller. onCreate builds the views, the database helper and the listeners, then loads the
 * recent list either from the local database or from the server; a server load writes the file
 * infos back to the database in the background and sets a prefs flag that enables the database
 * path next time. modeFlag decides whether a row tap previews the file or toggles its check, and
 * both the send button and the classify screen's result end the activity with a "fileList" extra.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.dao.MyFileRecentDaoHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.MelveNixFragmentActivity2;
import com.melvenix.android.ui.adapter.KdFileListAdatper;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.MyFileRequest;
import com.dornemex.eas.eclite.message.openserver.MyFileResponse;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.FileShareActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyFileActivity extends MelveNixFragmentActivity2 {

	/**
	 * Request code used when starting FileShareActivity; onActivityResult only acts on results
	 * carrying this code.
	 */
	public static final int REQUESTCODE = 100;

	private Button btn_send;
	
	private RelativeLayout fileToPc;
	private RelativeLayout fileUpLoad;
	private RelativeLayout fileDownLoad;
	private RelativeLayout fileCollection;

	/**
	 * Backing list shared with the adapter; because the list view has a header, list position p
	 * maps to index p-1 here.
	 */
	private List<KdDirOrFile> dirOrFiles = new ArrayList<KdDirOrFile>();
	private ListView listview;
	private KdFileListAdatper fileListAdapter;
	/**
	 * Written by the server task's run() and read afterwards in success(); it stays null if the
	 * request threw.
	 */
	private MyFileResponse resp;
	private LoadingFooter mLoadingFooter;
	private LinearLayout linear_send;
	private LinearLayout linear_norecent_myfile;

	private String titleName = "";
	/**
	 * Starts false, but initTitleBar forces it to true for any title other than the choose-file
	 * string, so only the choose-file screen can be in send mode.
	 */
	private boolean modeFlag;  // true 预览模式, false 发送模式
	
	private MyFileRecentDaoHelper myfiledaohelper;
	
	/**
	 * Filled from the server response and handed to saveRecentDatas under type "recent".
	 */
	private List<KdDocInfos> list_fielInfos = new ArrayList<KdDocInfos>();
	/**
	 * Replaced in run() by the database query, then converted into dirOrFiles in success().
	 */
	private List<KdDocInfos> list_saved_fileInfos = new ArrayList<KdDocInfos>();
	
	public static final String DOCUMENT_HELPER_ID = "XT-0060b6fb-b5e9-4764-a36d-e3be66276586";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myfile);
		initActionBar(this);
		initViews();
		initDB();
		initViewsEvent();
		
		// The cached database list is used only when choosing files and a previous server load has
		// been saved; every other case fetches from the server.
		if(getResources().getString(R.string.choose_file).equals(titleName) 
				&& AppPrefs.getIsMyFileSaved()){
			getRecentData();
		}else{
			initRecentFile();
		}

	}

	public void initViews() {
		View headview = LayoutInflater.from(this).inflate(R.layout.myfile_listheadr, null);
		mLoadingFooter = new LoadingFooter(this);
		fileToPc = (RelativeLayout) headview.findViewById(R.id.myfile_topc);
		fileUpLoad = (RelativeLayout) headview.findViewById(R.id.myfile_upload);
		fileDownLoad = (RelativeLayout) headview.findViewById(R.id.myfile_download);
		fileCollection = (RelativeLayout) headview.findViewById(R.id.myfile_collection);
		linear_norecent_myfile = (LinearLayout) headview.findViewById(R.id.myfile_norecent_layout);
		listview = (ListView) findViewById(R.id.myfile_recent_list);
		btn_send = (Button) findViewById(R.id.myfile_sendFileBtn);
		linear_send = (LinearLayout) findViewById(R.id.myfile_linear_sendfile);
		// The header is added as non-selectable, which makes the one-row offset used by the click
		// listener.
		listview.addHeaderView(headview, null, false);
		listview.addFooterView(mLoadingFooter.getView());
		
		// titleName must already hold the intent's title here; in choose-file mode the PC transfer
		// entry is hidden, the send bar is shown and the adapter is built with its flag set to
		// true.
		if (getResources().getString(R.string.choose_file).equals(titleName)) {
			fileToPc.setVisibility(View.GONE);
			linear_send.setVisibility(View.VISIBLE);
			fileListAdapter = new KdFileListAdatper(this, dirOrFiles,true);
		} else {
			fileListAdapter = new KdFileListAdatper(this, dirOrFiles,false);
		}
		listview.setAdapter(fileListAdapter);
	}

	private void initDB() {
		myfiledaohelper = new MyFileRecentDaoHelper("");
	}
	
	/**
	 * Saves on a background task and sets the prefs flag only after the save call returns.
	 */
	private void saveRecentDatas(final List<KdDocInfos> list_fileInfos,final String filetype){
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				myfiledaohelper.saveKdFileInfos(list_fileInfos,filetype);
				AppPrefs.setIsMyFileSaved(true);
				return null;
			}
			
		}, new Void[]{});
	}
	
	/**
	 * run() loads all saved infos, and success() wraps each non-null one in a KdDirOrFile and
	 * appends it. fail() does nothing, so on an error the list stays empty and the no-recent hint
	 * stays hidden.
	 */
	private void getRecentData(){
		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {

					@Override
					public void success(Object data) {
						List<KdDirOrFile> list = new ArrayList<KdDirOrFile>();
						for(int i = 0; i < list_saved_fileInfos.size(); i++){
							KdDirOrFile dirOrfile = new KdDirOrFile();
							dirOrfile.fileInfo = list_saved_fileInfos.get(i);
							if(dirOrfile.fileInfo != null){
								list.add(dirOrfile);
							}
						}
						dirOrFiles.addAll(list);
						if(!dirOrFiles.isEmpty()){
							fileListAdapter.notifyDataSetChanged();
						}else{
							linear_norecent_myfile.setVisibility(View.VISIBLE);
						}
						
					}

					@Override
					public void run(Object data) throws AbsException {
						list_saved_fileInfos = myfiledaohelper.queryAll();
						
					}

					@Override
					public void fail(Object data, AbsException exception) {

					}
				});
	}

	private void initViewsEvent() {
		fileToPc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoDocumentHelper();
				TrackUtil.traceEvent(MyFileActivity.this,"myfile_extrans");
			}
		});
		
		fileUpLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				gotoMyFileOperationClassifyActivity(getResources().getString(R.string.my_upload));
				TrackUtil.traceEvent(MyFileActivity.this,"app_dochelper_myupload");
			}
		});
		
		fileDownLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoMyFileOperationClassifyActivity(getResources().getString(R.string.my_download));
				TrackUtil.traceEvent(MyFileActivity.this,"myfile_download");
			}
		});
		
		fileCollection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoMyFileOperationClassifyActivity(getResources().getString(R.string.my_favorites));
				TrackUtil.traceEvent(MyFileActivity.this,"myfile_favorite");
			}
		});

		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				shareAllSelectFile();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the header and is skipped; tapping position 3, for example, opens
				// dirOrFiles index 2.
				if (position-1 >=0) {
					// In choose-file send mode a tap toggles the row's check instead of opening a
					// preview.
					if(getResources().getString(R.string.choose_file).equals(titleName) && !modeFlag){
						setCheckList(view,position-1);
						return;
					}
					gotoFilePreviewActivity(dirOrFiles.get(position-1));
				}
			}
		});
	}

	private void initRecentFile() {
		// The footer shows loading until success or fail sets it to TheEnd.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {

					@Override
					public void success(Object data) {
						// A failed or empty response shows the no-recent hint. A non-empty one
						// replaces the list, collects the non-null file infos and persists them.
						if (resp != null && resp.isOk()) {
							if (resp.dirOrFiles != null && !resp.dirOrFiles.isEmpty()) {
								linear_norecent_myfile.setVisibility(View.GONE);
								dirOrFiles.clear();
								dirOrFiles.addAll(resp.dirOrFiles);
								fileListAdapter.notifyDataSetChanged();
								list_fielInfos.clear();
								for(int i = 0; i < dirOrFiles.size(); i++){
									KdDocInfos fileInfo = dirOrFiles.get(i).fileInfo;
									if(fileInfo != null){
										list_fielInfos.add(fileInfo);
									}
								}
								saveRecentDatas(list_fielInfos,"recent");
							}else{
								linear_norecent_myfile.setVisibility(View.VISIBLE);
							}
						}else{
							linear_norecent_myfile.setVisibility(View.VISIBLE);
						}
						mLoadingFooter.setState(LoadingFooter.State.TheEnd);
					}

					@Override
					public void run(Object data) throws AbsException {
						// Asks for the first page of 50 recent documents in descending order for
						// the current network id. A JSONException is only printed, and success()
						// then shows the no-recent hint if resp is still null.
						MyFileRequest request = new MyFileRequest(
								MelvenixConfiguration.ip,
								"/docrest/doc/user/showmydoc");
						try {
							request.setPageIndex(0);
							request.setPageSize(50);
							request.setNetworkId(UserPrefs.getNetworkId());
							request.setType("recent");
							request.setDesc(true);
							resp = ActivityIntentTools.operationFile(
									MyFileActivity.this, request);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(Object data, AbsException exception) {
						linear_norecent_myfile.setVisibility(View.VISIBLE);
						mLoadingFooter.setState(LoadingFooter.State.TheEnd);
					}
				});
	}
	
	private void gotoDocumentHelper(){
		AppOperationsUtil.gotoPublicChatActivity(this, DOCUMENT_HELPER_ID, 1);
	}
	
	/**
	 * The check state lives as a Boolean tag on the check image, and a null tag counts as
	 * unchecked. The adapter's check list holds indexes as strings: a first tap on index 2 adds
	 * "2" and shows the pressed tick, and a second tap removes "2".
	 */
	private void setCheckList(View view,int position){
		KdFileListAdatper.FileListViewHolder viewHolder = (KdFileListAdatper.FileListViewHolder) view.getTag();
		Object tagObject = viewHolder.ivFileCheck.getTag();
		boolean originalCheck = false;
		if(tagObject != null){
			originalCheck = (Boolean) tagObject;
		}
		if(!originalCheck){	
			fileListAdapter.getCheckList().add(String.valueOf(position));
		}else{
			fileListAdapter.getCheckList().remove(String.valueOf(position));
		}	
		viewHolder.ivFileCheck.setImageResource(originalCheck ? R.drawable.file_img_tick_normal : R.drawable.file_img_tick_down);
		viewHolder.ivFileCheck.setTag(!originalCheck);
	}
	
	/**
	 * In preview mode the child screen is told to hide its check list and send button; whatever it
	 * returns comes back through REQUESTCODE.
	 */
	public void gotoMyFileOperationClassifyActivity(String titleName) {
		Intent intent = new Intent(this, FileShareActivity.class);
		intent.putExtra("titleName", titleName);
		if(modeFlag){
			intent.putExtra("isShowCheckList", false);
			intent.putExtra("isShowSendBtn", false);
		}else{
			intent.putExtra("isShowCheckList", true);
			intent.putExtra("isShowSendBtn", true);
		}
		startActivityForResult(intent, REQUESTCODE);
	}

	/**
	 * Reads titleName from the intent's "titleName" extra, sets up the mode toggle and, for
	 * non-choose-file titles, hides the toggle and fixes preview mode.
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTitleBgColorAndStyle(R.color.file_common,false,true);
		mTitleBar.setSystemStatusBg(this);
		Intent intent = getIntent();
		if (intent != null) {
			titleName = intent.getExtras().getString("titleName");
		} else {
			titleName = "";
		}
		mTitleBar.setTopTitle(titleName);
		mTitleBar.setRightBtnText(getResources().getString(R.string.preview_mode));
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button label names the mode the next tap switches to: leaving send mode
				// hides the send bar and row checks, and returning shows them again.
				if (!modeFlag) {
					mTitleBar.setRightBtnText(getResources().getString(R.string.send_mode));
					modeFlag = true;
					linear_send.setVisibility(View.GONE);
					fileListAdapter.setShowCheck(false);
				} else {
					mTitleBar.setRightBtnText(getResources().getString(R.string.preview_mode));
					modeFlag = false;
					linear_send.setVisibility(View.VISIBLE);
					fileListAdapter.setShowCheck(true);
				}
				fileListAdapter.notifyDataSetChanged();

			}
		});
		if (!getResources().getString(R.string.choose_file).equals(titleName)) {
			mTitleBar.setRightBtnStatus(View.INVISIBLE);
			modeFlag = true;
		}
	}

	/**
	 * Turns each checked index string back into its dirOrFiles entry, in check-list order, so
	 * ["2","0"] gives the items at indexes 2 then 0. It returns them as a Serializable list with
	 * RESULT_OK and closes.
	 */
	public void shareAllSelectFile() {
		Intent sharePic = new Intent();
		List<String> temp = fileListAdapter.getCheckList();
		List<KdDirOrFile> result = new ArrayList<KdDirOrFile>();
		KdDirOrFile file_;
		int size = temp.size();
		for (int i = 0; i < size; i++) {
			file_ = dirOrFiles.get(Integer.parseInt(temp.get(i)));
			result.add(file_);
		}
		sharePic.putExtra("fileList", (Serializable) result);
		setResult(Activity.RESULT_OK, sharePic);
		finish();
	}

	/**
	 * Only the entry's fileInfo is passed to the preview screen, under "previewfile".
	 */
	private void gotoFilePreviewActivity(KdDirOrFile item) {
		if(item != null){
			Intent previewActivity = new Intent(this, FilePreviewActivity.class);
			previewActivity.putExtra("previewfile",item.fileInfo);
			startActivity(previewActivity);
		}
		
	}

	/**
	 * Relays the child's selected "fileList" as this activity's own result and finishes; a
	 * cancelled result or null data leaves this screen open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE:
			if (resultCode == Activity.RESULT_OK) {
				Intent sharePic = new Intent();
				if (data != null) {
					List<KdDirOrFile> files = (List<KdDirOrFile>) data.getExtras().get("fileList");
					sharePic.putExtra("fileList",
							(Serializable) files);
					setResult(Activity.RESULT_OK, sharePic);
					finish();
				}
			}
			break;

		default:
			break;
		}

	}

}
