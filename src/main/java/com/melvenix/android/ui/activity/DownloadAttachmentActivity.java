/*
 * Shows download progress for one attachment, fetches it into the attachment folder under a
 * temporary name, renames it on success and then opens it. onCreate reads the intent, sets up the
 * views and starts one of two paths. The outside-link path, startOutsideDownload, treats the file
 * as an APK and checks that it parses. The normal path, startDownload, records the file in the
 * local databases and may encrypt it. Both paths register success, failure and progress callbacks
 * with the shared HTTP engine and keep downloadId and targetFilePath, so stopDownload can cancel
 * the request and delete the file. Office files go to the bound OfficeService when Util reports
 * the enterprise app installed; otherwise FileOpenUtils opens them.
 */
package com.melvenix.android.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.appcompat.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.wps.moffice.demo.client.MOfficeClientService;
import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.AttachmentDaoHelper;
import com.melvenix.android.dao.LocalDocumentsDaoHelper;
import com.melvenix.android.domain.Attachment;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDDowmLoadPacket;
import com.melvenix.android.network.HttpClientKDOutSideDowmLoadPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.UtilClass.GJHttpProgressListener;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.BusinessPacket;
import com.melvenix.android.ui.KDBaseFragmentActivity;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.FileEncryptAndDecrypt;
import com.melvenix.android.util.FileOpenUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.MD5;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;

import util.Util;

public class DownloadAttachmentActivity extends KDBaseFragmentActivity {

	/**
	 * Extra keys a caller puts in the starting intent; initValue turns a missing come-from or
	 * timeline id into an empty string, while the attachment extra is used as is and may be null.
	 */
	public static final String INTENT_COME_FROM_KEY = "comefrom";//文件来源
	public static final String INTENT_TIMELINE_ID_KEY = "timeline_id";//文件所属动态的ID
	public static final String INTENT_ATTACHMENT_KEY = "attachment";//需要下载的文件的信息

	ActionBar mActionBar;
	private TitleBar mTitleBar;

	private LinearLayout progressLayout;
	private ImageView icon;
	private RelativeLayout download_attach_layout;
	private RelativeLayout back_layout;
	private ProgressBar progressBar;
	private TextView tvProText;
	private TextView tvAllTitle;
	/**
	 * Display name, taken from the outside URL's last path segment or from the attachment; the
	 * outside path appends ".apk" to it before building file paths.
	 */
	private String fileName = "";
	/**
	 * Attachment file id plus the original extension with its case kept, e.g. id "f9" and name
	 * "clip.MP4" give "f9.MP4"; startDownload saves under this name, not the display name.
	 */
	private String reNamedFileName = "";
	private Button back_video_btn;

	/**
	 * Names the temporary download file (".tmp" or ".temp" suffix) while a transfer runs and the
	 * final renamed file after success; stopDownload and both failure callbacks delete whatever
	 * file it names.
	 */
	private String targetFilePath;

	/**
	 * Id returned by the concurrent engine for the current request, passed to cancelById when the
	 * user confirms stopping.
	 */
	private int downloadId;

	private HttpClientKDDowmLoadPacket recentPacket;

