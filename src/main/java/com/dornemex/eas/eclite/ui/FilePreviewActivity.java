/*
 * Shows one file's details and manages getting it onto the device. The KdDocInfos arrives
 * serialized under EXTRA_FILE, and whether a file exists at its local path from
 * AccountBusinessPacket decides if it counts as downloaded. The open button either opens the local
 * file or starts a single download. On success the download is passed to renameKdDowloadedFile and
 * opened; on failure, or when the screen is destroyed mid-transfer, the temporary path is deleted.
 * The title-bar button collects the file on the server, and the sender and readers rows open
 * sharing screens.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpClientKDDowmLoadPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.UtilClass.GJHttpProgressListener;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.BusinessPacket;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.FileSharePersonActivity;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.DocFileUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.File;

/**
 * 文件预览：文件信息、下载后用本机应用打开、收藏、查看已读人员、查看发送人分享的文件
 */
public class FilePreviewActivity extends SwipeBackActivity {

	public static final String EXTRA_FILE = "previewfile";
	public static final String EXTRA_START_DOWNLOAD = "startDownload";
	public static final String EXTRA_SENDER = "filefromdetail";

	private KdDocInfos mFile;
	private PersonDetail mSender;
	private Button mOpenBtn;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	/**
	 * Holds -1 when no download is running. It blocks a second start from the open button and
	 * tells onDestroy whether there is anything to cancel.
	 */
	private int mDownloadId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFile = (KdDocInfos) getIntent().getSerializableExtra(EXTRA_FILE);
		// Without a file there is nothing to show, so the screen closes before its layout is
		// inflated.
		if (mFile == null) {
			finish();
			return;
		}
		mSender = (PersonDetail) getIntent().getSerializableExtra(EXTRA_SENDER);
		setContentView(R.layout.act_file_preview);
		initViews();
		// A file already on disk only changes the button text. Otherwise EXTRA_START_DOWNLOAD
		// (default false) decides whether the download starts at once.
		if (isDownloaded()) {
			mOpenBtn.setText(R.string.open_file);
		} else if (getIntent().getBooleanExtra(EXTRA_START_DOWNLOAD, false)) {
			startDownload();
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.file_preview_text);
		mTitleBar.setRightBtnText(R.string.collection_can);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collectFile();
			}
		});
	}

	private void initViews() {
		((ImageView) findViewById(R.id.file_preview_icon))
				.setImageResource(ImageUitls.getFileIconRes(mFile.fileExt, true, mFile.encrypted));
		((TextView) findViewById(R.id.file_preview_name)).setText(mFile.fileName);
		((TextView) findViewById(R.id.file_preview_size)).setText(StringUtils.getFileSize(String.valueOf(mFile.length)));
		mProgressBar = findViewById(R.id.file_preview_progress);
		mProgressText = findViewById(R.id.file_preview_progress_text);
		mOpenBtn = findViewById(R.id.file_preview_open);
		mOpenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDownloaded()) {
					DocFileUtil.openFile(FilePreviewActivity.this, mFile);
				} else if (mDownloadId == -1) {
					startDownload();
				}
			}
		});

		TextView sender = findViewById(R.id.file_preview_sender);
		// A PersonDetail passed under EXTRA_SENDER wins over the userName stored in the file. With
		// neither, the sender row is left as the layout defines it.
		String senderName = mSender != null ? mSender.name : mFile.userName;
		if (!TextUtils.isEmpty(senderName)) {
			sender.setVisibility(View.VISIBLE);
			sender.setText(getString(R.string.from_app_who, senderName));
			sender.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FilePreviewActivity.this, FileShareActivity.class);
					intent.putExtra(FileShareActivity.FILEPREVIEWPERSONICONKEY, true);
					intent.putExtra(FileShareActivity.EXTRA_KEY_WBUSEID, mFile.userId);
					intent.putExtra(FileShareActivity.FILEPREVIEWPERSONICONINFOKEY, mFile);
					if (mSender != null) {
						intent.putExtra(FileShareActivity.FILEDEVOTEUSERID, mSender);
					}
					startActivity(intent);
				}
			});
		}

		View readers = findViewById(R.id.file_preview_readers);
		// The readers list is only offered for files that carry a group id.
		if (!TextUtils.isEmpty(mFile.groupId)) {
			readers.setVisibility(View.VISIBLE);
			readers.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FilePreviewActivity.this, FileSharePersonActivity.class);
					intent.putExtra(FileSharePersonActivity.FILEINFOKEY, mFile);
					startActivity(intent);
				}
			});
		}
	}

	private String getLocalPath() {
		return AccountBusinessPacket.getKdFilePath(mFile);
	}

	/**
	 * Checks only that a file exists at the final path, not its size or content.
	 */
	private boolean isDownloaded() {
		return new File(getLocalPath()).exists();
	}

	private void startDownload() {
		if (!NetworkUtils.isNetConnect(this)) {
			ToastUtils.show_net_prompt(this, getString(R.string.no_connection));
			return;
		}
		// Creates the parent directories of the final path before the transfer starts.
		new File(getLocalPath()).getParentFile().mkdirs();
		HttpClientKDDowmLoadPacket packet;
		// A file without a server fileID but with a download URL is fetched from that URL into the
		// temporary path. Every other file goes through downloadFile.
		if (StringUtils.isBlank(mFile.fileID) && !StringUtils.isBlank(mFile.fileDownloadUrl)) {
			packet = BusinessPacket.downLoadOutSideFile(mFile.fileDownloadUrl, AccountBusinessPacket.getKdFileTmpPath(mFile));
		} else {
			packet = AccountBusinessPacket.downloadFile(mFile);
		}
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.setProgress(0);
		mProgressText.setVisibility(View.VISIBLE);
		mProgressText.setText(getString(R.string.download_pecent) + " 0%");
		// The button stays disabled until onSuccess or onFail re-enables it.
		mOpenBtn.setEnabled(false);
		// The application context is passed to the engine rather than the activity. The returned
		// id is kept so onDestroy can cancel the transfer.
		mDownloadId = HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet,
				MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDDowmLoadPacket>() {
					@Override
					public void onSuccess(int id, HttpClientKDDowmLoadPacket p) {
						// The id is reset first so a finished transfer is never cancelled later.
						mDownloadId = -1;
						// Runs before the isFinishing check, so the downloaded file is handled
						// even when the screen is already closing.
						AccountBusinessPacket.renameKdDowloadedFile(mFile);
						if (isFinishing()) {
							return;
						}
						mOpenBtn.setEnabled(true);
						mOpenBtn.setText(R.string.open_file);
						mProgressText.setText(R.string.downloaded);
						// RESULT_OK tells the caller that a download completed during this visit.
						setResult(RESULT_OK);
						DocFileUtil.openFile(FilePreviewActivity.this, mFile);
					}

					@Override
					public void onFail(int id, HttpClientKDDowmLoadPacket p, AbsException exception) {
						mDownloadId = -1;
						// Partial data at the temporary path is removed, so a retry starts from
						// nothing.
						new File(AccountBusinessPacket.getKdFileTmpPath(mFile)).delete();
						if (isFinishing()) {
							return;
						}
						mOpenBtn.setEnabled(true);
						mProgressText.setText(R.string.download_fail_retry_load);
					}
				}, new GJHttpProgressListener() {
					@Override
					public void transferred(int id, Object object, GJHttpBasePacket p, long hasPass, long sum) {
						// A zero total is skipped to avoid dividing by zero. For example, 512 of
						// 2048 bytes gives 512 * 100 / 2048 = 25 percent.
						if (sum > 0) {
							int percent = (int) (hasPass * 100 / sum);
							mProgressBar.setProgress(percent);
							mProgressText.setText(getString(R.string.download_pecent) + " " + percent + "%");
						}
					}
				}, null);
	}

	private void collectFile() {
		// Collecting needs the server file id, so a file known only by its URL fails at once
		// without a request.
		if (StringUtils.isBlank(mFile.fileID)) {
			ToastUtils.showMessage(this, R.string.collect_file_failed);
			return;
		}
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
				AccountBusinessPacket.collectionFile(mFile.fileID), this,
				new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
					@Override
					public void onSuccess(int id, HttpClientKDCommonPostPacket packet) {
						ToastUtils.showMessage(FilePreviewActivity.this, R.string.collect_file_successed);
					}

					@Override
					public void onFail(int id, HttpClientKDCommonPostPacket packet, AbsException exception) {
						ToastUtils.showMessage(FilePreviewActivity.this, R.string.collect_file_failed);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a download that is still running is cancelled and its temporary file deleted. A
		// finished or failed download has already set the id back to -1.
		if (mDownloadId != -1) {
			HttpManager.getInstance().getConcurrentEngineManager().cancelById(mDownloadId, true);
			new File(AccountBusinessPacket.getKdFileTmpPath(mFile)).delete();
		}
	}
}
