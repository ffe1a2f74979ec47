/*
 * Runs actions on posts against the server through HttpManager's concurrent engine and mirrors the
 * result locally. Favoriting toggles based on the current isFavorited. Only on success does it
 * write the new flag into the Status and the optional data helper. Both delete actions first ask
 * for confirmation through confirm, then post the delete packet; on success deleteStatus also
 * removes the item from the helper. Every callback shows a toast and then notifies the optional
 * listener. The remaining methods only format or forward data for the compose screen.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.domain.Status;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.client.R;

/**
 * 动态（微博）的收藏、删除、分享到动态等操作
 */
public class StatusUtil {

	/**
	 * Both callbacks receive the same Status that was passed in; on success its isFavorited is
	 * already updated.
	 */
	public interface StatusItemFavoriteOrNotListener {
		void onFavoriteOrNotOK(Status status);

		void onFavoriteOrNotFailed(Status status);
	}

	/**
	 * Called only after the user confirms and the server replies. Cancelling the dialog calls
	 * neither method.
	 */
	public interface StatusItemDeleteListener {
		void onDialogDeleteOK(Status status);

		void onDialogDeleteFailed(Status status);
	}

	/**
	 * No local cache is touched for comments, so removing the comment from any list is up to the
	 * listener.
	 */
	public interface DeleteCommentListener {
		void onDeleteOK(Status status);

		void onDeleteFailed(Status status);
	}

	/**
	 * 收藏或取消收藏（按当前状态切换），成功后更新本地缓存
	 */
	public static void commitFavoriteOrNot(final Context context, final Status status,
			final StatusItemFavoriteOrNotListener listener, final AbstractDataHelper<Status> dataHelper) {
		if (status == null) {
			return;
		}
		// The target state is fixed before the request, so the packet, the toasts and the final
		// flag all agree. For example, isFavorited false sends createFavorite, and success sets it
		// true and shows favorite_success.
		final boolean favorite = !status.isFavorited;
		HttpClientKDCommonPostPacket packet = favorite ? StatusBusinessPacket.createFavorite(status.id)
				: StatusBusinessPacket.destroyFavorite(status.id);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, context,
				new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
					@Override
					public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
						// The flag changes only here, so a failed request leaves the Status as it
						// was.
						status.isFavorited = favorite;
						if (dataHelper != null) {
							dataHelper.update(status);
						}
						ToastUtils.showMessage(context,
								favorite ? R.string.favorite_success : R.string.cancel_favorite_success);
						if (listener != null) {
							listener.onFavoriteOrNotOK(status);
						}
					}

					@Override
					public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
						// Failed favoriting shows favorite_failed; a failed unfavorite shows the
						// generic retry message.
						ToastUtils.showMessage(context,
								favorite ? R.string.favorite_failed : R.string.operate_faild_try_again);
						if (listener != null) {
							listener.onFavoriteOrNotFailed(status);
						}
					}
				});
	}

	/**
	 * 确认后删除自己的动态，成功后从本地缓存删除
	 */
	public static void deleteStatus(final Context context, final Status status,
			final StatusItemDeleteListener listener, final AbstractDataHelper<Status> dataHelper) {
		if (status == null) {
			return;
		}
		// Nothing is sent until the positive button is pressed.
		confirm(context, R.string.status_delete_confirm, new Runnable() {
			@Override
			public void run() {
				HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
						StatusBusinessPacket.destroyStatus(status.id), context,
						new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
							@Override
							public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
								if (dataHelper != null) {
									dataHelper.delelteItem(status);
								}
								ToastUtils.showMessage(context, R.string.delete_success);
								if (listener != null) {
									listener.onDialogDeleteOK(status);
								}
							}

							@Override
							public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
								ToastUtils.showMessage(context, R.string.delete_fail);
								if (listener != null) {
									listener.onDialogDeleteFailed(status);
								}
							}
						});
			}
		});
	}

	/**
	 * 确认后删除自己的回复（comment 为回复本身）
	 */
	public static void deleteComment(final Context context, final Status comment,
			final DeleteCommentListener listener) {
		if (comment == null) {
			return;
		}
		// Same flow as deleteStatus, minus any local cache removal.
		confirm(context, R.string.comment_delete_confirm, new Runnable() {
			@Override
			public void run() {
				HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
						StatusBusinessPacket.destroyComment(comment.id), context,
						new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
							@Override
							public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
								ToastUtils.showMessage(context, R.string.delete_success);
								if (listener != null) {
									listener.onDeleteOK(comment);
								}
							}

							@Override
							public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
								ToastUtils.showMessage(context, R.string.delete_fail);
								if (listener != null) {
									listener.onDeleteFailed(comment);
								}
							}
						});
			}
		});
	}

	/** 按扩展名取文件图标，big 为大图标 */
	public static int getFileIcon(String ext, boolean big) {
		return ImageUitls.getFileIconRes(ext, big);
	}

	/** 把网页标题和链接带到发动态页面 */
	public static void sendNewsToStatus(Activity activity, String title, String url) {
		StringBuilder content = new StringBuilder();
		if (StringUtils.hasText(title)) {
			content.append(title.trim());
		}
		if (StringUtils.hasText(url)) {
			if (content.length() > 0) {
				content.append(' ');
			}
			content.append(url.trim());
		}
		ActivityIntentTools.gotoShareStatusByString(activity, content.toString());
	}

	/** 把聊天中的消息带到发动态页面，content 为附加的说明 */
	public static void sendToStatus(Activity activity, RecMessageItem msg, String content, Group group) {
		ActivityIntentTools.gotoShareStatus(activity, msg, content, group);
	}

	/**
	 * The context must be able to host a dialog window. The positive button dismisses the dialog
	 * before running onOk; the negative button has no listener and only closes it.
	 */
	private static void confirm(Context context, int msgResId, final Runnable onOk) {
		new AlertDialog.Builder(context).setMessage(msgResId)
				.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onOk.run();
					}
				}).setNegativeButton(R.string.btn_cancel, null).show();
	}
}
