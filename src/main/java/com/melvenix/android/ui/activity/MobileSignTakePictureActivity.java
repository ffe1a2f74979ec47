/*
 * Runs a photo check-in screen: the user takes up to three photos, notes a location, picks an
 * attendance type and a superior, then submits. Photos arrive from the launching intent, the
 * camera and the photo filter. They all flow into mAttachments through notifyData, which also
 * stamps time_take. Submission is refused once ten minutes have passed since that stamp. On
 * submit, photos without a server ID are chained as multipart uploads ahead of the sign request. A
 * parse or network failure stores the sign offline and returns that record instead. The superior
 * list is loaded on start and written back only if it changed.
 */
package com.melvenix.android.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.SignDaoHelper;
import com.melvenix.android.dao.SignOfflineDaoHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CheckPointInfo;
import com.melvenix.android.domain.DataSignInfoOffLine;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.Sign;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDBasePostPacket;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;
import com.melvenix.android.packet.HttpClientPicSignPacket;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.AttachmentAdapter;
import com.melvenix.android.ui.view.MultiGridView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.DeviceTool;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.MobileSignGetMajorPersonRequest;
import com.dornemex.eas.eclite.message.MobileSignGetMajorPersonResponse;
import com.dornemex.eas.eclite.message.MobileSignSetMajorPersonRequest;
import com.dornemex.eas.eclite.message.MobileSignSetMajorPersonResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.http.HttpParameters;

import org.json.JSONObject;

public class MobileSignTakePictureActivity extends SwipeBackActivity {
    /**
     * Intent extra keys: PICLISTKEY carries the initial photo list in, FORRESULTKEY carries the
     * resulting Sign back to the caller, and FEATURENAME is read from the location picker's
     * result.
     */
    public static final String MOBILE_SIGN_TAKEPICTURE_PICLISTKEY  = "pic_sign_listkey";
    public static final String MOBILE_SIGN_TAKEPICTURE_FORRESULTKEY = "pic_forresultkey";
    public static final String MOBILE_SIGN_TAKEPICTURE_NETBREAK    = "pic_forresultkey_netbreak";
    public static final String MOBILE_SIGN_TAKEPICTURE_FEATURENAME = "pic_featurename";
    public static final String MOBILE_SIGN_TAKEPICTURE             = "pic";
    public static final String CLOCKPHOTOINTYPE                    = "photo";
    private LinearLayout capture_sign_layout;
    
    /**
     * Once mAttachments holds this many items, the adapter hides its add tile; below it, the tile
     * is shown again.
     */
    public static final int CAPTUREMAXNUM                          = 3;
    /**
     * 10 * 60 * 1000 = 600000 ms; commit clears the photos when now minus time_take reaches this
     * value, e.g. photos stamped at t and submitted at t + 600000 are discarded.
     */
    public static final int CAPTUREDURATION                        = 10 * 60 * 1000;//拍照时间间隔离的时间必须小于10分钟
    private ArrayList<String> sourceList = new ArrayList<String>();
    private MultiGridView mMultiGridView;
    private AttachmentAdapter mAttachmentAdapter;
    private ArrayList<StatusAttachment> mAttachments = new ArrayList<StatusAttachment>();
    
    /** 拍照输出的图片文件 */
    private File             imgOutPut;
    
    private static final int REQ_PHOTO_FILTER = 5;
    
