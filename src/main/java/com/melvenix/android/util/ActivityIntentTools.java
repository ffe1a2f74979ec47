package com.melvenix.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.dao.DirectMessageLionHelper;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Attachment;
import com.melvenix.android.domain.DirectMessageLion;
import com.melvenix.android.domain.Draft;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.User;
import com.melvenix.android.event.GetUnreadMsgChangedEvent;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientStatusesUpdatePacket;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.ui.activity.DownloadAttachmentActivity;
import com.melvenix.android.ui.activity.NewMsgActivity;
import com.melvenix.android.ui.activity.PlayVideoActivity;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.activity.SwitchCompanyActivity;
import com.melvenix.android.ui.activity.TimelineMoreAttachmentsActivity;
import com.melvenix.android.ui.fragment.CreateTaskFragment;
import com.melvenix.android.ui.fragment.DiscussTaskFragment;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.fragment.MessageFragment;
import com.melvenix.android.ui.fragment.SessionFragmentActivity;
import com.melvenix.android.ui.fragment.SettingFragment;
import com.melvenix.android.ui.fragment.TimeLineBodyFragmentActivity;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.message.ForwardDocRequestUtil;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.SendRequest;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.message.UpdatePersonInfoUtil;
import com.dornemex.eas.eclite.message.openserver.MyFileRequest;
import com.dornemex.eas.eclite.message.openserver.MyFileResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.ChatMsgTodoActivity;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;
import com.dornemex.eas.eclite.ui.PublicInfoActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.invites.InvitesColleaguesActivity;
import com.dornemex.eas.eclite.ui.portal.AppDetailActivity;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.emp.net.message.mcloud.GetAdminValueRequest;
import com.dornemex.emp.net.message.mcloud.GetAdminValueResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.IOUtils;

import util.Util;

public class ActivityIntentTools {

    public static void gotoShareStatusByString(Activity ctx, String content) {
		Bundle sharePars = new Bundle();
		sharePars.putString("content",
				 content);
		
		SchemeOutUtil.gotoCommon(ctx, sharePars, SchemeOutUtil.SharedEnum.SHARE);
	}

	/**
	 * A null recMsg shares nothing.
	 */
	public static void gotoShareStatus(Activity ctx, RecMessageItem recMsg,
			String content, Group group) {
		if (recMsg != null) {
			gotoShareStatus(ctx, recMsg, null, content, group);
		}
	}

	/**
	 * Builds share parameters from one received message. fileInfos takes precedence, and recMsg is
	 * then ignored. Otherwise a null recMsg returns without sharing.
	 */
	public static void gotoShareStatus(Activity ctx, RecMessageItem recMsg,
			KdDocInfos fileInfos, String content, final Group group) {
		Bundle sharePars = new Bundle();
		if (fileInfos != null) {
			sharePars.putString("attachments",
					fileInfos.fileID);
			sharePars.putString("attachmentsNames",
					fileInfos.fileName);
		} else {
			if (recMsg == null) {
				return;
			}
			if (recMsg.msgType == SendMessageItem.TYPE_IMAGE) {
				String imgUrl = SendMessageItem.getMsgImageUrl(recMsg);
				// An image can be shared only once it is in the disk cache. Its bytes go inline as
				// Base64 under "imageData".
				if (!ImageLoaderUtils.isExistedInDiskCache(imgUrl)) {
					ToastUtils.showMessage(ctx, ctx
							.getResources().getText(R.string.unable_share_tip)
							.toString());
					return ;
				}
				File file = ImageLoaderUtils.getFileInDiskCache(imgUrl);
				sharePars.putString("imageData", com.dornemex.eas.eclite.ui.utils.Base64.encode(FileUtils
						.readFile(file.getAbsolutePath())));
			} else if (recMsg.msgType == SendMessageItem.TYPE_NEWS) {
				if (recMsg.param == null || recMsg.param.isEmpty()) {
					return ;
				}
				// News messages replace content with the first entry's title, name and value, one
				// per line.
				content = VerifyTools.trim(recMsg.param.get(0).title) + "\n"
						+ VerifyTools.trim(recMsg.param.get(0).name) + "\n"
						+ VerifyTools.trim(recMsg.param.get(0).value);
				String imgUrl = recMsg.param.get(0).imageUrl;
				// A news entry without its own image takes the group avatar.
				if (VerifyTools.isEmpty(imgUrl)) {
					imgUrl = ImageLoaderUtils.getGroupAvatar(group);
				}
				sharePars.putString("pictures", imgUrl);
			} else if (recMsg.msgType == SendMessageItem.TYPE_TEXT) {

			} else if (recMsg.msgType == SendMessageItem.TYPE_SHARE_FILE
					|| recMsg.msgType == SendMessageItem.TYPE_SHARE_IMAGE) {
				if (recMsg.param != null && !recMsg.param.isEmpty()) {
					// Caller content is kept, and a label is supplied only when none was given. An
					// empty param list leaves out the attachments but still shares.
					if (TextUtils.isEmpty(content)) {
						if (VerifyTools.isImage(recMsg.param.get(0).type)) {
							content = ctx.getResources()
									.getText(R.string.share_picture).toString();
						} else {
							content = ctx.getResources()
									.getText(R.string.share_files).toString();
						}
					}
					sharePars.putString("attachments",
							recMsg.param.get(0).picUrl);
					sharePars.putString("attachmentsNames",
							recMsg.param.get(0).name);
				}
			}
		}
		sharePars.putString("content",content);
		SchemeOutUtil.gotoCommon(ctx, sharePars, SchemeOutUtil.SharedEnum.SHARE);
	}

	/**
	 * Only the exact string "1" counts. Null or any other value is false.
	 */
	public static boolean isIntergrationMode()
	{
		String isIntergrationMode = ShellContextParamsModule.getInstance().getIsIntergrationMode();
		return "1".equals(isIntergrationMode);
	}	
	

	/**
	 * Shows a loading dialog, then updates person info on the serial task queue. A stored
	 * last-update time counts as already updated and skips the network. Otherwise a failed or
	 * unsuccessful update shows the retry alert.
	 */
	public static void updatePersonInfoFirstThenIn(Context context,
			String schemeUri,
			final SchemeUtil.UpdatePersonInfoListener updatePersonInfoListener,
			final boolean cancelable) {
		LoadingDialog.getInstance().showLoading(context,
				context.getResources().getString(R.string.update_person_data));
		TaskManager.runInSerialTaskManager(null, new TaskManager.TaskRunnable<String>() {
			private boolean hasUpdate = false;

			@Override
			public void success(String addressBookLastUpdateTime) {
				LoadingDialog.getInstance().dismissLoading();
				if (hasUpdate) {
					if (updatePersonInfoListener != null) {
						updatePersonInfoListener.onUpdateOK();
					}
				} else {
					updatePersonInfoFailed(context, schemeUri,
							updatePersonInfoListener, cancelable);
				}
			}

			@Override
			public void run(String addressBookLastUpdateTime)
					throws AbsException {
				String oldTime = Cache.getLastUpdatePersonInfoUpdateTime();
				if (VerifyTools.isEmpty(oldTime)) {
					hasUpdate = UpdatePersonInfoUtil.update(context);
				}else{
					hasUpdate  = true;
				}
			}

			@Override
			public void fail(String addressBookLastUpdateTime,
					AbsException exception) {
				LoadingDialog.getInstance().dismissLoading();
				updatePersonInfoFailed(context, schemeUri,
						updatePersonInfoListener, cancelable);
			}
		});
	}

