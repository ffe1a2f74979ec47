/*
 * Lets the signed-in user change their display name and profile picture on one screen, starting
 * from the user stored in UserPrefs. A name change is checked locally for length and characters,
 * then sent to the server straight from the confirm button of a dialog. A picture comes from the
 * camera or the gallery, always passes through a crop step, and is uploaded only when the title
 * bar's save button is pressed. The field file holds the cropped photo waiting for upload, and it
 * drives the picture menu, the back-key confirmation and saveUserIcon. Successful server responses
 * replace the stored user.
 */
package com.melvenix.android.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.dao.LoginUserDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.http.HttpParameters;

/**
 * Acts as an Activity: it extends SwipeBackActivity and receives the clicks of both editable rows
 * through onClick.
 */
public class UpdateUserInfoFragment extends SwipeBackActivity implements View.OnClickListener {

    private RelativeLayout layout_name;
    private RelativeLayout layout_pic;
    private TextView wg_screen_name;
    private EditText mEditText;
    private ImageView portrait;// 头像
    private User user;
    /**
     * The cropped photo waiting for upload; non-null means there is an unsaved picture change, and
     * null means none.
     */
    File file;
    AlertDialog dialog;
    View view_user_profile;// 修改个人资料页面
    /**
     * Holds the gallery Uri from the last gallery result; it is the crop source in that path.
     */
    private Uri uri = null;
    /**
     * The three request codes tell onActivityResult which step of the picture flow has returned:
     * gallery, camera, or crop.
     */
    private final int requestcode_getPhoto = 0;// 相册
    private final int requestcode_takePhoto = 1;// 照相
    private final int requestcode_cutPhoto = 2;// 裁切图片
    /**
     * Working copy of the name: filled from the dialog, sent by updateUserName, and reset to the
     * shown text when a request fails.
     */
    protected String strRanName = "";
    private LoginUserDaoHelper mLoginUserDaoHelper;

    /**
     * Only the first ACTION_DOWN of the back key is consumed and routed to getTitleBack; repeats,
     * key-up events and other keys go on to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        flag = true;
                        getTitleBack();
                    }
                    break;
            }
        }
        return flag ? true : super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, and loadDatas and initEvent use the views that
        // findViews looks up, so this order has to stay.
        setContentView(R.layout.update_usernews);
        findViews();
        loadDatas();
        initEvent();
    }

    private void initEvent() {
        layout_name.setOnClickListener(this);
        layout_pic.setOnClickListener(this);
    }

    private void findViews() {
        wg_screen_name = (TextView) findViewById(R.id.showName);
        portrait = (ImageView) findViewById(R.id.portrait);
        layout_name = (RelativeLayout) findViewById(R.id.layout_name);
        layout_pic = (RelativeLayout) findViewById(R.id.layout_pic);
        // The name dialog's input box is built in code rather than taken from the layout, and the
        // same instance is reused every time the dialog opens.
        mEditText = new EditText(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getString(R.string.bianjiziliao));
        // The Save button only uploads a pending picture, or closes the screen when there is none;
        // a name change is already sent when its dialog is confirmed.
        mTitleBar.setRightBtnText(getString(R.string.save));
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserIcon();
            }
        });
    }

    /**
     * Shows the stored name and portrait again; the picture flow calls it to drop a discarded
     * photo and restore the stored state.
     */
    private void loadDatas() {
        user = UserPrefs.getUser();
        // A null stored user gives an empty name, and then no image load is started.
        strRanName = user != null ? user.screenName : "";
        wg_screen_name.setText(strRanName);
        String userProfileImageUrl = user != null ? user.profileImageUrl : "";
        if (StringUtils.hasText(userProfileImageUrl)) {
            ImageLoaderUtils.displayImage(userProfileImageUrl, portrait, R.drawable.common_img_userpic_normal);
        }
    }

