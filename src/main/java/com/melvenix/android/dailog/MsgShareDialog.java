/*
 * Fills a share dialog with a preview of what is shared, either a received message or a document.
 * createContentView inflates the layout and caches the header views and the input field, and the
 * init methods write into those views, so it must run first. The title is the share_to string
 * joined with the current customer name and then passed to String.format with a type label, so
 * that combined string acts as a format pattern. getEditTextString returns the user's note.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.DeviceTool;
import com.melvenix.android.util.StatusUtil;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.List;

/**
 * 消息分享的弹出框
 *
 */
public class MsgShareDialog extends BaseShareDialog {

	private View	headerView;
	private ImageView icon;
	private TextView tvName;
	private TextView tvSize;
	private EditText editInput;
	
	public MsgShareDialog(Activity act) {
		super(act);
	}
	
	@Override
	public View createContentView() {
		View view = LayoutInflater.from(mAct).inflate(R.layout.biz_dialog_share_msg, null);
		headerView = view.findViewById(R.id.dialog_share_header);
		icon = (ImageView) view.findViewById(R.id.dialog_share_header_icon);
		tvName  = (TextView) view.findViewById(R.id.dialog_share_header_name);
		tvSize = (TextView) view.findViewById(R.id.dialog_share_header_size);
		editInput = (EditText) view.findViewById(R.id.dialog_share_edit);
		return view;
	}
	
	@Override
	public String getEditTextString() {
		// Trimmed, so input of only spaces gives an empty string.
		return editInput.getText().toString().trim();
	}
	
	/*
	 * 分享消息信息
	 */
	@Override
	public void initShareContentByMsg(RecMessageItem recMsg,Group group){
		// A null message leaves the dialog untouched, including its title.
		if (recMsg != null) {
			// The input starts with the message text; the news branch clears and hides it later.
			editInput.setText(recMsg.content);
			// Each branch fills the pattern with its type label; the default branch passes it to
			// initShareTitle unformatted.
			String title = mAct.getResources().getString(R.string.share_to) + ShellContextParamsModule.getInstance().getCurCustName();
			switch (recMsg.msgType) {
				//分享文本
				case SendMessageItem.TYPE_TEXT:
					headerView.setVisibility(View.GONE);
					title = String.format(title, mAct.getResources().getString(R.string.writing));
					break;
				//分享图片
				case SendMessageItem.TYPE_IMAGE:
					headerView.setVisibility(View.VISIBLE);
					title = String.format(title, mAct.getResources().getString(R.string.picture));
					tvName.setText(recMsg.content);		
					tvSize.setText(StringUtils.getFileSize(String.valueOf(recMsg.msgLen)));
					
					ImageController.Image img = new ImageController.Image();
					img.msgId = recMsg.msgId;
					img.isGif = recMsg.isGif;
					// Unless bgType is "1", a small image size is requested; with "1" the Image
					// defaults stay.
					if (!"1".equalsIgnoreCase(recMsg.bgType)) {
						img.width = ImageController.SmallSize.x;
						img.height = ImageController.SmallSize.y;
					}
					String url = ImageUtils.makeImageUrl(img);
					
					ImageLoaderUtils.displayImage(url, icon, R.drawable.small_image_icon_r);
					break;
				//分享文件、应用中心、消息
				case SendMessageItem.TYPE_NEWS:
				case SendMessageItem.TYPE_SHARE_FILE:
				case SendMessageItem.TYPE_SHARE_IMAGE:
					List<MessageAttach> param = recMsg.param;
					//如果不存在分享文件，则不显示图片
					if (param == null || param.isEmpty()) {
						headerView.setVisibility(View.GONE);
						title = String.format(title, mAct.getResources().getString(R.string.writing));
						break;
					}
					headerView.setVisibility(View.VISIBLE);
					//应用消息图文
					if (recMsg.msgType == SendMessageItem.TYPE_NEWS) {
						title = String.format(title, mAct.getResources().getString(R.string.news));
						editInput.setText("");
						editInput.setVisibility(View.GONE);
						// selectItem picks which attachment a news message shows, so it must be a
						// valid index into param.
						tvName.setText(VerifyTools.trim(param.get(recMsg.selectItem).title));
						tvSize.setText(VerifyTools.trim(param.get(recMsg.selectItem).name));
						String purl = param.get(recMsg.selectItem).imageUrl;
						
						// An empty image URL falls back to the group's avatar.
						purl = VerifyTools.isEmpty(purl) ? ImageLoaderUtils.getGroupAvatar(group) : purl;
						 
						ImageLoaderUtils.displayImage(purl, icon, R.drawable.small_image_icon_r);
					} else {
						// Files and shared images use only the first attachment. Image types load
						// a thumbnail with the file-type icon as placeholder, and other types show
						// that icon directly.
						tvName.setText(param.get(0).name);
						tvSize.setText(StringUtils.getFileSize(param.get(0).value));
						if (VerifyTools.isImage(param.get(0).type)) {
							title = String.format(title, mAct.getResources().getString(R.string.picture));
							String picUrl = ImageLoaderUtils.getDocumentPicUrl(param.get(0).picUrl, null);
							ImageLoaderUtils.displayImage(picUrl, icon, StatusUtil.getFileIcon(param.get(0).type, false));
						} else {
							title = String.format(title, mAct.getResources().getString(R.string.file));
							icon.setImageResource(StatusUtil.getFileIcon(param.get(0).type, false));
						}
					}
					break;
				default:
					break;
			}
			initShareTitle(title);
			
			// Called after the text is set, since the input content is final only at this point.
			DeviceTool.setEditTextIndex(editInput);
		}
	}
	
	/**
	 * Sets only the header fields and the input; title and header visibility stay as they were.
	 */
	public void initShareNews(String titleName, String subName) {
		editInput.setText("");
		editInput.setVisibility(View.GONE);
		tvName.setText(VerifyTools.trim(titleName));
		tvSize.setText(VerifyTools.trim(subName));
		icon.setImageResource(R.drawable.app_icon);
	}
	
	/*
	 * 分享文件信息
	 */
	public void initShareContentByMsg(KdDocInfos fileinfo){
		if (fileinfo != null) {
			// The input is prefilled with the share_file label followed by the file name.
			editInput.setText(mAct.getResources().getString(R.string.share_file) + fileinfo.fileName);
			String title = mAct.getResources().getString(R.string.share_to) + ShellContextParamsModule.getInstance().getCurCustName();
			headerView.setVisibility(View.VISIBLE);
			tvName.setText(fileinfo.fileName);
			tvSize.setText(StringUtils.getFileSize(String.valueOf(fileinfo.length)));
			title = String.format(title, mAct.getResources().getString(R.string.file));
			// The icon is chosen from the file extension.
			icon.setImageResource(ImageUitls.getFileIconRes(fileinfo.fileExt, true));
			initShareTitle(title);
			
			DeviceTool.setEditTextIndex(editInput);
		}
	}

}