	/**
	 * context must be an Activity. The positive button dismisses the alert and runs the whole
	 * update again, so the user can retry as often as it fails. The other button and cancel only
	 * dismiss, and the listener is not told.
	 */
	public static void updatePersonInfoFailed(final Context context,
			final String schemeUri,
			final SchemeUtil.UpdatePersonInfoListener updatePersonInfoListener,
			final boolean cancelable) {
		DialogFactory.showAlert(
				(Activity) context,
				context.getResources().getString(R.string.warm_tip),
				context.getResources()
						.getString(R.string.update_person_info_faild),
				context.getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						updatePersonInfoFirstThenIn(context, schemeUri,
								updatePersonInfoListener, cancelable);
					}
				}, "", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, null, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}, cancelable);
	}

	/**
	 * Registers the sender's local file under both the small and the big image URL of the received
	 * message, so the image loader finds it in its disk cache without a download. Nothing happens
	 * unless both messages are given and oriPath is set.
	 */
	@SuppressWarnings("static-access")
	public static void updateImageLoaderCache(RecMessageItem oldMsg,
			RecMessageItem newMsg) {
		if (oldMsg == null || newMsg == null) {
			return;
		}
		String oldUrl = oldMsg.oriPath;
		String newUrl = getRecMsgImagePath(newMsg, true);
		String newUrl_s = getRecMsgImagePath(newMsg, false);
		if (oldUrl != null && newUrl != null) {
			File fileOld = new File(oldUrl);
			
			ImageLoaderUtils.saveFileInDiskCache(newUrl_s, fileOld);
			ImageLoaderUtils.saveFileInDiskCache(newUrl, fileOld);
		}
	}

	/**
	 * isBig selects BigSize, otherwise SmallSize. A null message gives null.
	 */
	public static String getRecMsgImagePath(RecMessageItem recMsg, boolean isBig) {
		String imagePath = null;
		if (recMsg == null) {
			return imagePath;
		}
		com.dornemex.eas.eclite.controller.ImageController.Image img = new com.dornemex.eas.eclite.controller.ImageController.Image();
		img.msgId = recMsg.msgId;
		img.isGif = recMsg.isGif;
		if (!isBig) {
			img.width = com.dornemex.eas.eclite.controller.ImageController.SmallSize.x;
			img.height = com.dornemex.eas.eclite.controller.ImageController.SmallSize.y;
		} else {
			img.width = com.dornemex.eas.eclite.controller.ImageController.BigSize.x;
			img.height = com.dornemex.eas.eclite.controller.ImageController.BigSize.y;
		}
		imagePath = ImageUtils
				.makeImageUrl(img);
		return imagePath;
	}

	/**
	 * The destination name comes from msgId and the big image size, so repeated shares of one
	 * message reuse one encrypted file through getEncryptPath.
	 */
	public static String getEncryptImgPath(Context context,
			RecMessageItem recMsg, File srcFile) {
		if (recMsg == null || srcFile == null) {
			return null;
		}
		String desPath = MessageUtils.genImageMsgFileName(recMsg.msgId,
				com.dornemex.eas.eclite.controller.ImageController.BigSize.x,
				com.dornemex.eas.eclite.controller.ImageController.BigSize.y);
		return getEncryptPath(srcFile.getAbsolutePath(), desPath);
	}

	/**
	 * 临时跳转至
	 * 
	 * @param activity
	 */
	public static void gotoHomeMainActivity(Activity activity, Uri uri) {
		// The current activity is finished on both paths.
		if (uri != null) {
			Intent intent = new Intent(activity, HomeMainFragmentActivity.class);
			intent.setData(uri);
			activity.startActivity(intent);
		} else {
			RegisterFlowUtil.getInstance().checkForGotoHomeMainActivity(
					activity);
		}
		activity.finish();
	}

	public static void shareGelleryPicToPerson(Activity mAct,
			ArrayList<String> arr, String userId) {
		Intent intent = new Intent();
		intent.setClass(mAct, ChatActivity.class);

		intent.putExtra("isCreate", true);
		intent.putExtra("userId", userId);
		intent.putStringArrayListExtra("selectFromGalleryPicDirArr", arr);

		mAct.startActivity(intent);
	}

	/**
	 * 获取加密路径
	 * 
	 * @param srcPath
	 * @param desPath
	 * @return
	 */
	public static String getEncryptPath(String srcPath, String desPath) {
		if (srcPath == null || desPath == null) {
			return null;
		}
		// An existing desPath is returned as it is, without encrypting again, so each destination
		// name is produced once and then reused.
		File desFile = new File(desPath);
		if (desFile.exists()) {
			return desPath;
		} else {
			InputStream srcIs = null;
			OutputStream desOs = null;
			try {
				srcIs = new FileInputStream(srcPath);
				desOs = new FileOutputStream(desPath);
				// Returns null if either stream fails to open or encryption throws. Both streams
				// are closed on every path.
				MessageUtils.encrypt(srcIs, desOs);
			} catch (Exception e) {
				LogUtil.i("getEncryptPath", e.getMessage(), e);
				return null;
			} finally {
				IOUtils.closeQuietly(srcIs);
				IOUtils.closeQuietly(desOs);
			}
		}
		return desPath;
	}

	/**
	 * group and group.paticipant must not be null. userId is passed only for a single-participant
	 * group.
	 */
	public static void shareGelleryPicToGroup(Activity mAct,
			ArrayList<String> msgItems, Group group) {
		Intent intent = new Intent();
		intent.setClass(mAct, ChatActivity.class);

		intent.putExtra("isCreate", true);
		intent.putExtra("groupId", group.groupId);
		intent.putExtra("header", group);
		intent.putExtra("title", group.groupName);
		intent.putStringArrayListExtra("selectFromGalleryPicDirArr", msgItems);
		if (group.paticipant.size() == 1) {
			intent.putExtra("userId", group.paticipant.get(0).id);
		}
		mAct.startActivity(intent);

	}

	/**
	 * 判断图片url是不是gif类型
	 * 
	 * @param imgUrl
	 * @return
	 */
	public static boolean judgeIsGif(Context context, String imgUrl) {
		if (imgUrl == null) {
			return false;
		}
		// content URIs are resolved through the MediaStore DATA column of the first row. file URIs
		// are checked by suffix, ignoring case. Any other form, including plain paths and http
		// URLs, gives false.
		if (imgUrl.startsWith("content://")) {
			Uri imgUri = Uri.parse(imgUrl);
			Cursor cursor = context.getContentResolver().query(imgUri, null,
					null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				String actual_path = cursor.getString(cursor
						.getColumnIndex(MediaStore.MediaColumns.DATA));
				if (actual_path.toLowerCase().endsWith(".gif")) {
					return true;
				}
			}
		} else if (imgUrl.startsWith("file://")) {
			if (imgUrl.toLowerCase().endsWith(".gif")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends each item to group on a background task, then forwards shared files and opens the
	 * group chat. resp is a single field shared by every item: text-like sends fill it in place,
	 * while voice and image sends replace it. success() therefore judges the whole batch by the
	 * last item sent.
	 */
	public static void shareMsgToGroup(final Activity mAct,
			final ArrayList<SendMessageItem> msgItems, final Group group) {

		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {
					private SendResponse resp = new SendResponse();

					@Override
					public void success(Object data) {
						// The task can end after the user has left, and nothing is started from a
						// finishing activity.
						if (ActivityUtils.isActivityFinishing(mAct)) {
							return;
						}
						if (resp.isOk()) {

							for (SendMessageItem msgItem : msgItems) {
								// Forwarding needs the ids returned in resp, so it runs only after
								// the send succeeded.
								if (msgItem.msgType == SendMessageItem.TYPE_SHARE_FILE) {
									KdDocInfos kdDocInfos = SendMessageItem
											.fromShareForFile(msgItem, resp);
									ForwardDocRequestUtil.get()
											.sendForwardDocRequest(mAct,
													kdDocInfos, group.groupId);
								}
							}

							Intent intent = new Intent();
							intent.setClass(mAct, ChatActivity.class);

							intent.putExtra("isCreate", true);
							intent.putExtra("groupId", group.groupId);
							intent.putExtra("header", group);
							intent.putExtra("title", group.groupName);
							if (group.paticipant.size() == 1) {
								intent.putExtra("userId",
										group.paticipant.get(0).id);
							}
							mAct.startActivity(intent);
							mAct.finish();
						} else {
							ToastUtils.showMessage(mAct, R.string.share_failed);
						}
					}

					@Override
					public void run(Object data) throws AbsException {
						for (SendMessageItem msgItem : msgItems) {
							// Items that already carry an msgId keep it; only blank ones get a
							// nanoTime id.
							if (com.dornemex.eas.eclite.ui.utils.StringUtils
									.isBlank(msgItem.msgId)) {
								msgItem.msgId = "" + System.nanoTime();
							}
							msgItem.groupId = group.groupId;
							// toUserId is set only when the group has exactly one participant.
							// group.paticipant must not be null.
							if (group.paticipant.size() == 1) {
								msgItem.toUserId = group.paticipant.get(0).id;
							}
							if (msgItem.msgType == SendMessageItem.TYPE_SHARE
									|| msgItem.msgType == SendMessageItem.TYPE_TEXT
									|| msgItem.msgType == SendMessageItem.TYPE_SHARE_FILE
									|| msgItem.msgType == SendMessageItem.TYPE_SHARE_IMAGE
									|| msgItem.msgType == SendMessageItem.TYPE_PASSWORD) {
								// groupId was just copied from group, so this toast is reached
								// only when group.groupId is itself blank and no user id or public
								// id is present either.
								if (com.dornemex.eas.eclite.ui.utils.StringUtils
										.isStickBlank(msgItem.groupId)
										&& com.dornemex.eas.eclite.ui.utils.StringUtils
												.isStickBlank(msgItem.toUserId)
										&& com.dornemex.eas.eclite.ui.utils.StringUtils
												.isStickBlank(msgItem.publicId)) {
									com.dornemex.eas.eclite.ui.utils.T.showShort(
											EContactApplication.getInstance()
													.getApplicationContext(),
											R.string.send_body_empty);
								} else {
									SendRequest req = new SendRequest();
									req.setMessage(msgItem);
									HttpRemoter.doRemote(req, resp);
								}
							} else if (msgItem.msgType == SendMessageItem.TYPE_VOICE) {
								String path = msgItem.getBundle().getString(
										"Voice");
								if (TextUtils.isEmpty(path)) {
									path = msgItem.oriPath;
								}
								resp = MessageUtils.sendFileToServer(msgItem,
										new File(path));
							} else if (msgItem.msgType == SendMessageItem.TYPE_IMAGE) {
								String path = msgItem.getBundle().getString(
										"BigImg");
								if (TextUtils.isEmpty(path)) {
									path = msgItem.oriPath;
								}
								File file = null;
								if (!TextUtils.isEmpty(path)) {
									file = new File(path);
								}
								// Without a local file, the image is sent by reference through
								// sendUndownloadImageToServer instead of being uploaded.
								if (file != null && file.exists()) {
									resp = MessageUtils.sendFileToServer(
											msgItem,
											new File(path));
								} else {
									resp = MessageUtils
											.sendUndownloadImageToServer(msgItem);
								}
							}
							// An unsupported msgType still reaches this line and tags the current
							// resp with this item.
							resp.setSourceMsg(msgItem);
						}
					}

					@Override
					public void fail(Object data, AbsException exception) {
						ToastUtils.showMessage(mAct, R.string.share_failed);
					}
				});

	}

	/**
	 * Single-item variant. Unlike the list form, msgId is always replaced with a fresh nanoTime
	 * id. An image is always sent from its path, with no by-reference fallback.
	 */
	public static void shareMsgToGroup(final Activity mAct,
			final SendMessageItem msgItem, final Group group) {

		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {
					private SendResponse resp = new SendResponse();

					@Override
					public void success(Object data) {
						if (ActivityUtils.isActivityFinishing(mAct)) {
							return;
						}
						if (resp.isOk()) {

							if (msgItem.msgType == SendMessageItem.TYPE_SHARE_FILE) {
								KdDocInfos kdDocInfos = SendMessageItem
										.fromShareForFile(msgItem, resp);
								ForwardDocRequestUtil.get()
										.sendForwardDocRequest(mAct,
												kdDocInfos, group.groupId);
							}

							Intent intent = new Intent();
							intent.setClass(mAct, ChatActivity.class);

							intent.putExtra("isCreate", true);
							intent.putExtra("groupId", group.groupId);
							intent.putExtra("header", group);
							intent.putExtra("title", group.groupName);
							if (group.paticipant.size() == 1) {
								intent.putExtra("userId",
										group.paticipant.get(0).id);
							}
							mAct.startActivity(intent);
							mAct.finish();
						} else {
							ToastUtils.showMessage(mAct, R.string.share_failed);
						}
					}

					@Override
					public void run(Object data) throws AbsException {
						msgItem.msgId = "" + System.nanoTime();
						msgItem.groupId = group.groupId;
						if (group.paticipant.size() == 1) {
							msgItem.toUserId = group.paticipant.get(0).id;
						}
						if (msgItem.msgType == SendMessageItem.TYPE_SHARE
								|| msgItem.msgType == SendMessageItem.TYPE_TEXT
								|| msgItem.msgType == SendMessageItem.TYPE_SHARE_FILE
								|| msgItem.msgType == SendMessageItem.TYPE_SHARE_IMAGE
								|| msgItem.msgType == SendMessageItem.TYPE_PASSWORD) {
							if (com.dornemex.eas.eclite.ui.utils.StringUtils
									.isStickBlank(msgItem.groupId)
									&& com.dornemex.eas.eclite.ui.utils.StringUtils
											.isStickBlank(msgItem.toUserId)
									&& com.dornemex.eas.eclite.ui.utils.StringUtils
											.isStickBlank(msgItem.publicId)) {
								com.dornemex.eas.eclite.ui.utils.T.showShort(EContactApplication.getInstance()
										.getApplicationContext(),
										R.string.sedding_task_wating);
							} else {
								SendRequest req = new SendRequest();
								req.setMessage(msgItem);
								HttpRemoter.doRemote(req, resp);
							}
						} else if (msgItem.msgType == SendMessageItem.TYPE_VOICE) {
							String path = msgItem.getBundle()
									.getString("Voice");
							if (TextUtils.isEmpty(path)) {
								path = msgItem.oriPath;
							}
							resp = MessageUtils.sendFileToServer(msgItem,
									new File(path));
						} else if (msgItem.msgType == SendMessageItem.TYPE_IMAGE) {
							String path = msgItem.getBundle()
									.getString("BigImg");
							if (TextUtils.isEmpty(path)) {
								path = msgItem.oriPath;
							}
							resp = MessageUtils.sendFileToServer(msgItem,
									new File(path));
						}
						resp.setSourceMsg(msgItem);
					}

					@Override
					public void fail(Object data, AbsException exception) {
						ToastUtils.showMessage(mAct, R.string.share_failed);
					}
				});

	}

	/**
	 * After the start, the context is finished only when it is an Activity.
	 */
	public static void gotoStartActivity(Context context, Uri uri) {
		Intent intent = new Intent(context, StartActivity.class);
		intent.setData(uri);
		context.startActivity(intent);
		finishActivity(context);
	}

	public static void finishActivity(Context context) {
		if (context != null) {
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		}
		return;
	}

	/**
	 * Copies or rescales the image at fileUri into resultFile. Only the GIF path returns true,
	 * because GIFs are copied byte for byte so their frames survive. The scaled path always ends
	 * in false, even after the PNG is written. Any exception is logged and also gives false.
	 */
	public static boolean transImage(Context context, Uri fileUri,
			File resultFile, int maxWidth, int maxHeight, int quality,
			boolean isSend) {
		if (fileUri == null) {
			return false;
		}
		Bitmap bitmap = null;
		try {
			// With isSend set, a GIF returns true without writing anything and a non-GIF returns
			// false at once, so isSend only probes the type.
			if (judgeIsGif(context, fileUri.toString())) {
				if (isSend) {
					return true;
				} else {
					InputStream is = context.getContentResolver()
							.openInputStream(fileUri);
					wirteFile(resultFile, is);
				}
				return true;
			}
			if (isSend) {
				return false;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the bounds and allocates no pixels, so b is normally null
			// here.
			options.inJustDecodeBounds = true;
			options.inPurgeable = true;
			options.inInputShareable = true;
			InputStream is = context.getContentResolver().openInputStream(
					fileUri);
			Bitmap b = BitmapFactory.decodeStream(is, null, options);
			is.close();
			int bitmapWidth = options.outWidth;
			int bitmapHeight = options.outHeight;
			// The sample factor is the larger of the two integer ratios. Example: 4000x3000 into
			// 1000x1000 gives 4 and 3, so 4 is used and about 1000x750 is decoded. A zero maxWidth
			// or maxHeight throws ArithmeticException here, which ends in the catch and returns
			// false.
			int wb = bitmapWidth / maxWidth;
			int wh = bitmapHeight / maxHeight;
			if (wh > wb) {
				wb = wh;
			}
			int be = wb;

			BitmapFactory.Options options1 = new BitmapFactory.Options();
			// Factors of 0 or 1 leave inSampleSize at its default, with no subsampling. The
			// decoder may round larger factors down to a power of two.
			if (be > 1) {
				options1.inSampleSize = be;
			}
			options1.inJustDecodeBounds = false;
			options1.inPurgeable = true;
			options1.inInputShareable = true;
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
			is = context.getContentResolver().openInputStream(fileUri);
			bitmap = BitmapFactory.decodeStream(is, null, options1);
			is.close();

			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			float scaleWidth = 1.0f * maxWidth / bitmapWidth;
			float scaleHeight = 1.0f * maxHeight / bitmapHeight;

			Bitmap resizeBitmap = bitmap;
			// Scales by the larger of the two ratios, so the result covers the max box and one
			// side may stay above its limit. Example: 1500x1200 into 1000x1000 gives 0.667 and
			// 0.833; 0.833 is used and the output is 1250x1000. Images already within both limits
			// are never enlarged.
			if (scaleWidth < 1.0f || scaleHeight < 1.0f) {
				Matrix matrix = new Matrix();
				if (scaleWidth < scaleHeight) {
					scaleWidth = scaleHeight;
				}
				matrix.postScale(scaleWidth, scaleWidth);
				resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
						bitmapHeight, matrix, false);
			}
			FileOutputStream out = new FileOutputStream(resultFile);
			
			// PNG is lossless, so quality has no effect on this output.
			if (resizeBitmap.compress(Bitmap.CompressFormat.PNG, quality, out)) {
				out.flush();
				out.close();
			}
			// When no scaling was needed, resizeBitmap is the same object as bitmap. The
			// isRecycled checks keep it from being recycled twice.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
			if (!resizeBitmap.isRecycled()) {
				resizeBitmap.recycle();
			}
		} catch (Exception e) {
			try {
				LogUtil.i("GET_IMAGE", e.getMessage(), e);
			} catch (Exception e1) {
				LogUtil.i("GET_IMAGE", e1.getMessage(), e1);
			} 
		}
		return false;
	}

	/**
	 * Copies is into tempFile in 4 KB chunks and closes is as well. Errors are printed, not
	 * thrown, so the caller cannot tell a failed or partial copy.
	 */
	public static void wirteFile(File tempFile, InputStream is) {
		OutputStream out = null;
		try {
			int length = -1;
			out = new FileOutputStream(tempFile);
			byte[] buffer = new byte[4096];
			while ((length = is.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.flush();
				out.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送广播通知刷新同事页面
	 * 
	 * @param context
	 */
	public static void sendBroastcastToRefreshColleague(Context context) {
		Intent intent = new Intent("com.dornemex.xt.recent_contacts");
		context.sendBroadcast(intent);
	}

	/**
	 * Refreshes the person cache when the server's address-book time is newer than the stored one.
	 * A colleague refresh is broadcast only if an update happened. An empty time does nothing, and
	 * failures are ignored.
	 */
	public static void checkUpdatePersonInfo(final Context context,
			String addressBookLastUpdateTime) {
		if (VerifyTools.isEmpty(addressBookLastUpdateTime)) {
			return;
		}
		TaskManager.runInSerialTaskManager(addressBookLastUpdateTime,
				new TaskManager.TaskRunnable<String>() {
					private boolean hasUpdate = false;

					@Override
					public void success(String addressBookLastUpdateTime) {
						if (hasUpdate) {
							sendBroastcastToRefreshColleague(context);
						}
					}

					@Override
					public void run(String addressBookLastUpdateTime)
							throws AbsException {
						String oldTime = Cache.getLastUpdatePersonInfoUpdateTime();
						if (VerifyTools.isEmpty(oldTime)) {
							hasUpdate = UpdatePersonInfoUtil.update(context);
						} else {
							// Times are compared as strings, so both must share one fixed-width
							// format for lexical order to match time order. An equal or older time
							// skips the update.
							int diff = addressBookLastUpdateTime
									.compareTo(oldTime);
							if (diff > 0) {
								hasUpdate = UpdatePersonInfoUtil.update(context);
							}
						} 
					}

					@Override
					public void fail(String addressBookLastUpdateTime,
							AbsException exception) {
                    }
				});
	}

	/**
	 * Same pattern for the MCloud parameter time stored in UserPrefs. Both success and failure are
	 * ignored.
	 */
	public static void checkUpdateMCloudParam(Context context,
			String mCloudParamLastUpdateTime) {
		if (VerifyTools.isEmpty(mCloudParamLastUpdateTime)) {
			return;
		}
		TaskManager.runInSerialTaskManager(mCloudParamLastUpdateTime,
				new TaskManager.TaskRunnable<String>() {

					@Override
					public void success(String mCloudParamLastUpdateTime) {
						
					}

					@Override
					public void run(String mCloudParamLastUpdateTime)
							throws AbsException {
						String oldTime = UserPrefs.getMCloudParamLastUpdateTime();
						if (VerifyTools.isEmpty(oldTime)) {
							GetMsgManager.getInstance().remoteUpdateMCloudParam(
									mCloudParamLastUpdateTime);
						} else {
							int diff = mCloudParamLastUpdateTime
									.compareTo(oldTime);
							if (diff > 0) {
								GetMsgManager.getInstance().remoteUpdateMCloudParam(
										mCloudParamLastUpdateTime);
							}
						}
					}

					@Override
					public void fail(String mCloudParamLastUpdateTime,
							AbsException exception) {
					}
				});
	}

	/**
	 * Same pattern for public accounts. Both lastUpdateTime and ids must be non-empty, or nothing
	 * is queued.
	 */
	public static void checkUpdatePublicAccounts(Context context,
			final String lastUpdateTime, final String ids) {
		if (VerifyTools.isEmpty(lastUpdateTime)
				|| VerifyTools.isEmpty(ids)) {
			return;
		}
		TaskManager.runInSerialTaskManager(lastUpdateTime,
				new TaskManager.TaskRunnable<String>() {

					@Override
					public void success(String lastUpdateTime) {

					}

					@Override
					public void run(String lastUpdateTime) throws AbsException {
						String oldTime = UserPrefs.getPublicAccoutLastUpdateTime();
						if (VerifyTools.isEmpty(oldTime)) {
							GetMsgManager.getInstance().remoteUpdatePublicAccoutsInfo(context, lastUpdateTime, ids);
						} else {
							int diff = lastUpdateTime
									.compareTo(oldTime);
							if (diff > 0) {
								GetMsgManager.getInstance().remoteUpdatePublicAccoutsInfo(context, lastUpdateTime, ids);
							}
						}
						
					}
					

					@Override
					public void fail(String lastUpdateTime,
							AbsException exception) {
					}
				});
	}

	/**
	 * In integration mode only an unavailable alert is shown. Otherwise the server is asked
	 * whether the current user is an admin, and InvitesColleaguesActivity opens with the answer
	 * and fromwhere. A failed request shows its error.
	 */
	public static void checkIsAdmin(final Activity activity, final String fromwhere) {

		if (isIntergrationMode()) {
			DialogFactory.showAlert(
					activity,
					activity.getResources().getString(R.string.warm_tip),
					activity.getResources().getString(R.string.not_avaible_invitation),
					activity.getResources().getString(R.string.sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, "", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, null);
		}else{
			LoadingDialog.getInstance().showLoading(activity, activity.getResources().getString(R.string.waiting), true, false);
			GetAdminValueRequest req = new GetAdminValueRequest();
			req.method = "isadmin";
			req.eid = Me.get().open_eid;
			req.openid = Me.get().openId;

			req.token = AppSPConfigModule.getInstance().fetchString("openToken");
			NetInterface.doSimpleHttpRemoter(req, new GetAdminValueResponse(),
					new AsynCallback<Response>() {
				@Override
				public void callback(Response r) {
					LoadingDialog.getInstance().dismissLoading();
					if (r.isOk()) {
						GetAdminValueResponse response = (GetAdminValueResponse)r;
						if (response!=null) {
							boolean isAdmin = response.isAdmin;
							Bundle bundle = new Bundle();
							bundle.putBoolean("IsAdmin", isAdmin);
							bundle.putString("fromwhere", fromwhere);

							gotoActivityNotFinishWithBundle(activity, InvitesColleaguesActivity.class, bundle);
							}
					}else {
						ToastUtils.showMessage(activity,r.getError());
					}
				}
			});
		}
	}
	/**
	 * 分享到个人发消息
	 * 
	 * @param mAct
	 *            上下文
	 * @param msgItems
	 *            分享的消息
	 * @param userId
	 *            分享的个人ID
	 */
	public static void shareMsgToPerson(final Activity mAct,
			final ArrayList<SendMessageItem> msgItems, final String userId) {
		// A null or empty list, or a null userId, returns without starting a task.
		if (msgItems == null || userId == null || msgItems.size() == 0)
			return;
		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {
					private SendResponse resp = new SendResponse();

					@Override
					public void success(Object data) {
						if (ActivityUtils.isActivityFinishing(mAct)) {
							return;
						}
						if (resp.isOk()) {

							for (SendMessageItem msgItem : msgItems) {
								if (msgItem.msgType == SendMessageItem.TYPE_SHARE_FILE) {
									KdDocInfos kdDocInfos = SendMessageItem
											.fromShareForFile(msgItem, resp);
									ForwardDocRequestUtil.get()
											.sendForwardDocRequest(mAct,
													kdDocInfos,
													resp.getGroupId());
								}
							}

							Intent intent = new Intent();
							// person.name is read without a null check, so the person must already
							// be in Cache.
							PersonDetail person = Cache
									.getPersonDetail(userId);
							intent.putExtra("userId", userId);
							intent.putExtra("groupId", resp.getGroupId());
							intent.putExtra("personDetail", person);
							intent.putExtra(
									"title",
									com.dornemex.eas.eclite.ui.utils.StringUtils
											.isBlank(person.name) ? mAct
											.getText(R.string.unknown)
											.toString() : person.name);
							intent.putExtra("hasOpened", person.hasOpened());
							intent.putExtra("defaultPhone",
									person.defaultPhone);
							intent.setClass(mAct, ChatActivity.class);
							mAct.startActivity(intent);
							mAct.finish();
						} else {
							ToastUtils.showMessage(mAct, mAct
									.getText(R.string.share_failed).toString());
						}
					}

					@Override
					public void run(Object data) throws AbsException {

						for (SendMessageItem msgItem : msgItems) {
							if (com.dornemex.eas.eclite.ui.utils.StringUtils
									.isBlank(msgItem.msgId)) {
								msgItem.msgId = "" + System.nanoTime();
							}
							msgItem.toUserId = userId;
							// groupId is cleared so every item is addressed by toUserId alone.
							// success() then takes the group id from resp.getGroupId() for
							// forwarding and for the chat screen.
							msgItem.groupId = "";

							// TYPE_TEXT_LINK is accepted here, but the group variants do not list
							// it.
							if (msgItem.msgType == SendMessageItem.TYPE_SHARE
									|| msgItem.msgType == SendMessageItem.TYPE_TEXT
									|| msgItem.msgType == SendMessageItem.TYPE_SHARE_FILE
									|| msgItem.msgType == SendMessageItem.TYPE_SHARE_IMAGE
									|| msgItem.msgType == SendMessageItem.TYPE_PASSWORD
									|| msgItem.msgType == SendMessageItem.TYPE_TEXT_LINK) {
								if (com.dornemex.eas.eclite.ui.utils.StringUtils
										.isStickBlank(msgItem.groupId)
										&& com.dornemex.eas.eclite.ui.utils.StringUtils
												.isStickBlank(msgItem.toUserId)
										&& com.dornemex.eas.eclite.ui.utils.StringUtils
												.isStickBlank(msgItem.publicId)) {
									com.dornemex.eas.eclite.ui.utils.T.showShort(
											EContactApplication.getInstance()
													.getApplicationContext(),
											R.string.send_body_empty);
								} else {
									SendRequest req = new SendRequest();
									req.setMessage(msgItem);
									HttpRemoter.doRemote(req, resp);
								}
							} else if (msgItem.msgType == SendMessageItem.TYPE_VOICE) {
								String path = msgItem.getBundle().getString(
										"Voice");
								if (TextUtils.isEmpty(path)) {
									path = msgItem.oriPath;
								}
								resp = MessageUtils.sendFileToServer(msgItem,
										new File(path));
							} else if (msgItem.msgType == SendMessageItem.TYPE_IMAGE) {
								String path = msgItem.getBundle().getString(
										"BigImg");
								if (TextUtils.isEmpty(path)) {
									path = msgItem.oriPath;
								}
								File file = null;
								if (!TextUtils.isEmpty(path)) {
									file = new File(path);
								}
								if (file != null && file.exists()) {
									resp = MessageUtils.sendFileToServer(
											msgItem,
											new File(path));
								} else {
									resp = MessageUtils
											.sendUndownloadImageToServer(msgItem);
								}
							}
							resp.setSourceMsg(msgItem);
						}
					}

					@Override
					public void fail(Object data, AbsException exception) {
						ToastUtils.showMessage(mAct, R.string.share_failed);
					}
				});

	}

	/**
	 * Single-item variant. Unlike the list form, it leaves msgItem.groupId as it was and always
	 * replaces msgId.
	 */
	public static void shareMsgToPerson(final Activity mAct,
			final SendMessageItem msgItem, final String userId) {
		if (msgItem == null || userId == null)
			return;
		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {
					private SendResponse resp = new SendResponse();

					@Override
					public void success(Object data) {
						if (ActivityUtils.isActivityFinishing(mAct)) {
							return;
						}
						if (resp.isOk()) {

							if (msgItem.msgType == SendMessageItem.TYPE_SHARE_FILE) {
								KdDocInfos kdDocInfos = SendMessageItem
										.fromShareForFile(msgItem, resp);
								ForwardDocRequestUtil.get()
										.sendForwardDocRequest(mAct,
												kdDocInfos, resp.getGroupId());
							}

							Intent intent = new Intent();
							PersonDetail person = Cache
									.getPersonDetail(userId);
							intent.putExtra("userId", userId);
							intent.putExtra("groupId", resp.getGroupId());
							intent.putExtra("personDetail", person);
							intent.putExtra(
									"title",
									com.dornemex.eas.eclite.ui.utils.StringUtils
											.isBlank(person.name) ? mAct
											.getText(R.string.unknown)
											.toString() : person.name);
							intent.putExtra("hasOpened", person.hasOpened());
							intent.putExtra("defaultPhone",
									person.defaultPhone);
							intent.setClass(mAct, ChatActivity.class);
							mAct.startActivity(intent);
							mAct.finish();
						} else {
							ToastUtils.showMessage(mAct, R.string.share_failed);
						}
					}

					@Override
					public void run(Object data) throws AbsException {

						msgItem.msgId = "" + System.nanoTime();
						msgItem.toUserId = userId;
						if (msgItem.msgType == SendMessageItem.TYPE_SHARE
								|| msgItem.msgType == SendMessageItem.TYPE_TEXT
								|| msgItem.msgType == SendMessageItem.TYPE_SHARE_FILE
								|| msgItem.msgType == SendMessageItem.TYPE_SHARE_IMAGE
								|| msgItem.msgType == SendMessageItem.TYPE_PASSWORD
								|| msgItem.msgType == SendMessageItem.TYPE_TEXT_LINK) {
							if (com.dornemex.eas.eclite.ui.utils.StringUtils
									.isStickBlank(msgItem.groupId)
									&& com.dornemex.eas.eclite.ui.utils.StringUtils
											.isStickBlank(msgItem.toUserId)
									&& com.dornemex.eas.eclite.ui.utils.StringUtils
											.isStickBlank(msgItem.publicId)) {
								com.dornemex.eas.eclite.ui.utils.T.showShort(EContactApplication.getInstance()
										.getApplicationContext(),
										R.string.send_body_empty);
							} else {
								SendRequest req = new SendRequest();
								req.setMessage(msgItem);
								HttpRemoter.doRemote(req, resp);
							}
						} else if (msgItem.msgType == SendMessageItem.TYPE_VOICE) {
							String path = msgItem.getBundle()
									.getString("Voice");
							if (TextUtils.isEmpty(path)) {
								path = msgItem.oriPath;
							}
							resp = MessageUtils.sendFileToServer(msgItem,
									new File(path));
						} else if (msgItem.msgType == SendMessageItem.TYPE_IMAGE) {
							String path = msgItem.getBundle()
									.getString("BigImg");
							if (TextUtils.isEmpty(path)) {
								path = msgItem.oriPath;
							}
							resp = MessageUtils.sendFileToServer(msgItem,
									new File(path));
						}
						resp.setSourceMsg(msgItem);
					}

					@Override
					public void fail(Object data, AbsException exception) {
						ToastUtils.showMessage(mAct, R.string.share_failed);
					}
				});

	}

	public static void gotoPersonContactsSelectAndShare(Context context,
			Status status) {
		if (status != null) {
			Intent selectPerson = new Intent(context,
					PersonContactsSelectActivity.class);
			selectPerson.putExtra("grouplist", "create");
			SendMessageItem shareSendMsg = SendMessageItem
					.fromStatusForShare(status);
			selectPerson.putExtra("ShareMsg", shareSendMsg);
			selectPerson
					.putExtra("ActionType", 1);
			context.startActivity(selectPerson);
		}
	}

	public static void gotoPersonContactsSelectAndShare(Context context,
			KdDocInfos fileInfos) {
		if (fileInfos != null) {
			Intent selectPerson = new Intent(context,
					PersonContactsSelectActivity.class);
			selectPerson.putExtra("grouplist", "create");
			SendMessageItem shareSendMsg = SendMessageItem
					.fromFileForShare(fileInfos);
			selectPerson.putExtra("ShareMsg", shareSendMsg);
			selectPerson
					.putExtra("ActionType", 1);
			context.startActivity(selectPerson);
		}
	}

	/**
	 * Posts fileInfos as a new status with content as its text, reporting the result by toast. A
	 * null fileInfos does nothing.
	 */
	public static void gotoShareStatus(Context context, KdDocInfos fileInfos,
			String content) {
		if (fileInfos != null) {
			HttpClientStatusesUpdatePacket updatePacket = new HttpClientStatusesUpdatePacket();
			Draft mDraft = new Draft();
			// The draft rides on the packet's tag so that success can pass it to
			// doWithsendSuccess.
			mDraft.setId(-1L);
			mDraft.setShareTarget(context.getText(R.string.dating).toString());
			mDraft.setCreateAt(System.currentTimeMillis());
			mDraft.setMode(StatusNewActivity.STATUS_MODE_WRITE);
			updatePacket.mText = content;
			updatePacket.mTag = mDraft;
			updatePacket.mUploadIDs.add(fileInfos.fileID);
			updatePacket.createFileIds();

			HttpManager.getInstance()
					.getConcurrentEngineManager()
					.putHttpEngine(
							updatePacket,
							context,
							new GJHttpCallBack<HttpClientStatusesUpdatePacket>() {
								@Override
								public void onSuccess(
										int Id,
										HttpClientStatusesUpdatePacket packet) {
									ToastUtils.showMessage(context,
											R.string.errcode_success);
									if (packet.mStatus != null) {
										StatusNewActivity.doWithsendSuccess(
												(Draft) packet.mTag,
												packet.mStatus);
									}
									TrackUtil.traceEvent(context,
											"msg_sharetoweibo");
								}

								@Override
								public void onFail(
										int Id,
										HttpClientStatusesUpdatePacket packet,
										AbsException exception) {
									ToastUtils.showMessage(context,
											R.string.send_faild);
								}
							});
		}
	}

	/**
	 * Opens the contact picker with every message under "ShareMsgS". Images already in the disk
	 * cache are replaced by an encrypted copy made on the calling thread. Uncached images go as
	 * converted. A null or empty list does nothing.
	 */
	public static void gotoPersonContactsSelectAndShare(Context context,
			List<RecMessageItem> recMsgs, Group group) {
		if (recMsgs == null || recMsgs.size() == 0) {
			return;
		}
		Intent selectPerson = new Intent(context,
				PersonContactsSelectActivity.class);
		selectPerson.putExtra("grouplist", "create");

		ArrayList<SendMessageItem> shareSendMsgs = new ArrayList<SendMessageItem>();
		for (int i = 0; i < recMsgs.size(); i++) {
			SendMessageItem shareSendMsg = SendMessageItem
					.fromRecMsgForShare(recMsgs.get(i));
			if (shareSendMsg.msgType == SendMessageItem.TYPE_IMAGE) {
				String imgUrl = SendMessageItem
						.getMsgImageUrl(recMsgs.get(i));
				if (ImageLoaderUtils.isExistedInDiskCache(imgUrl)) {
					shareSendMsg.oriPath = imgUrl;
					// GIF detection runs on the cache URL before oriPath is replaced by the
					// encrypted path.
					shareSendMsg.isGif = (ActivityIntentTools
							.judgeIsGif(context, shareSendMsg.oriPath)) ? 1
							: 0;
					shareSendMsg.oriPath = ActivityIntentTools.getEncryptImgPath(
							context, recMsgs.get(i),
							ImageLoaderUtils
									.getFileInDiskCache(shareSendMsg.oriPath));
				}
			}
			shareSendMsgs.add(shareSendMsg);
		}
		selectPerson.putExtra("ShareMsgS", shareSendMsgs);
		selectPerson
				.putExtra("ActionType", 1);
		context.startActivity(selectPerson);
	}

	/**
	 * Single-message form. News uses the group name, which is empty when group is null. An image
	 * must be in the disk cache, or a cannot_resend toast ends the call. Its encrypted copy is
	 * made on a background task, and success() opens the picker with a new intent.
	 */
	public static void gotoPersonContactsSelectAndShare(final Context context,
			final RecMessageItem recMsg, final Group group) {
		if (recMsg == null) {
			return;
		}
		Intent selectPerson = new Intent(context,
				PersonContactsSelectActivity.class);
		selectPerson.putExtra("grouplist", "create");
		SendMessageItem shareSendMsg;
		if (recMsg.msgType == SendMessageItem.TYPE_NEWS) {
			String groupName = "";
			if (group != null) {
				groupName = group.groupName;
			}
			shareSendMsg = SendMessageItem.fromNewsForShare(groupName, recMsg,
					group);

		} else {
			shareSendMsg = SendMessageItem.fromRecMsgForShare(recMsg);
			if (shareSendMsg.msgType == SendMessageItem.TYPE_IMAGE) {
				String imgUrl = SendMessageItem.getMsgImageUrl(recMsg);
				if (!ImageLoaderUtils.isExistedInDiskCache(imgUrl)) {
					ToastUtils.showMessage(context, R.string.cannot_resend);
					return;
				}
				shareSendMsg.oriPath = imgUrl;
				LoadingDialog.getInstance().showLoading(context,
						R.string.please_wait);
				TaskManager.runInConcurrentTaskManager(shareSendMsg,
						new TaskManager.TaskRunnable<SendMessageItem>() {
							SendMessageItem resultItem = null;

							@Override
							public void success(SendMessageItem data) {
								LoadingDialog.getInstance().dismissLoading();
								Intent selectPerson = new Intent(context,
										PersonContactsSelectActivity.class);
								selectPerson.putExtra("grouplist", "create");
								selectPerson.putExtra("ShareMsg", resultItem);
								selectPerson
										.putExtra(
												"ActionType",
												1);
								context.startActivity(selectPerson);
							}

							@Override
							public void run(SendMessageItem shareSendMsg)
									throws AbsException {
								shareSendMsg.isGif = (ActivityIntentTools
										.judgeIsGif(context,
												shareSendMsg.oriPath)) ? 1 : 0;
								shareSendMsg.oriPath = ActivityIntentTools
										.getEncryptImgPath(
												context,
												recMsg,
												ImageLoaderUtils.getFileInDiskCache(shareSendMsg.oriPath));
								resultItem = shareSendMsg;
							}

							@Override
							public void fail(SendMessageItem data,
									AbsException exception) {
								ToastUtils.showMessage(context,
										R.string.share_failed);
								LoadingDialog.getInstance().dismissLoading();
							}
						});

				return;
			}
		}
		selectPerson.putExtra("ShareMsg", shareSendMsg);

		selectPerson
				.putExtra("ActionType", 1);
		context.startActivity(selectPerson);
	}

	/**
	 * Same as above, passing position to fromNewsForShare.
	 */
	public static void gotoPersonContactsSelectAndShare(final Context context,
			final RecMessageItem recMsg, final Group group, int position) {
		if (recMsg == null) {
			return;
		}
		Intent selectPerson = new Intent(context,
				PersonContactsSelectActivity.class);
		selectPerson.putExtra("grouplist", "create");
		SendMessageItem shareSendMsg;
		if (recMsg.msgType == SendMessageItem.TYPE_NEWS) {
			String groupName = "";
			if (group != null) {
				groupName = group.groupName;
			}
			shareSendMsg = SendMessageItem.fromNewsForShare(groupName, recMsg,
					group, position);

		} else {
			shareSendMsg = SendMessageItem.fromRecMsgForShare(recMsg);
			if (shareSendMsg.msgType == SendMessageItem.TYPE_IMAGE) {
				String imgUrl = SendMessageItem.getMsgImageUrl(recMsg);
				if (!ImageLoaderUtils.isExistedInDiskCache(imgUrl)) {
					ToastUtils.showMessage(context, R.string.cannot_resend);
					return;
				}
				shareSendMsg.oriPath = imgUrl;
				LoadingDialog.getInstance().showLoading(context,
						R.string.please_wait);
				TaskManager.runInConcurrentTaskManager(shareSendMsg,
						new TaskManager.TaskRunnable<SendMessageItem>() {
							SendMessageItem resultItem = null;

							@Override
							public void success(SendMessageItem data) {
								LoadingDialog.getInstance().dismissLoading();
								Intent selectPerson = new Intent(context,
										PersonContactsSelectActivity.class);
								selectPerson.putExtra("grouplist", "create");
								selectPerson.putExtra("ShareMsg", resultItem);
								selectPerson
										.putExtra(
												"ActionType",
												1);
								context.startActivity(selectPerson);
							}

							@Override
							public void run(SendMessageItem shareSendMsg)
									throws AbsException {
								shareSendMsg.isGif = (ActivityIntentTools
										.judgeIsGif(context,
												shareSendMsg.oriPath)) ? 1 : 0;
								shareSendMsg.oriPath = ActivityIntentTools
										.getEncryptImgPath(
												context,
												recMsg,
												ImageLoaderUtils.getFileInDiskCache(shareSendMsg.oriPath));
								resultItem = shareSendMsg;
							}

							@Override
							public void fail(SendMessageItem data,
									AbsException exception) {
								ToastUtils.showMessage(context,
										R.string.share_failed);
								LoadingDialog.getInstance().dismissLoading();
							}
						});

				return;
			}
		}
		selectPerson.putExtra("ShareMsg", shareSendMsg);

		selectPerson
				.putExtra("ActionType", 1);
		context.startActivity(selectPerson);
	}

	/**
	 * 由联系人页面搜索跳转至PersonContactsSelectActivity
	 * 
	 * @param mActivity
	 */
	public static void gotoPersonSearchActivity(Activity mActivity) {
		Intent intent = new Intent();
		intent.setClass(mActivity, PersonContactsSelectActivity.class);
		intent.putExtra("grouplist", "create");
		mActivity.startActivity(intent);
	}

	public static void gotoNewMsgFragmentAct(Activity activity, int showType) {
		Bundle bundle = new Bundle();
		bundle.putInt("ShowType", showType);
		gotoActivityNotFinishWithBundle(activity, NewMsgActivity.class, bundle);
	}

	/**
	 * Saves the input as the group's draft on a background task. A null input does nothing.
	 * Whitespace-only input is stored as empty, which clears an existing draft.
	 */
	public static void storeDraft(final Context context, final String groupId,
			final String publicId, final String editInputStr) {
		if (editInputStr == null) {
			return;
		}
		String entiti = editInputStr.trim();
		if (!TextUtils.isEmpty(entiti)) {
			entiti = com.dornemex.eas.eclite.ui.utils.StringUtils.doCheckLast(editInputStr);
		}

		TaskManager.runInConcurrentTaskManager(entiti,
				new TaskManager.TaskRunnable<String>() {
					@Override
					public void success(String data) {
					}

					@Override
					public void run(String data) throws AbsException {
						// ShowType 3 for public accounts matches getDraft, so both calls address
						// the same drafts.
						int showType = 0;
						if (!TextUtils.isEmpty(publicId)) {
							showType = 3;
						}
						XTMessageDataHelper dataHelper = new XTMessageDataHelper(
								context, showType, publicId);
						dataHelper.setPublicId(publicId);
						String draftContent = dataHelper
								.queryDraftByGroupId(groupId);
						// Writes only when the text differs from the stored draft and the two are
						// not both empty.
						if ((!TextUtils.isEmpty(data) || !TextUtils
								.isEmpty(draftContent))
								&& !data.equals(draftContent)) {
							dataHelper.updateDraft(groupId, data);
						}
					}

					@Override
					public void fail(String data, AbsException exception) {
					}
				});

	}

	/**
	 * An empty groupId returns null without a query.
	 */
	public static String getDraft(Context context, String groupId,
			String publicId) {
		String draft = null;
		if (!TextUtils.isEmpty(groupId)) {
			int showType = 0;
			if (!TextUtils.isEmpty(publicId)) {
				showType = 3;
			}
			XTMessageDataHelper dataHelper = new XTMessageDataHelper(context,
					showType, publicId);
			draft = dataHelper.queryDraftByGroupId(groupId);
		}
		return draft;
	}

	/**
	 * 由公共号列表项跳转至公共号聊天界面(公共号id形式的groupId)
	 * 
	 * @param mActivity
	 * @param titleName
	 * @param publicId
	 */
	public static void gotoPublicAccountChatActivity(Activity mActivity,
			String titleName, final String publicId) {
		// The title uses the cached name when it is non-blank, otherwise titleName. No
		// participants or helper are passed.
		Group g = new Group();
		PersonDetail personDetail = PersonCacheItem.getPersonDetail(publicId);
		if (personDetail != null) {
			if (!com.dornemex.eas.eclite.ui.utils.StringUtils
					.isBlank(personDetail.name)) {
				g.groupName = personDetail.name;
			} else {
				g.groupName = titleName;
			}
		} else {
			g.groupName = titleName;
		}
		gotoPublicAccountChatActivity(mActivity, g, null, publicId);
	}

	/**
	 * 加载参与人后跳转至公共号或聊天界面
	 * 
	 * @param mActivity
	 * @param group
	 * @param dataHelper
	 */
	public static void checkForGotoPublicAccountChatAct(final Activity mActivity,
			final Group group, final XTMessageDataHelper dataHelper,
			final String publicId) {
		if (group == null) {
			return;
		}
		TaskManager.runInConcurrentTaskManager(group,
				new TaskManager.TaskRunnable<Group>() {
					private int manager = 0;

					@Override
					public void success(Group data) {
						// manager == 1 opens the public-account screen; any other value opens the
						// normal chat. Participants and the last message are loaded first, and an
						// empty participant list leaves both untouched. A failed load starts
						// nothing.
						if (group.manager == 1) {
							gotoPublicAccountChatActivity(mActivity, data,
									dataHelper, publicId);
						} else {
							gotoChatActivity(mActivity, data, dataHelper,
									publicId);
						}
					}

					@Override
					public void run(Group data) throws AbsException {
						List<PersonDetail> paticipant = XTMessageDataHelper
								.loadPaticipant(data.groupId);
						if (paticipant != null && !paticipant.isEmpty()) {
							data.paticipant = paticipant;
							data.lastMsg = MsgCacheItem.loadMsg(data.lastMsgId);
						}
					}

					@Override
					public void fail(Group data, AbsException exception) {
					}
				});
	}

	/**
	 * Opens NewMsgActivity in public-account mode (ShowType 3). publicId takes precedence. Without
	 * it, the first participant's id is used, loading participants when none are held, and the id
	 * may stay empty.
	 */
	public static void gotoPublicAccountChatActivity(Activity mActivity,
			Group group, final XTMessageDataHelper dataHelper, final String publicId) {
		String manager_id = publicId;
		if (VerifyTools.isEmpty(manager_id)) {
			if (group.paticipant != null && group.paticipant.size() != 0) {
				manager_id = group.paticipant.get(0).id;
			} else {
				group.paticipant = XTMessageDataHelper
						.loadPaticipant(group.groupId);
				if (group.paticipant != null && group.paticipant.size() > 0) {
					manager_id = group.paticipant.get(0).id;
				}
			}
		}

		Bundle bundle = new Bundle();
		bundle.putInt("ShowType",
				3);
		bundle.putString("PublicId", manager_id);
		bundle.putString("GroupName", group.groupName);
		bundle.putSerializable("CurrentGroup", group);
		bundle.putInt("manager", group.manager);
		gotoActivityNotFinishWithBundle(mActivity, NewMsgActivity.class, bundle);
        // Unread is cleared after the screen is started, in the background, and only when
        // dataHelper is given and unreadCount is positive.
        if (dataHelper != null && group.unreadCount > 0) {
            TaskManager.runInConcurrentTaskManager(group.groupId,
                    new TaskManager.TaskRunnable<String>() {
                        @Override
                        public void success(String data) {
                        }
                        @Override
                        public void run(String groupId) throws AbsException {
                            dataHelper.clearUnreadCount(groupId);
                        }
                        @Override
                        public void fail(String data, AbsException exception) {
                        }
                    });
        }
    }

    /**
     * Also updates the mention count. A null groupId or dataHelper does nothing.
     */
    public static void clearUnreadCount(Activity mActivity, final XTMessageDataHelper dataHelper, String groupId) {
        if (groupId != null && dataHelper != null) {
            TaskManager.runInConcurrentTaskManager(groupId,
                    new TaskManager.TaskRunnable<String>() {
                        @Override
                        public void success(String data) {
                        }

                        @Override
                        public void run(String groupId) throws AbsException {
                            dataHelper.clearUnreadCount(groupId);
                            dataHelper.updateMentionUnreadCount(groupId, 1);
                        }

                        @Override
                        public void fail(String data, AbsException exception) {
                        }
                    });
        }
    }

    /**
     * The chat screen starts at once. The background task waits 500 ms and then clears that
     * group's unread count with a new helper.
     */
    public static void gotoChatActivityFromPush(final Activity mActivity, String groupId) {
        if (groupId != null) {
            TaskManager.runInConcurrentTaskManager(groupId,
                    new TaskManager.TaskRunnable<String>() {
                        @Override
                        public void success(String data) {
                        }

                        @Override
                        public void run(String groupId) throws AbsException {
                            SystemClock.sleep(500);
                            XTMessageDataHelper dataHelper = new XTMessageDataHelper(mActivity,
                                    0, null);
                            dataHelper.clearUnreadCount(groupId);
                        }

                        @Override
                        public void fail(String data, AbsException exception) {
                        }
                    });
            Intent intent = new Intent();
            intent.setClass(mActivity, ChatActivity.class);
            intent.putExtra("groupId", groupId);
            mActivity.startActivity(intent);
        }
    }


    public static void gotoChatActivityByPublicManager(final Activity mActivity, final String currentGroup, String publicId) {
        Intent intent = new Intent();
        intent.setClass(mActivity, ChatActivity.class);
        intent.putExtra("userId", publicId);
        intent.putExtra("groupId",
                currentGroup);
        mActivity.startActivity(intent);
    }

    public static void gotoChatActivity(Context context, String groupId, String msgId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("msgId", msgId);
        context.startActivity(intent);
    }

    /**
     * Opens the chat for group, using ChatMsgTodoActivity for groups with isStickFirst. The unread
     * count is cleared in the background after the start, and only when dataHelper is given and
     * something is unread.
     */
    public static void gotoChatActivity(Activity mActivity, Group group, final XTMessageDataHelper dataHelper, String publicId) {
        if (group == null) {
            return;
        }
        Intent intent = new Intent();
        if (group.isStickFirst()) {
            intent.setClass(mActivity, ChatMsgTodoActivity.class);
            TrackUtil.traceEvent(mActivity, "todo_open");
        } else {
            intent.setClass(mActivity, ChatActivity.class);
        }
        intent.putExtra("groupId", group.groupId);
        intent.putExtra("groupUnreadCount", group.unreadCount);
        intent.putExtra("extra_group_type", group.groupType);
        if (group != null && group.groupId != null) {
            intent.putExtra("publicId", publicId);

            // This group id turns on the document_helper extra, and the match is by substring.
            if (group.groupId.contains("XT-0060b6fb-b5e9-4764-a36d-e3be66276586")) {
                intent.putExtra("document_helper", true);
            }

            intent.putExtra("header", group);
            intent.putExtra("title", group.groupName);
        }

        // With a publicId, the first participant avatar URL is passed. Otherwise public-account
        // groups get a userId only when they have exactly one participant.
        if (!VerifyTools.isEmpty(publicId)) {
            if (group.paticipantUrls != null && group.paticipantUrls.length > 0) {
                intent.putExtra("publicUserAvatar",
                        group.paticipantUrls[0]);
            }
        } else {
            if (group.isPublicAccount()) {
                if (group.paticipant == null || group.paticipant.size() == 0) {
                    // Missing participants are loaded on the calling thread and kept on group.
                    group.paticipant = XTMessageDataHelper
                            .loadPaticipant(group.groupId);
                    if (group.paticipant != null
                            && group.paticipant.size() == 1) {
                        intent.putExtra("userId",
                                group.paticipant.get(0).id);
                    }
                } else {
                    if (group.paticipant.size() == 1) {
                        intent.putExtra("userId",
                                group.paticipant.get(0).id);
                    }
                }
            }
        }

        mActivity.startActivity(intent);

        if (dataHelper != null && group.unreadCount > 0) {
            TaskManager.runInConcurrentTaskManager(group.groupId,
                    new TaskManager.TaskRunnable<String>() {

                        @Override
                        public void success(String data) {
                        }

                        @Override
                        public void run(String groupId) throws AbsException {
                            dataHelper.clearUnreadCount(groupId);
                        }

                        @Override
                        public void fail(String data, AbsException exception) {
                        }
                    });
        }
    }

    /**
     * 跳转至与该人员的聊天界面
     *
     * @param mAct
     * @param personDetail
     */
    public static void gotoChatActivity(Activity mAct, PersonDetail personDetail) {
        Intent chat_intent = new Intent();
        chat_intent.putExtra("userId", personDetail.id);
        chat_intent.putExtra("personDetail", personDetail);
        chat_intent.putExtra("title", personDetail.name);
        chat_intent.putExtra("hasOpened", personDetail.hasOpened());
        chat_intent.putExtra("defaultPhone", personDetail.defaultPhone);
        chat_intent.putExtra("menu", (Serializable) personDetail.menu);
        chat_intent.setClass(mAct, ChatActivity.class);
        mAct.startActivity(chat_intent);
    }

    public static void gotoPublicInfoActivity(Activity mAct, String publicId,
                                              PersonDetail person) {
        if (com.dornemex.eas.eclite.ui.utils.StringUtils.isStickBlank(publicId)) {
            return;
        } else {
            Intent intent = new Intent();
            intent.setClass(mAct, PublicInfoActivity.class);
            intent.putExtra("userId", publicId);
            if (person != null) {
                intent.putExtra("header", person);
            }
            mAct.startActivity(intent);

        }
    }

    /**
     * to jump activity with intent-filter is action android.intent.action.VIEW ,and category is
     * android.intent.category.DEFAULT with a specified scheme
     *
     * @param context
     * @param uri
     * @return true if there are target intent activity， else false
     */
    public static boolean gotoTargetActivityByScheme(Context context,
                                                     String uri) {
        if (uri == null) {
            return false;
        } else {
            boolean started = false;
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(uri));
                // Any exception, such as no matching activity, leaves started false.
                context.startActivity(intent);
                started = true;
            } catch (Exception e) {
            }
            return started;
        }
    }

    /**
     * 跳转至发消息界面
     *
     * @param mActivity
     */
    public static void gotoStatusNewActThenToStatus(Context mActivity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("msg_title", true);
        gotoActivityNotFinishWithBundle(mActivity, StatusNewActivity.class,
                bundle);
    }

    public static void gotoDiscussTaskActivity(Activity act, String taskID) {
        Intent intent = new Intent(act, DiscussTaskFragment.class);
        intent.putExtra("task_id", taskID);
        act.startActivity(intent);
    }

    /**
     * Opens the direct-message session with user. An existing session is reused. Otherwise a
     * session id is built from both user ids and the session is created on a background task. The
     * dialog is dismissed on every path, and FLAG_ACTIVITY_NEW_TASK lets context be a non-activity
     * context.
     */
    public static void gotoMessageActivity(final ProgressDialog dialog, final Context context, final User user) {
		DirectMessageLionHelper messageHelper = new DirectMessageLionHelper(context);
		String user_id = user.id;
		DirectMessageLion mDirectMessageLion = messageHelper.queryByUserId(user_id);
		if (mDirectMessageLion != null) {
			dialog.dismiss();
			Intent intent = new Intent(context, SessionFragmentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putString("tid", mDirectMessageLion.id);
			bundle.putString("tne", mDirectMessageLion.getShowTitle());
			intent.putExtras(bundle);
			context.startActivity(intent);
		} else {
			ArrayList<User> users = new ArrayList<User>(2);
			users.add(user);
			users.add(RuntimeConfig.getUser());
			// Sorting by id gives the same session id whichever user starts it. Ids are compared
			// as strings, so "u2" and "u1" give "u1,u2", and "100" sorts before "99".
			Collections.sort(users, new Comparator<User>() {
				@Override
				public int compare(User lhs, User rhs) {
					return lhs.id.compareTo(rhs.id);
				}
			});

			MessageFragment.DirectMessageLionHolder holder = new MessageFragment.DirectMessageLionHolder();
			holder.users = users;
			TaskManager.runInConcurrentTaskManager(holder, new TaskManager.TaskRunnable<MessageFragment.DirectMessageLionHolder>() {

				@Override
				public void success(MessageFragment.DirectMessageLionHolder data) {
					dialog.dismiss();
					Intent intent = new Intent(context, SessionFragmentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putString("tid", data.tempId);
					bundle.putString("tne", DirectMessageLion.getShowTitle(data.users));
					intent.putExtras(bundle);
					context.startActivity(intent);
				}

				@Override
				public void run(MessageFragment.DirectMessageLionHolder data) throws AbsException {
					StringBuffer buffer = new StringBuffer();
					for (User u : data.users) {
						buffer.append(u.id).append(",");
					}
					// Drops the trailing comma. data.users always holds two entries here, so the
					// buffer is never empty.
					buffer.delete(buffer.length() - 1, buffer.length());
					data.tempId = buffer.toString();
					DirectMessageLionHelper messageHelper = new DirectMessageLionHelper(context);
					DirectMessageLion directMessageLion = messageHelper.queryService(data.tempId);
					// Only the first opening inserts a default record; later calls find it by
					// tempId.
					if (directMessageLion == null) {
						directMessageLion = DirectMessageLion.createDefaultDirectMessageLion(data.users, data.tempId);
						ArrayList<DirectMessageLion> list = new ArrayList<DirectMessageLion>(1);
						list.add(directMessageLion);
						messageHelper.bulkInsert(list);
					}
				}

				@Override
				public void fail(MessageFragment.DirectMessageLionHolder data, AbsException exception) {
					dialog.dismiss();
					ToastUtils.showMessage(context, R.string.create_chatting_failed, Toast.LENGTH_SHORT);
				}
			});
		}
	}

	/**
	 * Posts request as JSON with the open token through the open remoter's client and decodes the
	 * reply into a new MyFileResponse. It never throws: HTTP, network and decode failures all come
	 * back as errors raised on the response.
	 */
	public static MyFileResponse operationFile(Context context,
			MyFileRequest request) {
		byte[] resultBytes = null;
        MyFileResponse resp = new MyFileResponse();
		try {
			String sendURL = request.getSendPath();
			HttpPost post = new HttpPost(sendURL);
			post.setHeader("Content-Type", "application/json");
			post.addHeader("openToken",
					HttpRemoter.openToken);
			StringEntity strEntity = new StringEntity(request.getEntity(),
					"UTF-8");
			post.setEntity(strEntity);

			HttpResponse response = HttpRemoter.getOpenRemoter().getHttpClient()
					.execute(post);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				// Aborting releases the connection, because the body of a non-200 reply is never
				// read.
				post.abort();
				resp.raiseException(AndroidUtils.s(R.string.request_server_error));
				LogUtil.e(
						"HttpRemoter",
						"服务端正常返回，但是HTTP状态码异常："
								+ statusCode);
				resp.setExceptionStatusCode(statusCode);
				return resp;
			}

			HttpEntity entity = response.getEntity();
			resultBytes = EntityUtils.toByteArray(entity);
		} catch (Exception e) {
            resp.raiseException(context.getText(R.string.internet_faild)
					.toString() + e.getMessage());
            return resp;
		}

		String respName = resp.getClass().getSimpleName();
		// A null body skips decoding and is still logged as parsed.
		if (resultBytes != null) {
			try {
				resp.decode(resultBytes);
			} catch (Exception e) {
                resp.raiseException(context
						.getText(R.string.service_response_error_data)
						.toString());
				LogUtil.i("HttpRemoter", respName + "消息解析异常：" + e);
				return resp;
			}
		}
		LogUtil.i("HttpRemoter", respName + "消息已解析成功！");
        return resp;
    }

	/**
	 * Same as the overload above, but fills the caller's resp and takes its error texts from
	 * AndroidUtils.
	 */
	public static Response operationFile(Context context,
			MyFileRequest request, Response resp) {
		byte[] resultBytes = null;

		try {
			String sendURL = request.getSendPath();
			HttpPost post = new HttpPost(sendURL);
			post.setHeader("Content-Type", "application/json");
			post.addHeader("openToken",
					HttpRemoter.openToken);
			StringEntity strEntity = new StringEntity(request.getEntity(),
					"UTF-8");
			post.setEntity(strEntity);

			HttpResponse response = HttpRemoter.getOpenRemoter().getHttpClient()
					.execute(post);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				post.abort();
				resp.raiseException(AndroidUtils.s(R.string.request_server_error));
				LogUtil.e(
						"HttpRemoter",
						"服务端正常返回，但是HTTP状态码异常："
								+ statusCode);
				resp.setExceptionStatusCode(statusCode);
				return resp;
			}

			HttpEntity entity = response.getEntity();
			resultBytes = EntityUtils.toByteArray(entity);
		} catch (Exception e) {
			resp.raiseException(AndroidUtils
					.s(R.string.internet_faild) + e.getMessage());
			return resp;
		}

		String respName = resp.getClass().getSimpleName();
		if (resultBytes != null) {
			try {
				resp.decode(resultBytes);
			} catch (Exception e) {
				resp.raiseException(AndroidUtils
						.s(R.string.service_response_error_data));
				LogUtil.i("HttpRemoter", respName + "消息解析异常：" + e);
				return resp;
			}
		}
		LogUtil.i("HttpRemoter", respName + "消息已解析成功！");
		return resp;
	}

	/**
	 * Compares the text after the last dot, lower-cased, with a fixed list of office and text
	 * extensions. A name with no dot is compared whole, so "report.DOCX" gives true and "README"
	 * gives false.
	 */
	private static boolean IsWPSFile(File file) {
		String end = file
				.getName()
				.substring(file.getName().lastIndexOf(".") + 1,
						file.getName().length()).toLowerCase();

		if (end.equals("doc") || end.equals("docx") || end.equals("wps")
				|| end.equals("dot") || end.equals("wpt") || end.equals("xls")
				|| end.equals("xlsx") || end.equals("et") || end.equals("ppt")
				|| end.equals("pptx") || end.equals("dps") || end.equals("txt")
				|| end.equals("pdf")) {
			return true;
		}
		return false;
	}

	/**
	 * Opens a timeline attachment. The local copy lives at ATTACHMENT_PATH + fileId + the
	 * extension from the file name. If that copy exists it is played or opened; otherwise the
	 * download screen is started. Example: fileId "abc" with name "clip.MP4" gives ATTACHMENT_PATH
	 * + "abc.MP4".
	 */
	public static void gotoPlayVideoActivity(final Activity act,
			Attachment att, String statusId, OfficeService mService) {
		final StringBuffer fileName = new StringBuffer(
				FileUtils.ATTACHMENT_PATH);
		fileName.append(att.getFileId());
		if (att.getFileName().lastIndexOf('.') != -1) {
			fileName.append(att.getFileName().substring(
					att.getFileName().lastIndexOf('.')));
		}
		final File file = new File(fileName.toString());
		if (file.exists()) {
			final Intent intent = new Intent();
			// The ".mp4" test matches anywhere in the lower-cased name, not only at the end.
			// Playback also needs the separate lower-case fileId + ".mp4" file; without it nothing
			// starts.
			if (att.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
				if ((att.getFileName().toLowerCase().lastIndexOf(".mp4") != -1 && FileUtils
						.isAttachmentFileExist(att.getFileId()
								+ ".mp4"))) {

					intent.putExtra("source", FileUtils.ATTACHMENT_PATH
							+ att.getFileId() + ".mp4");
					intent.setClass(act, PlayVideoActivity.class);
					act.startActivity(intent);
				}

			} else {
				FileOpenUtils fileOpen = new FileOpenUtils();

				if (IsWPSFile(file)) {
					if (mService != null) {
						fileOpen.openFile(att.getFileName(), file, act, mService);
					} else {
						boolean isEncrypt = false;
						// The file counts as encrypted when its last bytes equal the toMD5 text of
						// the package name. The number of bytes read is the length of that text.
						if (FileEncryptAndDecrypt.readFileLastByte(
								file.getAbsolutePath(),
								MD5.toMD5(act.getPackageName()).length()) != null) {
							isEncrypt = FileEncryptAndDecrypt.readFileLastByte(
									file.getAbsolutePath(),
									MD5.toMD5(act.getPackageName()).length())
									.equals(MD5.toMD5(act.getPackageName()));
						}

						// An encrypted file is never opened without mService; the user gets a
						// toast or a download instead.
						if (isEncrypt) {
							if(Util.isInstallEnterpriseWps())
								Toast.makeText(act, R.string.please_download_wps, Toast.LENGTH_LONG).show();
							else{
                                if (com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(ShellSPConfigModule.getInstance().getWpsApkUrl())) {
                                    ToastUtils.showMessage(act,R.string.contact_organizer);
                                }else{
                                    Util.downloadWps(act);
                                }
									
							}
						
						} else {
							fileOpen.openFile(att.getFileName(), file, act, null);
						}

					}
				} else {
					fileOpen.openFile(att.getFileName(), file, act, null);
				}

			}
		} else {
			// A non-blank allowed-extension setting turns this filter on. While it is blank, every
			// type may be downloaded.
			if(!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(ShellContextParamsModule.getInstance().getAppAllowedDownloadFileExt()))
			{
				if(!Util.IsSupportFile(att.getFileName().toLowerCase())){
					Toast.makeText(act, R.string.cannot_view, Toast.LENGTH_SHORT).show();
					return ;
				}
			}
			Intent intent = new Intent();
			if (att.getFileName().toLowerCase().lastIndexOf(".mp4") != -1) {
				// For ".mp4" names, the download screen starts only while the lower-case mp4 copy
				// is absent.
				if (!((att.getFileName().toLowerCase().lastIndexOf(".mp4") != -1 && FileUtils
						.isAttachmentFileExist(att.getFileId()
								+ ".mp4")))) {
					intent.putExtra("attachment", (Serializable) att);
					intent.putExtra("timeline_id", statusId);
					intent.setClass(act, DownloadAttachmentActivity.class);
					act.startActivity(intent);
				}

			} else {
				intent.putExtra("comefrom", "");
				intent.putExtra("attachment", (Serializable) att);
				intent.putExtra("timeline_id", statusId);
				intent.setClass(act, DownloadAttachmentActivity.class);
				act.startActivity(intent);
			}

		}
	}

	/**
	 * Same test on a path string.
	 */
	private static boolean IsWPSFile(String path) {
		String end = path.substring(path.lastIndexOf(".") + 1, path.length())
				.toLowerCase();

		if (end.equals("doc") || end.equals("docx") || end.equals("wps")
				|| end.equals("dot") || end.equals("wpt") || end.equals("xls")
				|| end.equals("xlsx") || end.equals("et") || end.equals("ppt")
				|| end.equals("pptx") || end.equals("dps") || end.equals("txt")
				|| end.equals("pdf")) {
			return true;
		}
		return false;
	}

	public static void gotoUserInfoActivity(Context ctx, User user) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(Properties.userID, user.id);
		bundle.putSerializable("userName", user.getScreenName());
		bundle.putSerializable("profileImageURL",
				user.profileImageUrl);
		gotoActivityNotFinishWithBundle(ctx, XTUserInfoFragmentActivity.class,
				bundle);
		TrackUtil.traceEvent(ctx, "contact_personinfo");
		TrackUtil.traceEvent(ctx, "contact_total");
	}

	/**
	 * 跳转至SettingFragmentActivity
	 *
	 * @param ctx
	 */
	public static void gotoSettingFragmentActivity(Context ctx, String umeng_label) {
		gotoActivityNotFinish(ctx, SettingFragment.class);
		TrackUtil.traceEvent(ctx, "settings_personal_open", umeng_label);
	}

	/**
	 * 生成点评
	 *
	 * @param ctx
	 */
	public static void gotoTaskActivity(Context ctx, Status status) {
		if (status != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("forwardContent",
					status.text);
			if (status.user != null) {
				bundle.putSerializable("task_owner",
						status.user.screenName);
			}
			gotoActivityNotFinishWithBundle(ctx, CreateTaskFragment.class,
					bundle);
		}
	}

	/**
	 * 消息直接生成点评
	 *
	 * @param ctx
	 */
	public static void gotoTaskActivity(Context ctx, RecMessageItem msg) {
		if (msg != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("forwardContent",
					msg.content);
			// The owner comes from nickname, else from the cached person. It is left out when
			// neither exists.
			if (!com.dornemex.eas.eclite.ui.utils.StringUtils
					.isBlank(msg.nickname)) {
				bundle.putSerializable("task_owner",
						msg.nickname);
			} else {
				PersonDetail person = Cache.getPersonDetail(msg.fromUserId);
				if (person != null) {
					bundle.putSerializable("task_owner",
							person.name);
				}
			}
			gotoActivityNotFinishWithBundle(ctx, CreateTaskFragment.class,
					bundle);
		}
	}

	/**
	 * 跳转至TimelineBodyActivity
	 *
	 * @param ctx
	 * @param status
	 */
	public static void gotoTimelineBodyActivity(Context ctx, Status status,
			int fromType, AbstractDataHelper<Status> dataHelper) {
		// Marks the status' comments read before opening it.
		status.updateCommentIsRead(true);
		Bundle bundle = new Bundle();
		bundle.putSerializable("TimelineStatus", status);
		bundle.putInt("TimelineFromType", fromType);
		if (dataHelper != null) {
			bundle.putString("TimelineCategory",
					dataHelper.getCategory());
		}
		gotoActivityNotFinishWithBundle(ctx, TimeLineBodyFragmentActivity.class,
				bundle);
		TrackUtil.traceEvent(ctx, "status_detail");
	}

	/**
	 * 跳转至TimelineBodyActivity
	 *
	 * @param ctx
	 * @param statusId
	 * @param inboxId
	 */
	public static void gotoTimelineBodyActivity(Context ctx, String statusId,
			String inboxId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("TimelineStatusId", statusId);
		bundle.putSerializable("InboxId", inboxId);
		bundle.putInt("TimelineFromType", 3);
		gotoActivityNotFinishWithBundle(ctx, TimeLineBodyFragmentActivity.class,
				bundle);
	}

	/**
	 * 获取ActionBar高度
	 *
	 * @return
	 */
	public static int getActionBarHeight(Activity activity) {
		// activity must be an AppCompatActivity with a support action bar.
		return ((AppCompatActivity) activity).getSupportActionBar().getHeight();
	}

	/**
	 * 获取windown status bar高度
	 *
	 * @return
	 */
	public static int getWindowStatusBarHeight(Activity activity) {
		return getInternalDimensionSize(activity.getResources(),
				"status_bar_height");
	}

	public static int getWindowNavbarHeight(Context context) {
		return getInternalDimensionSize(context.getResources(),
				"navigation_bar_height");
	}

	/**
	 * Reads a platform "android" dimen by name, and returns 0 when the platform has none.
	 */
	public static int getInternalDimensionSize(Resources res, String key) {

		int result = 0;

		int resourceId = res.getIdentifier(key, "dimen", "android");

		if (resourceId > 0) {

			result = res.getDimensionPixelSize(resourceId);

		}

		return result;

	}

	/**
	 * 获取TitleBar高度
	 *
	 * @return
	 */
	public static int getTitleBarHeight(Activity activity) {
		// Before layout the content view's top is 0, so the result is minus the status-bar height.
		int contentTop = activity.getWindow()
				.findViewById(android.R.id.content).getTop();
		int statusBarHeight = getWindowStatusBarHeight(activity);
		return contentTop - statusBarHeight;
	}

	/**
	 * 跳转至指定Activity,关闭当前Activity
	 *
	 * @param context
	 * @param actClass
	 */
	public static void gotoActivity(Context context, Class actClass) {
		// context must be an Activity, and it is finished after the start.
		Intent intent = new Intent(context, actClass);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	/**
	 * 跳转至指定Activity,不关闭当前Activity
	 *
	 * @param context
	 * @param actClass
	 */
	public static void gotoActivityNotFinish(Context context, Class actClass) {
		Intent intent = new Intent(context, actClass);
		context.startActivity(intent);
	}

	/**
	 * 跳转至指定Activity,创建Bundle,关闭当前Activity
	 *
	 * @param context
	 * @param actClass
	 */
	public static void gotoActivityWithBundle(Context context, Class actClass,
			Bundle bundle) {
		// context must be an Activity, and it is finished after the start.
		Intent intent = new Intent(context, actClass);
		intent.putExtras(bundle);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	/**
	 * 根据给出的URI,获取文件路径
	 *
	 * @param activity
	 * @param intentDataUrl
	 * @return
	 */
	public static String getIntentDataFilePath(Activity activity,
			Uri intentDataUrl) {
		String filePath = null;
		if (intentDataUrl != null) {
			if ("content".equals(intentDataUrl.getScheme())) {
				// Reads column index 1 of the first row. managedQuery leaves the cursor to the
				// activity's lifecycle.
				@SuppressWarnings("deprecation")
				Cursor cursor = activity.managedQuery(intentDataUrl, null,
						null, null, null);
				cursor.moveToFirst();
				filePath = cursor.getString(1);
			} else {
				filePath = intentDataUrl.getPath();
			}
		}
		return filePath;
	}

	/**
	 * 根据给出的URI,获取文件名
	 *
	 * @param activity
	 * @param uri
	 * @return
	 */
	public static String getIntentDataFileName(Activity activity, Uri uri) {
		String fileName = null;
		if (uri != null) {
			if ("content".equals(uri.getScheme())) {
				// Reads column index 3 of the first row.
				@SuppressWarnings("deprecation")
				Cursor cursor = activity.managedQuery(uri, null,
						null, null, null);
				cursor.moveToFirst();
				fileName = cursor.getString(3);
			} else {
				fileName = uri.getLastPathSegment();
			}
		}
		return fileName;
	}

	/**
	 * 跳转至指定Activity,不关闭当前Activity,等待返回结果
	 *
	 * @param activity
	 * @param actClass
	 * @param requestCode
	 */
	public static void gotoActivityForResult(Activity activity,
			Class actClass, int requestCode) {
		Intent intent = new Intent(activity, actClass);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 跳转至指定Activity,创建Bundle,不关闭当前Activity
	 *
	 * @param context
	 * @param actClass
	 * @param bundle
	 */
	public static void gotoActivityNotFinishWithBundle(Context context,
			Class actClass, Bundle bundle) {
		Intent intent = new Intent(context, actClass);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 跳转至指定Activity,创建Bundle,不关闭当前Activity,等待返回结果
	 *
	 * @param activity
	 * @param actClass
	 * @param bundle
	 * @param key
	 */
	public static void gotoActivityForResultWithBundle(Activity activity,
			Class actClass, Bundle bundle, int key) {
		Intent intent = new Intent(activity, actClass);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, key);
	}

	/**
	 * 调用系统分享
	 *
	 * @param context
	 * @param subject
	 * @param title
	 * @param content
	 */
	public static void startShare(Context context, String subject,
			String title, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, title));
	}

	public static void gotoPersonInfoActivity(Activity activity,
			PersonDetail item) {
		// Opens the profile only for a non-blank id that starts with neither "XT-" nor "EXT_" and
		// has a hasOpened of 0 or more. Anything else does nothing.
		if (!(item != null
				&& !com.dornemex.eas.eclite.ui.utils.StringUtils
						.isBlank(item.id) && !item.id.startsWith("XT-")
				&& !item.id.startsWith("EXT_") && (item.hasOpened >= 0))) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(activity, XTUserInfoFragmentActivity.class);
		intent.putExtra("userId", item.id);
		intent.putExtra("header", item);
		activity.startActivity(intent);

		TrackUtil.traceEvent(activity, "contact_personinfo");
		TrackUtil.traceEvent(activity, "contact_total");

	}

	public static void gotoPersonInfoActivityForResult(Activity activity,
			PersonDetail item, int requestCode) {
		// Same rule as gotoPersonInfoActivity, and also passes partnerType.
		if (!(item != null
				&& !com.dornemex.eas.eclite.ui.utils.StringUtils
						.isBlank(item.id) && !item.id.startsWith("XT-")
				&& !item.id.startsWith("EXT_") && (item.hasOpened >= 0))) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(activity, XTUserInfoFragmentActivity.class);
		intent.putExtra("userId", item.id);
		intent.putExtra("header", item);
		intent.putExtra("partnerType", item.partnerType);
		activity.startActivityForResult(intent, requestCode);

		TrackUtil.traceEvent(activity, "contact_personinfo");
		TrackUtil.traceEvent(activity, "contact_total");
	}

	public static void gotoPersonInfoActivityForResult(Fragment fragment,
			PersonDetail item, int requestCode) {
		// Same rule, started from a fragment.
		if (!(item != null
				&& !com.dornemex.eas.eclite.ui.utils.StringUtils
						.isBlank(item.id) && !item.id.startsWith("XT-")
				&& !item.id.startsWith("EXT_") && (item.hasOpened >= 0))) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(),
				XTUserInfoFragmentActivity.class);
		intent.putExtra("userId", item.id);
		intent.putExtra("header", item);
		fragment.startActivityForResult(intent, requestCode);

		TrackUtil.traceEvent(fragment.getActivity(),
				"contact_personinfo");
		TrackUtil.traceEvent(fragment.getActivity(),
				"contact_total");
	}

	public static void gotoAppDetailActivity(Activity activity,
			PortalModel item) {
		Intent intent = new Intent();
		intent.putExtra("portal", item);
		intent.setClass(activity, AppDetailActivity.class);
		activity.startActivityForResult(intent, 1);
	}

	public static void gotoSwitchCompanyActivity(final Activity mActivity,
			String eid) {
		Bundle bundle = new Bundle();
		bundle.putString("eid", eid);
		bundle.putInt("fromWhere", 1);
		gotoActivityNotFinishWithBundle(mActivity, SwitchCompanyActivity.class,
				bundle);
		// The current activity finishes 200 ms after SwitchCompanyActivity is started. Handler()
		// binds to the calling thread's Looper, so this must run on a thread that has one.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mActivity.finish();
			}
		}, 200);
	}

	/**
	 * Does nothing when there are no attachments or the status cannot be operated on. Position 3
	 * opens the full attachment list. Any other position opens that attachment, so it must be a
	 * valid index and context must be an Activity.
	 */
	public static void gotoActivityFromWeiboAttachment(Context context,
			Status status, int position, OfficeService mService) {
		if (status == null || status.attachment == null
				|| status.attachment.size() == 0 || !status.isCanOperator()) {
			return;
		} else if (position == 3) {
			Intent intent = new Intent();
			if (status.attachment != null && status.attachment.size() > 0) {
				intent.putExtra("timeline_id", status.id);
				intent.putParcelableArrayListExtra("attachment",
						status.attachment);
			}
			intent.putExtra("comefrom", "");
			intent.setClass(context, TimelineMoreAttachmentsActivity.class);
			context.startActivity(intent);
		} else {

			gotoPlayVideoActivity(((Activity) context),
					status.attachment.get(position), status.id, mService);
		}
	}

	/**
	 * True only when the top activity of the first running task has the client's package-name
	 * prefix. Any exception, including one from an empty task list, ends as false.
	 */
	public static boolean isClientTopActivy(Context context) {
		try {
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager
					.getRunningTasks(1);
			if (runningTaskInfos != null) {
				String cmpNameTemp = runningTaskInfos.get(0).topActivity
						.getPackageName();
				if (cmpNameTemp.startsWith("com.libai.melvenix.client")) {
					return true;
				}

			}
		} catch (Exception e) {
			Log.e("EContactApplication", "isClientTopActivy");

		}
		return false;
	}

	/**
	 * Returns the class name of that top activity, or "" on any failure.
	 */
	public static String getClientTopActivy(Context context) {
		String name = "";
		try {
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager
					.getRunningTasks(1);
			if (runningTaskInfos != null) {
				String cmpNameTemp = runningTaskInfos.get(0).topActivity
						.getClassName();
				name = cmpNameTemp;
			} else {
				name = "";

			}
		} catch (Exception e) {
			Log.e("EContactApplication", "isClientTopActivy");

		}
		return name;
	}

	/**
	 * When the client is not on top and both lock flags are set, the in-duration flag is cleared.
	 */
	public static void doUnlcokIfHomemainKilled(Context context) {
		if (!isClientTopActivy(context)) {
			if (AppPrefs.islock() && AppPrefs.islockinduration()) {
				AppPrefs.setIslockinduration(false);
			}
		}
	}

    public static void gotoAppMarketWithPkgName(Activity context,
            String packageName) {
        if (TextUtils.isEmpty(packageName))
            return;
        // If no app handles market links the start throws. Only one specific package name then
        // falls back to a browser page; all others fail silently.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + packageName);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            if ("cn.wps.moffice_eng".equals(packageName)) {
                com.dornemex.eas.eclite.ui.utils.AndroidUtils.startBrowser(context, "http://mo.wps.cn");
            }
        }
    }

    /**
     * 跳转至聊天界面并加入语音
     *
     * @param mActivity
     * @param group
     */
    public static void gotoChatVoiceActivity(Context mActivity, Group group) {
        if (group == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mActivity, ChatActivity.class);
        intent.putExtra("groupId", group.groupId);
        intent.putExtra("joinVoice", true);

        // publicId is always passed empty here.
        if (group != null && group.groupId != null) {
            intent.putExtra("publicId", "");

            intent.putExtra("header", group);
            intent.putExtra("title", group.groupName);
        }
        mActivity.startActivity(intent);
    }



    /**
     * Posts GetUnreadMsgChangedEvent only after the remote update succeeds. Failures post nothing.
     */
    public static void checkUpdateMsgUnread(Context context) {
		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<String>() {

					@Override
					public void success(String mLastUpdateTime) {
						BusProvider.getInstance().post(new GetUnreadMsgChangedEvent());
					}

					@Override
					public void run(String mLastUpdateTime)
							throws AbsException {
						GetMsgManager.getInstance().remoteUpdateMsgUnread();

					}

					@Override
					public void fail(String mCloudParamLastUpdateTime,
							AbsException exception) {
					}
				});
	}


}