	private String comefrom;
	private String timelineId;
	private Attachment attachment;
	private LocalDocumentsDaoHelper documentsDaoHelper;
	private AttachmentDaoHelper attachmentDaoHelper;
	private Context mContext;
	private HttpManager mHttpManager;
	private AlertDialog alertDialog;
	/**
	 * Set and cleared only by the connection callbacks; onDestroy unbinds only when isBind is
	 * true, and the openFile thread needs mService non-null to open a document through the
	 * service.
	 */
	private OfficeService mService;
	boolean isBind = false;
	//外部下载地址
	private String outSideUrlPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_download_attachment);
		mContext = this;
		mHttpManager = HttpManager.getInstance();
		documentsDaoHelper = new LocalDocumentsDaoHelper("");
		attachmentDaoHelper = new AttachmentDaoHelper("");
		initTitleBar();
		initView();
		initValue();
		initViewsEvent();
		// initViewVlaue must follow initValue because it reads outSideUrlPath and attachment to
		// pick fileName, which the download calls below need.
		initViewVlaue();
		// A non-null outside URL extra selects the outside-link download; otherwise the
		// attachment's own URL is used, so the attachment extra must then be present.
		if (outSideUrlPath != null) {
			startOutsideDownload();
		} else {
			startDownload();
		}
		// Binding completes asynchronously through connection, so mService may still be null when
		// the file is ready to open; openFile then tries to bind again.
		if (Util.isInstallEnterpriseWps()) {
			Intent intent = new Intent(this,
					MOfficeClientService.class);

			startService(intent);
			bindOfficeService();
		}

	}

	/**
	 * Requests the office service by action with DisplayView set; from Lollipop on, an implicit
	 * service intent must name a package, hence setPackage. Returns bindService's result, which
	 * the openFile thread uses to decide whether to show the not-professional toast.
	 */
	private boolean bindOfficeService() {
		boolean ok = true;
		Intent intent = new Intent();
		intent.setAction("cn.wps.moffice.service.ProOfficeService");
		intent.putExtra("DisplayView", true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			intent.setPackage("com.kingsoft.moffice_pro");
		}

		ok = bindService(intent, this.connection, BIND_AUTO_CREATE);
		if (!ok) {
			unbindService(this.connection);
		}

		return ok;
	}

	/**
	 * Replaces the action bar title with a custom TitleBar; the right button is set up but kept
	 * invisible, and initViewsEvent wires the left one to stopDownload.
	 */
	public void initTitleBar() {
		mActionBar = getSupportActionBar();
		mTitleBar = new TitleBar(this);
		mActionBar.setCustomView(mTitleBar);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mTitleBar.setLeftBtnIcon(R.drawable.selector_common_btn_back);
		mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_file);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initView() {
		progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		download_attach_layout = (RelativeLayout) findViewById(R.id.download_attach_layout);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		tvAllTitle = (TextView) findViewById(R.id.allName);
		icon = (ImageView) findViewById(R.id.file_icon);
		tvProText = (TextView) findViewById(R.id.progresstext);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		back_video_btn = (Button) findViewById(R.id.back_video_btn);
	}

	public void initValue() {
		Intent intent = getIntent();
		comefrom = intent.getStringExtra(INTENT_COME_FROM_KEY);
		comefrom = comefrom == null ? "" : comefrom;
		timelineId = intent.getStringExtra(INTENT_TIMELINE_ID_KEY);
		timelineId = timelineId == null ? "" : timelineId;
		attachment = (Attachment) intent.getSerializableExtra(INTENT_ATTACHMENT_KEY);
		outSideUrlPath = intent.getStringExtra("outsideUrl");
	}

	public void initViewVlaue() {
		// Uses the text after the last slash as the name, e.g. ".../files/tool" gives "tool"; a
		// URL with no slash falls back to attachment.getFileName(), which needs a non-null
		// attachment.
		if (StringUtils.hasText(outSideUrlPath) && outSideUrlPath.lastIndexOf("/") != -1) {
			fileName = outSideUrlPath.substring(outSideUrlPath.lastIndexOf("/") + 1);
		} else {
			fileName = attachment.getFileName();
		}

		mTitleBar.setTopTitle(fileName);
		tvAllTitle.setText(fileName);
		tvProText.setText(this.getResources().getString(R.string.download_pecent) + " 0%");

		// Lower-cased extension including the dot, e.g. "Plan.DOCX" gives ".docx"; a name with no
		// dot leaves it empty and gets the blank icon.
		String houzhui = "";
		if (fileName.lastIndexOf('.') != -1) {
			houzhui = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
		}
		if (VerifyTools.isEmpty(houzhui)) {
			icon.setImageResource(R.drawable.file_img_blank_normal);
		} else if (houzhui.equals(".doc") || houzhui.equals(".docx")) {
			icon.setImageResource(R.drawable.file_img_doc_normal);
		} else if (houzhui.equals(".pdf")) {
			icon.setImageResource(R.drawable.file_img_pdf_normal);
		} else if (houzhui.equals(".ppt") || houzhui.equals(".pptx")) {
			icon.setImageResource(R.drawable.file_img_ppt_normal);
		} else if (houzhui.equals(".xls") || houzhui.equals(".xlsx")) {
			icon.setImageResource(R.drawable.file_img_xls_normal);
		} else if (houzhui.equals(".txt")) {
			icon.setImageResource(R.drawable.file_img_txt_normal);
		} else if (houzhui.equals(".rar") || houzhui.equals(".zip")) {
			icon.setImageResource(R.drawable.file_img_zip_normal);
		} else if (houzhui.equals(".mp4")) {
			// Video files switch to a full-screen style: title and action bar are hidden, the back
			// layout holding back_video_btn appears, and the progress text switches to the video
			// loading string.
			mTitleBar.setVisibility(View.GONE);
			mActionBar.hide();
			back_layout.setVisibility(View.VISIBLE);


			ViewGroup.LayoutParams params = progressBar.getLayoutParams();
			// LayoutParams height is in pixels, not dp.
			params.height = 10;
			progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_video_style_bg));
			progressBar.setLayoutParams(params);
			int padding = (int) getResources().getDimension(R.dimen.download_attach_return_margin);
			progressLayout.setPadding(padding, 0, padding, 0);

			download_attach_layout.setBackgroundColor(getResources().getColor(R.color.download_video_bg));
			icon.setImageResource(R.drawable.status_img_playbg_normal);
			tvAllTitle.setVisibility(View.INVISIBLE);
			tvProText.setTextSize(18);
			tvProText.setText(getResources().getString(R.string.video_loading) + "   0%");
		} else {
			icon.setImageResource(R.drawable.file_img_blank_normal);
		}
	}

	/**
	 * Both back controls ask for confirmation through stopDownload, and tapping the main layout
	 * retries; each start method disables that layout while a request runs and re-enables it only
	 * on failure or missing network.
	 */
	public void initViewsEvent() {

		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopDownload();

			}
		});

		back_video_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopDownload();
			}
		});

		download_attach_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (outSideUrlPath != null) {
					startOutsideDownload();
				} else {
					startDownload();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isBind)
			this.unbindService(this.connection);
	}

	/**
	 * Moves the finished temporary file to its final path with File.renameTo; both files sit in
	 * the same attachment folder.
	 */
	private void reNameDownloadedFile(String originalPath, String filePath) {
		File originalFile = new File(originalPath);
		File reNamedFile = new File(filePath);
		originalFile.renameTo(reNamedFile);
	}

	/**
	 * 读取未安装的apk信息，判断文件是否为可安装的apk
	 */
	public static boolean getUninatllApkInfo(Context context,
											 String archiveFilePath) {
		// getPackageArchiveInfo returns null for a file it cannot parse as a package, so only a
		// parsed archive yields true; any exception also yields false.
		boolean result = false;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				result = true;
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Every outside download is saved as an APK: "tool" becomes "tool.apk" and the transfer writes
	 * "tool.apk.tmp" in the attachment folder; the endsWith check stops a retry from appending the
	 * suffix twice.
	 */
	private void startOutsideDownload() {
		download_attach_layout.setEnabled(false);
		// Without a network nothing is queued; the layout is re-enabled so a tap retries.
		if (!NetworkUtils.isNetConnect(this)) {
			tvProText.setText(getResources().getString(R.string.download_fail_retry_load));
			download_attach_layout.setEnabled(true);
			ToastUtils.show_net_prompt(this, getString(R.string.no_connection));
		} else {
			//外部下载的文件都按apk处理
			if (!fileName.endsWith(".apk")) {
				fileName += ".apk";
			}
			targetFilePath = FileUtils.ATTACHMENT_PATH + fileName + ".tmp";
			HttpClientKDOutSideDowmLoadPacket out_packet = BusinessPacket.downLoadOutSideFile(outSideUrlPath, targetFilePath);
			// putHttpEngine returns the id kept in downloadId for cancelById.
			downloadId = mHttpManager.getConcurrentEngineManager()
					.putHttpEngine(out_packet, MelvenixApplication.getContext(),
							new GJHttpCallBack<HttpClientKDOutSideDowmLoadPacket>() {
								@Override
								public void onSuccess(int Id,HttpClientKDOutSideDowmLoadPacket packet) {
									// The temporary file is renamed before the archive check, and
									// targetFilePath follows it so later deletes and the open call
									// use the final file.
									reNameDownloadedFile(targetFilePath, FileUtils.ATTACHMENT_PATH + fileName);
									targetFilePath = FileUtils.ATTACHMENT_PATH + fileName;
									download_attach_layout.setEnabled(false);
									progressBar.setProgress(100);
									tvProText.setText(getResources().getString(R.string.download_pecent) + " 100%");

									// A file the package manager cannot parse is deleted and the
									// activity closes with a toast; a parsable one is opened by
									// FileOpenUtils under fileName, which ends in ".apk".
									boolean canInstall = getUninatllApkInfo(
											DownloadAttachmentActivity.this,
											targetFilePath);

									File file = new File(targetFilePath);
									if (canInstall) {
										FileOpenUtils open = new FileOpenUtils();
										if (null != alertDialog)
											alertDialog.dismiss();
										if (ShellSPConfigModule.getInstance().getWpsOpenMode() && !Util.isPicture(targetFilePath) && !targetFilePath.endsWith(".apk")) {
											try {
												FileEncryptAndDecrypt.encrypt(targetFilePath, getPackageName());
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										open.openFile(fileName, file, DownloadAttachmentActivity.this, null);
									} else {
										ToastUtils.showMessage(DownloadAttachmentActivity.this, getResources().getString(R.string.downloaded_apk_wrong));
										if (file != null && file.exists())
											file.delete();
										if (null != alertDialog)
											alertDialog.dismiss();
										finish();
									}
								}

								@Override
								public void onFail(int Id,HttpClientKDOutSideDowmLoadPacket packet, AbsException error) {
									if (null != alertDialog)
										alertDialog.dismiss();
									tvProText.setText(getResources().getString(R.string.download_fail_retry_load));
									download_attach_layout.setEnabled(true);
									File file = new File(targetFilePath);
									if (file != null && file.exists())
										file.delete();
								}
							}, new GJHttpProgressListener() {
								@Override
								public void transferred(int id, Object object, GJHttpBasePacket packet,long hasPass, long sum) {
									// Percentage of bytes received, e.g. 2,500 of 10,000 gives 25;
									// multiplying before dividing keeps integer precision, and the
									// long product avoids overflow for large files.
									int result = (int) (hasPass * 100 / sum);
									progressBar.setProgress(result);
									String temp = "";
									if (result > 0) {
										temp = "已下载 " + result + "%";
									} else {
										temp = "已下载 " + "0%";
									}
									tvProText.setText(temp);
								}
							}, null);
		}
	}

	/**
	 * Downloads an attachment from its own URL to "<fileId><ext>.temp" in the attachment folder,
	 * or opens an existing local copy without any request.
	 */
	private void startDownload() {

		download_attach_layout.setEnabled(false);
		// Same offline handling as the outside path: nothing is queued and the layout stays
		// tappable for a retry.
		if (!NetworkUtils.isNetConnect(this)) {
			tvProText.setText(getResources().getString(R.string.download_fail_retry_load));
			download_attach_layout.setEnabled(true);
			ToastUtils.show_net_prompt(this, getString(R.string.no_connection));
		} else {
			if (fileName.lastIndexOf('.') != -1) {
				reNamedFileName = attachment.getFileId()+fileName.substring(fileName.lastIndexOf('.'));
			} else {
				reNamedFileName = attachment.getFileId();
			}
			targetFilePath = FileUtils.ATTACHMENT_PATH + reNamedFileName + ".temp";
			//如果是视频文件，检测视频是否已经下载，或者语音文件是否已经下载
			if ((attachment.getFileName().toLowerCase().lastIndexOf(".mp4") != -1
                    && FileUtils.isAttachmentFileExist(attachment.getFileId() + ".mp4")) ||
				FileUtils.isAttachmentFileExist(attachment.getFileId() + ".amr")) {
				// Reached when FileUtils reports a video's "<fileId>.mp4" or any "<fileId>.amr"
				// present; the path drops the ".temp" suffix and the file opens directly, skipping
				// the request and the database saves.
				targetFilePath = FileUtils.ATTACHMENT_PATH + reNamedFileName;
				openFileAfterSuccess();
                return;
            }
				// recentPacket holds this request's packet; the engine id goes to downloadId.
				recentPacket = BusinessPacket.downLoadKingDeeFile(attachment.getUrl(), targetFilePath);
				downloadId = mHttpManager.getConcurrentEngineManager()
						.putHttpEngine(recentPacket, MelvenixApplication.getContext(),
								new GJHttpCallBack<HttpClientKDDowmLoadPacket>() {
									@Override
									public void onSuccess(int Id,HttpClientKDDowmLoadPacket packet) {
										reNameDownloadedFile(targetFilePath, FileUtils.ATTACHMENT_PATH + reNamedFileName);
										targetFilePath = FileUtils.ATTACHMENT_PATH + reNamedFileName;
										download_attach_layout.setEnabled(false);
										progressBar.setProgress(100);
										//视频和普通文件显示不同的进度文字
										if (attachment != null && attachment.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
											tvProText.setText(getResources().getString(R.string.video_loading) + "   100%");
										} else {
											tvProText.setText(getResources().getString(R.string.download_pecent) + " 100%");
										}
										//下载完成后，把附件信息存入本地数据库
										saveAttachments(attachment, timelineId, targetFilePath, comefrom);
										// Both saves run as background tasks given the final path,
										// so they start only after the rename; the file is opened
										// without waiting for them.
										saveDocements();
										// When the ShellSPConfigModule open-mode flag is set,
										// files Util.isPicture rejects and not ending in ".apk"
										// are encrypted in place with the package name; a failed
										// encryption is only logged and the file is still opened.
										if (ShellSPConfigModule.getInstance().getWpsOpenMode() && !Util.isPicture(targetFilePath) && !targetFilePath.endsWith(".apk")) {
											try {
												FileEncryptAndDecrypt.encrypt(targetFilePath, getPackageName());
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										//下载完成后打开文件
										openFileAfterSuccess();
									}

									@Override
									public void onFail(int Id,HttpClientKDDowmLoadPacket packet, AbsException error) {
										// A failed video download leaves the stop dialog alone
										// while other files dismiss it; either way the partial
										// ".temp" file is deleted and the layout re-enabled for a
										// retry.
										if (attachment != null && attachment.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
											tvProText.setText(getResources().getString(R.string.video_download_fail_retry_load));
										} else {
											tvProText.setText(getResources().getString(R.string.download_fail_retry_load));
											if (null != alertDialog)
												alertDialog.dismiss();
										}
										download_attach_layout.setEnabled(true);
										File file = new File(targetFilePath);
										if (file != null && file.exists())
											file.delete();
									}
								}, new GJHttpProgressListener() {
									@Override
									public void transferred(int id, Object object, GJHttpBasePacket packet,long hasPass, long sum) {
										// Same percentage arithmetic as the outside download;
										// video text always shows the number, other files show "
										// 0%" until the first positive value.
										int result = (int) (hasPass * 100 / sum);
										progressBar.setProgress(result);
										String temp;
										if (attachment != null && attachment.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
											temp = getResources().getString(R.string.video_loading)+"   " + result + "%";
										} else {
											if (result > 0) {
												temp = getResources().getString(R.string.download_pecent) + result + "%";
											} else {
												temp = getResources().getString(R.string.download_pecent) + " 0%";
											}
										}
										tvProText.setText(temp);
									}
								}, null);
			}
	}

	/**
	 * Videos wait one second and then hand "<fileId>.mp4" to PlayVideoActivity; other files go to
	 * the office service or FileOpenUtils. The activity finishes after each hand-off, except when
	 * Util.downloadWps is shown, where it finishes only on that dialog's cancel.
	 */
	private void openFileAfterSuccess() {
		//如果要打开的是视频文件，停留1s后跳转到视频播放界面播放，否则调用第三方应用打开文件。
		if (attachment != null && attachment.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent();
					intent.putExtra("source", FileUtils.ATTACHMENT_PATH + attachment.getFileId() + ".mp4");
					intent.setClass(DownloadAttachmentActivity.this,
							PlayVideoActivity.class);
					startActivity(intent);
					finish();
				}
			}, 1000);
		} else {
			// A stop-confirmation dialog still showing is dismissed before the file leaves this
			// screen.
			if (null != alertDialog)
				alertDialog.dismiss();
			FileOpenUtils open = new FileOpenUtils();
			File file = new File(targetFilePath);
			boolean iswps = Util.IsWPSFile(file);
			if (iswps) {
				if (Util.isInstallEnterpriseWps()) {
					// openFile starts a thread and returns at once, so finish() runs before the
					// service call completes.
					openFile(file);
					finish();
				} else {

					// Treats the file as encrypted when its trailing bytes, as many as the MD5
					// string of the package name has characters, equal that MD5 string.
					boolean isEncrypt = FileEncryptAndDecrypt.readFileLastByte(file.getAbsolutePath(), MD5.toMD5(MelvenixApplication.getContext().getPackageName()).length()).equals(MD5.toMD5(MelvenixApplication.getContext().getPackageName()));
					if (isEncrypt) {

						// Encrypted files are not passed to FileOpenUtils here: with a blank
						// download URL from ShellSPConfigModule the user only gets a toast;
						// otherwise Util.downloadWps is offered, and its cancel callback closes
						// the activity.
						if (StringUtils.isBlank(ShellSPConfigModule.getInstance().getWpsApkUrl())) {
							ToastUtils.showMessage(this, getResources().getString(R.string.your_file_is_encrypt));
							finish();

						} else {
							Util.downloadWps(this, new DialogCancel() {
								@Override
								public void cancel() {
									finish();
								}
							});
						}

					} else {
						// Unencrypted files that Util.IsWPSFile accepts fall back to FileOpenUtils
						// under the attachment's display name.
						open.openFile(attachment.getFileName(), file, this, null);
						finish();
					}
				}

			} else {
				open.openFile(attachment.getFileName(), file, this, null);
				finish();
			}
		}
	}

	/**
	 * Starts the openFile thread and returns true at once; success or failure of the open is not
	 * reported back to the caller.
	 */
	private boolean openFile(File file) {
		openFile of = new openFile(file);
		of.start();
		return true;
	}

	/**
	 * Writes the attachment to the local documents store on a background AsyncTask via
	 * AsyncTaskUtils; the attachment field is read when the task runs.
	 */
	private void saveDocements() {
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				documentsDaoHelper.bulkInsert(attachment);

				return null;
			}
		}, new Void[]{});
	}

	/**
	 * Records the downloaded attachment with its timeline id, final file path and source on a
	 * background task; the parameters are final so the anonymous task can capture them.
	 */
	private void saveAttachments(final Attachment att, final String timeline_id, final String real_name, final String come_from) {
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				attachmentDaoHelper.saveDownloadAttachment(att, timeline_id, real_name, come_from);
				return null;
			}
		}, new Void[]{});
	}

	/**
	 * Only the first Back key-down becomes the stop confirmation; repeats while Back is held and
	 * all other key events go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN &&
				event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
				event.getRepeatCount() == 0) {

			stopDownload();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Thread that opens a document through the bound office service, passing this app's package,
	 * an agent class name and, when the open-mode flag is set, a read-only mode in the intent
	 * extras.
	 */
	class openFile extends Thread {
		private File path;

		public openFile(File paths) {
			path = paths;
		}

		@Override
		public void run() {
			// If the service is not bound yet, it tries to bind again; when bindService refuses,
			// the toast is posted with runOnUiThread because Toast must be shown from the main
			// thread. The document is not reopened after a later connection.
			if (mService != null && path != null) {
				try {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("ThirdPackage", getPackageName());
					bundle.putString("agentClassName", "cn.wps.moffice.agent.OfficeServiceAgent2");
					if (ShellSPConfigModule.getInstance().getWpsOpenMode()) {
						bundle.putString("OpenMode", "ReadOnly");
					}
					bundle.putString("UserName", "");
					intent.putExtras(bundle);
					mService.openWordDocument(path.getAbsolutePath(), "",
							intent);
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (!bindOfficeService()) {
					DownloadAttachmentActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(DownloadAttachmentActivity.this, getResources().getString(R.string.your_wps_not_professional), Toast.LENGTH_LONG).show();
						}
					});
				}
			}

		}
	}

	/**
	 * Confirming cancels the engine request by downloadId, deletes the file at targetFilePath if
	 * one exists and finishes, while Cancel only closes the dialog. The dialog is kept in
	 * alertDialog so the download callbacks can dismiss it.
	 */
	public void stopDownload() {
		String hint_message = "";
		if (attachment != null && attachment.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
			hint_message = getResources().getString(R.string.video_download_not_finish);
		} else {
			hint_message = getResources().getString(R.string.file_download_not_finish);
		}
		alertDialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.tip))
				.setMessage(hint_message)
				.setPositiveButton(getResources().getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
								mHttpManager.getConcurrentEngineManager().cancelById(downloadId, true);
								// targetFilePath stays null when no start method got past the
								// network check, so the guard avoids building a File from null.
								if (StringUtils.hasText(targetFilePath)) {
									File file = new File(targetFilePath);
									if (file != null && file.exists())
										file.delete();
								}
								ToastUtils.showMessage(DownloadAttachmentActivity.this, getResources().getString(R.string.stop_download), 0);
								finish();
							}

						}).setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				}).create();
		alertDialog.show();

	}

	/**
	 * Only these callbacks set mService and isBind; a disconnect clears both, so a later openFile
	 * attempt rebinds.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			isBind = true;
			mService = OfficeService.Stub.asInterface(service);

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			isBind = false;

		}
	};

	/**
	 * Callback passed to Util.downloadWps; this activity's implementation finishes when cancel is
	 * called.
	 */
	public interface DialogCancel {
		void cancel();
	}

}
