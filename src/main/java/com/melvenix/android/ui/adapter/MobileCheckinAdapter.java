/*
 * Backs a list of sign-in records: it builds one row per record showing the time, a morning or
 * afternoon label, the location and any photos, plus a menu that slides out with share,
 * set-checkpoint and delete buttons. A list that is null or holds a single null element is drawn
 * as one empty-state row, and the delete paths re-insert that null whenever the list empties. The
 * expanded row is tracked by `current` together with `leftView`, which is the view last passed to
 * TurnRight; TurnLeft reads `leftView`, so it must only run after some row has been expanded.
 * Deleting an offline record only touches the local DAOs, while deleting an online record first
 * calls the server. Every delete broadcasts the new count. An offline record can also be uploaded
 * through WifiAutoSignManager, and the record it returns replaces the old one in place.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dao.SignDaoHelper;
import com.melvenix.android.dao.SignOfflineDaoHelper;
import com.melvenix.android.domain.CheckPointInfo;
import com.melvenix.android.domain.DataSignInfoOffLine;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.Sign;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.activity.MoBileSignSetCheckPointActivity;
import com.melvenix.android.ui.activity.MultiImageChoosePreviewActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.view.MultiGridView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.android.util.WifiAutoSignManager;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.lib.DialogFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * 微签Adapter
 */
public class MobileCheckinAdapter extends BaseAdapter {
	/**
	 * The most recent animations built by TurnRight or TurnLeft; each call replaces them.
	 */
	Animation showAnimation;
	Animation displayAnimation;
	/**
	 * `width` is the menu width minus 6dp and is recomputed on every turn; `height` is the row
	 * height captured on a click and copied onto the menu layout in TurnRight.
	 */
	int width;
	int height;
	/**
	 * Content view of the row last expanded by TurnRight; TurnLeft collapses whatever row this
	 * holds, not the row its position argument names.
	 */
	private View leftView;
    private Activity ctx;
	private List<Sign> list;

    private SignDaoHelper mSignDaoHelper;

	private SignOfflineDaoHelper mSignOfflineDaoHelper;

	/**
	 * Reassigned on every getView call; the listeners capture the local `contentView` and
	 * `position`, not this field, so they are unaffected when it changes.
	 */
	LayoutInflater mInflater;
	public ChoiceViewHolder holder = null;
	/**
	 * Index of the expanded row, or -1 when no row is expanded.
	 */
	int current = -1;

	/**
	 * Held while the animations and layout parameters are built in both TurnRight and TurnLeft.
	 */
	private Object communicateServerLock = new Object();

	/**
	 * Shown while a server-side delete is pending and dismissed in both callbacks.
	 */
	protected ProgressDialog mProgressDialog = null;

	int x1, y1, x2, y2;

	private int mItemWidth = -1;

