/*
 * Shows a dialog-style screen that previews content another app wants to share (plain text, a
 * base64 image, a news link or a light-app card) and sends it as a chat message to a user or
 * group. Parameters come from intent extras, and some blank ones are filled from the data URI's
 * query. The share type picks the preview layout and, on Send, the sending path. If a person-id
 * array was passed, a group is created first and its id is used for the send. Successful paths end
 * in gotoDialogShareActivity, and a note typed in the edit box follows the main content as a
 * second text message.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDNormalUrlPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.task.TaskBusinessPacket;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.SendRequest;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.ShareConstants.ShareTypes;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls.ImageStatus;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.Base64;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogShareChoiceActivity extends Activity {

	/**
	 * Extras of the launching intent; later reused as the extras handed to the success screen,
	 * with the resolved groupId added.
	 */
	private Bundle bundle;
	/**
	 * Compared against the ShareTypes values to choose both the preview method and the send
	 * method; an unmatched type shows no preview and Send does nothing.
	 */
	private String type;
	private String appid;
	private String appName;
	private String title;
	private String content;
	private String thumbData;
	private String webpageUrl;
	private String text;
	private String imageData;
	/**
	 * Used as the light-app card's content in place of content.
	 */
	private String cellContent;
	/**
	 * When present, a light-app share first posts to this URL and appends the returned data to
	 * webpageUrl.
	 */
	private String callbackUrl;
	private String lightAppId;
	private String userId;
	/**
	 * Target conversation; may stay blank, in which case sends rely on userId. It can be filled
	 * from the cache, from group creation or from a send response.
	 */
	private String groupId;
	/**
	 * MD5 of imageData; used as the file name under the app-logo cache path and as the attachment
	 * picture name in insertData.
	 */
	private String img_name;
	private Uri uri;
	private String theme;

	/**
	 * Lets the anonymous callbacks refer to this activity.
	 */
	private Activity that = this;
	private TextView share_title;
	private TextView share_content;
	private TextView share_app_name;
	private ImageView share_img;
	private ImageView share_img_data;
	private EditText share_edit;
	private Button share_cancel;
	private Button share_send;
	private View share_rl_3;
	private TextView come_from_app_name;

	/**
	 * Decoded bytes of imageData or thumbData; for image shares its length becomes msgLen.
	 */
	private byte[] img;
	/**
	 * Set once remoteCreateGroup succeeds; while non-null, sendMessage no longer creates a group.
	 */
	private Group group = null;
	/**
	 * Person ids for a new group; when non-null, the first Send creates a group before sending.
	 */
	private String[] mPersonId = null;
	/**
	 * Assigned inside the background thread started by ShareType2; if still null when
	 * sendMessageImage runs, no upload is attempted.
	 */
	private File logoFile;
	/**
	 * Captured on the Send click; when not blank, a follow-up text message is sent after the main
	 * content succeeds.
	 */
	private String share_edit_text;
	/**
	 * Last message built; every send method replaces it, so after a follow-up text it refers to
	 * that text, not to the shared content.
	 */
	private SendMessageItem msgItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.melvenix.client.R.layout.share_dialog_choice);
		initCon();
	}

	private void initCon(){
		share_title = (TextView) findViewById(R.id.share_title);
		share_content = (TextView) findViewById(R.id.share_content);
		share_app_name = (TextView) findViewById(com.melvenix.client.R.id.share_app_name);
		share_img = (ImageView) findViewById(com.melvenix.client.R.id.share_img);
		share_edit = (EditText) findViewById(com.melvenix.client.R.id.share_edit);
		share_cancel = (Button) findViewById(com.melvenix.client.R.id.share_cancel);
		share_send = (Button) findViewById(com.melvenix.client.R.id.share_send);
		share_rl_3 = (View) findViewById(com.melvenix.client.R.id.share_rl_3);
		share_img_data = (ImageView) findViewById(com.melvenix.client.R.id.share_img_data);
		come_from_app_name = (TextView) findViewById(com.melvenix.client.R.id.come_from_app_name);

		// These reads are overwritten by initIntentDatas with the same extras, which also adds
		// theme and the URI fallbacks.
		bundle = getIntent().getExtras();
		type = getIntent().getStringExtra("shareType");
		appid = getIntent().getStringExtra("appId");
		appName = getIntent().getStringExtra("appName");
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		thumbData = getIntent().getStringExtra("thumbData");
		webpageUrl = getIntent().getStringExtra("webpageUrl");
		text = getIntent().getStringExtra("text");
		imageData = getIntent().getStringExtra("imageData");
		cellContent = getIntent().getStringExtra("cellContent");
		callbackUrl = getIntent().getStringExtra("callbackUrl");
		lightAppId = getIntent().getStringExtra("lightAppId");
		userId = getIntent().getStringExtra("userId");
		groupId = getIntent().getStringExtra("groupId");
		if (bundle!=null) {
			mPersonId = bundle.getStringArray("personIdArray");
		}
		initIntentDatas(getIntent());

		// Light-app shares hide the edit area, so share_edit_text normally stays empty and no
		// follow-up text is sent.
		if (ShareTypes.LIGHT_APP.value().equals(type)) {
			findViewById(com.melvenix.client.R.id.share_edit_lay).setVisibility(View.GONE);
		}
		
		//没有groupId的时候，获取groupId
		if (StringUtils.isBlank(groupId)) {
			// Looks up a cached group id for userId; if this also yields a blank id, sends go out
			// with only toUserId set.
			groupId = Cache.getSingleGroupid(userId);
		}
		
		if (ShareTypes.NEWS.value().equals(type) || ShareTypes.LIGHT_APP.value().equals(type)) {
			ShareType3();
		} else if (ShareTypes.TEXT.value().equals(type)) {
			ShareType1();
		}else if (ShareTypes.IMAGE.value().equals(type)) {
			ShareType2();
		}
		share_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    finish();
			}
		});
		// The text is copied to a String here, so the worker threads started by the send methods
		// read a plain value rather than the view.
		share_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				share_edit_text = share_edit.getText().toString();
				sendMessage(true);
			}
		});
	}
	
	/**
	 * Extras win; the URI query fills only the first seven fields, and only when blank. Example:
	 * extras with title "A" and a URI whose query has title=B and content=C leave title as "A" and
	 * set content to "C".
	 */
	private void initIntentDatas(Intent intent) {
		if (intent != null) {
			bundle = intent.getExtras();
			if (bundle != null) {
				type = bundle.getString("shareType");
				appid = bundle.getString("appId");
				appName = bundle.getString("appName");
				title = bundle.getString("title");
				content = bundle.getString("content");
				thumbData = bundle.getString("thumbData");
				webpageUrl = bundle.getString("webpageUrl");
				text = bundle.getString("text");
				imageData = bundle.getString("imageData");
				cellContent = bundle.getString("cellContent");
				callbackUrl = bundle.getString("callbackUrl");
				lightAppId = bundle.getString("lightAppId");
				userId = bundle.getString("userId");
				groupId = bundle.getString("groupId");
				mPersonId = bundle.getStringArray("personIdArray");
				theme = bundle.getString("theme");
			}
			// 缺失的参数从 URI 的查询参数中补齐
			uri = intent.getData();
			if (uri != null) {
				if (StringUtils.isStickBlank(type)) {
					type = uri.getQueryParameter("shareType");
				}
				if (StringUtils.isStickBlank(appid)) {
					appid = uri.getQueryParameter("appId");
				}
				if (StringUtils.isStickBlank(appName)) {
					appName = uri.getQueryParameter("appName");
				}
				if (StringUtils.isStickBlank(title)) {
					title = uri.getQueryParameter("title");
				}
				if (StringUtils.isStickBlank(content)) {
					content = uri.getQueryParameter("content");
				}
				if (StringUtils.isStickBlank(thumbData)) {
					thumbData = uri.getQueryParameter("thumbData");
				}
				if (StringUtils.isStickBlank(webpageUrl)) {
					webpageUrl = uri.getQueryParameter("webpageUrl");
				}
			}
		}
	}
	
	/**
	 * Text preview: blank text shows an error toast and closes the screen; otherwise the text is
	 * shown on up to four lines with a "from app" label, or the unknown-app string when appName is
	 * blank.
	 */
	public void ShareType1(){
		if (StringUtils.isBlank(text)) {
			AndroidUtils.toastShort("error:text is null");
			this.finish();
		} else {
			share_rl_3.setVisibility(View.GONE);
			share_title.setText(text);
			share_title.setSingleLine(false);
			share_title.setMaxLines(4);
			come_from_app_name.setVisibility(View.VISIBLE);
			come_from_app_name.setText(StringUtils.isBlank(appName) ? getResources().getString(com.melvenix.client.R.string.from_app_unknow) : 
				getResources().getString(com.melvenix.client.R.string.from_app_who, appName));
		}
	}
	
	/**
	 * Image preview: decodes imageData, shows it, and writes the raw bytes to a cache file on a
	 * background thread so sendMessageImage has a file to upload.
	 */
	public void ShareType2(){
		if (StringUtils.isBlank(imageData)) {
			AndroidUtils.toastShort("error:imageData is null");
			this.finish();
		} else {
			share_rl_3.setVisibility(View.GONE);
			share_title.setVisibility(View.GONE);
			share_img_data.setVisibility(View.VISIBLE);
			come_from_app_name.setVisibility(View.VISIBLE);
			img = Base64.decode(imageData);
			ImageStatus imgStatus = ImageStatus.IMAGEDATA;
			img_name = MD5.toMD5(imageData);
			try {
				// getNewBitmap may return null, in which case the plainly decoded bitmap is shown;
				// any exception leaves the image view empty.
				Bitmap bm = ImageUitls.getNewBitmap(imgStatus, this,	AndroidUtils.Image.bytes2bitmap(img));
				share_img_data.setImageBitmap(bm == null ? AndroidUtils.Image.bytes2bitmap(img) : bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
			come_from_app_name.setText(StringUtils.isBlank(appName) ? getResources().getString(com.melvenix.client.R.string.from_app_unknow) : 
				getResources().getString(com.melvenix.client.R.string.from_app_who, appName));
			// The file write runs off the UI thread; logoFile is set only once this thread runs.
			new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					try {
						logoFile = new File(ImageUitls.Cache.cachePathAppLogo	+ img_name);
						FileUtils.writeByteArrayToFile(logoFile, img);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Card preview for news and light-app shares: the title is shown but replaced by text when
	 * text is not blank; the thumbnail is decoded only when thumbData is present, and decode
	 * errors leave the default image.
	 */
	public void ShareType3(){
		share_title.setText(title);
		if (!StringUtils.isBlank(text)) {
			share_title.setText(text);
		}
		share_app_name.setText(StringUtils.isBlank(appName) ? getResources().getString(com.melvenix.client.R.string.from_app_unknow) : 
			getResources().getString(com.melvenix.client.R.string.from_app_who, appName));
		share_content.setText(content);
		if (!StringUtils.isBlank(thumbData)) {
			try {
				img = Base64.decode(thumbData);
				ImageStatus imgStatus = ImageStatus.THUMBDATA;
				share_img.setImageBitmap(AndroidUtils.Image.bytes2bitmap(img));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows a progress dialog, then on a worker thread encrypts the cached image into a temp file,
	 * uploads it, and on success optionally sends the note before moving to the success screen.
	 */
	public void sendMessageImage() {
		final ProgressDialog dialog = DialogFactory.getProgressDlg(this,
				AndroidUtils.s(R.string.gzit_loading_dialog_content));
		dialog.show();		
		msgItem = new SendMessageItem();
		// A nanoTime string serves as a temporary id and is stored in both msgId and content.
		final String tmpMsgId = "" + System.nanoTime();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appId", appid);
			msgItem.msgId = tmpMsgId;
			msgItem.groupId = groupId;
			msgItem.toUserId = userId;
			msgItem.msgLen = img.length;
			msgItem.msgType = SendMessageItem.TYPE_IMAGE;
			msgItem.content = tmpMsgId;
			msgItem.param = jsonObject.toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					SendResponse resp = new SendResponse();
					if (logoFile != null) {
						File file = null;
						FileInputStream fis = null;
						FileOutputStream fos = null;
						try {
							// The encrypted copy goes to a temp file, so the plain cached file is
							// not uploaded as is.
							file = File.createTempFile("pic_", "xttmp");
							fis = new FileInputStream(logoFile);
							fos = new FileOutputStream(file);
							MessageUtils.encrypt(fis, fos);
						} catch (Exception e) {
							LogUtil.i("sendImage", e.getMessage(), e);
						} finally {
							// closeQuietly ignores null streams, so a failure before either stream
							// opens does not throw here.
							IOUtils.closeQuietly(fis);
							IOUtils.closeQuietly(fos);
						}

						resp = MessageUtils.sendFileToServer(msgItem, file);
						file.delete();
					}
					// The cached plain file is deleted only after a successful upload; on failure
					// it is kept.
					if (resp.isOk()) {
						if (logoFile != null) {
							logoFile.delete();
						}
						//以上是发送图片						
						if (!StringUtils.isBlank(share_edit_text)) {
							boolean isOk = sendMessageNoThread();
							if(isOk){
								dialog.dismiss();
								gotoDialogShareActivity();
							}else{
								dialog.dismiss();
								// Toasts must run on the UI thread, so they are posted through a
								// view's handler from this worker thread.
								share_title.post(new Runnable() {
									@Override
									public void run() {
										AndroidUtils.toastShort(getResources().getString(com.melvenix.client.R.string.share_failed));
									}
								});
							}
						}else{
							dialog.dismiss();
							gotoDialogShareActivity();
						}
						resp.setSourceMsg(msgItem);
					} else {
						dialog.dismiss();
						share_title.post(new Runnable() {
							@Override
							public void run() {
								AndroidUtils.toastShort(getResources().getString(com.melvenix.client.R.string.share_failed));
							}
						});
					}
				}
			}).start();
		}catch(Exception e) {
			e.printStackTrace();
		}	
	}

	//图片之后的文本不需要开另外线程
	public boolean sendMessageNoThread(){
		// Called from the worker threads of sendMessageImage and sendMessageShareText; reads resp
		// right after doRemote returns, so it depends on that call finishing the request before
		// returning. Replaces msgItem with the text message.
		SendResponse resp = new SendResponse();
		SendRequest req = new SendRequest();
		msgItem = new SendMessageItem();
		msgItem.groupId = groupId;
		msgItem.toUserId = userId;
		msgItem.msgType = SendMessageItem.TYPE_TEXT;
		msgItem.content = share_edit_text;
		req.setMessage(msgItem);
		HttpRemoter.doRemote(req, resp);
		resp.setSourceMsg(msgItem);
		return resp.isOk();
	}
	
	/**
	 * Builds a share-card message; for light apps, data from the callback URL is merged into
	 * webpageUrl.
	 */
	public void sendMessageNews(String data) {
		SendResponse resp = new SendResponse();
		SendRequest req = new SendRequest();
		msgItem = new SendMessageItem();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("title", title);	
			jsonObject.put("thumbData", thumbData);
			if (ShareTypes.LIGHT_APP.value().equals(type)) {
				jsonObject.put("pubAccId", appid);
				// 判断链接中是否带有？
				String url = webpageUrl;
				// Joins data with the right separator: url "p" gives "p?a=1", "p?" gives "p?a=1",
				// and "p?x=2" gives "p?x=2&a=1". With data "" from getLightApp, "p" becomes "p?".
				if (url.contains("?")) {
					if (url.endsWith("?")) {
						url += data;
					} else {
						url += "&" + data;
					}
				} else {
					url += "?" + data;
				}
				jsonObject.put("webpageUrl", url);
				jsonObject.put("content", cellContent);
				jsonObject.put("appId", appid);
				jsonObject.put("lightAppId", lightAppId);
			} else {
				jsonObject.put("appId", appid);
				jsonObject.put("webpageUrl", webpageUrl);
				jsonObject.put("content", content);
			}
			msgItem.msgType = SendMessageItem.TYPE_SHARE;
			msgItem.content = title;
			msgItem.groupId = groupId;
			msgItem.toUserId = userId;
			msgItem.param = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		req.setMessage(msgItem);
		NetInterface.doHttpRemote(this, req, resp, new AsynCallback<Response>() {
			public void callback(Response r) {
				if (r.isOk()) {
					SendResponse rep = (SendResponse) r;
					// Only a null groupId is replaced, not a blank one; the id from the response
					// is cached as a bare Group so later lookups can find it.
					if (groupId == null) {
						groupId = rep.getGroupId();
						Group g = new Group();
						g.groupId = groupId;
						Cache.cacheGroup(g);
					}
					if (!StringUtils.isBlank(share_edit_text)) {
						// The broadcast below is sent only when no note follows; sendMessageText
						// moves to the success screen without it.
						sendMessageText();
					} else {
						if (ShareTypes.LIGHT_APP.value().equals(type)) {
							Intent i = new Intent("light_app_share_chat");
							that.sendBroadcast(i);
						}
						gotoDialogShareActivity();
					}
				} else {
					AndroidUtils.toastShort(getResources().getString(com.melvenix.client.R.string.share_failed));
				}
			}
		});
		resp.setSourceMsg(msgItem);
	}

	/**
	 * Sends text as a plain message with appId in param on a worker thread; empty text just
	 * dismisses the dialog, and ShareType1 already closes the screen for blank text.
	 */
	public void sendMessageShareText() {
		final ProgressDialog dialog = DialogFactory.getProgressDlg(this,AndroidUtils.s(R.string.gzit_loading_dialog_content));
		dialog.show();
		
		msgItem = new SendMessageItem();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appId", appid);
			msgItem.msgType = SendMessageItem.TYPE_TEXT;
			msgItem.groupId = groupId;
			msgItem.toUserId = userId;
			msgItem.param = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				SendResponse resp = new SendResponse();
				SendRequest req = new SendRequest();
				String shareText = text;
				if (shareText.length() > 0) {
					msgItem.content = shareText;
					req.setMessage(msgItem);
					HttpRemoter.doRemote(req, resp);
					if (resp.isOk()) {
						//这里只发文本
						if (!StringUtils.isBlank(share_edit_text)) {
							boolean isOk = sendMessageNoThread();
							if(isOk){
								dialog.dismiss();
								gotoDialogShareActivity();
							}else{
								dialog.dismiss();
								share_title.post(new Runnable() {
									@Override
									public void run() {
										AndroidUtils.toastShort(getResources().getString(com.melvenix.client.R.string.share_failed));
									}
								});
							}
						}else{
							dialog.dismiss();
							gotoDialogShareActivity();
						}
						resp.setSourceMsg(msgItem);
					}else{
						dialog.dismiss();
						share_title.post(new Runnable() {
							@Override
							public void run() {
								AndroidUtils.toastShort(getResources().getString(com.melvenix.client.R.string.share_failed));
							}
						});
					}
				} else {
					dialog.dismiss();
				}
			}
		}).start();
	}

	/**
	 * Asynchronous follow-up note; on success it moves to the success screen, and on failure it
	 * shows nothing and leaves the screen open.
	 */
	public void sendMessageText() {
		SendResponse resp = new SendResponse();
		SendRequest req = new SendRequest();
		msgItem = new SendMessageItem();
		msgItem.groupId = groupId;
		msgItem.toUserId = userId;
		msgItem.msgType = SendMessageItem.TYPE_TEXT;
		msgItem.content = share_edit_text;
		req.setMessage(msgItem);
		NetInterface.doHttpRemote(this, req, resp, new AsynCallback<Response>() {
					public void callback(Response r) {
						if (r.isOk()) {
							gotoDialogShareActivity();
						}
					}
				});
		resp.setSourceMsg(msgItem);
	}
	
	/**
	 * Converts msgItem into a received-message item with one attachment describing the shared app,
	 * title, URL and picture name, then caches it under groupId, or under the response's group id
	 * when groupId is blank. msgItem must still be the message this response belongs to.
	 */
	public void insertData(SendResponse response){
		RecMessageItem recItem = msgItem.changeToRec(response);
		List<MessageAttach> attachs = new ArrayList<MessageAttach>();
		MessageAttach attach = new MessageAttach();
		attach.type = appid;
		attach.name = appName;
		attach.value = content;
		attach.picUrl = img_name;
		attach.title = title;
		attach.webpageUrl = webpageUrl;
		attachs.add(attach);
		recItem.param = attachs;
		Cache.cacheMessage(StringUtils.isBlank(groupId) ? response.getGroupId() : groupId, recItem);
	}

	private void gotoDialogShareActivity(){
		Intent i = new Intent();
		// groupId is added only when non-blank, so the success screen gets the id resolved during
		// sending. RESULT_OK is set for the caller before this screen finishes.
		if (!StringUtils.isStickBlank(groupId)) {
			bundle.putString("groupId", groupId);
		}
		i.putExtras(bundle);
		i.setClass(this,DialogShareSuccessActivity.class);
		startActivity(i);
		setResult(Activity.RESULT_OK);
		this.finish();
	}
	
	/**
	 * 获取轻应用消息体
	 */
	private void getLightApp() {
		// 没有callbackUrl时直接发消息
		if (TextUtils.isEmpty(callbackUrl)) {
			sendMessageNews("");
		} else {
			final ProgressDialog dialog = DialogFactory.getProgressDlg(this, AndroidUtils.s(R.string.gzit_loading_dialog_content));
			dialog.show();
			// The callback request targets the group when known, otherwise the user.
			String targetId = StringUtils.isBlank(groupId) ? userId : groupId;
			HttpClientKDNormalUrlPostPacket pack = TaskBusinessPacket.getXTLightAPP(callbackUrl, targetId,
					Me.get().open_eid, Me.get().oId, content);
			HttpManager.getInstance().getConcurrentEngineManager()
					.putHttpEngine(pack, that, new GJHttpCallBack<HttpClientKDNormalUrlPostPacket>() {

						@Override
						public void onSuccess(int Id, HttpClientKDNormalUrlPostPacket packet) {
							dialog.dismiss();
							JSONObject json = packet.mJsonObject;
							// optString returns an empty string when "data" is absent, so a
							// successful reply without data gives the same "?"-joined URL as the
							// no-callback case.
							String data = json.optString("data");
							boolean success = json.optBoolean("success");
							if (success) {
								sendMessageNews(data);
							} else {
								LogUtil.d("XTLightAPP", json.toString());
								T.showShort(that, getResources().getString(com.melvenix.client.R.string.request_failed));
							}
						}

						@Override
						public void onFail(int Id, HttpClientKDNormalUrlPostPacket packet, AbsException exception) {
							dialog.dismiss();
							LogUtil.d("XTLightAPP", exception.msg);
							T.showShort(that, getResources().getString(com.melvenix.client.R.string.request_failed));
						}

					});
		}
	}
	
	/**
	 * Adds every id to the request; on success stores the group and its id, then calls
	 * sendMessage(false) so the send goes straight to the type's path instead of creating another
	 * group.
	 */
	private void remoteCreateGroup(String[] personId) {
		CreateGroupRequest request = new CreateGroupRequest();
		CreateGroupResponse response = new CreateGroupResponse();
		for (int i = 0; i < personId.length; i++) {
			request.addUserId(personId[i]);
		}
		NetInterface.doHttpRemote(this, request, response,new AsynCallback<Response>() {
					@Override
					public void callback(Response r) {
						if (r.isSuccess()) {
							group = ((CreateGroupResponse) r).getGroup();
							groupId = group.groupId;
							sendMessage(false);
						} else {
							T.showShort(that, getResources().getString(com.melvenix.client.R.string.share_failed));
						}
					}
				});
	}
	
	/**
	 * The Send button passes true; the group-creation callback passes false to avoid creating
	 * groups again. A non-null group also skips creation on a later tap.
	 */
	private void sendMessage(boolean isCreateGroup) {
		if (mPersonId != null && group == null && isCreateGroup) {
			remoteCreateGroup(mPersonId);
		} else { // 发送消息
			if (ShareTypes.IMAGE.value().equals(type)) {
				sendMessageImage();
			} else if (ShareTypes.NEWS.value().equals(type)) {
				sendMessageNews("");
			} else if (ShareTypes.TEXT.value().equals(type)) {
				sendMessageShareText();
            } else if (ShareTypes.LIGHT_APP.value().equals(type)) {
        	    getLightApp();
            }
		}
	}
	
}
