/*
 * Lists the downloaded attachments from the local documents table, leaving out .mp4 and .amr files
 * and any whose file is no longer on disk. initViewsValue refills the single attachments list,
 * which the adapter holds by reference. It runs in onCreate and again in each onResume, so the
 * screen reflects changes made elsewhere. currentPosition is shared by the item click listener and
 * getView and marks the one row whose open and delete actions are shown. Deleting removes the file
 * first, then updates the attachment record and deletes the document record on background tasks,
 * and drops the row.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.dao.AttachmentDaoHelper;
import com.melvenix.android.dao.LocalDocumentsDaoHelper;
import com.melvenix.android.domain.Attachment;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.FileOpenUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadedAnnexActivity extends SwipeBackActivity {

	private LocalDocumentsDaoHelper documentsDaoHelper;
	private AttachmentDaoHelper attachmentDaoHelper;
	private ListView lv_annex;
	/**
	 * Index of the row whose action bar is expanded; -1 means no row is expanded.
	 */
	private int currentPosition = -1;
	private ListAdapter adapter;
	/**
	 * Created once and afterwards only cleared and refilled, so the adapter's reference to this
	 * same list stays valid across reloads.
	 */
	private List<Attachment> attachments;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_downloaded_annex);
		documentsDaoHelper = new LocalDocumentsDaoHelper("");
		attachmentDaoHelper = new AttachmentDaoHelper("");
		//获取控件
		initFindViews();
		//获取数据
		initViewsValue();
		//设置监听
		initViewsEvent();
	}
	
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setTopTitle(getString(R.string.files));
		getTitleBar().setRightBtnStatus(View.INVISIBLE);
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initFindViews() 
	{
		lv_annex = (ListView) findViewById(R.id.list_annex);
	}

	/**
	 * 初始化控件数据
	 * 
	 */
	private void initViewsValue() 
	{
		// Clearing before refilling keeps each onResume reload from adding the same attachments
		// again.
		if(attachments != null && attachments.size() > 0){
			attachments.clear();
		}
		List<Attachment> attachs = documentsDaoHelper.queryAll();
		if(attachments == null){
			attachments = new ArrayList<Attachment>();
		}
		
		//过滤掉语音和视频，只显示其他文件
		for(Attachment att : attachs){
			// The type keeps its leading dot, e.g. "report.v2.pdf" gives ".pdf"; a null name or a
			// name without a dot leaves it empty.
			String type = "";
			if (att.getFileName() != null)
			{
				if (att.getFileName().lastIndexOf(".") != -1) 
				{
					type = att.getFileName().substring(att.getFileName().lastIndexOf("."));
				}
			}
			
			// The check ignores case, so ".MP4" and ".AMR" are filtered out as well.
			if(!(type.toLowerCase().equals(".mp4") || type.toLowerCase().equals(".amr"))){
				//判断真实文件是否存在
				String fileName = att.getFileId()+type;
				if(FileUtils.isAttachmentFileExist(fileName)){
					attachments.add(att);
				}
			}
			
		}
		
		//设置listview的高度
		setListHeight();
		// Both branches refresh the adapter; the visibility is set afterwards because the first
		// notifyDataSetChanged call hides the empty-state picture itself.
		if (attachments != null && attachments.size() > 0)
		{
			notifyDataSetChanged();
			findViewById(R.id.containerBody_backPic).setVisibility(View.GONE);
		} else
		{
			notifyDataSetChanged();
			findViewById(R.id.containerBody_backPic).setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * 为控件设置监听事件
	 * 
	 */
	private void initViewsEvent() 
	{
		// Runs on create and on every resume; setOnItemClickListener replaces the previous
		// listener, so only one listener is ever attached.
		lv_annex.setFocusable(true);
		lv_annex.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) 
			{
				//当选择其中一项时，该项显示所有的操作按钮，其余项隐藏其他按钮
				if (currentPosition != position)
				{
					currentPosition = position;
				} else
				{
					currentPosition = -1;
				}
				// Redraws every row so that getView compares each position with the new
				// currentPosition.
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 获取数据后对视图的更新
	 * 
	 */
	private void notifyDataSetChanged()
	{
		// The first call creates and binds the adapter; later calls hand it the same list again
		// and only ask for a redraw.
		if (adapter == null) 
		{
			findViewById(R.id.containerBody_backPic).setVisibility(View.GONE);
			adapter = new ListAdapter(this);
			adapter.setDatas(attachments);
			lv_annex.setAdapter(adapter);
		} else {
			adapter.setDatas(attachments);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 设置listview的高度
	 */
	private void setListHeight()
	{
		// Resets the list to fill its parent each time the data is reloaded.
		ViewGroup.LayoutParams params = lv_annex.getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lv_annex.setLayoutParams(params);
	}
	
	/**
	 * Android also calls onResume right after onCreate, so on first launch the data is loaded
	 * twice; later resumes pick up files added or removed meanwhile.
	 */
	@Override  
    protected void onResume() {  
		//重新从数据库中获取数据
		initViewsValue();
		//重新设置监听
		initViewsEvent();
        super.onResume();  
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	/**
	 * Row widget fields are overwritten on every getView call, so they only hold the views of the
	 * most recently bound row.
	 */
	private class ListAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;
		private List<Attachment>list;
		private TextView sizeText = null;
		private TextView time = null;
		private TextView name = null;
		private ImageView annex_style_icon = null;
		private LinearLayout annex_item_layout = null;
		private ImageView annex_item_operate_iv = null;
		private RelativeLayout open_operation_layout;
		private RelativeLayout delete_operation_layout;
		
		public ListAdapter(Context context) 
		{
			this.mInflater = LayoutInflater.from(context);
		}
		
		public void setDatas(List<Attachment> list)
		{
			this.list = list;
		}
		
		public int getCount()
		{
			// Needs setDatas to have run first; notifyDataSetChanged sets the data before it
			// attaches the adapter.
			return list.size();
		}
		
		public Object getItem(int position) 
		{
			return list.get(position);
		}
		
		public long getItemId(int id)
		{
			// The row id is simply its position.
			return id;
		}
		
		/**
		 * 打开附件
		 */
		public void openAnnex(int position)
		{
			// Builds the same name that initViewsValue checked on disk: ATTACHMENT_PATH + file id
			// + extension. It reads attachments, which is the same list object as this adapter's
			// list.
			StringBuffer sb = new StringBuffer(FileUtils.ATTACHMENT_PATH);
			sb.append(attachments.get(position).getFileId());
			if (attachments.get(position).getFileName() != null && attachments.get(position).getFileName().lastIndexOf('.') != -1)
			{
				sb.append(attachments.get(position).getFileName().substring(attachments.get(position).getFileName().lastIndexOf('.')));
			} 
			File file = new File(sb.toString());
			// The display name goes along with the File so the opener can work from the real file
			// name rather than the id-based name on disk.
			new FileOpenUtils().openFile(attachments.get(position).getFileName(), file, DownloadedAnnexActivity.this, null);
		}
		
		/**
		 * 删除附件
		 */
		public void delAnnex(int position)
		{
			// Builds the on-disk path the same way as openAnnex.
			StringBuffer sb = new StringBuffer(FileUtils.ATTACHMENT_PATH);
			sb.append(attachments.get(position).getFileId());
			if (attachments.get(position).getFileName() != null && attachments.get(position).getFileName().lastIndexOf('.') != -1)
			{
				sb.append(attachments.get(position).getFileName().substring(attachments.get(position).getFileName().lastIndexOf('.')));
			} 
			File file = new File(sb.toString());
			boolean flag = false;
			// A file that is missing or cannot be deleted leaves flag false, so only the error
			// toast is shown and the database records are left unchanged.
			if (file != null && file.exists())
			{
				flag = file.delete();
			}
			// The records are changed only after the disk delete succeeds. Both database calls run
			// in the background and are not awaited, so the row disappears before they finish.
			if (flag)
			{
				//更新Attachment
				updateAttachment(attachments.get(position).getFileId(), "");
				//删除数据库中的本地文档记录
				deleteDocement(attachments.get(position).getFileId());
				//从集合中删除该对象
				attachments.remove(position);
				//重新加载adapter并显示数据
				notifyDataSetChanged();
				ToastUtils.showMessage(getBaseContext(), DownloadedAnnexActivity.this.getResources().getString(R.string.delete_file_success), Toast.LENGTH_SHORT);
			} else {
				ToastUtils.showMessage(getBaseContext(), DownloadedAnnexActivity.this.getResources().getString(R.string.delete_file_error), Toast.LENGTH_SHORT);
			}
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// Recycled rows are reused, but their children are looked up again on every call.
			if (convertView == null)
			{
				convertView  = mInflater.inflate(R.layout.downloaded_annex_item, null);
			}
			annex_item_layout = (LinearLayout) convertView.findViewById(R.id.document_operation_layout);
			annex_item_operate_iv = (ImageView) convertView.findViewById(R.id.annex_item_operate_iv);
			annex_style_icon = (ImageView) convertView.findViewById(R.id.annex_style_icon);
			open_operation_layout = (RelativeLayout) convertView.findViewById(R.id.open_operation_layout);
			delete_operation_layout = (RelativeLayout) convertView.findViewById(R.id.delete_operation_layout);
			
			time = (TextView) convertView.findViewById(R.id.time);
			name = (TextView) convertView.findViewById(R.id.name);
			sizeText = (TextView) convertView.findViewById(R.id.size);
			sizeText.setText(StringUtils.getStringBySize(list.get(position).getFileSize()));
			
			String dTime = list.get(position).getDownloadTime();
			// The download time must be a decimal string of epoch milliseconds; a blank value
			// becomes 0, which shows as the epoch.
			if(!StringUtils.hasText(dTime))
				dTime="0";
			long downloadTime = Long.parseLong(dTime);
			Date downloadDate = new Date(downloadTime);
			time.setText(Utils.getRelativeDate(downloadDate));
			
			String fileName = list.get(position).getFileName();
			name.setText(fileName);
			
			// Only the expanded row shows its action bar and swaps the indicator icon.
			if (position == currentPosition)
			{
				annex_item_layout.setVisibility(View.VISIBLE);
				annex_item_operate_iv.setImageResource(R.drawable.login_btn_droplist_normal);
			} else {
				annex_item_operate_iv.setImageResource(R.drawable.common_btn_vector_normal);
				annex_item_layout.setVisibility(View.GONE);
			}
			
			// The listeners are recreated on each bind so they capture this row's current position
			// rather than one from an earlier binding of a recycled view.
			open_operation_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//打开附件
					openAnnex(position);
				}
			});
			
			delete_operation_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//删除附件（包括文件和数据库记录）
					delAnnex(position);
				}
			});
			
			// The extension is lowercased with its dot kept, e.g. "Plan.DOCX" gives ".docx" and
			// the doc icon; no extension or an unknown one gets the blank icon.
			String houzhui = "";
			if (fileName != null && fileName.lastIndexOf('.') != -1)
			{
				houzhui = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
			}
			if (VerifyTools.isEmpty(houzhui)) 
			{
				annex_style_icon.setImageResource(R.drawable.file_img_blank_normal);
			} else 
			{
				if (houzhui.equals(".doc") || houzhui.equals(".docx"))
				{
					annex_style_icon.setImageResource(R.drawable.file_img_doc_normal);
				} else if (houzhui.equals(".pdf")) 
				{
					annex_style_icon.setImageResource(R.drawable.file_img_pdf_normal);
				} else if (houzhui.equals(".ppt") || houzhui.equals(".pptx")) 
				{
					annex_style_icon.setImageResource(R.drawable.file_img_ppt_normal);
				} else if (houzhui.equals(".xls") || houzhui.equals(".xlsx")) 
				{
					annex_style_icon.setImageResource(R.drawable.file_img_xls_normal);
				} else if (houzhui.equals(".txt"))
				{
					annex_style_icon.setImageResource(R.drawable.file_img_txt_normal);
				} else if (houzhui.equals(".rar") || houzhui.equals(".zip"))
				{
					annex_style_icon.setImageResource(R.drawable.file_img_zip_normal);
				} else {
					annex_style_icon.setImageResource(R.drawable.file_img_blank_normal);
				}
			}
			return convertView;
		}
	}
	
	/**
	 * 删除本地文档表中的记录
	 * @param fileId
	 */
	private void deleteDocement(final String fileId){
		// The local documents record is deleted in the background; nothing waits for it or checks
		// its result.
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				documentsDaoHelper.delete(fileId);
				return null;
			}
		});
	}
	
	/**
	 * 更新Attachment information
	 * 
	 * @param fileId
	 * @param realName
	 */
	private void updateAttachment(final String fileId, final String realName)
	{
		// delAnnex calls this with an empty realName after the local file has been removed.
		AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, Void>() 
		{
			@Override
			protected Void doInBackground(Void... params) 
			{
				attachmentDaoHelper.updateAttachment(fileId, realName);
				return null;
			}
		});
	}
}
