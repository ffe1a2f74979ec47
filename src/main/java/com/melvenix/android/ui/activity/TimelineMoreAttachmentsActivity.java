/*
 * Lists the attachments passed as a parcelable list. Each row shows a file icon chosen by
 * extension, the file size, and a downloaded mark when a local copy exists. Every tap calls
 * gotoPlayVideoActivity with the attachment and the timeline id, and onResume redraws the rows so
 * the mark reflects files downloaded in the meantime.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.domain.Attachment;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.FileUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;

/**
 * 一条动态（或任务、私信）的全部附件：点击已下载的直接打开（视频播放），未下载的进入下载界面
 */
public class TimelineMoreAttachmentsActivity extends SwipeBackActivity {

	private ArrayList<Attachment> mAttachments;
	private String mTimelineId;
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_files_list);
		mTimelineId = getIntent().getStringExtra(DownloadAttachmentActivity.INTENT_TIMELINE_ID_KEY);
		mAttachments = getIntent().getParcelableArrayListExtra(DownloadAttachmentActivity.INTENT_ATTACHMENT_KEY);
		// A missing extra becomes an empty list, so the adapter and the click handler never see
		// null.
		if (mAttachments == null) {
			mAttachments = new ArrayList<Attachment>();
		}
		ListView listView = findViewById(R.id.files_list);
		mAdapter = new AttachmentListAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActivityIntentTools.gotoPlayVideoActivity(TimelineMoreAttachmentsActivity.this,
						mAttachments.get(position), mTimelineId, null);
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.files_attachments_title);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从下载界面回来后刷新“已下载”状态
		mAdapter.notifyDataSetChanged();
	}

	private class AttachmentListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The adapter reads mAttachments directly and keeps no copy of its own.
			return mAttachments.size();
		}

		@Override
		public Object getItem(int position) {
			return mAttachments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is none to recycle; every field below is set again
			// on each bind, so recycled rows never show stale data.
			if (convertView == null) {
				convertView = LayoutInflater.from(TimelineMoreAttachmentsActivity.this)
						.inflate(R.layout.files_list_item, parent, false);
			}
			Attachment att = mAttachments.get(position);
			String name = att.getFileName() == null ? "" : att.getFileName();
			// The extension is the text after the last dot: report.v2.pdf gives pdf, and a name
			// without a dot gives an empty string.
			String ext = name.lastIndexOf('.') != -1 ? name.substring(name.lastIndexOf('.') + 1) : "";
			((ImageView) convertView.findViewById(R.id.files_item_icon))
					.setImageResource(ImageUitls.getFileIconRes(ext, false));
			((TextView) convertView.findViewById(R.id.files_item_name)).setText(name);
			String info = StringUtils.getFileSize(String.valueOf(att.getFileSize()));
			// The local copy is looked up by file id plus extension: id abc with name report.pdf
			// is checked as abc.pdf, and a name without an extension is checked as abc.
			String local = att.getFileId() + (ext.length() > 0 ? "." + ext : "");
			if (FileUtils.isAttachmentFileExist(local)) {
				info += "  " + getString(R.string.downloaded);
			}
			((TextView) convertView.findViewById(R.id.files_item_info)).setText(info);
			return convertView;
		}
	}
}
