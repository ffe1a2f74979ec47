/*
 * Shows an invitation QR code. On creation the activity fetches an invite URL from the server,
 * encodes it into a QR bitmap and displays it beside the user's name and the company logo and
 * name. Until that URL is non-empty, both buttons only show an error toast. Save and share both go
 * through getSharePicPath, which renders the share layout to a PNG once and keeps its path in
 * shareImgUrl, so later presses reuse that file. A failed request, or a response whose success
 * flag is not true, shows a dialog that closes the activity.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.encoding.EncodeUtils;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dailog.ShareOtherDialog;
import com.melvenix.android.domain.MediaMessage;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.shell.Shell;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitesQrcodeActivity extends SwipeBackActivity implements
		View.OnClickListener {
	public static final String SMessage = "showmsg_message";
	public static final String STitle = "showmsg_title";
	public static final String BAThumbData = "showmsg_thumb_data";	

	private ImageView ivQrImg;
	private LinearLayout rlShareView;

	private String qrUrl;
	private String timeline;
	private String isInvitationApprove;
	private TextView tvType;
	/**
	 * Sent unchanged as the source type of every invite URL request.
	 */
	private String source_type = "4";
	private boolean isAdmin;

	private SharedUtil mSharedUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSharedUtil = new SharedUtil(this);

		// Passed to the request and compared with "1" to choose the caption under the code.
		isInvitationApprove = getIntent().getStringExtra(
				"key_isinvitation_approve");
		isAdmin = getIntent().getBooleanExtra("IsAdmin", false);
		setContentView(R.layout.act_qrcode_layout);
		initActionBar();

		initTitleBar();
		mTitleBar.setTopTitle("邀请二维码");
		mTitleBar.setRightBtnIcon(R.drawable.btn_common_share);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		initView();

		// Runs after initView because the callback writes to tvType and ivQrImg, which initView
		// looks up.
		getQrCodeUrl("123");
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		rlShareView = (LinearLayout) findViewById(R.id.rl_share_layout);

		TextView tvFriendInvite = (TextView) findViewById(R.id.tv_friend_invite);
		tvFriendInvite.setText(getResources().getString(
				R.string.invite_qrcode_friend, Me.get().name));
		ImageView ivLogo = (ImageView) findViewById(R.id.iv_company_logo);
		// The logo is requested by the current network id with a resize of 180, and the workplace
		// icon is the fallback.
		ImageLoaderUtils.displayImage(
				ImageLoaderUtils.getResizeUrl(
						"http://app.example/space/c/photo/load?id=" + RuntimeConfig.getNetwork()
								+ "&type=group", 180), ivLogo,
				R.drawable.img_workplace_icon, false, 4);
		TextView tvName = (TextView) findViewById(R.id.tv_company_name);
		tvName.setText(ShellContextParamsModule.getInstance().getCurCustName());
		tvType = (TextView) findViewById(R.id.tv_qrcode_type);
		ivQrImg = (ImageView) findViewById(R.id.iv_qr_code);
		findViewById(R.id.tv_save).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (TextUtils.isEmpty(qrUrl)) {
			ToastUtils.showMessage(InvitesQrcodeActivity.this, "抱歉！二维码生成失败");
			return;
		}
		switch (view.getId()) {
		case R.id.tv_save:
			getSharePicPath(view.getId());
			break;
		case R.id.tv_share:
			showShareOtherDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取二维码的url地址
	 */
	private void getQrCodeUrl(String session_id) {
		String eid = Me.get().open_eid;
		String openId = Me.get().openId;
		LoadingDialog.getInstance().showLoading(this, "正在加载，请稍后");

		HttpClientKDCommonGetPacket p = CommonBusinessPacket.getInviteUrl(
				openId, eid, isInvitationApprove, source_type);
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(p, this, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
					public void onSuccess(int Id, HttpClientKDCommonGetPacket mHttpInfoPacket) {
						LoadingDialog.getInstance().dismissLoading();
						JSONObject json = mHttpInfoPacket.mJsonObject;
						// optBoolean gives false when the flag is missing, so such a response
						// takes the failure path.
						boolean success = json.optBoolean("success");
						if (success) {
							try {
								// A missing "data" key throws JSONException, which is only logged,
								// so qrUrl stays unset and no dialog appears.
								JSONObject jb = (JSONObject) json.get("data");
								qrUrl = jb.optString("url");
								timeline = jb.optString("timeline");
								// The approval notice is shown only for non-admins when approval
								// is "1"; in every other case the caption shows the expiry time.
								if ("1".equals(isInvitationApprove) && !isAdmin) {
									tvType.setText("需要管理员审核");
								} else {
									tvType.setText("有效时间至：" + timeline);
								}
								showQrCode(qrUrl);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							getUrlFail();
						}
					};

					public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException error) {
						LoadingDialog.getInstance().dismissLoading();
						getUrlFail();
					};
				});
	}

	private void getUrlFail() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage("抱歉，生成二维码失败！")
				.setPositiveButton("我知道了",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Confirming closes the activity, since the screen has nothing to
								// show without a code.
								finish();
							}
						}).create();
		dialog.show();
	}

	private void showQrCode(String qrUrl) {
		// An empty URL leaves the image view as it was.
		if (!TextUtils.isEmpty(qrUrl)) {
			Bitmap bitmap = EncodeUtils.getInstance().createQRImage(qrUrl);
			ivQrImg.setImageBitmap(bitmap);
		}
	}

	/**
	 * The id is tv_save from the button, or -1 from sharing, which writes the file without any
	 * toast.
	 */
	private void getSharePicPath(int id) {
		// The image is written only once; a later save press just repeats the toast, and sharing
		// reuses the stored path.
		if (shareImgUrl != null) {
			if (id == R.id.tv_save) {
				ToastUtils.showMessage(
						this,
						AndroidUtils.s(R.string.invite_img_save,
								Shell.SHELL_SHARE_IMG_PATH));
			}
			return;
		}
		// Without enabling the cache, getDrawingCache below returns null instead of a rendering of
		// the layout.
		rlShareView.setDrawingCacheEnabled(true);
		try {
			File file = new File(Shell.SHELL_SHARE_IMG_PATH);
			if (!file.exists() && !file.isDirectory()) {
				file.mkdirs();
			}
			// The path is set before writing; the catch clears it so that a failed write is tried
			// again on the next press.
			shareImgUrl = Shell.SHELL_SHARE_IMG_PATH
					+ File.separatorChar
					+ System.currentTimeMillis() + ".png";
			
			Bitmap bmp = rlShareView
					.getDrawingCache();
			FileOutputStream fos = new FileOutputStream(shareImgUrl);
			// PNG is lossless, so the quality argument has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			if (R.id.tv_save == id) {
				// Asks the media scanner to index the new file so it shows up among the device's
				// images.
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(shareImgUrl));
				intent.setData(uri);
				sendBroadcast(intent);
				ToastUtils.showMessage(
						this,
						AndroidUtils.s(R.string.invite_img_save,
								Shell.SHELL_SHARE_IMG_PATH));
			}
		} catch (Exception e) {
			e.printStackTrace();
			shareImgUrl = null;
			ToastUtils.showMessage(this, "抱歉，图片保存失败");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSharedUtil.releaseShare();
	}

	private ShareOtherDialog mShareOtherDialog = null;
	/**
	 * Null means no image has been written yet; otherwise it holds the path of the PNG made from
	 * the share layout.
	 */
	String shareImgUrl = null;

	private void showShareOtherDialog() {
		if (mShareOtherDialog == null) {
			mShareOtherDialog = new ShareOtherDialog(this);
			mShareOtherDialog.setHideSMS(true);
		}
		// Makes sure the image exists first; if writing fails, sharePhotoUrl below is null.
		getSharePicPath(-1);
		MediaMessage  msg = new MediaMessage();
		msg.shareType = 2;
		msg.sharePhotoUrl = shareImgUrl;
		mShareOtherDialog.initShareDetails(msg);
	}
}
