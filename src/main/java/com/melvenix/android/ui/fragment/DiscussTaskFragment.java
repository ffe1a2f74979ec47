package com.melvenix.android.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dao.StatusDraftHelper;
import com.melvenix.android.dao.WorkDataHelper;
import com.melvenix.android.data.Category;
import com.melvenix.android.domain.Attachment;
import com.melvenix.android.domain.Comment;
import com.melvenix.android.domain.CommonSession;
import com.melvenix.android.domain.Draft;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.domain.Task;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.GJHttpEngineManager;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;
import com.melvenix.android.packet.HttpClientUpdateCommentPacket;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.packet.task.TaskBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.activity.TimelineMoreAttachmentsActivity;
import com.melvenix.android.ui.adapter.SessionAdapter;
import com.melvenix.android.ui.view.ExpressionView;
import com.melvenix.android.ui.view.HighLightTextView;
import com.melvenix.android.ui.view.MultExpressionView;
import com.melvenix.android.ui.view.SessionListBuilder;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.nostra13.universalimageloader.utils.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;

/**
 * Activity that answers the session adapter's row clicks, the list builder's load requests, and
 * clicks on the attach, send and done buttons.
 */
public class DiscussTaskFragment extends SwipeBackActivity
		implements SessionAdapter.OnSessionEventListener, SessionListBuilder.SessionListBuilderEvent, View.OnClickListener {

	public final static String DISCUSSTASKFRAGMENT_TODOID_KEY = "todo_id";
	public final static String DISCUSSTASKFRAGMENT_TODO_TYPE_KEY = "todo_type";
	public final static String DISCUSSTASKFRAGMENT_COMMENT_COUNT_KEY = "comment_count";
	public final static String DISCUSSTASKFRAGMENT_TASK_KEY = "task";
	public final static String DISCUSSTASKFRAGMENT_TASKID_KEY = "task_id";
	public final static String DISCUSSTASKFRAGMENT_CATEGORY_KEY = "category";

	private TextView work_comments;
	private HighLightTextView work_content;
	private TextView work_creater;
	private TextView work_time;
	private EditText etMsgContent;
	private ImageView iv_is_done;

	private MultExpressionView mExpressionView;

	/**
	 * Single store for the thread, keyed by server id when a session has one and otherwise by its
	 * local id; initViewValue replaces it with an empty map each time the task is (re)shown.
	 */
	public HashMap<String, CommonSession> mAllCommonSessionMap;
	public SessionListBuilder mSessionListBuilder;
	/**
	 * Target file for the camera capture; onSaveInstanceState keeps its path so onActivityResult
	 * can still find it if the activity is recreated while the camera is open.
	 */
	public File mTakePhotoFile;

	private Task mTask;
	private String mTaskID = "";// 任务id
	private String mTodoID = "";// 待办id；
	private Category mCategory;
	/**
	 * Whether the current user's executor entry is finished; it picks the tick icon and whether a
	 * tap calls update2Finish or update2UnFinish.
	 */
	private boolean isDone = false;
	private boolean canEdit = false;// 只有创建人和负责人具有编辑权限
	private ProgressDialog mProgressDialog;
	private WorkDataHelper mWorkDataHelper;
	/**
	 * Count passed in by the caller, shown only until the thread loads; after that
	 * updateCommentNum shows the map size instead.
	 */
	private int mTodoCommentCount = 0;
	/**
	 * Task fetch, comment loads and every send are queued on this one engine manager, while finish
	 * and unfinish go to the concurrent one.
	 */
	private GJHttpEngineManager mGjHttpSerialEngineManager = HttpManager.getInstance().getSerialEngineManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_task);
		// initView must come first because initDatas writes into work_comments and iv_is_done,
		// which initView looks up.
		initView();
		initDatas();
		// Restores the pending camera file after a process or configuration restart, so a photo
		// taken before recreation can still be read.
		if (savedInstanceState != null && savedInstanceState.getString("mTakePhotoFile") != null) {
			mTakePhotoFile = new File(savedInstanceState.getString("mTakePhotoFile"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only once a capture has been started; otherwise no key is written and onCreate
		// leaves the field null.
		if (mTakePhotoFile != null) {
			outState.putString("mTakePhotoFile", mTakePhotoFile.getAbsolutePath());
		}
	}

	@Override
	protected void onDestroy() {
		// Both objects are created in initView, so they exist here even when the task never
		// loaded.
		mSessionListBuilder.recycle();
		mExpressionView.recycle();
		super.onDestroy();
	}

	private void initView() {
		etMsgContent = (EditText) findViewById(R.id.discuss_task_textContent);
		// Records at touch-down whether the list's last row is visible, so that when the keyboard
		// opens the list jumps to the bottom only for a user who was already there.
		etMsgContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTouchBeforeVisiable = mSessionListBuilder.isLastItemVisiable();
				}
				// Passing the event on keeps normal cursor and focus handling in the text box.
				return v.onTouchEvent(event);
			}
		});

		ListView lvSessionListView = (ListView) findViewById(R.id.discuss_task_lv_messages);
		// Inflated without a parent and handed to SessionListBuilder as its only header view; the
		// header fields below are found inside it, not in the activity layout.
		View view = LayoutInflater.from(this).inflate(R.layout.discuss_task_header, null);
		// Any touch on the thread hides both the keyboard and the function panel, then lets the
		// list scroll as usual.
		lvSessionListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ActivityUtils.hideInputManager(DiscussTaskFragment.this);
				mExpressionView.hide();
				return v.onTouchEvent(event);
			}
		});
		work_content = (HighLightTextView) view.findViewById(R.id.discuss_task_header_workContent);
		work_creater = (TextView) view.findViewById(R.id.discuss_task_header_workCreater);
		work_time = (TextView) view.findViewById(R.id.discuss_task_header_workTime);
		work_comments = (TextView) view.findViewById(R.id.discuss_task_header_workComments);
		iv_is_done = (ImageView) view.findViewById(R.id.iv_is_done);
		ArrayList<View> list = new ArrayList<View>(1);
		list.add(view);
		mSessionListBuilder = new SessionListBuilder(this, lvSessionListView, list, this, this);

		// LinkedHashMap keeps insertion order, so the panel shows image, camera, video and face in
		// that order; each key is a string resource and its value is the drawable.
		LinkedHashMap<Integer, Integer> data = new LinkedHashMap<Integer, Integer>();
		data.put(R.string.multexpression_item_image, R.drawable.selector_dm_btn_picture);
		data.put(R.string.multexpression_item_camera, R.drawable.selector_dm_btn_photo);
		data.put(R.string.multexpression_item_video, R.drawable.selector_work_btn_video);
		data.put(R.string.multexpression_item_face, R.drawable.selector_dm_btn_face);
		mExpressionView = new MultExpressionView(this, etMsgContent, findViewById(R.id.discuss_task_root), (LinkedHashMap) data);
		mExpressionView.setOnFunctionItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
				// The switch matches the position argument against the same string resource keys
				// used to build the panel's map.
				switch (postion) {
				case R.string.multexpression_item_camera:
					// Creates the image directory if needed and names the capture by the current
					// millisecond time, giving <dir><millis>.jpg; the result returns under
					// ACTIVITY_REQUEST_CODE_TAKEPHOTO.
					File file = new File(FileUtils.SDCARD_IMAGE_STORE_DIR);
					if (!file.isDirectory()) {
						file.mkdirs();
					}
					mTakePhotoFile = new File(String.format("%s%s.jpg", FileUtils.SDCARD_IMAGE_STORE_DIR,
							String.valueOf(System.currentTimeMillis())));
					StatusNewActivity.openCameraCapture(DiscussTaskFragment.this, ACTIVITY_REQUEST_CODE_TAKEPHOTO,
							mTakePhotoFile);
					mExpressionView.hide();
					break;
				case R.string.multexpression_item_image:
					StatusNewActivity.openSystemPhotoChoose(DiscussTaskFragment.this,
							ACTIVITY_REQUEST_CODE_MULTIIMGS);
					mExpressionView.hide();
					break;
				case R.string.multexpression_item_video:
					StatusNewActivity.openMakeVideo(DiscussTaskFragment.this, ACTIVITY_REQUEST_CODE_MAKEVIDEO);
					mExpressionView.hide();
					break;
				// Unlike the other items this keeps the panel open and only switches it to the
				// expression grid.
				case R.string.multexpression_item_face:
					mExpressionView.showExpression();
					break;
				}
			}
		});
		mExpressionView.setOnExpressionStatusChangeListener(new ExpressionView.OnExpressionStatusChangeListener() {
			@Override
			public void onInputManagerChange(boolean open) {
				// Runs when the keyboard opens or closes; scrolling to the bottom only when the
				// last row was visible at touch-down keeps a reader who scrolled up in place.
				if (open && mTouchBeforeVisiable) {
					mSessionListBuilder.localBottom(true);
				}
			}

			@Override
			public void onChange(boolean open) {
			}
		});
	}

	/**
	 * Counts every entry in the map, including local drafts and failed sends, not only server
	 * comments; for example 18 server comments plus 2 pending drafts shows 20.
	 */
	private void updateCommentNum() {
		String bookTest = String.format(getResources().getString(R.string.replay_number),
				mAllCommonSessionMap.size());
		work_comments.setText(bookTest);
	}

	private void initDatas() {
		mTaskID = getIntent().getStringExtra(DISCUSSTASKFRAGMENT_TASKID_KEY);
		if (mTaskID == null) {

			Uri uri = getIntent().getData();
			if (null != uri && "todo".equals(uri.getHost())) {
				mTaskID = uri.getQueryParameter("id");
			}
		}
		mTodoID = getIntent().getStringExtra(DISCUSSTASKFRAGMENT_TODOID_KEY);
		mTodoCommentCount = getIntent().getIntExtra(DISCUSSTASKFRAGMENT_COMMENT_COUNT_KEY, 0);
		mCategory = (Category) getIntent().getSerializableExtra(DISCUSSTASKFRAGMENT_CATEGORY_KEY);
		if (mCategory == null) {
			mCategory = Category.Todo.UNDO;
		}

		// First guess from the category only; getTask later overwrites it from the task's executor
		// list.
		if (Category.Todo.DONE.equals(mCategory)) {
			isDone = true;
		} else {
			isDone = false;
		}

		mWorkDataHelper = new WorkDataHelper(this, mCategory);
		// work_comments
		String bookTest = String.format(getResources().getString(R.string.replay_number), mTodoCommentCount);
		work_comments.setText(bookTest);
		iv_is_done.setImageResource((isDone ? R.drawable.file_img_tick_down : R.drawable.file_img_tick_normal));
		// With no id, no request is made, the header keeps its placeholders and initListener never
		// runs, so the send and done buttons are not wired.
		if (StringUtils.hasText(mTaskID)) {
			getTask();
		}
	}

	/**
	 * Needs mTask; it wires the buttons and fills the header, then resets the map and calls
	 * initMsgListData, so every call (after getTask or after the edit screen returns) reloads the
	 * thread from scratch.
	 */
	private void initViewValue() {
		if (mTask != null) {
			initListener();
			// The pattern matches bracketed tokens without whitespace, such as "[smile]", which
			// ExpressionUtil turns into image spans.
			SpannableString spannableString = ExpressionUtil.getExpressionString(this, mTask.content, "\\[\\S*?\\]");
			work_content.setText(spannableString, null, null);
			work_creater.setText(mTask.createUser.screenName);
			iv_is_done.setImageResource((isDone ? R.drawable.file_img_tick_down : R.drawable.file_img_tick_normal));
			work_time.setText(Utils.getRelativeDateUnYear(mTask.createDate));
			mAllCommonSessionMap = new HashMap<String, CommonSession>();
			mSessionListBuilder.initMsgListData();
			// Shows 0 here because the map was just replaced; the loads started by initMsgListData
			// update it again.
			updateCommentNum();
			initTitleBar();
		}

	}

	@Override
	protected void initListener() {
		mExpressionView.setDeleteOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.simulateKey(KeyEvent.KEYCODE_DEL);
			}
		});
		findViewById(R.id.discuss_task_attachment).setOnClickListener(this);
		findViewById(R.id.discuss_task_send).setOnClickListener(this);
		findViewById(R.id.iv_is_done).setOnClickListener(this);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getString(R.string.task_discuss));

		mTitleBar.setRightBtnText(getString(R.string.content));
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canEdit) {
					// 有编辑权限
					Intent intent = new Intent(DiscussTaskFragment.this, CreateTaskFragment.class);
					intent.putExtra(DISCUSSTASKFRAGMENT_TODOID_KEY, mTodoID);
					intent.putExtra(DISCUSSTASKFRAGMENT_CATEGORY_KEY, mCategory);
					intent.putExtra(DISCUSSTASKFRAGMENT_TASK_KEY, mTask);
					startActivityForResult(intent, ACTIVITY_REQUEST_CODE_TASK);
				} else {
					// 没有编辑权限
					Intent intent = new Intent(DiscussTaskFragment.this, DetailTaskFragment.class);
					intent.putExtra(DISCUSSTASKFRAGMENT_TASK_KEY, mTask);
					startActivityForResult(intent, ACTIVITY_REQUEST_CODE_TASK);
				}
			}
		});
	}

	/**
	 * Request codes told apart in onActivityResult; FILTERPHOTO is the second step after either
	 * the camera or the gallery, and TASK is the edit or detail screen.
	 */
	public static final int ACTIVITY_REQUEST_CODE_TAKEPHOTO = 0x1;
	public static final int ACTIVITY_REQUEST_CODE_FILTERPHOTO = 0x2;
	public static final int ACTIVITY_REQUEST_CODE_MULTIIMGS = 0x3;
	public static final int ACTIVITY_REQUEST_CODE_MAKEVIDEO = 0x4;
	public static final int ACTIVITY_REQUEST_CODE_ATPERSONS = 0x5;
	public static final int ACTIVITY_REQUEST_CODE_TOPIC = 0x6;
	public static final int ACTIVITY_REQUEST_CODE_LOCATION = 0x7;
	public static final int ACTIVITY_REQUEST_CODE_TASK = 0x6e;

	@Override
	public void onBackPressed() {
		// Back first closes an open function panel and leaves the activity only when the panel is
		// already hidden.
		if (mExpressionView.isShow()) {
			mExpressionView.hide();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discuss_task_attachment:
			ActivityUtils.hideInputManager(DiscussTaskFragment.this);
			// Hides the keyboard first so the panel and the keyboard do not both show, then
			// toggles the panel.
			if (mExpressionView.isShow()) {
				mExpressionView.hideExpression();
			} else {
				mExpressionView.show();
			}
			break;
		case R.id.discuss_task_send:
			// Blank input only shows a toast; nothing is stored or sent.
			if (Utils.isEmptyString(etMsgContent.getText().toString())) {
				ToastUtils.showMessage(this, getString(R.string.doc_content_is_empty), 0);
				break;
			}
			// The session is tied to the task's statusId and added to the list and the draft store
			// before the request goes out, so it appears right away and is kept if the send fails.
			CommonSession session = SessionListBuilder.createDefaultSessionText(etMsgContent.getText().toString(),
					mTask.statusId);
			Draft draft = Draft.sessionConvertToDraft(session);
			saveDefaultSessionData(draft, session);
			sendTextStatus(draft);
			etMsgContent.getText().clear();
			// Posting defers the scroll until the list has taken the new row, so the bottom
			// includes the message just sent.
			mSessionListBuilder.lvSessionListView.post(new Runnable() {
				@Override
				public void run() {
					mSessionListBuilder.localBottom(true);
				}
			});
			break;
		case R.id.iv_is_done:
			if (isDone) {
				update2UnFinish();
			} else {
				update2Finish();
			}
			break;
		}
	}

	/**
	 * Adds the session under its local id, inserts the draft and stores the returned row id on it,
	 * then regroups the list; callers send the draft only after this, so the send callbacks can
	 * find the entry.
	 */
	private void saveDefaultSessionData(Draft draft, CommonSession session) {
		mAllCommonSessionMap.put(session.mId, session);
		ArrayList<CommonSession> list = new ArrayList<CommonSession>(1);
		list.add(session);
		StatusDraftHelper draftHelper = new StatusDraftHelper();
		draft.setId((int) draftHelper.bulkInsert(draft));
		addCommentData(null, list, true);
		updateCommentNum();
	}

	/**
	 * Any result other than RESULT_OK is ignored, so a cancelled camera, gallery, video or edit
	 * screen changes nothing.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_REQUEST_CODE_TAKEPHOTO:
				// On a worker, moves the captured file into the album and picks a suitable path;
				// on success it opens the filter screen with that one image, which answers with
				// ACTIVITY_REQUEST_CODE_FILTERPHOTO.
				mProgressDialog = new ProgressDialog(DiscussTaskFragment.this);
				mProgressDialog.show();
				ImageUrl url = new ImageUrl(mTakePhotoFile.getAbsolutePath());
				TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(
						new GJBaseTaskPacket<ImageUrl>(url) {
							@Override
							public void onSuccess(int Id, ImageUrl data) {
								mProgressDialog.dismiss();
								ArrayList<StatusAttachment> attachments = new ArrayList<StatusAttachment>(1);
								attachments.add(data);
								StatusNewActivity.openPhotoFilter(DiscussTaskFragment.this, attachments,
										ACTIVITY_REQUEST_CODE_FILTERPHOTO, 0);
							}

							@Override
							public void onFail(int Id, ImageUrl data, AbsException e) {
								ToastUtils.showMessage(DiscussTaskFragment.this, R.string.image_processing_failed, 1);
							}

							@Override
							public void doTask(ImageUrl data, Context context) throws AbsException {
								String sourceFile = ImageUtils.moveToAlbum(DiscussTaskFragment.this
										.getApplicationContext(), mTakePhotoFile.getAbsolutePath());
								String path_temp_img = ImageUtils.getSuitablePath(sourceFile);
								data.setOriginalUrl(path_temp_img);
							}
						}, getApplicationContext());
				break;
			case ACTIVITY_REQUEST_CODE_FILTERPHOTO:
				// The filter screen returns its list under "sl"; only the first attachment becomes
				// a photo comment, sent as image/jpeg.
				Serializable obj = data.getSerializableExtra("sl");
				if (obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<StatusAttachment> modfyArrayList = (ArrayList<StatusAttachment>) obj;
					if (modfyArrayList.size() > 0) {
						CommonSession session = SessionListBuilder.createDefaultSessionPhoto(modfyArrayList.get(0)
								.getOriginalUrl(), mTask.statusId);
						Draft draft = Draft.sessionConvertToDraft(session);
						saveDefaultSessionData(draft, session);
						sendFileStatus(draft, "image/jpeg");
						mSessionListBuilder.localBottom(true);
					}
				}
				break;
			case ACTIVITY_REQUEST_CODE_MULTIIMGS:
				mProgressDialog = new ProgressDialog(DiscussTaskFragment.this);
				mProgressDialog.show();
				// The gallery returns a content URI; the worker looks up its MediaStore DATA
				// column to get a file path, passes that through getSuitablePath, and then the
				// filter step runs as for a camera photo.
				final String myImageUrl = data.getData().toString();
				TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(
						new GJBaseTaskPacket<StringBuffer>(new StringBuffer()) {
							@Override
							public void onSuccess(int Id, StringBuffer data) {
								mProgressDialog.dismiss();
								ArrayList<StatusAttachment> arrayList = new ArrayList<StatusAttachment>(1);
								ImageUrl imageUrl = new ImageUrl(data.toString());
								imageUrl.setType(StatusAttachment.AttachmentType.IMAGE);
								arrayList.add(imageUrl);
								StatusNewActivity.openPhotoFilter(DiscussTaskFragment.this, arrayList,
										ACTIVITY_REQUEST_CODE_FILTERPHOTO, 0);
							}

							@Override
							public void onFail(int Id, StringBuffer data, AbsException e) {
								mProgressDialog.dismiss();
								ToastUtils.showMessage(DiscussTaskFragment.this, R.string.image_processing_failed, 1);
							}

							@Override
							public void doTask(StringBuffer data, Context context) throws AbsException {
								Uri uri = Uri.parse(myImageUrl);
								String[] proj = { MediaStore.Images.Media.DATA };
								// moveToFirst picks the single row for that URI; the DATA column
								// holds the image's file path.
								Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
								int actual_image_column_index = actualimagecursor
										.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
								actualimagecursor.moveToFirst();
								String img_path = actualimagecursor.getString(actual_image_column_index);
								String path_temp_img = ImageUtils.getSuitablePath(img_path);
								data.append(path_temp_img);
							}
						}, getApplicationContext());
				break;
			case ACTIVITY_REQUEST_CODE_MAKEVIDEO:
				mProgressDialog = new ProgressDialog(DiscussTaskFragment.this);
				mProgressDialog.show();
				// The video screen returns the file path in "THE_PATH_OF_VIDEO"; its size is read
				// from the file before the worker runs.
				final String orgUrl = data.getStringExtra("THE_PATH_OF_VIDEO");
				final StatusAttachment attachment = new StatusAttachment(orgUrl);
				attachment.setSize(new File(orgUrl).length());
				attachment.setType(StatusAttachment.AttachmentType.VIDEO);
				TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(
						new GJBaseTaskPacket<StatusAttachment>(attachment) {
							@Override
							public void onSuccess(int Id, StatusAttachment data) {
								mProgressDialog.dismiss();
								CommonSession session = SessionListBuilder.createDefaultSessionVideo(
										data.getOriginalUrl(), data.getThumbUrl(), mTask.statusId);
								Draft draft = Draft.sessionConvertToDraft(session);
								saveDefaultSessionData(draft, session);
								sendVideoStatus(draft);
								mSessionListBuilder.localBottom(true);
							}

							@Override
							public void onFail(int Id, StatusAttachment data, AbsException e) {
								ToastUtils.showMessage(DiscussTaskFragment.this, R.string.video_processing_failed, 1);
							}

							@Override
							public void doTask(StatusAttachment data, Context context) throws AbsException {
								// The worker makes a MINI_KIND thumbnail and writes it as JPEG at
								// quality 90 next to the video by swapping ".mp4" for ".jpg", e.g.
								// /v/clip.mp4 gives /v/clip.jpg; a null thumbnail throws, so
								// onFail shows a toast.
								Bitmap thumb = ImageUtils.createVideoThumbnail(data.getOriginalUrl(),
										MediaStore.Video.Thumbnails.MINI_KIND);
								if (thumb == null) {
									throw new AbsException("createVideoThumbnail fail!");
								} else {
									String videoAttachedPatch = data.getOriginalUrl().replace(".mp4", ".jpg");
									data.setThumbUrl(videoAttachedPatch);
									try {
										FileOutputStream fos = new FileOutputStream(new File(videoAttachedPatch));
										thumb.compress(Bitmap.CompressFormat.JPEG, 90, fos);
										fos.close();
									} catch (Exception e) {
										throw new AbsException(e);
									} finally {
										// Runs whether or not the write succeeded, so the bitmap
										// memory is freed after any compress attempt.
										thumb.recycle();
									}
								}
							}
						}, getApplicationContext());
				break;

			case ACTIVITY_REQUEST_CODE_TASK:
				// The edit or detail screen returns the task it holds, and initViewValue then
				// redraws the header and reloads the thread for it.
				mTask = (Task) data.getSerializableExtra(DISCUSSTASKFRAGMENT_TASK_KEY);
				initViewValue();
				break;
			}
		}
	}

	/**
	 * 获取task
	 */
	private void getTask() {
		// The dialog cannot be dismissed by touching outside it, which blocks input until the
		// fetch finishes.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.accepting_task));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		HttpClientKDCommonGetPacket packet = TaskBusinessPacket.getTask(mTaskID);
		mGjHttpSerialEngineManager.putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
			// Order matters: isDone and CanEdit set the fields that initViewValue and the title
			// bar use; a parse error is only printed, leaving the screen without a loaded task.
			@Override
			public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				try {
					mTask = new Task(packet.mJsonObject);
					isDone();
					CanEdit();
					initViewValue();
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}

			// Without the task the screen has nothing to show, so a failed fetch shows a toast and
			// closes the activity.
			@Override
			public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException e) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ToastUtils.showMessage(getApplicationContext(), R.string.no_connection, 0);
				finish();
			}
		});
	}

	/**
	 * Always the first page of 20, which loadNewMsg uses to pick up the latest comments.
	 */
	private Paging newCommentPage() {
		return new Paging(1, 20);

	}

	private Paging oldCommentPage(int page) {
		return new Paging(page, 20);
	}

	/**
	 * Rebuilds the builder's grouped view from the whole map under a lock on that TreeMap, since
	 * load results arrive on worker threads. Old group lists are emptied and reused, new items are
	 * merged by server id or local id, so a server comment replaces an entry with the same id
	 * instead of doubling it. All items are then sorted by creation time and regrouped.
	 */
	private void addCommentData(List<Comment> comments, ArrayList<CommonSession> sessions, boolean newData) {
		synchronized (mSessionListBuilder.mSessionMessagesTreeMap) {
			TreeMap<Long, ArrayList<CommonSession>> treeMap = mSessionListBuilder.mSessionMessagesTreeMap;
			LinkedList<ArrayList<CommonSession>> cacheLinkedList = new LinkedList<ArrayList<CommonSession>>();
			ArrayList<CommonSession> tempArrayList = null;
			// The keys are copied into an array first so entries can be removed without changing
			// the key set while it is being walked.
			Long[] keys = new Long[treeMap.size()];
			treeMap.keySet().toArray(keys);
			for (int i = 0; i < keys.length; i++) {
				tempArrayList = treeMap.remove(keys[i]);
				tempArrayList.clear();
				cacheLinkedList.add(tempArrayList);
			}
			treeMap.clear();
			if (comments != null && comments.size() > 0) {
				for (int i = 0; i < comments.size(); i++) {
					CommonSession commonSession = comments.get(i).convertToSession(null);
					mAllCommonSessionMap
							.put(Utils.isEmptyString(commonSession.mServiceID) ? commonSession.mId
									: commonSession.mServiceID, commonSession);
				}
			}
			if (sessions != null && sessions.size() > 0) {
				for (int i = 0; i < sessions.size(); i++) {
					CommonSession commonSession = sessions.get(i);
					mAllCommonSessionMap
							.put(Utils.isEmptyString(commonSession.mServiceID) ? commonSession.mId
									: commonSession.mServiceID, commonSession);
				}
			}

			ArrayList<CommonSession> allCommonSession = new ArrayList<CommonSession>(mAllCommonSessionMap.values());
			// Sorts oldest first by mCreate; the two Date objects are reused for every comparison
			// instead of being created per call.
			Collections.sort(allCommonSession, new Comparator<CommonSession>() {
				Date lDate = new Date();
				Date rDate = new Date();

				@Override
				public int compare(CommonSession lhs, CommonSession rhs) {
					lDate.setTime(lhs.mCreate);
					rDate.setTime(rhs.mCreate);
					return lDate.compareTo(rDate);
				}
			});

			// group sessions whose creation times are more than ten minutes apart
			Long time = Long.MAX_VALUE;
			// Walks newest to oldest and starts a group whenever an item is more than ten minutes
			// from the time that started the current group, keyed by that newest time. Example in
			// minutes 0, 5, 12, 30: 30 starts a group, 12 starts one (gap 18), 5 joins 12 (gap 7),
			// and 0 starts one (gap 12 from 12), giving {0}, {5, 12}, {30}.
			for (int i = allCommonSession.size() - 1; i >= 0; i--) {
				CommonSession commonSession = allCommonSession.get(i);
				long tempTime = commonSession.mCreate;
				if (Math.abs(tempTime - time) > (10 * DateUtils.MINUTE_IN_MILLIS)) {
					// Reuses an emptied list from the cache when one is left, so a rebuild
					// allocates only when there are more groups than before.
					tempArrayList = cacheLinkedList.poll();
					if (tempArrayList == null) {
						tempArrayList = new ArrayList<CommonSession>();
					}
					treeMap.put(tempTime, tempArrayList);
					time = tempTime;
				}
				// Inserting at the front keeps each group ordered oldest first even though the
				// walk runs backwards.
				tempArrayList.add(0, commonSession);
			}

		}
	}

	/**
	 * Counts only sessions with a server id, so local drafts do not shift paging; the next page is
	 * count / 20 + 1, e.g. 45 server comments give page 3 and exactly 40 also give page 3.
	 */
	public int getVailPage() {
		int i = 0;
		Collection<CommonSession> values = mAllCommonSessionMap.values();
		for (CommonSession session : values) {
			if (!Utils.isEmptyString(session.mServiceID)) {
				i++;
			}
		}
		return (i / 20) + 1;
	}

	@Override
	public void loadNewMsg() {
		loadNewMsg(false);
	}

	@Override
	public void loadOldMsg() {
		loadOldMsg(false);
	}

	@Override
	public void initMsgListData() {
		loadOldMsg(true);
	}

	/**
	 * 最新数据
	 */
	public void loadNewMsg(final boolean firstInit) {
		// Fetches page 1, then parses and merges on a concurrent worker. holder.sign becomes true
		// only when the merge added entries and the last row was visible beforehand, so the list
		// follows new comments only for a user already at the bottom, and the first load passes
		// false to finishRefreshlocalBottom.
		HttpClientKDCommonGetPacket packet = StatusBusinessPacket.getComments(mTask.statusId, newCommentPage());
		mGjHttpSerialEngineManager.putHttpEngine(packet, getApplicationContext(),
				new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
					@Override
					public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
						final Holder holder = new Holder();
						holder.obj = packet.mJsonArray;
						TaskManager.runInConcurrentTaskManager(holder, new TaskManager.TaskRunnable<Holder>() {
							@Override
							public void run(Holder data) throws AbsException {
								try {
									List<Comment> comments = Comment.constructComments((JSONArray) data.obj);
									if (comments != null && comments.size() > 0) {
										int oldSize = mAllCommonSessionMap.size();
										boolean lastvisiable = mSessionListBuilder.isLastItemVisiable();
										addCommentData(comments, null, true);
										if (oldSize != mAllCommonSessionMap.size()) {
											data.sign = lastvisiable;
										}
									}
								} catch (WeiboException e) {
									throw e;
								}
							}

							@Override
							public void fail(Holder data, AbsException e) {
								mSessionListBuilder.finishRefresh(false, false);
							}

							@Override
							public void success(Holder data) {
								if (data.sign) {
									mSessionListBuilder.finishRefreshlocalBottom(firstInit ? false : true);
								} else {
									mSessionListBuilder.finishRefresh(false, false);
								}
								updateCommentNum();
							}
						});
					}

					@Override
					public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException e) {
						mSessionListBuilder.finishRefresh(false, false);
					}
				});
	}

	/**
	 * 加载下一页数据
	 */
	public void loadOldMsg(final boolean firstInit) {
		// On the first load, the task's stored drafts (unsent or failed comments) are merged in
		// before any network call so they show at once, then the newest page is requested and the
		// builder starts listening. Later calls fetch the page from getVailPage.
		mSessionListBuilder.beginRefresh();
		if (firstInit) {
			StatusDraftHelper statusDraftHelper = new StatusDraftHelper();
			List<Draft> drafts = statusDraftHelper.queryAllByStatusId(mTask.statusId);
			if (drafts.size() > 0) {
				ArrayList<CommonSession> list = new ArrayList<CommonSession>(drafts.size());
				for (int i = 0; i < drafts.size(); i++) {
					list.add(drafts.get(i).convertToSession(null));
				}
				addCommentData(null, list, false);
				updateCommentNum();
			}
			loadNewMsg(true);
			mSessionListBuilder.startListenData();
		} else {
			HttpClientKDCommonGetPacket packet = StatusBusinessPacket.getComments(mTask.statusId,
					oldCommentPage(getVailPage()));
			mGjHttpSerialEngineManager.putHttpEngine(packet, getApplicationContext(),
					new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
						@Override
						public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
							final Holder holder = new Holder();
							holder.obj = packet.mJsonArray;
							holder.sign = firstInit;
							TaskManager.runInConcurrentTaskManager(holder, new TaskManager.TaskRunnable<Holder>() {
								@Override
								public void run(Holder data) throws AbsException {
									try {
										// setHasMore is true only for a full page of 20, so a page
										// of 13 tells the builder there is nothing older to load.
										List<Comment> comments = Comment.constructComments((JSONArray) data.obj);
										if (comments.size() > 0) {
											addCommentData(comments, null, false);
										}
										mSessionListBuilder.setHasMore(comments.size() == 20);
									} catch (WeiboException e) {
										throw e;
									}
								}

								@Override
								public void fail(Holder data, AbsException e) {

								}

								@Override
								public void success(Holder data) {
									if (firstInit) {
										mSessionListBuilder.finishRefresh(true, false);
									} else {
										mSessionListBuilder.finishRefresh(false, true);
									}
									updateCommentNum();
								}
							});
						}

						@Override
						public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException e) {
							mSessionListBuilder.finishRefresh(true, false);
						}
					});
		}
	}

	/**
	 * Carries the JSON array into the worker through obj and a result flag back to success through
	 * sign, which defaults to false.
	 */
	private class Holder {
		Object obj;
		boolean sign;
	}

	/*
	 * session listener
	 */

	private boolean mTouchBeforeVisiable = false;

	@Override
	public void onHeadClickListener(View view, final CommonSession session) {
		// Tapping a row's avatar opens that user's profile.
		ActivityIntentTools.gotoUserInfoActivity(this, session.mUser);
	}

	@Override
	public void onAdditionContentClickListener(View view, final CommonSession session) {
		// Only failed sends (state 3, set in saveWhensendFail) get the resend menu. The flag tests
		// run in order, so 0x20 or 2 does nothing, 0x10 resends through sendFileStatus as
		// image/jpeg, 8 through sendVideoStatus, 4 does nothing, and any other value resends as
		// text. The state becomes 1 before the request is queued.
		if (session.mMsgState == 3) {

			DialogBottom bottom = new DialogBottom(this);

			ArrayList<String> items = new ArrayList<String>();
			items.add(0, getString(R.string.resend));
			items.add(1, getString(R.string.cancel));
			bottom.initItems(items, new DialogBottom.DialogBottomItemListener() {
				@Override
				public void onItemClick(int position) {
					if (position == 0) {
						if ((session.mAttachmentType & 0x20) > 0
								|| (session.mAttachmentType & 2) > 0) {
							// do nothing
						} else if ((session.mAttachmentType & 0x10) > 0) {
							session.mMsgState = 1;
							sendFileStatus(Draft.sessionConvertToDraft(session), "image/jpeg");
							mSessionListBuilder.mSessionAdapter.notifyDataChanged();
						} else if ((session.mAttachmentType & 8) > 0) {
							session.mMsgState = 1;
							sendVideoStatus(Draft.sessionConvertToDraft(session));
							mSessionListBuilder.mSessionAdapter.notifyDataChanged();
						} else if ((session.mAttachmentType & 4) > 0) {
							// do nothing
						} else {
							session.mMsgState = 1;
							sendTextStatus(Draft.sessionConvertToDraft(session));
							mSessionListBuilder.mSessionAdapter.notifyDataChanged();
						}
					}
				}
			});
		}
	}

	@Override
	public void onMainContentClickListener(View view, final CommonSession session) {

	}

	@Override
	public boolean onMainContentLongClickListener(View view, final CommonSession session) {
		// A failed send offers delete, which drops it from the map and the draft store and
		// regroups. A session with flag 2 or 8, or with no text, returns false so the event is not
		// consumed; any other session offers to copy its text.
		boolean consume = true;
		if (session.mMsgState == 3) {
			DialogBottom bottom = new DialogBottom(this);
			ArrayList<String> items = new ArrayList<String>();
			items.add(0, getString(R.string.delete));
			items.add(1, getString(R.string.cancel));
			bottom.initItems(items, new DialogBottom.DialogBottomItemListener() {
				@Override
				public void onItemClick(int position) {
					if (position == 0) {
						mAllCommonSessionMap.remove(session.mId);
						new StatusDraftHelper().deleteByTime(mTask.statusId, Draft.sessionConvertToDraft(session));
						addCommentData(null, null, true);
						updateCommentNum();
						mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
					}
				}
			});
		} else if ((session.mAttachmentType & 2) > 0
				|| (session.mAttachmentType & 8) > 0 || session.mText == null) {
			consume = false;
		} else {
			DialogBottom bottom = new DialogBottom(this);
			ArrayList<String> items = new ArrayList<String>();
			items.add(0, getString(R.string.copy_doc_content));
			items.add(1, getString(R.string.cancel));
			bottom.initItems(items, new DialogBottom.DialogBottomItemListener() {
				@Override
				public void onItemClick(int position) {
					if (position == 0) {
						ActivityUtils.copyText(getApplicationContext(), session.mText);
					}
				}
			});
		}
		return consume;
	}

	@Override
	public void onMainContentPhotoClickListener(View view, CommonSession session) {
		// Opens the image viewer on the session's photos starting at the first one.
		Intent intent = new Intent(getApplicationContext(), MultiImagesFrameActivity.class);
		intent.putExtra("click_positon", 0);
		intent.putExtra("pictures", session.mPhotos);
		startActivity(intent);
	}

	@Override
	public void onMainContentFileClickListener(View view, CommonSession session) {
		// Passes the comment's server id, the task's status id and the session's attachments to
		// the attachments screen.
		Intent intent = new Intent(getApplicationContext(), TimelineMoreAttachmentsActivity.class);
		intent.putExtra("timeline_id", session.mServiceID);
		intent.putExtra("comefrom", mTask.statusId);
		intent.putParcelableArrayListExtra("attachment", session.mAttachments);
		startActivity(intent);
	}

	@Override
	public void onMainContentVideoClickListener(View view, CommonSession session) {
		// Plays the session's first attachment in the context of the task's status.
		ActivityIntentTools.gotoPlayVideoActivity(this, session.mAttachments.get(0), mTask.statusId, null);
	}

	/**
	 * Finds the session by the draft's creation time as a string and marks it state 3, which
	 * enables the resend and delete menus.
	 */
	protected void saveWhensendFail(Draft mTag) {
		mAllCommonSessionMap.get(String.valueOf(mTag.getCreateAt())).mMsgState = 3;
		mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the stored draft, then moves the session from its local key to the server comment id
	 * with state 2 and the server's creation time. If no session is found under the local key, one
	 * is built from the server comment. Regrouping then puts it in its final place.
	 */
	protected void doWithsendSuccess(Draft mTag, Comment mComment) {
		StatusDraftHelper draftHelper = new StatusDraftHelper();
		draftHelper.deleteByTime(mTask.statusId, mTag);

		CommonSession commonSession = mAllCommonSessionMap.remove(String.valueOf(mTag.getCreateAt()));
		if (commonSession != null) {
			commonSession.mId = mComment.id;
			commonSession.mMsgState = 2;
		} else {
			commonSession = mComment.convertToSession(null);
		}
		commonSession.mCreate = mComment.getCreatedAt();
		mAllCommonSessionMap.put(mComment.id, commonSession);

		addCommentData(null, null, true);
		mSessionListBuilder.mSessionAdapter.notifyDataSetChanged();
	}

	/**
	 * Text only: the draft rides along as mTag so both callbacks can find the matching list entry.
	 */
	private void sendTextStatus(Draft draft) {
		HttpClientUpdateCommentPacket updatePacket = new HttpClientUpdateCommentPacket();
		updatePacket.mTag = draft;
		updatePacket.mText = draft.getContent();
		updatePacket.mFoward = false;
		updatePacket.mStatusID = draft.getStatusId();
		mGjHttpSerialEngineManager.putHttpEngine(updatePacket.getHeadPacket(), getApplicationContext(),
				new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
					@Override
					public void onSuccess(int Id, HttpClientUpdateCommentPacket packet) {
						if (packet.mComment != null) {
							doWithsendSuccess((Draft) packet.mTag, packet.mComment);
						}
					}

					@Override
					public void onFail(int Id, HttpClientUpdateCommentPacket packet, AbsException e) {
						saveWhensendFail((Draft) packet.mTag);
					}
				});
	}

	/**
	 * Builds one upload chain: for each attachment a thumbnail upload when it has no ID and a
	 * video upload when it has no service ID, with ids already on the server collected instead.
	 * prePacket tracks the tail, so a fresh attachment gives thumb → video → the comment packet.
	 * With nothing to upload, createFileIds runs on the comment packet directly.
	 */
	private void sendVideoStatus(Draft draft) {
		HttpClientMultipartUploadPacket prePacket = null;
		HttpClientMultipartUploadPacket thumbUploadPacket = null;
		HttpClientMultipartUploadPacket videoUploadPacket = null;

		// An empty caption is replaced by the default video share text before it is stored on the
		// draft and sent.
		if (Utils.isEmptyString(draft.getContent())) {
			draft.setContent(StatusNewActivity.STATUS_SHARE_VIDEO_DEFAULT_TEXT);
		}

		ArrayList<String> hadUploadAttachments = new ArrayList<String>();
		for (int i = 0; i < draft.getVideoAttachments().size(); i++) {
			StatusAttachment attachment = (StatusAttachment) draft.getVideoAttachments().get(i);

			if (Utils.isEmptyString(attachment.getID())) {
				HttpParameters.FileParameter parameter = new HttpParameters.FileParameter();
				parameter.fileType = "image/jpeg";
				parameter.path = attachment.getThumbUrl();
				thumbUploadPacket = new HttpClientMultipartUploadPacket(parameter);
			} else {
				hadUploadAttachments.add(attachment.getID());
			}

			if (Utils.isEmptyString(attachment.getServiceID())) {
				HttpParameters.FileParameter parameter = new HttpParameters.FileParameter();
				parameter.fileType = "video/mp4";
				parameter.path = attachment.getOriginalUrl();
				videoUploadPacket = new HttpClientMultipartUploadPacket(parameter);
			} else {
				hadUploadAttachments.add(attachment.getServiceID());
			}

			if (thumbUploadPacket == null) {
				thumbUploadPacket = videoUploadPacket;
			} else if (videoUploadPacket != null) {
				thumbUploadPacket.next(videoUploadPacket);
			}

			if (prePacket != null) {
				prePacket.next(thumbUploadPacket);
			}

			prePacket = videoUploadPacket != null ? videoUploadPacket : thumbUploadPacket;
		}

		HttpClientUpdateCommentPacket updatePacket = new HttpClientUpdateCommentPacket();
		updatePacket.mTag = draft;
		updatePacket.mAttachments = draft.getVideoAttachments();
		updatePacket.mText = draft.getContent();
		updatePacket.mFoward = false;
		updatePacket.mStatusID = draft.getStatusId();
		updatePacket.mUploadIDs = hadUploadAttachments;
		if (prePacket != null) {
			prePacket.next(updatePacket);
		} else {
			updatePacket.createFileIds();
		}

		mGjHttpSerialEngineManager.putHttpEngine(updatePacket.getHeadPacket(), getApplicationContext(),
				new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
					@Override
					public void onSuccess(int Id, HttpClientUpdateCommentPacket packet) {
						if (packet.mComment != null) {
							ArrayList<StatusAttachment> attachments = ((Draft) packet.mTag).getVideoAttachments();
							Picture picture = packet.mComment.pictures != null && !packet.mComment.pictures.isEmpty() ? packet.mComment.pictures.get(0) : null;
							Attachment videoattAttachment = packet.mComment.attachments.get(0);
							StatusAttachment statusAttachment = attachments.get(0);

							// Renames the local video so its base name is the server file id, e.g.
							// /v/clip.mp4 with id F1 becomes /v/F1.mp4; replace changes every
							// place the old name appears in the path.
							String orgPath = statusAttachment.getOriginalUrl();
							CharSequence orgName = orgPath.subSequence(orgPath.lastIndexOf("/") + 1,
									orgPath.lastIndexOf("."));
							String newPath = orgPath.replace(orgName, videoattAttachment.getFileId());
							File orgFile = new File(orgPath);
							orgFile.renameTo(new File(newPath));
							// Caches the local thumbnail under the server picture's URL, then
							// swaps in the server attachment on the list entry before finishing
							// like any other send.
							if (picture != null) {
								ImageUtils.saveCacheFile(statusAttachment.getThumbUrl(), picture.original_pic, null, null);
							}

							CommonSession session = mAllCommonSessionMap.get(String.valueOf(((Draft) packet.mTag)
									.getCreateAt()));
							if (session != null) {
								session.mAttachments.set(0, videoattAttachment);
							}
							doWithsendSuccess((Draft) packet.mTag, packet.mComment);
						}
					}

					@Override
					public void onFail(int Id, HttpClientUpdateCommentPacket packet, AbsException e) {
						// Keeps the video attachments with the draft and marks the row as failed
						// so it can be resent.
						StatusNewActivity.saveDraftVideoIfFail(packet, packet.mAttachments);
						saveWhensendFail((Draft) packet.mTag);
					}
				});
	}

	/**
	 * Like sendVideoStatus, but one upload per attachment with no service id, each linked after
	 * the last, then the comment packet; fileType picks the default caption and whether photo or
	 * video attachments are used.
	 */
	private void sendFileStatus(Draft draft, final String fileType) {
		HttpClientMultipartUploadPacket prePacket = null;

		if (Utils.isEmptyString(draft.getContent())) {
			if (fileType.equals("image/jpeg")) {
				draft.setContent(StatusNewActivity.STATUS_SHARE_PHOTO_DEFAULT_TEXT);
			} else {
				draft.setContent(StatusNewActivity.STATUS_SHARE_VOICE_DEFAULT_TEXT);
			}
		}

		ArrayList<String> hadUploadAttachments = new ArrayList<String>();
		ArrayList<?> attachments = null;
		if (fileType.equals("image/jpeg"))
			attachments = draft.getPhotoAttachments();
		else
			attachments = draft.getVideoAttachments();
		for (int i = 0; i < attachments.size(); i++) {
			StatusAttachment attachment = (StatusAttachment) attachments.get(i);

			if (Utils.isEmptyString(attachment.getServiceID())) {
				HttpParameters.FileParameter parameter = new HttpParameters.FileParameter();
				parameter.fileType = fileType;
				parameter.path = attachment.getOriginalUrl();
				HttpClientMultipartUploadPacket uploadPacket = new HttpClientMultipartUploadPacket(parameter);
				if (prePacket != null) {
					prePacket.next(uploadPacket);
				}
				prePacket = uploadPacket;
			} else {
				hadUploadAttachments.add(attachment.getServiceID());
			}
		}

		HttpClientUpdateCommentPacket updatePacket = new HttpClientUpdateCommentPacket();
		updatePacket.mTag = draft;
		updatePacket.mText = draft.getContent();
		updatePacket.mFoward = false;
		updatePacket.mStatusID = draft.getStatusId();
		updatePacket.mUploadIDs = hadUploadAttachments;
		if (prePacket != null) {
			prePacket.next(updatePacket);
		} else {
			updatePacket.createFileIds();
		}

		mGjHttpSerialEngineManager.putHttpEngine(updatePacket.getHeadPacket(), getApplicationContext(),
				new GJHttpCallBack<HttpClientUpdateCommentPacket>() {
					@Override
					public void onSuccess(int Id, HttpClientUpdateCommentPacket packet) {
						if (packet.mComment != null) {
							// Caches each local photo against the server picture at the same
							// index, then gives the session the server's picture list, so the row
							// then uses the server picture list.
							if (fileType.equals("image/jpeg")) {
								ArrayList<ImageUrl> attachments = ((Draft) packet.mTag).getPhotoAttachments();
								for (int i = 0; i < attachments.size(); i++) {
									Picture picture = packet.mComment.pictures.get(i);
									ImageUrl imageUrl = attachments.get(i);
									ImageUtils.saveCacheFile(imageUrl.getOriginalUrl(), picture.original_pic,
											picture.bmiddle_pic, picture.thumbnail_pic);
								}

								CommonSession session = mAllCommonSessionMap.get(String.valueOf(((Draft) packet.mTag)
										.getCreateAt()));
								if (session != null) {
									session.mPhotos = packet.mComment.pictures;
								}

							}
							doWithsendSuccess((Draft) packet.mTag, packet.mComment);
						}
					}

					@Override
					public void onFail(int Id, HttpClientUpdateCommentPacket packet, AbsException e) {
						StatusNewActivity.saveDraftFileIfFail(packet, packet.mAttachments);
						saveWhensendFail((Draft) packet.mTag);
					}
				});

	}

	/**
	 * Holds the latest finish or unfinish request; each call replaces it.
	 */
	private HttpClientKDCommonPostPacket packet;

	/**
	 * 完成任务
	 */
	private void update2Finish() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.processing_please_waite));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		packet = TaskBusinessPacket.finishTask(mTaskID);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
				new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
					@Override
					public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
						mWorkDataHelper.deleteByTodoId(mTodoID);
						isDone = true;
						iv_is_done.setImageResource(R.drawable.file_img_tick_down);
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						for (Task.Executor executor : mTask.executors) {
							if (RuntimeConfig.getUser().id.equals(executor.user.id)) {
								executor.isFinish = true;
								break;// 跳出循环
							}
						}
					}

					@Override
					public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException e) {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						ToastUtils.showMessage(DiscussTaskFragment.this, getString(R.string.conn_timeout));
					}
				});
	}

	/**
	 * 未完成任务
	 */
	private void update2UnFinish() {
		// Reverses update2Finish: same dialog and engine, with an empty second argument to
		// unFinishTask, and on success clears the tick and the current user's executor flag.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.processing_please_waite));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		packet = TaskBusinessPacket.unFinishTask(mTaskID, "");
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
				new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
					@Override
					public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
						mWorkDataHelper.deleteByTodoId(mTodoID);
						isDone = false;
						iv_is_done.setImageResource(R.drawable.file_img_tick_normal);
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						for (Task.Executor executor : mTask.executors) {
							if (RuntimeConfig.getUser().id.equals(executor.user.id)) {
								executor.isFinish = false;
								break;// 跳出循环
							}
						}
					}

					@Override
					public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException e) {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						ToastUtils.showMessage(DiscussTaskFragment.this, getString(R.string.conn_timeout));
					}
				});
	}

	/**
	 * 是否有编辑权限
	 */
	private void CanEdit() {

		// Edit rights go to the creator or the leader, with null task, creator or leader all
		// counting as no match; for example a user who is only an executor gets canEdit false and
		// sees the detail screen.
		String u_id = RuntimeConfig.getUser().getId();
		if (mTask != null) {
			// 先判断创建人
			if (mTask.createUser != null) {
				if (mTask.createUser.id.equals(u_id)) {
					canEdit = true;
				} else {
					// 再判断负责人
					if (mTask.leader != null && mTask.leader.id.equals(u_id)) {
						canEdit = true;
					} else {
						canEdit = false;
					}
				}
			} else {
				// 再判断负责人
				if (mTask.leader != null && mTask.leader.id.equals(u_id)) {
					canEdit = true;
				} else {
					canEdit = false;
				}
			}
		} else {
			canEdit = false;
		}
	}

	/**
	 * 根据当前用户id判断是否完成改任务
	 */
	private void isDone() {
		// Takes the finish flag of the first executor whose user id matches the current user,
		// skipping null entries; with no match isDone keeps the value set from the category in
		// initDatas.
		String u_id = RuntimeConfig.getUser().getId();
		for (Task.Executor executor : mTask.executors) {
			if (executor != null && executor.user != null && executor.user.id.equals(u_id)) {
				isDone = executor.isFinish;
				break;
			}
		}
	}
}