    private Sign  newSign;
    private SignOfflineDaoHelper mSignOfflineDaoHelper;
    private SignDaoHelper mSignDaoHelper;
    private DataSignInfoOffLine dataSignInfoOffLine;
    private CheckPointInfo pointInfo;
    private LinearLayout  layout_what;
    /**
     * Set in notifyData's success callback each time photos are appended, so the timeout counts
     * from the latest batch, not the first photo.
     */
    private long time_take;
    private EditText et;
    private TextView tv_type;
    private TextView tv_major;
    private RelativeLayout typeLayout, notifiLayout;
    private ImageView im_location;
    private TextView commit;
    /**
     * Attendance type sent as inCompany: 1 for the office-staff choice, 2 for the out-staff
     * choice; defaults to 2 until the server or the dialog changes it.
     */
    private int inCompany = 2;
    /**
     * Comma-terminated list of the chosen people's oid values, sent as managerOId; only
     * setMajorText rewrites it.
     */
    private String majorId = "";
    private static final int REQ_LOCATION = 6;  //地点信息
    /**
     * Both strings are resolved from resources when the activity is constructed; mbShare is the
     * check-ins text followed by content, and both are attached to the first successful photo
     * sign.
     */
    private String content = AndroidUtils.s(R.string.mobilesign_setcheckpoint_pic);
    private String mbShare = AndroidUtils.s(R.string.mobile_check_ins) + content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobilesign_tackpicture);
        // initData runs before the views exist, but it only queues a background task;
        // initFindViews must come before initViewsValue and initViewsEvent, which use the views it
        // looks up.
        initData();
        initFindViews();
        initViewsValue();
        initViewsEvent();
        // Both requests run concurrently: one may reveal the type row, the other fills the
        // superior label.
        getHasSetCheckPoint();
        getMajorPerson();
    }
    
    private void initData() {
    	// Both DAO helpers are built with an empty-string argument; only the offline helper is
    	// used, when a sign is saved locally.
    	mSignOfflineDaoHelper=new SignOfflineDaoHelper("");
    	mSignDaoHelper=new SignDaoHelper("");
    	Bundle bundle =this.getIntent().getExtras();
    	// The caller must supply this extra; getExtras or the list being null would fail here or
    	// inside the background task.
    	ArrayList<StatusAttachment> modifyArrayList = (ArrayList<StatusAttachment>) bundle.getSerializable(MOBILE_SIGN_TAKEPICTURE_PICLISTKEY);
    	// Cleared first because notifyData appends rather than replaces.
    	mAttachments.clear();
    	notifyData(modifyArrayList);
    }

    private void initViewsValue() {
        mAttachmentAdapter = new AttachmentAdapter(this.getApplicationContext());
        // The adapter shows this icon on its add tile, which the grid click handler treats as the
        // UNKNOW attachment type.
        mAttachmentAdapter.setIconId(R.drawable.signin_take_pic);
        mMultiGridView.setAdapter(mAttachmentAdapter);
        mAttachmentAdapter.setAttachmentData(mAttachments);
    }

    private void initViewsEvent() {
        typeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSelectTypeDialog();

            }
        });

        notifiLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        MobileSignTakePictureActivity.this,
                        PersonContactsSelectActivity.class);
                intent.putExtra("is_multiple_choice", false);
                intent.putExtra("is_initselectpersononcreate_choice", true);
                intent.putExtra("intent_selected_from", selectedPersonDetails);
                final Bundle bundle = new Bundle();
                bundle.putString("intent_is_from_type_key",
                        "is_from_select_major");
                intent.putExtras(bundle);
                startActivityForResult(intent,
                        52);
            }
        });

        im_location.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                final Bundle bundle = new Bundle();
                bundle.putString(MobileCheckPointManagmentActivity.FROMWHEREKRY,
                        MOBILE_SIGN_TAKEPICTURE);// 从图拍拍签到进入

                // The from-where key tells the checkpoint screen it was opened from this photo
                // sign; the chosen CheckPointInfo comes back under REQ_LOCATION.
                ActivityIntentTools.gotoActivityForResultWithBundle(
                		MobileSignTakePictureActivity.this, MobileCheckPointManagmentActivity.class,
                        bundle, REQ_LOCATION);
            }
        });


        commit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: at least one photo, then the timeout, then a non-blank
                // location note, then a superior. The superior is only required while the network
                // is connected, so an offline submit can go ahead without one.
                if (mAttachments != null && !mAttachments.isEmpty()) {
                	if ((System.currentTimeMillis() - time_take) >= CAPTUREDURATION){
                		// Expired photos are dropped and the add tile restored, so the user must
                		// retake them before trying again.
                		mAttachments.clear();
                		mAttachmentAdapter.setIsHideAdd(false);
                		mAttachmentAdapter.notifyDataSetChanged();
            			com.dornemex.eas.eclite.ui.utils.T.showLong(MobileSignTakePictureActivity.this, getResources().getString(R.string.operate_timeout));
            			return;
            		}
                	
                	if (StringUtils.isBlank(et.getText().toString())) {
                		ToastUtils.showMessage(MobileSignTakePictureActivity.this, getResources().getString(R.string.note_position));
                		return;
					}
                	
                	if (DeviceTool.isNetworkConnected(MobileSignTakePictureActivity.this) && StringUtils.isStickBlank(tv_major.getText().toString())) {
                		ToastUtils.showMessage(MobileSignTakePictureActivity.this, getResources().getString(R.string.choose_your_boss));
                		return;
                	}
                	
                    sendCheckInPic();
                } else {
					ToastUtils.showMessage(MobileSignTakePictureActivity.this, getResources().getString(R.string.one_photo_shoot));
				}

            }
        });

        mMultiGridView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 数据项点击
                int position = (Integer)v.getTag();
                StatusAttachment attachment = (StatusAttachment) mAttachmentAdapter
                        .getItem(position);
                if (attachment.getType() == StatusAttachment.AttachmentType.UNKNOW) {//新拍摄的照片
                	// A fresh file in the image store directory receives the camera output;
                	// request code 1 brings control back to onActivityResult, which moves it and
                	// opens the filter.
                	imgOutPut = new File(FileUtils.SDCARD_IMAGE_STORE_DIR, Utils.getPhotoFileName());
                	Utils.openCameraCapture(MobileSignTakePictureActivity.this, 1, imgOutPut);
                } else if (attachment.getType() == StatusAttachment.AttachmentType.IMAGE) {//点击已拍摄的
                	// Request code 2 opens the filter on the whole list at the tapped position;
                	// the edited list comes back under the "sl" extra.
                	Utils.openPhotoFilter(MobileSignTakePictureActivity.this, mAttachments, 2, position);
                }
            }
        });
		layout_what.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityIntentTools.gotoActivityNotFinish(
						MobileSignTakePictureActivity.this,
						MobilePicSignRecommand.class);
			}
		});

    }
    
    private void initFindViews() {
    	im_location = (ImageView) findViewById(R.id.im_takepicture_location);
    	commit = (TextView) findViewById(R.id.commit);
    	et = (EditText) findViewById(R.id.et_mobilesign_takepicture);
        
    	capture_sign_layout=(LinearLayout) findViewById(R.id.capture_sign_layout);
        mMultiGridView = new MultiGridView(capture_sign_layout);
        layout_what = (LinearLayout) findViewById(R.id.tv_signpicture_what);

    	typeLayout = (RelativeLayout) findViewById(R.id.class_layout);
    	notifiLayout = (RelativeLayout) findViewById(R.id.tell_layout);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_major = (TextView) findViewById(R.id.tv_major);
    }

    @Override
    protected void onDestroy() {
    	// The grid is released and nulled before the superclass teardown, so it must not be used
    	// after onDestroy.
    	mMultiGridView.recycle();
    	mMultiGridView = null;
        super.onDestroy();
    }
    
    /**
     * 打开照片编辑器
     */
    private void gotoPhotoFilter(String PhotoUrl) {
    	// Wraps the single photo path as both full and thumbnail URL, with its stored rotation, so
    	// the filter shows it upright; "waterMark" selects the filter's mode and the result
    	// returns as REQ_PHOTO_FILTER.
    	ArrayList<ImageUrl> originalPhotos = new ArrayList<ImageUrl>();
        int rotateDegree = ImageUtils.readPictureDegree(PhotoUrl);
        ImageUrl imageUrl = new ImageUrl(PhotoUrl);
        imageUrl.setThumbUrl(PhotoUrl);
        imageUrl.setRotateDegree(rotateDegree);
        originalPhotos.add(imageUrl);
        
        Intent it = new Intent();
        it.setClass(this, PhotoFilterActivity.class);
        it.putExtra("sl", originalPhotos);
        it.putExtra("fromwhere", "waterMark");
        startActivityForResult(it, REQ_PHOTO_FILTER);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera, are ignored entirely.
        if (resultCode == MobileSignTakePictureActivity.RESULT_OK) {
            switch (requestCode) {
            case 1:
                if (imgOutPut != null) {
                    // The captured file is moved into the app album first, and the path it
                    // returns, not imgOutPut, is what the filter edits.
                    String imagePath = ImageUtils.moveToMyAlbum(this.getApplicationContext(), imgOutPut.getAbsolutePath());
                    gotoPhotoFilter(imagePath);
                } else {
                	ToastUtils.showMessage(MobileSignTakePictureActivity.this, getResources().getString(R.string.disallow_rotate_screen));
                }
                break;
            case 2:
                if (data != null) {
                    Serializable obj= data.getSerializableExtra("sl");
                    if (null != obj) {
                        ArrayList<StatusAttachment> modifyArrayList = (ArrayList<StatusAttachment>) obj;//集合
                        // mdp is the edited position; -1 means none was reported.
                        int  modp = data.getIntExtra("mdp", -1);//位置
                        // The list is replaced when a position was edited or the size changed,
                        // e.g. with 3 photos and one deleted the sizes 3 and 2 differ; an
                        // unchanged size with mdp -1 leaves everything as is.
                        if (modp >= 0 || mAttachments.size() != modifyArrayList.size()) { 
                        	mAttachments.clear();
                        	mAttachments.addAll(modifyArrayList);
                        	// Re-shows the add tile after a deletion brings the count under the
                        	// maximum.
                        	if (mAttachments.size() < CAPTUREMAXNUM) {
                        		mAttachmentAdapter.setIsHideAdd(false);
							}
                        	mAttachmentAdapter.notifyDataSetChanged();
						}
                    }
                }
                break;
            case REQ_PHOTO_FILTER:
            	// Filtered photos are appended through notifyData, which also restarts the
            	// ten-minute window; data is read without a null check here.
            	ArrayList<StatusAttachment> modifyArrayList = (ArrayList<StatusAttachment>) data.getSerializableExtra("sl");
            	notifyData(modifyArrayList);
            	break;
            case REQ_LOCATION:  //选择地点
               if (data != null) {
            	   pointInfo=(CheckPointInfo) data.getSerializableExtra(MOBILE_SIGN_TAKEPICTURE_FEATURENAME);
            	   if(pointInfo!=null){
            		   // Fills the note with the checkpoint name; sendCheckInPic later sends its
            		   // coordinates only if the note still contains this name.
            		   et.setText(pointInfo.positionName);   
            	   }
            	}
               break;
            case 52:
				if (data != null) {
					// Replaces the superior list with the picker's result, so setMajorPerson later
					// compares this new selection with the original.
					selectedPersonDetails = (ArrayList<PersonDetail>) data
							.getSerializableExtra("get_excutor_result_key");
					setMajorText(selectedPersonDetails);
				}
			}
        }
    }
    
	private void setMajorText(List<PersonDetail> selectedPersonDetails) {
		int i;
		// An empty or null selection clears the label but leaves majorId as it was.
		if (selectedPersonDetails == null || selectedPersonDetails.isEmpty()) {
			tv_major.setText("");
			return;
		}

		// Each oid is followed by a comma, e.g. oids a and b give "a,b,".
		majorId = "";
		for (i = 0; i < selectedPersonDetails.size(); i++) {
			String selectOid = selectedPersonDetails.get(i).oid + ",";
			majorId += selectOid;
		}

		String majorNames = "";
		for (i = 0; i < selectedPersonDetails.size(); i++) {
			String selectName = selectedPersonDetails.get(i).name
					+ "，";
			majorNames += selectName;
			if (i >= 0) {
				majorNames = majorNames.substring(0, majorNames.length() - 1);
				break;
			}
		}

		if (StringUtils.isBlank(majorNames)) {
			tv_major.setText("");
		} else {
			tv_major.setText(majorNames);
		}

	}
	private String oriMajorId = "";
    /**
     * Joins the wbUserId values with commas and no trailing comma, e.g. u1 and u2 give "u1,u2". It
     * appends to oriMajorId without resetting it, and it is called from the load callback of
     * getMajorPerson.
     */
    private void setOriMajorId(List<PersonDetail> selectedPersonDetails) {
    	for (int i = 0; i < selectedPersonDetails.size(); i++) {
    	    String wbUserId;
    	    if (i == selectedPersonDetails.size() - 1) {
    	        wbUserId = selectedPersonDetails.get(i).wbUserId;
    	    } else {
    	        wbUserId = selectedPersonDetails.get(i).wbUserId + ",";
    	    }
    
    	    oriMajorId += wbUserId;
    	}
    }

    private void notifyData(final ArrayList<StatusAttachment> modifyArrayList) {
    	// doTask appends the list off the UI thread, then onSuccess refreshes the grid, hides the
    	// add tile at the maximum and stamps time_take; onFail only shows a toast, so time_take
    	// keeps its previous value.
    	GJBaseTaskPacket taks=new GJBaseTaskPacket<Object>(null){
			@Override
			public void onSuccess(int Id, Object t) {
				if (mAttachments.size() >= CAPTUREMAXNUM) {
					mAttachmentAdapter.setIsHideAdd(true);
				}
				mAttachmentAdapter.notifyDataSetChanged();
				time_take = System.currentTimeMillis();
			}

			@Override
			public void doTask(Object t, Context context) throws AbsException {
				//数据
				mAttachments.addAll(modifyArrayList);
			}

			@Override
			public void onFail(int Id, Object t, AbsException exception) {
				ToastUtils.showMessage(MobileSignTakePictureActivity.this, R.string.image_processing_failed, 1);
			}
    	};
    	
    	TaskManager.getInstance()
        .getConcurrentEngineManager().putHttpEngine(taks, this.getApplicationContext());
    }

    /**
     * 判断是否设置过关于拍照WiFi 拍照这个功能在公司
     */
    private void getHasSetCheckPoint() {
    	// Asks whether the company has set up photo check-in for the office.
    	HttpClientKDCommonGetPacket  packet=CommonBusinessPacket.isSettedWifiSign();
    	 HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this.getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

 			@Override
 			public void onSuccess(int Id, HttpClientKDCommonGetPacket t) {
 				JSONObject jsonObject = t.mJsonObject;
 				if (jsonObject != null) {
 					try {
 					    // A successful response with a type other than 0, including a missing type
 					    // that defaults to -1, shows the type row and makes office staff the
 					    // default. A missing data object throws inside the try and is absorbed,
 					    // leaving the defaults.
 					    if (jsonObject.getBoolean("success")) {
 					        int type = jsonObject.optJSONObject("data").optInt("type", -1);
 					        
 					        if (type != 0) {
 					        	typeLayout.setVisibility(View.VISIBLE);
 					        	inCompany = 1;
 					        }
 					        	
 					    }
 					} catch (Exception e) {

 					}
 				}
 			}

 			@Override
 			public void onFail(int Id, HttpClientKDCommonGetPacket t, AbsException exception) {
 				// Dismisses the shared loading dialog, which may also close the one opened by
 				// getMajorPerson.
 				LoadingDialog.getInstance().dismissLoading();
 			}
         });
    }

    private ArrayList<PersonDetail> selectedPersonDetails = new ArrayList<PersonDetail>();
    private void getMajorPerson() {
        // The loading dialog stays up until the superior request answers, whether it succeeds or
        // not.
        LoadingDialog.getInstance().showLoading(this,
                getResources().getString(R.string.please_wait), true, true);
        MobileSignGetMajorPersonRequest req = new MobileSignGetMajorPersonRequest();
        req.networkId = Me.get().open_eid;
        req.userId = UserPrefs.getWbUserId();

        final MobileSignGetMajorPersonResponse response = new MobileSignGetMajorPersonResponse();
        NetInterface
                .doSimpleHttpRemoter(req, response, new AsynCallback<Response>() {

                    @Override
                    public void callback(Response r) {
                        LoadingDialog.getInstance().dismissLoading();
                        if (r.isOk()) {
                            // On success the server's list becomes the selection shown and the
                            // baseline for change detection.
                            selectedPersonDetails = response.list;
                            setMajorText(selectedPersonDetails);
                            setOriMajorId(selectedPersonDetails);
                        }
                    }
                });
    }
    

    private void setMajorPerson() {
        MobileSignSetMajorPersonRequest req = new MobileSignSetMajorPersonRequest();
        // 拼接USERID
        for (int i = 0; i < selectedPersonDetails.size(); i++) {
            String wbUserId;
            if (i == selectedPersonDetails.size() - 1) {
                wbUserId = selectedPersonDetails.get(i).wbUserId;
            } else {
                wbUserId = selectedPersonDetails.get(i).wbUserId + ",";
            }

            req.userId += wbUserId;
        }
        
        // The request is sent and its callback ignores the response, so a failed update is not
        // reported to the user.
        if(!oriMajorId.equals(req.userId)) {
	        req.operateUserId = UserPrefs.getWbUserId();
	        req.eid = Me.get().open_eid;
	        req.orginfoId = Me.get().open_eid;
	        req.token = HttpRemoter.openToken;
	        MobileSignSetMajorPersonResponse response = new MobileSignSetMajorPersonResponse();
	        NetInterface.doSimpleHttpRemoter(req, response,
	                new AsynCallback<Response>() {

	                    @Override
	                    public void callback(Response r) {

	                    }
	                });
        }
    }

    /**
     * 拍照签到上传
     */
    private void sendCheckInPic() {
    	HttpClientMultipartUploadPacket prePacket = null;
    	// Server IDs of photos uploaded earlier are sent as they are, while the others are
    	// uploaded in this submit.
    	ArrayList<String> hadUploadAttachments = new ArrayList<String>();//已经上传
    	for (int i = 0; i < mAttachments.size(); i++) {
    		StatusAttachment attachment = mAttachments.get(i);
    		
    		if (Utils.isEmptyString(attachment.getServiceID())) {// 如果尚未上传
    			HttpParameters.FileParameter item = new HttpParameters.FileParameter();
    			item.fileType = "image/jpeg";//文件类型
    			item.path =mAttachments.get(i).getThumbUrl();//图片路径
    			HttpClientMultipartUploadPacket uploadPacket = new HttpClientMultipartUploadPacket(item, "");
    			// Each new upload packet is linked after the previous one, giving a chain in photo
    			// order; prePacket ends as the last upload, or null if none is needed.
    			if (prePacket != null) {
    				prePacket.next(uploadPacket);
    			}
    			prePacket = uploadPacket;
    		} else {//已经上传
    			hadUploadAttachments.add(attachment.getServiceID());
    		}
    	}
        
        String remark = et.getText().toString();
    	HttpClientPicSignPacket packet = new HttpClientPicSignPacket();
    	packet.mUploadIDs = hadUploadAttachments;
    	// Coordinates start as zero and are only replaced by a picked checkpoint's position below.
    	packet.mHttpParameters.put("org_latitude", String.valueOf(0));
    	packet.mHttpParameters.put("org_longitude", String.valueOf(0));
        packet.mHttpParameters.put("featurename", "");
        packet.mHttpParameters.put("featurenamedetail", "");
    	packet.mHttpParameters.put("remark", remark);
        packet.mHttpParameters.put("clockInType", CLOCKPHOTOINTYPE);
        packet.mInterfaceUrl = "/attendance/sign.json";
        packet.mHttpParameters.put("latitude", String.valueOf(0));
        packet.mHttpParameters.put("longitude", String.valueOf(0));
        packet.mHttpParameters.put("managerOId", majorId);
        packet.mHttpParameters.put("inCompany", String.valueOf(inCompany));

		// The checkpoint's coordinates are used only while the note still contains its name, e.g.
		// picking "Gate A" and leaving "Gate A north" keeps them, while rewriting the note to
		// "Office" sends zeros.
		if (pointInfo != null && remark.contains(pointInfo.positionName)){
	        packet.mHttpParameters.put("latitude", String.valueOf(pointInfo.lat));
	        packet.mHttpParameters.put("longitude", String.valueOf(pointInfo.lng));
		}

    	// With uploads pending, the sign packet runs after the last upload; without any,
    	// createFileIds is called directly on the packet before it is queued.
    	if (prePacket != null) {
    		prePacket.next(packet);
    	} else {
    		packet.createFileIds();
    	}
    	LoadingDialog.getInstance().showLoading(this, getResources().getString(R.string.please_wait), true, true);
    			HttpManager.getInstance().getConcurrentEngineManager()
    			        .putHttpEngine(packet.getHeadPacket(), this.getApplicationContext(), new GJHttpCallBack<HttpClientPicSignPacket>() {

    						@Override
    						public void onSuccess(int Id, HttpClientPicSignPacket t) {
    							LoadingDialog.getInstance().dismissLoading();
    							JSONObject json = t.mJsonObject;
    							try {
    								// newSign is assigned before the null check, so the check
    								// cannot fail unless the constructor throws, which the catch
    								// handles.
    								newSign = new Sign(json);

    								newSign.photoIds = t.mFileIds;

    								if (newSign != null) {
    								    // The network's share flag is 0 only before the first
    								    // photo sign; it is set to 1 here, so content and mbShare
    								    // are attached once per network.
    								    if (AppPrefs.getIs_sign_pic_share(RuntimeConfig.getNetwork()) == 0) {
    								        AppPrefs.setIs_sign_pic_share(RuntimeConfig.getNetwork(), 1);
    								        newSign.content = content;
    	                                    newSign.mbShare = mbShare;
    								    }
    									Intent it = new Intent();
    									it.putExtra(
    											MOBILE_SIGN_TAKEPICTURE_FORRESULTKEY,
    											newSign);
    									setResult(MobileSignTakePictureActivity.RESULT_OK, it);
    									finish();
    								}
    							} catch (WeiboException e) {
    								// A response that cannot be parsed into a Sign is reported and
    								// then handled like a failed request: the sign is stored
    								// offline.
    								String error = getResources().getString(R.string.sign_picture_fail_reason) + "errorMessage : sign paresed from packet exception";
    					    		TrackUtil.reportErrorToSelfServer(MobileSignTakePictureActivity.this, getResources().getString(R.string.android_location_feedback), error);
    								showOfflineDialog(packet);
    							}

    						}

    						@Override
    						public void onFail(int Id, HttpClientPicSignPacket t, AbsException exception) {
    							LoadingDialog.getInstance().dismissLoading();
    							// Any failure saves the sign offline and closes the screen first;
    							// reporting happens after, and status code -998 is not reported.
    							showOfflineDialog(packet);
    							if (exception != null) {
    								// 自有服务器
    					    		if (exception.getStatusCode() != -998) {
    					    			String error = getResources().getString(R.string.sign_picture_fail_reason) + "errorCode=" + exception.getStatusCode() + ";errorMessage :" + exception.getMessage();
    						    		TrackUtil.reportErrorToSelfServer(MobileSignTakePictureActivity.this, getResources().getString(R.string.android_location_feedback), error);
    					    		}
    				    		}
    						}
    		            });
    				
    				
    	// Runs as soon as the sign request is queued, without waiting for its result, so the
    	// superior change is sent even if the sign later fails.
    	setMajorPerson();
    }

	private void showOfflineDialog(HttpClientKDBasePostPacket request) {
		// Shows a saved-locally toast, then returns the offline Sign under the same result key as
		// a successful one and finishes.
		ToastUtils.showMessage(MobileSignTakePictureActivity.this, getResources().getString(R.string.data_success_save_local),1);
		Intent it = new Intent();
        it.putExtra(MOBILE_SIGN_TAKEPICTURE_FORRESULTKEY, saveCheckPointInfoOffline(request));
        setResult(MobileSignTakePictureActivity.RESULT_OK, it);
        finish();
	}
	
	private void sendMbshareAndContent() {
		// Does nothing until a sign has been returned by the server.
		if (newSign != null) {
			LoadingDialog.getInstance().showLoading(this, getResources().getString(R.string.please_wait), true, true);
			HttpClientKDCommonPostPacket packet = CommonBusinessPacket.sendMbshareAndContent(newSign.id, content, mbShare);
			HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this.getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

				@Override
				public void onSuccess(int Id, HttpClientKDCommonPostPacket t) {
					LoadingDialog.getInstance().dismissLoading();
					JSONObject jsonObject = t.mJsonObject;
					if (jsonObject != null) {
						try {
						    if (jsonObject.getBoolean("success")) {
						        int type = jsonObject.optJSONObject("data").optInt("type", -1);
						        
						        if (type != 0) {
						        	im_location.setVisibility(View.VISIBLE);
						        }
						        	
						    }
						} catch (Exception e) {

						}
					}
				}

				@Override
				public void onFail(int Id, HttpClientKDCommonPostPacket t, AbsException exception) {
					LoadingDialog.getInstance().dismissLoading();
				}
			});
		}
	}
    
    private Sign saveCheckPointInfoOffline(HttpClientKDBasePostPacket request) {
    	// Builds the offline record from the sign request's parameters and stores the current
    	// attachments with it, so they can be sent later.
    	dataSignInfoOffLine = DataSignInfoOffLine.saveDataSignInfoOffline(request);
    	dataSignInfoOffLine.attachment = mAttachments;
    	mSignOfflineDaoHelper.insert(dataSignInfoOffLine);
		Sign  offlineSign=new Sign();
		// The returned Sign carries the record's clock-in time, its remark as the feature name,
		// the offline flag and the local record id.
		offlineSign.datetime=dataSignInfoOffLine.getClockInTime();
		offlineSign.featureName=dataSignInfoOffLine.getRemark();
		offlineSign.isOffLine=true;
		offlineSign.id = dataSignInfoOffLine.id;
		return offlineSign;
    }

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getResources().getString(R.string.sign_pictures));
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
	
	private void showSelectTypeDialog() {
		String[] arrayPushDesign = { getResources().getString(R.string.office_staff),
				getResources().getString(R.string.out_staff)};
		
		int select_choice;
		// inCompany 1 selects the first item (office staff); any other value selects the second.
		if (inCompany == 1) {
			select_choice = 0;
		} else {
			select_choice = 1;
		}
		
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.attendance_type))
				.setSingleChoiceItems(arrayPushDesign, select_choice,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Item 0 sets inCompany to 1 and item 1 sets it to 2, the value
								// later sent with the sign.
								if (which == 0) {
									tv_type
											.setText(getResources().getString(R.string.office_staff));
									inCompany = 1;
								} else {
									tv_type
											.setText(getResources().getString(R.string.out_staff));
									inCompany = 2;
								}
								dialog.dismiss();
							}
						}).setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();

		alertDialog.show();
	}
    

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only passes the change to the superclass, so no state is rebuilt here.
		super.onConfigurationChanged(newConfig);
	}
}