    /**
     * One dialog is shared by both requests; each new request replaces it, and each callback
     * dismisses it only if it is still showing.
     */
    private ProgressDialog mProgressDialog = null;

    public void updateUserName(String userName) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.zhengzaitijiaoyonghuxinxi));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        // The name sent is strRanName, set by the dialog just before saveUserName runs; the other
        // profile fields are sent as empty strings.
        HttpClientKDCommonPostPacket packet = AccountBusinessPacket.updateProfile(strRanName, "", "", "", "");
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                try {
                    // The response JSON is parsed into a new User and stored, so the rest of the
                    // app sees the new name; a WeiboException while parsing goes to the catch
                    // below.
                    user = new User(packet.mJsonObject);
                    UserPrefs.setUser(user);
                    wg_screen_name.setText(strRanName);
                } catch (WeiboException e) {
                    // Parsing failed, so the working name goes back to what the screen shows,
                    // keeping strRanName the same as the displayed value.
                    strRanName = wg_screen_name.getText().toString();
                    ToastUtils.showMessage(UpdateUserInfoFragment.this, getString(R.string.xiugaixinxishibai), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // This server message text selects a separate toast; any other failure gets the
                // general failure toast.
                if (exception.getMessage().contains("name already exist or illegal")) {
                    ToastUtils.showMessage(UpdateUserInfoFragment.this, getString(R.string.ciyonghuyibeizhuxiao), Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showMessage(UpdateUserInfoFragment.this, getString(R.string.xiugaixinxishibai), Toast.LENGTH_SHORT);
                }
                // Resets the working name to the displayed name, as the parse-error path does.
                strRanName = wg_screen_name.getText().toString();
            }
        });
    }

    public void updateUserIcon(final File file) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.zhengzaitijiaoyonghuxinxi));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        // The photo goes up as a file parameter with the JPEG MIME type.
        HttpParameters.FileParameter fParam = new HttpParameters.FileParameter();
        fParam.path = file.getAbsolutePath();
        fParam.fileType = "image/jpeg";
        HttpClientKDCommonPostPacket packet = AccountBusinessPacket.updateProfileImage(fParam);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                try {
                    user = new User(packet.mJsonObject);
                    UserPrefs.setUser(user);

                    // On success the stored user, the login record's image URL and the local file
                    // all take the new picture, and the screen then closes.
                    saveLoginUser(user);
                    copyFile(user.profileImageUrl, file);
                    finish();
                } catch (WeiboException e) {
                    ToastUtils.showMessage(UpdateUserInfoFragment.this, getString(R.string.xiugaixinxishibai), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                ToastUtils.showMessage(UpdateUserInfoFragment.this, getString(R.string.xiugaixinxishibai), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Gets the new file name from the MD5 hash of the returned image URL and puts the file in
     * FileUtils.IMAGE_PATH, so the uploaded picture sits under a name derived from its new URL.
     */
    private void copyFile(String userProfileImageUrl, File file) {
        String md5Hash = FileUtils.getMD5Hash(userProfileImageUrl);
        File nFile = new File(FileUtils.IMAGE_PATH, md5Hash);
        // A rename moves the file rather than copying it, so after it succeeds the cropped photo
        // no longer exists at its old path.
        file.renameTo(nFile);
    }

    @Override
    public void onClick(View v) {
        // The name row opens the name dialog; the picture row opens a menu whose entries depend on
        // whether a photo is pending.
        if (v.equals(layout_name)) {
            showUpdateTitleDialog();
        } else if (v.equals(layout_pic)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // With no pending photo, index 0 is the camera, 1 is the gallery and the last entry,
            // cancel, falls to default.
            if (file == null) {
                String[] menu = {this.getString(R.string.pic1), getString(R.string.xuanzezhaopian), getString(R.string.cancel)};
                builder.setTitle(this.getString(R.string.qingxuanzeyaojingxingdecaozuo)).setItems(menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                getPicFromCapture();
                                break;
                            case 1:
                                getPicFromContent();
                                break;
                            default:
                                break;
                        }

                    }
                });
            } else {
                // With a pending photo, a "clear" entry is put at index 0 and the rest shift by
                // one, e.g. which 1 is now the camera.
                String[] menu = {this.getString(R.string.qingchuzhaopian), this.getString(R.string.pic1), getString(R.string.xuanzezhaopian), getString(R.string.cancel)};
                builder.setTitle(R.string.qingxuanzeyaojingxingdecaozuo).setItems(menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Dropping the pending photo and calling loadDatas brings back the
                                // stored portrait and name.
                                file = null;
                                loadDatas();
                                break;
                            case 1:
                                getPicFromCapture();
                                break;
                            case 2:
                                getPicFromContent();
                                break;
                            default:
                                break;
                        }

                    }
                });
            }
            builder.create().show();
        }
    }

    /**
     * Leaves at once when nothing is pending; otherwise asks first, and the positive button closes
     * without uploading while the negative one stays.
     */
    private void getTitleBack() {
        if (file == null) {
            finish();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.attention).setMessage(getString(R.string.querenyaofagnqibaocunma)).setNegativeButton(R.string.not, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).create();
            dialog.show();
        }
    }


    /**
     * Makes a new empty file under FileUtils.IMAGE_PATH and stores it in file; any existing file
     * of the same name is deleted first.
     */
    public void createFilePhoto() {
        file = new File(FileUtils.IMAGE_PATH, Utils.getPhotoFileName());
        if (file.exists())
            file.delete();
        try {
            file.createNewFile();
        } catch (IOException e) {
            // On IOException the field still points at the new path even though the file may not
            // have been created.
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Gallery path: make a fresh target file, then crop from the chosen gallery Uri into
            // it; a cancelled gallery pick leaves file as it was.
            if (requestCode == requestcode_getPhoto) {
                if (resultCode == RESULT_OK) {
                    createFilePhoto();
                    // 这里拿到的Uri有可能是null
                    uri = data.getData();
                    Intent mIntent = Utils.cameraCrop(getApplicationContext(), file, uri, false);
                    startActivityForResult(mIntent, requestcode_cutPhoto);
                }
            } else if (requestCode == requestcode_takePhoto) {
                if (resultCode == RESULT_OK) {
                    // Camera path: the camera wrote into file, so that shot is renamed to a .tmp
                    // sibling to free the name, a new empty target is made, and the crop reads
                    // from the .tmp file.
                    File filebg = new File(file.getAbsolutePath() + ".tmp");
                    file.renameTo(filebg);
                    createFilePhoto();
                    Intent mIntent = Utils.cameraCrop(getApplicationContext(), file, Uri.fromFile(filebg), true);
                    startActivityForResult(mIntent, requestcode_cutPhoto);
                } else {
                    // A cancelled camera shot drops the file made for it and restores the stored
                    // portrait.
                    file = null;
                    loadDatas();
                }
            } else if (requestCode == requestcode_cutPhoto) {
                // Only a successful crop with a target file shows the local image; any other crop
                // result discards the photo.
                if (resultCode == RESULT_OK && file != null) {
                    ImageLoaderUtils.displayImage("file://" + file.getAbsolutePath(), portrait, R.drawable.common_img_userpic_normal);
                } else {
                    file = null;
                    loadDatas();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    /**
     * The target file has to exist before the camera opens, since the camera writes its shot into
     * it.
     */
    private void getPicFromCapture() {
        createFilePhoto();
        StatusNewActivity.openCameraCapture(UpdateUserInfoFragment.this, requestcode_takePhoto, file);
    }

    /**
     * When Utils.getPicFromSDCard returns null, nothing is started and the tap does nothing.
     */
    private void getPicFromContent() {
        Intent intent = Utils.getPicFromSDCard(this);
        if (intent != null)
            startActivityForResult(intent, requestcode_getPhoto);
    }

    /**
     * Counts name length in units: each character that encodes to two GBK bytes is one unit, and
     * two single-byte characters make one unit. E.g. "张三" gives 4 bytes minus 2 chars, so chNum 2
     * and result 2; "abcd" gives charNum 4 and result 2; "abc" gives 1.
     */
    protected int getNumLeftStr() {
        int chNum = 0;// 汉字
        int charNumCount = 0;
        int y = 0;
        try {
            chNum = String.valueOf(strRanName.trim()).getBytes("GBK").length - strRanName.length();
            int charNum = strRanName.length() - chNum;
            if (charNum > 0) {
                y = charNum % 2 == 1 ? 1 : 0;
                // charNum % 2 - y is always 0, so this is just charNum / 2, rounded down.
                charNumCount = charNum / 2 + charNum % 2 - y;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int leftCount = chNum + charNumCount;
        // An odd number of single-byte characters that still gives exactly 10 is pushed to 21,
        // e.g. 21 ASCII letters give 10 and are then rejected as too long, while 20 letters pass.
        if (leftCount == 10 && y > 0)
            leftCount = 21;
        return leftCount;
    }

    private void showUpdateTitleDialog() {
        strRanName = wg_screen_name.getText().toString().trim();
        mEditText.setText(strRanName);

        // The dialog is built once and reused; the edit box text is set again before every show.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).setTitle(R.string.qingshuruyonghuxingming).setView(mEditText).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                    strRanName = mEditText.getText().toString().trim();
                    dialog.dismiss();
                    ActivityUtils.hideInputManager(UpdateUserInfoFragment.this);
                    // A request is made only for a non-empty name that differs from the one on
                    // screen.
                    if (!Utils.isEmptyString(strRanName) && !wg_screen_name.getText().toString().equals(strRanName)) {
                        saveUserName();
                    }
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ActivityUtils.hideInputManager(UpdateUserInfoFragment.this);
                    dialog.dismiss();
                }
            }).create();
        }
        dialog.show();
    }

    private void saveUserName() {
        // strRanName has been trimmed here, so a space can only sit inside the name, and any inner
        // space is rejected.
        if (strRanName.indexOf(" ") > 0) {
            ToastUtils.showMessage(this, this.getString(R.string.bunengkongge), Toast.LENGTH_LONG);
        } else {
            // Accepts 2 to 10 units from getNumLeftStr; below 2 shows the too-short message and
            // above 10 the too-long one.
            if (getNumLeftStr() >= 2 && getNumLeftStr() <= 10)// 限制输入框文字长度
            {
                String regex = "[\\u4E00-\\u9FBF\\w.]+";  // 只能输入中英文、数字、. 或 _
                Pattern p1 = Pattern.compile(regex);
                Matcher m1 = p1.matcher(strRanName);
                // The whole name must match, so one character outside the allowed set rejects it.
                if (m1.matches()) {
                    updateUserName(strRanName);
                } else {
                    ToastUtils.showMessage(this, this.getString(R.string.note8), Toast.LENGTH_LONG);
                }
            } else if (getNumLeftStr() < 2) {
                ToastUtils.showMessage(this, this.getString(R.string.note9), Toast.LENGTH_LONG);
            } else {
                ToastUtils.showMessage(this, this.getString(R.string.note10), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Uploads only when a cropped photo is pending; otherwise Save just closes the screen.
     */
    private void saveUserIcon() {
        if (file != null) {
            updateUserIcon(file);
        } else {
            finish();
        }
    }


    /**
     * The helper is created on first use and kept; the login record for this user id gets the new
     * image URL.
     */
    private void saveLoginUser(User user) {
        if (mLoginUserDaoHelper == null) {
            mLoginUserDaoHelper = new LoginUserDaoHelper();
        }
        mLoginUserDaoHelper.updateLogin(user.id, user.profileImageUrl);
    }
}