	/**
	 * Keeps the caller's list by reference, so the removals and null placeholders added by the
	 * delete handlers also change the caller's list.
	 */
	public MobileCheckinAdapter(Activity aCtx, List<Sign> aData,SignDaoHelper aDaoHelper,SignOfflineDaoHelper aOfflineDaoHelper) {
		ctx = aCtx;
		list = aData;
		mSignDaoHelper = aDaoHelper;
		mSignOfflineDaoHelper = aOfflineDaoHelper;
		mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * Changes the expanded index without any animation; TurnLeft() will later collapse `leftView`
	 * based on this value.
	 */
	public void setCurrent(int current) {
		this.current = current;
	}
	
	/**
	 * Only the row whose position equals this value gets the progress listener; the initial -1
	 * matches no row, because positions start at 0.
	 */
	private int imageLoaderItem = -1;
	private AttachmentAdapter.ImageLoadePrograss imageLoadePrograssListener;
	
	public void setItemImageLoadePrograssListener(int item, AttachmentAdapter.ImageLoadePrograss listener) {
		imageLoaderItem = item;
		imageLoadePrograssListener = listener;
	}

	/**
	 * Swaps the backing list without refreshing; the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setDataSet(List<Sign> value) {
		list = value;
	}


	/**
	 * A list holding a single null element counts as 1, which is what lets getView draw the
	 * empty-state row.
	 */
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	/**
	 * Can return the null placeholder element.
	 */
	public Object getItem(int i) {
		return list.get(i);
	}

	public long getItemId(int i) {
		return i;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// convertView is ignored, so every call inflates and binds a fresh row, and each listener
		// below closes over this row's position and view.
		View contentView = mInflater
				.inflate(R.layout.mobile_checkin_item, null);
		holder = new ChoiceViewHolder();

		holder.tv_signhalfday = (TextView) contentView
				.findViewById(R.id.tv_signhalfday);
		holder.tv_location = (TextView) contentView
				.findViewById(R.id.tv_location);
		holder.tv_signtime = (TextView) contentView
				.findViewById(R.id.tv_signtime);
		holder.set_checkpoint = (ImageView) contentView
				.findViewById(R.id.set_checkpoint);
		holder.introduce = (TextView) contentView.findViewById(R.id.introduce);
		holder.send_status = (ImageView) contentView
				.findViewById(R.id.send_status);
		holder.del_checkin = (ImageView) contentView
				.findViewById(R.id.del_checkin);
		holder.image = (ImageView) contentView.findViewById(R.id.dot);
		holder.item_layout = (FrameLayout) contentView
				.findViewById(R.id.item_layout);
		holder.menu_layout = (LinearLayout) contentView
				.findViewById(R.id.menu_layout);
		holder.content_layout = (RelativeLayout) contentView
				.findViewById(R.id.content_layout);
		holder.null_content_layout = (RelativeLayout) contentView
				.findViewById(R.id.null_content_layout);
		holder.have_content_layout = (RelativeLayout) contentView
				.findViewById(R.id.have_content_layout);
		holder.offline_icon = (ImageView) contentView
				.findViewById(R.id.offline_icon);
		holder.im_sign_pic = (LinearLayout) contentView
				.findViewById(R.id.pic_sign_layout);
		holder.null_content_layout_tv1 = (TextView) contentView
				.findViewById(R.id.null_content_layout_tv1);
		holder.null_content_layout_tv2 = (TextView) contentView
				.findViewById(R.id.null_content_layout_tv2);
		holder.layout_setlocation_line = (LinearLayout) contentView
				.findViewById(R.id.layout_setlocation_line);
		holder.im_tran = (ImageView) contentView
				.findViewById(R.id.im_tran);
		holder.layout_signtime =(LinearLayout) contentView
				.findViewById(R.id.layout_signtime) ;

		// `&&` binds tighter than `||`, so this is true when the list is null or is exactly one
		// null element.
		if (list == null || list.size() == 1 && list.get(0) == null) {
			holder.have_content_layout.setVisibility(View.GONE);
			holder.null_content_layout.setVisibility(View.VISIBLE);

			// Only admins get the two replacement texts; other users see whatever text the layout
			// itself defines.
			if (Me.get().isAdmin()) {
				holder.null_content_layout_tv1
						.setText(ctx.getResources()
								.getString(
										R.string.mobile_null_content_layout_tv1));
				holder.null_content_layout_tv2
						.setText(ctx.getResources()
								.getString(
										R.string.mobile_null_content_layout_tv2));
			}
		}else{
			holder.have_content_layout.setVisibility(View.VISIBLE);
			holder.null_content_layout.setVisibility(View.GONE);
			// A null element inside a longer list hides the content area but still produces a row.
			if(list.get(position)!=null){
				// `datetime` is read as epoch milliseconds in the default time zone. Minutes are
				// zero-padded but hours are not: 9:05 gives "9:05", and 14:07 gives "14:07" with
				// the afternoon label, because the hour is 12 or more.
				Date date = new Date(list.get(position).datetime);
				String dateContent = date.getHours() + ":"
						+ (date.getMinutes() > 9 ? "" : "0") + date.getMinutes();
				String sign_halfday =null;
				if (date.getHours() >= 12) {
					sign_halfday = ctx.getResources().getString(
							R.string.afternoon);
				} else {
					sign_halfday = ctx.getResources().getString(R.string.morning);
				}

				holder.tv_signhalfday.setText(sign_halfday);
				holder.tv_signtime.setText(dateContent);

				// An offline record with a blank feature name falls back to the company name,
				// whereas an online record always shows featureName, even when it is blank.
				if (list.get(position).isOffLine) {
					if(!StringUtils.isBlank(list.get(position).featureName)){
						holder.tv_location.setText(list.get(position).featureName);
					}else {
						holder.tv_location.setText(Me.get().getCurrentCompanyName());
					}
				}else{
					holder.tv_location.setText(list.get(position).featureName);
				}

				// The first row uses the blue "two" drawables, while every other row uses the gray
				// "one" set.
				if(position==0){
					holder.im_tran.setBackgroundResource(R.drawable.sign_dialogthree_bluetriangle_normal);
					holder.content_layout
					.setBackgroundResource(R.drawable.bg_signrecordinnerlayout_corner_two);
					holder.item_layout
					.setBackgroundResource(R.drawable.bg_signrecordlayout_corner_two);
					holder.set_checkpoint.setBackgroundResource(R.drawable.btn_two_corner_checkin_item_bg_select);
					holder.layout_setlocation_line.setBackgroundResource(R.color.signrecord_two_normal);
				}else{
					holder.im_tran.setBackgroundResource(R.drawable.sign_dialogthress_graytriangle_normal);
					holder.content_layout
					.setBackgroundResource(R.drawable.bg_signrecordinnerlayout_corner_one);
					holder.item_layout
					.setBackgroundResource(R.drawable.bg_signrecordlayout_corner_one);
					holder.set_checkpoint.setBackgroundResource(R.drawable.btn_one_corner_checkin_item_bg_select);
					holder.layout_setlocation_line.setBackgroundResource(R.color.signrecord_one_normal);
				}

				// 管理员且签到状态为0、坐标有效时才显示设置考勤点
				if (Me.get().isAdmin()&&list.get(position).status == 0&&list.get(position).latitude!=-1&&list.get(position).longitude!=-1) {
					holder.set_checkpoint.setVisibility(View.VISIBLE);
					holder.layout_setlocation_line.setVisibility(View.VISIBLE);
					if(position==0){
						holder.send_status.setBackgroundResource(R.drawable.btn_two_normal_checkin_item_bg_select);
					}else{
						holder.send_status.setBackgroundResource(R.drawable.btn_one_normal_checkin_item_bg_select);
					}
				} else {
					holder.set_checkpoint.setVisibility(View.GONE);
					holder.layout_setlocation_line.setVisibility(View.GONE);
					if(position==0){
						holder.send_status.setBackgroundResource(R.drawable.btn_two_corner_checkin_item_bg_select);
					}else{
						holder.send_status.setBackgroundResource(R.drawable.btn_one_corner_checkin_item_bg_select);
					}
				}

				// The photo area is skipped only for an online record whose photoIds is blank
				// according to isStickBlank; offline records always enter the else branch so that
				// the offline icon is shown.
				if (!list.get(position).isOffLine()
						&& StringUtils.isStickBlank(list.get(position).photoIds)) {
					holder.offline_icon.setVisibility(View.GONE);
					holder.im_sign_pic.setVisibility(View.GONE);
				} else {

					if (list.get(position).isOffLine()) {
						holder.offline_icon.setVisibility(View.VISIBLE);
					} else {
						holder.offline_icon.setVisibility(View.GONE);
					}

					// `statusattachments` feeds the grid adapter, and `picList` is captured by the
					// click listener for the full-screen preview.
					ArrayList<StatusAttachment> statusattachments = new ArrayList<StatusAttachment>();

					final ArrayList<ImageUrl> picList = new ArrayList<ImageUrl>();

					// Photo source order: attachments already on the record come first; for an
					// offline record without them, the offline DAO row with the same id is used;
					// online records without attachments parse photoIds instead.
					if (list.get(position).isOffLine()
							|| list.get(position).statusAttachments != null) {
						ArrayList<StatusAttachment> tpAttachments = null;

						if (list.get(position).statusAttachments != null) {
							tpAttachments = list.get(position).statusAttachments;
						} else {

							DataSignInfoOffLine dSignInfoOffLine = mSignOfflineDaoHelper
									.query(list.get(position).id);
							if (dSignInfoOffLine != null) {
								tpAttachments = dSignInfoOffLine.attachment;
							}

						}

						// Both the middle and the original URL are copied from the source's
						// original URL, and the ImageUrl's thumb is also set to that original URL,
						// so the preview receives full-size URLs.
						if (tpAttachments != null) {
							for (int j = 0; j < tpAttachments.size(); j++) {
								StatusAttachment statusAttachment = new StatusAttachment();
								statusAttachment
										.setType(StatusAttachment.AttachmentType.IMAGE);
								statusAttachment
										.setmBmiddleUrl(tpAttachments.get(j)
												.getOriginalUrl());
								statusAttachment
										.setOriginalUrl(tpAttachments.get(j)
												.getOriginalUrl());
								statusAttachment.setThumbUrl(tpAttachments.get(j)
										.getThumbUrl());
								statusattachments.add(statusAttachment);

								ImageUrl url = new ImageUrl(statusAttachment
										.getOriginalUrl());
								url.setThumbUrl(statusAttachment.getOriginalUrl());

								picList.add(url);
							}
						}
					}else{

						// photoIds is comma-separated; "a,b" yields two attachments, each given
						// three URLs from getDocumentPicUrl with null, "big" and "thumbnail". A
						// blank or missing photoIds never reaches this branch because of the check
						// above.
						String[] photoids = list.get(position).photoIds.split(",");
						for (int j = 0; j < photoids.length; j++) {
							StatusAttachment statusAttachment = new StatusAttachment();
							statusAttachment
									.setType(StatusAttachment.AttachmentType.IMAGE);
							statusAttachment.setServiceID(photoids[j]);
							statusAttachment.setmBmiddleUrl(ImageLoaderUtils
									.getDocumentPicUrl(photoids[j], null));
							statusAttachment.setOriginalUrl(ImageLoaderUtils
									.getDocumentPicUrl(photoids[j], "big"));
							statusAttachment.setThumbUrl(ImageLoaderUtils
									.getDocumentPicUrl(photoids[j], "thumbnail"));
							statusattachments.add(statusAttachment);

							ImageUrl url = new ImageUrl(statusAttachment
									.getOriginalUrl());
							url.setThumbUrl(statusAttachment.getOriginalUrl());

							picList.add(url);
						}
					}

					if (!statusattachments.isEmpty()) {

						// While the offline icon is visible, the right margin becomes 33dp. Rows
						// are never reused, so this margin never needs to be reset for online
						// rows.
						if (holder.offline_icon.getVisibility() == View.VISIBLE) {
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.im_sign_pic
									.getLayoutParams();
							params.setMargins(
									params.leftMargin,
									params.topMargin,
									Utils.dip2px(ctx,
											33),
									params.bottomMargin);

							holder.im_sign_pic.setLayoutParams(params);
						}

						holder.im_sign_pic.setVisibility(View.VISIBLE);

						int margin = 0;

						// A new grid is built for each row. Its column count equals the attachment
						// count, so all photos sit in one line; with fewer than 3 photos the
						// larger single-size dimension is used.
						holder.mMultiGridView = new MultiGridView(holder.im_sign_pic);

						holder.mMultiGridView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

						holder.mMultiGridView.setColumn(statusattachments
								.size());
						holder.mMultiGridView.setmVerSpace(margin);

						if(statusattachments.size()<3){
							holder.mMultiGridView.setmItemWidth((int) ctx
									.getResources().getDimension(
											R.dimen.sign_pic_singlesize));
						}else{
							holder.mMultiGridView.setmItemWidth((int) ctx
									.getResources().getDimension(
											R.dimen.sign_pic_size));
						}

						AttachmentAdapter mAttachmentAdapter = new AttachmentAdapter(
								ctx);
						mAttachmentAdapter.setCorner(12);
						mAttachmentAdapter
								.setIconId(R.drawable.sign_tip_photo);
						mAttachmentAdapter
								.setAttachmentData(statusattachments);

						// Mirrors the photo-source choice above: local or attached photos pass
						// false, and photos parsed from server ids pass true.
						if (list.get(position).isOffLine()
								|| list.get(position).statusAttachments != null) {
							mAttachmentAdapter.setIsHideFile(false);
						} else {
							mAttachmentAdapter.setIsHideFile(true);
						}

						mAttachmentAdapter.setIsHideAdd(true);

						// Only the row registered through setItemImageLoadePrograssListener
						// receives the progress callbacks.
						if (position == imageLoaderItem) {
							if (imageLoadePrograssListener != null) {
								mAttachmentAdapter
										.setImageLoadePrograssListener(imageLoadePrograssListener);
							}

						}

						holder.mMultiGridView
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Shadows the row position with the index read from the
										// clicked view's tag, which must be an Integer or the cast
										// fails.
										int position = (Integer) v.getTag();

										Intent intent = new Intent(ctx,
												MultiImageChoosePreviewActivity.class);
										intent.putExtra("datas",
												chooseListToInfoList(picList));
										intent.putExtra("position", position);
										intent.putExtra("extra_all_images", false);
										intent.putExtra("max", 9);
										intent.putExtra("hide", true);
										intent.putExtra("titlebarhide", true);
										ctx.startActivity(intent);
									}
								});
						holder.mMultiGridView.setAdapter(mAttachmentAdapter);
					}
				}
			}else{
				holder.have_content_layout.setVisibility(View.GONE);
			}
			
		}
		
		// Collapses any open menu first. An offline record cannot be shared and gets a toast
		// instead. The second TurnLeft in the else branch does nothing, because the first call
		// already set `current` to -1.
		holder.send_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TurnLeft();
				if(list.get(position) != null){
					if(list.get(position).isOffLine()){
						ToastUtils.showMessage(ctx,
								ctx.getResources()
										.getString(R.string.is_not_location_upload_success)
										.toString());
					}else {
						TurnLeft();
						Date date = new Date(list.get(position).datetime);
						// Passes the record's mbShare together with a composed sentence made of
						// the moving-sign-in text, the time in the same H:MM format as the row,
						// the "at" text, featureName and the sign-in text.
						String str = StringUtils.setValueIfNullValue(
								list.get(position).mbShare,
								ctx.getResources()
										.getString(R.string.moving_signin)
										.toString()
										+ date.getHours()
										+ ":"
										+ (date.getMinutes() > 9 ? ""
										: "0")
										+ date.getMinutes()
										+ ctx.getResources()
										.getString(R.string.im_at)
										.toString()
										+ list.get(
										position).featureName
										+ ctx.getResources()
										.getString(R.string.sigin)
										.toString()
						); 

						// StatusNewActivity receives the coordinates, the prepared text and the
						// place name.
						Intent intent = new Intent();
						intent.putExtra("cfs", true);
						intent.putExtra("lat", list.get(position).latitude);
						intent.putExtra("lon", list.get(position).longitude);
						intent.putExtra("content", str);
						// 签到地点名称
						intent.putExtra("feature", list.get(position).featureName);
						intent.setClass(ctx, StatusNewActivity.class);
						ctx.startActivity(intent);
						TrackUtil.traceEvent(ctx,"signin_record_share");
					}
				}
			}
		});
		// Sets the triangle to its "down" image on press and to its "press" image on cancel;
		// ACTION_UP is not handled here. Returning false lets the click listener still fire.
		holder.set_checkpoint.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				ImageView im_tran = (ImageView) contentView.findViewById(R.id.im_tran);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(position==0){
						im_tran.setBackgroundResource(R.drawable.sign_dialogthree_bluetriangle_down);
					}else{
						im_tran.setBackgroundResource(R.drawable.sign_dialogthress_graytriangle_down);
					}

				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					if(position==0){
						
						im_tran.setBackgroundResource(R.drawable.sign_dialogthree_bluetriangle_press);
					}else{
						im_tran.setBackgroundResource(R.drawable.sign_dialogthress_graytriangle_press);
					}
				}

				return false;
			} 
		});


		// Only drives the triangle while set_checkpoint is hidden, so the two buttons never both
		// restyle it.
		holder.send_status.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				ImageView im_tran = (ImageView) contentView.findViewById(R.id.im_tran);
				ImageView im_location = (ImageView) contentView.findViewById(R.id.set_checkpoint);

				if (im_location.getVisibility() != View.VISIBLE){
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						if(position==0){
							im_tran.setBackgroundResource(R.drawable.sign_dialogthree_bluetriangle_down);
						}else{
							im_tran.setBackgroundResource(R.drawable.sign_dialogthress_graytriangle_down);
						}

					}else if(motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
						if(position==0){
							
							im_tran.setBackgroundResource(R.drawable.sign_dialogthree_bluetriangle_press);
						}else{
							im_tran.setBackgroundResource(R.drawable.sign_dialogthress_graytriangle_press);
						}
					}
				}

				return false;
			}
		});

		// Opens the checkpoint screen in admin-set mode, preloaded with this record's coordinates
		// and place name.
		holder.set_checkpoint
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				TurnLeft();
				Bundle p = new Bundle();

				CheckPointInfo info = new CheckPointInfo();
				info.lat = list.get(position).latitude;
				info.lng = list.get(position).longitude;
				info.positionName = list.get(position).getFeatureName();

				p.putString(MoBileSignSetCheckPointActivity.FROMWHEREKEY,
						"adminSetPoint");
				p.putSerializable(
						MoBileSignSetCheckPointActivity.SETCHECKPOINTCHECKPOINTEKEY,
						info);
				ActivityIntentTools
						.gotoActivityNotFinishWithBundle(
								ctx,
								MoBileSignSetCheckPointActivity.class,
								p);
				TrackUtil.traceEvent(ctx,"signin_record_set");
			}
		});

		// 删除签到记录
		holder.del_checkin.setOnClickListener(new View.OnClickListener() {
			// The DAO deletes read the id before list.remove, because removing first would shift
			// the next record into this position. Once the last record is gone, the null
			// placeholder brings back the empty-state row.
			@Override
			public void onClick(View v) {

				TrackUtil.traceEvent(ctx,"signin_record_delete");
				TurnLeft();

				if (list.get(position).isOffLine()) {
					mSignDaoHelper
							.deleteSign(list.get(position).id);
					mSignOfflineDaoHelper
							.deleteSign(list.get(position).id);
					list.remove(position);

					Intent count_intent = new Intent();
					count_intent.putExtra("sign_count", list.size());
					count_intent.setAction("android.intent.action.updateSignCountReceiver");
					ctx.sendBroadcast(count_intent);

					if (list.size() == 0)
					    list.add(0, null);
					notifyDataSetChanged();

				} else {
					// An online record is deleted on the server first, and the local list changes
					// only inside onSuccess.
					mProgressDialog = new ProgressDialog(ctx);
					mProgressDialog
							.setMessage(ctx.getResources().getString(R.string.deleting_wait));
					mProgressDialog.show();

					HttpClientKDCommonPostPacket p = CommonBusinessPacket
							.delSign(list.get(position).id);
					HttpManager.getInstance().getConcurrentEngineManager()
							.putHttpEngine(p, ctx,
									new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

										@Override
										public void onSuccess(
												int startTime,

												HttpClientKDCommonPostPacket p) {

											if (mProgressDialog != null
													&& mProgressDialog
															.isShowing())
												mProgressDialog.dismiss();

											// The list may have changed while the request was
											// running, so bounds and null are checked again before
											// removing. Only the sign DAO is cleared on this path,
											// and the refresh runs even when the check fails.
											if (list != null
													&& list.size() > position
													&& list.get(position) != null) {
												mSignDaoHelper
														.deleteSign(list
																.get(position).id);
												list.remove(position);
												Intent count_intent = new Intent();
												count_intent.putExtra(
														"sign_count",
														list.size());
												count_intent.setAction("android.intent.action.updateSignCountReceiver");
												ctx.sendBroadcast(count_intent);

												if (list.size() == 0)
													list.add(0, null);
											}
											notifyDataSetChanged();

										}

										// On failure the dialog is dismissed and a timeout message
										// is shown; the list and DAOs are left unchanged.
										@Override
										public void onFail(int op,

												HttpClientKDCommonPostPacket p,
												AbsException e) {

											if (mProgressDialog != null
													&& mProgressDialog
															.isShowing())
												mProgressDialog.dismiss();

											ToastUtils
													.showMessage(
															ctx,
															ctx.getString(R.string.conn_timeout), 0);
										}
									});
				}
			}
		});

		// Toggles the menu. For example, with current=2, tapping row 5 collapses `leftView` (row
		// 2's view), stores this row's height, sets current=5 and expands row 5; tapping row 5
		// again collapses it and resets current to -1.
		holder.item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (current != position) {
					if (current != -1)
						TurnLeft(current);
					height = v.getHeight();
					current = position;
					TurnRight(position, null, contentView);
				} else {
					TurnLeft(current);
					current = -1;
				}

			}
		});

		holder.offline_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offers delete or upload for the record, through the dialog in
				// showsendOfflineData.
				showsendOfflineData(list.get(position), position);

			}
		});

		return contentView;
	}

	// 移除动画
	public void TurnRight(final int position, Animation.AnimationListener mylistener,
			View contentView) {
		// Expands a row by sliding its content right and revealing the menu. It records the view
		// in `leftView` for the next TurnLeft and applies the last captured `height` to the menu,
		// so callers set `height` first.
		leftView = contentView;
		View concent_view = contentView.findViewById(R.id.menu_layout);
		concent_view.setVisibility(View.VISIBLE);
		View menu_view = contentView.findViewById(R.id.content_layout);
		final ImageView im_tran = (ImageView) contentView
				.findViewById(R.id.im_tran);

		
		// With a 300px menu, and 6dp converting to 12px, the content slides 288px. If the menu has
		// not been laid out yet, getWidth is 0 and the distance becomes negative.
		width = concent_view.getWidth() - Utils.dip2px(ctx, 6f);
		synchronized (communicateServerLock) {
			// fillAfter keeps the content at the shifted position once the 300ms slide ends.
			displayAnimation = new TranslateAnimation(0, width, 0, 0);
			displayAnimation.setDuration(300);
			displayAnimation.setFillAfter(true);
			menu_view.setAnimation(displayAnimation);

			ViewGroup.LayoutParams params = concent_view.getLayoutParams();
			params.height = height;
			concent_view.setLayoutParams(params);

			// A zero-distance animation on the menu; it exists so that the caller's listener can
			// be told when the 300ms reveal ends.
			showAnimation = new TranslateAnimation(0, 0, 0, 0);
			showAnimation.setDuration(300);
			showAnimation.setFillAfter(true);

			if (mylistener != null)
				showAnimation.setAnimationListener(mylistener);

			if (position == 0) {
				
				im_tran.setBackgroundResource(R.drawable.sign_dialogthree_bluetriangle_press);
			} else {
				im_tran.setBackgroundResource(R.drawable.sign_dialogthress_graytriangle_press);
			}
			concent_view.setAnimation(showAnimation);
		}
	}

	/**
	 * Same toggle as the row click, but this overload reads the height from the menu layout itself
	 * and forwards a listener to the expand step.
	 */
	public void TurnRight(View contentView, final int position,
			Animation.AnimationListener mylistener) {
		if (current != position) {
			if (current != -1)
				TurnLeft(current);
			height = contentView.findViewById(R.id.menu_layout).getHeight();
			current = position;
			TurnRight(position, mylistener, contentView);
		} else {
			TurnLeft(current);
			current = -1;
		}
	}

	// 恢复动画
	public void TurnLeft(final int position) {
		// Collapses whichever row `leftView` holds; `position` only selects the blue or gray
		// triangle restored at the end. It needs a prior TurnRight, because `leftView` starts out
		// null.
		final View concent_view = leftView.findViewById(R.id.menu_layout);
		final View menu_view = leftView.findViewById(R.id.content_layout);
		
		
		width = concent_view.getWidth() - Utils.dip2px(ctx, 6f);
		final ImageView im_tran = (ImageView) leftView
				.findViewById(R.id.im_tran);

		synchronized (communicateServerLock) {
			// Slides the content back from `width` to 0, and resets its size to wrap-content
			// height (-2) and match-parent width (-1).
			displayAnimation = new TranslateAnimation(width, 0, 0, 0);
			ViewGroup.LayoutParams params = menu_view.getLayoutParams();
			params.height = -2;
			params.width = -1;
			menu_view.setLayoutParams(params);
			displayAnimation.setDuration(300);
			displayAnimation.setFillAfter(true);
			menu_view.setAnimation(displayAnimation);

			showAnimation = new TranslateAnimation(0, 0, 0, 0);
			showAnimation.setDuration(300);
			showAnimation.setFillAfter(false);
			concent_view.setAnimation(showAnimation);

			// The triangle's normal image is restored only when the slide-back finishes, not at
			// its start.
			displayAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					if (position == 0) {
						
						im_tran.setBackgroundResource(R.drawable.sign_dialogthree_bluetriangle_normal);
					} else {
						im_tran.setBackgroundResource(R.drawable.sign_dialogthress_graytriangle_normal);
					}
				}

			});
		}
		// Runs right after the animations are attached, so the menu is hidden at once while its
		// layout space is kept, because INVISIBLE is not GONE.
		concent_view.setVisibility(View.INVISIBLE);
	}

	/**
	 * Does nothing when no row is expanded; otherwise it collapses that row and clears `current`.
	 */
	public void TurnLeft() {
		if (current != -1) {
			TurnLeft(current);
			current = -1;
		}
	}

	/**
	 * Shows a dialog for a record whose upload failed. Delete follows the offline delete path,
	 * while upload resends the stored offline data.
	 */
	private void showsendOfflineData(final Sign sign, final int position) {

		DialogFactory.showMyDialogNormal(ctx, ctx.getResources()
				.getString(R.string.warm_tip), ctx.getResources()
				.getString(R.string.checkin_record_upload_fail),
				ctx.getResources().getString(R.string.delete),
				new MyDialogBase.onBtnClickListener() {

					@Override
					public void onBtnClick(View view) {

						// Uses the position captured when the icon was clicked, so it assumes the
						// list has not changed since that click.
						mSignDaoHelper.deleteSign(sign.id);
						mSignOfflineDaoHelper.deleteSign(sign.id);
						list.remove(position);

						Intent count_intent = new Intent();
						count_intent.putExtra("sign_count", list.size());
						count_intent.setAction("android.intent.action.updateSignCountReceiver");
						ctx.sendBroadcast(count_intent);

						if (list.size() == 0)
							list.add(0, null);

						notifyDataSetChanged();

					}
				},
				ctx.getResources().getString(R.string.upload),
				new MyDialogBase.onBtnClickListener() {

					@Override
					public void onBtnClick(View view) {
						TrackUtil.traceEvent(ctx,"signin_record_syn");
						if (sign != null) {
							LoadingDialog.getInstance().showLoading(ctx,
									ctx.getResources().getString(R.string.waiting),true,true);

							// Passes the offline DAO row for this id to the upload manager;
							// LoadingDialog stays on screen until one of the callbacks dismisses
							// it.
							WifiAutoSignManager.getWifiAutoSignInstance(
									ctx.getApplicationContext()).getSignOfflineById(
									mSignOfflineDaoHelper.query(sign.id),
									new WifiAutoSignManager.AutoSendOfflineListener() {

										@Override
										public void OnSuccess(
												Sign successSign) {
											LoadingDialog.getInstance()
													.dismissLoading();
											ToastUtils
													.showMessage(
															ctx,
															ctx.getResources()
																	.getString(R.string.checkin_success),
															1);
											if (successSign != null) {
												// The index is looked up again with indexOf instead
												// of reusing the captured position, and the returned
												// record is inserted at that same index. The local
												// DAO rows are only deleted when the original record
												// is still in the list.
												int position = list
														.indexOf(sign);

												if (position >= 0) {

													list.remove(sign);
													list.add(position,
															successSign);

													notifyDataSetChanged();

													mSignOfflineDaoHelper
															.deleteSign(sign.id);
													mSignDaoHelper
															.deleteSign(sign.id);
												}

											}
										}

										@Override
										public void OnFail(int errorCode,
												String errorMessage) {
											LoadingDialog.getInstance()
													.dismissLoading();

											// Error codes 107 and 101 show the manager's own
											// message; all other codes show the generic
											// upload-failure text.
											if (errorCode == 107
													|| errorCode == 101) {
												ToastUtils.showMessage(ctx,
														errorMessage, 1);
											} else {
												ToastUtils
														.showMessage(
																ctx,
																ctx.getResources()
																		.getString(R.string.upload_fail),
																1);
											}

										}
									});
						}

					}
				}, true, true);
	}

	/**
	 * Reads getThumbUrl, which getView set to the original URL, so the preview opens full-size
	 * images.
	 */
	private ArrayList<ImageInfo> chooseListToInfoList(
			ArrayList<ImageUrl> choosedImgList) {
		ArrayList<ImageInfo> choosedImgInfoList = new ArrayList<ImageInfo>();
		for (int i = 0; i < choosedImgList.size(); i++) {
			ImageInfo temp = new ImageInfo();
			temp.mUrl = choosedImgList.get(i).getThumbUrl();
			temp.mContentType = choosedImgList.get(i).mContentType;
			choosedImgInfoList.add(temp);
		}
		return choosedImgInfoList;
	}

	/**
	 * Holds one row's view references; getView creates a new instance for every row.
	 */
	public class ChoiceViewHolder {
		public TextView tv_signhalfday;
		public TextView tv_location;
		public TextView tv_signtime;
		public ImageView set_checkpoint;
		public TextView introduce;
		public ImageView send_status;
		public ImageView del_checkin;
		public ImageView image;
		public FrameLayout item_layout;
		public LinearLayout menu_layout;
		public RelativeLayout content_layout;
		public RelativeLayout null_content_layout;
		public RelativeLayout have_content_layout;
		public TextView null_content_layout_tv1;
		public TextView null_content_layout_tv2;
		public ImageView offline_icon;
		public LinearLayout im_sign_pic;
		public MultiGridView mMultiGridView;
		public LinearLayout layout_setlocation_line;
		
		public ImageView im_tran;
		public LinearLayout layout_signtime;
	}

	/**
	 * Multiplies dp by the screen density and rounds half away from zero: 3dp at density 1.5 gives
	 * 4.5 + 0.5 = 5, and -3dp gives -4.5 - 0.5 = -5.
	 */
	public int convertDipOrPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;

		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}
}
