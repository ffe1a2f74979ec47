/*
 * Shows a dialog with a grid of share targets for one MediaMessage and passes the chosen target on
 * to SharedUtil. Callers first set the hide flags, one at a time or through shareWay, and may
 * register an OnShareItemClickListener. They then call initShareDetails, which shows the dialog
 * and rebuilds the grid from those flags. Tapping a cell dismisses the dialog, writes a numeric
 * shareTarget code into the media, reports a type string to the listener and then shares the
 * media. The grid and the click handler share one item list, so the list order is the same as the
 * cell position.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.MediaMessage;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

public class ShareOtherDialog extends KdBaseDialog {

    /**
     * The type strings are matched as substrings by shareWay and are passed to the listener when a
     * cell is tapped.
     */
    public static final String SHARE_TYPE_QQ = "qq";
    public static final String SHARE_TYPE_WEIBO = "weibo";
    public static final String SHARE_TYPE_WECHAT = "wechat";
    public static final String SHARE_TYPE_SMS = "sms";
    public static final String SHARE_TYPE_BULUO = "buluo";
    public static final String SHARE_TYPE_WXCircle = "moments";
    public static final String SHARE_TYPE_QZONE = "qzone";

    /**
     * Called after the dialog is dismissed and the media's shareTarget is set, but before
     * SharedUtil.shareMediaMessage runs.
     */
    public interface OnShareItemClickListener {
        void onItemClicked(String type);
    }

    private OnShareItemClickListener mOnShareItemClickListener;

    public ShareOtherDialog(Context context, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ShareOtherDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ShareOtherDialog(Context context) {
        super(context);
    }

    private GridView gridView;
    private View cancelView;
    private List<ShareItem> itemList = null;
    private ShareOtherAdapter mAdapter;
    private SharedUtil mSharedUtil = null;
    private MediaMessage mMedia = null;
    private boolean isHideSMS = false;
    private boolean isHideQQ = false;
    private boolean isHideWB = false;
    private boolean isHideWX = false;
    private boolean isHideWxCircle = false;
    private boolean isHideBL = true;//默认隐藏
    private boolean isHideMSG = true;//默认隐藏

    public void setHideSMS(boolean isHideSMS) {
        this.isHideSMS = isHideSMS;
    }

    public void setHideQQ(boolean isHideQQ) {
        this.isHideQQ = isHideQQ;
    }

    public void setHideWB(boolean isHideWB) {
        this.isHideWB = isHideWB;
    }

    public void setHideWX(boolean isHideWX) {
        this.isHideWX = isHideWX;
    }

    public void setHideMSG(boolean show) {
        isHideMSG = show;
    }

    public void setHideWxCircle(boolean show) {
        isHideWxCircle = show;
    }

    public void setHideBL(boolean isHideBL) {
        this.isHideBL = isHideBL;
    }

    /**
     * @param shareType 形式为："qq,wechat,sms," 逗号分隔,可以全部，可以任意组合
     */
    public void shareWay(String shareType) {
        // Each target is shown only if its type string occurs anywhere in shareType. For example,
        // "qq,sms," gives isHideQQ=false, isHideSMS=false, and WeChat, Weibo and moments hidden.
        // If shareType is null, the five flags stay as they were.
        this.setHideMSG(true);
        if (shareType != null) {
            this.setHideQQ(!shareType.contains(SHARE_TYPE_QQ));
            this.setHideWX(!shareType.contains(SHARE_TYPE_WECHAT));
            this.setHideSMS(!shareType.contains(SHARE_TYPE_SMS));
            this.setHideWB(!shareType.contains(SHARE_TYPE_WEIBO));
            this.setHideWxCircle(!shareType.contains(SHARE_TYPE_WXCircle));
        }
    }

    public void setOnShareItemClickListener(OnShareItemClickListener listener) {
        mOnShareItemClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog.show() runs onCreate the first time, so the list, adapter and listeners exist
        // only after the first show().
        setContentView(R.layout.dialog_share_other);

        mSharedUtil = new SharedUtil(mContext);

        gridView = (GridView) findViewById(R.id.share_other_grid);
        cancelView = findViewById(R.id.share_other_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The adapter holds this same list instance, so the clear and add calls in
        // initShareDetails reach the grid once notifyDataSetChanged is called.
        itemList = new ArrayList<ShareItem>();
        mAdapter = new ShareOtherAdapter(itemList);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The dialog is dismissed before the share is handled, so a share screen opened by
                // the handler is not covered by it.
                dismiss();
                ShareItem item = itemList.get(position);
                // A per-item listener overrides the built-in handling. Items built by
                // initShareDetails leave it null, so they take the switch path.
                if (item.clickListener != null) {
                    item.clickListener.onClick(view);

                } else if (mMedia != null) {
                    // The cell's text resource id identifies the target and maps it to a
                    // shareTarget code: QQ 1, WeChat 2, Weibo 3, SMS 4, buluo 5, sign message 6,
                    // moments 7. Buluo and moments set the code without notifying the listener.
                    switch (item.textRid) {

                        case R.string.invite_link_share_msg:

                            mMedia.shareTarget = 4;

                            if (mOnShareItemClickListener != null) {
                                mOnShareItemClickListener.onItemClicked(SHARE_TYPE_SMS);
                            }

                            break;
                        case R.string.invite_link_share_bl:

                            mMedia.shareTarget = 5;
                            break;
                        case R.string.invite_link_share_qq:
                            mMedia.shareTarget = 1;

                            if (mOnShareItemClickListener != null) {
                                mOnShareItemClickListener.onItemClicked(SHARE_TYPE_QQ);
                            }
                            break;
                        case R.string.invite_link_share_wb:
                            mMedia.shareTarget = 3;
                            if (mOnShareItemClickListener != null) {
                                mOnShareItemClickListener.onItemClicked(SHARE_TYPE_WEIBO);
                            }
                            break;
                        case R.string.invite_link_share_wx:
                            mMedia.shareTarget = 2;
                            if (mOnShareItemClickListener != null) {
                                mOnShareItemClickListener.onItemClicked(SHARE_TYPE_WECHAT);
                            }
                            break;

                        case R.string.sign_share_msg:

                            mMedia.shareTarget = 6;

                            if (mOnShareItemClickListener != null) {
                                mOnShareItemClickListener.onItemClicked("msg");
                            }
                            break;
                        case R.string.invite_link_share_wxcircle:
                            mMedia.shareTarget = 7;
                            break;
                        default:
                            break;

                    }
                    // This runs for every case, including default, where shareTarget keeps its
                    // previous value.
                    mSharedUtil.shareMediaMessage(mMedia);

                }
            }

        });

    }

    private void traceShareToQQ(Context context, MediaMessage mMedia) {
        if (mMedia != null) {
            switch (mMedia.shareType) {
                case 1:
                    TrackUtil.traceEvent(context, "invite_link_share",
                            "QQ");
                    break;
                case 2:
                    TrackUtil.traceEvent(context,
                            "invite_facebyface_share", "QQ");
                    break;
            }
        }
    }

    private void traceShareToWX(Context context, MediaMessage media) {

        if (media != null) {
            switch (media.shareType) {
                case 1:
                    TrackUtil.traceEvent(
                            context,
                            "invite_link_share",
                            mContext.getResources().getString(R.string.weixin));
                    break;
                case 2:
                    TrackUtil.traceEvent(
                            context,
                            "invite_facebyface_share",
                            mContext.getResources().getString(R.string.weixin));
                    break;
            }
        }
        mSharedUtil.shareMediaMessage(mMedia);
    }

    private void traceShareToWB(Context context, MediaMessage mMedia) {

        if (mMedia != null) {
            switch (mMedia.shareType) {
                case 1:
                    TrackUtil.traceEvent(
                            context,
                            "invite_link_share",
                            mContext.getResources().getString(R.string.weibo));
                    break;
                case 2:
                    TrackUtil.traceEvent(
                            context,
                            "invite_facebyface_share",
                            mContext.getResources().getString(R.string.weibo));
                    break;
            }
        }
    }

    private void traceShareToSMS(Context context, MediaMessage mMedia) {
        if (mMedia != null) {
            switch (mMedia.shareType) {
                case 1:
                    TrackUtil.traceEvent(context, "invite_link_share",
                            mContext.getResources().getString(R.string.chat_text_unread_sms));
                    break;
            }
        }
    }

    /**
     * show() comes first so that onCreate has created itemList and mAdapter before they are used.
     * The media is stored for the click handler, so the hide flags must be set before this call.
     * Cells are added in a fixed order: SMS, WeChat, moments, QQ, Weibo.
     */
    public void initShareDetails(MediaMessage media) {
        show();
        mMedia = media;
        itemList.clear();
        ShareItem si;
        // SMS is left out when media.shareType is 2, even if it is not hidden. With default flags
        // and shareType 2, the grid holds four cells: WeChat, moments, QQ, Weibo.
        if (!isHideSMS && 2 != media.shareType) {
            si = new ShareItem();
            si.iconRid = R.drawable.me_icon_message;
            si.textRid = R.string.invite_link_share_msg;
            itemList.add(si);
        }
        if (!isHideWX) {
            si = new ShareItem();
            si.iconRid = R.drawable.me_icon_wechat;
            si.textRid = R.string.invite_link_share_wx;
            itemList.add(si);
        }

        // 微信朋友圈分享
        if (!isHideWxCircle) {
            si = new ShareItem();
            si.iconRid = R.drawable.me_icon_friend;
            si.textRid = R.string.invite_link_share_wxcircle;
            itemList.add(si);
        }
        if (!isHideQQ) {
            si = new ShareItem();
            si.iconRid = R.drawable.me_icon_qq;
            si.textRid = R.string.invite_link_share_qq;
            itemList.add(si);
        }

        if (!isHideWB) {
            si = new ShareItem();
            si.iconRid = R.drawable.me_icon_weibo;
            si.textRid = R.string.invite_link_share_wb;
            itemList.add(si);
        }

        // Without this call the grid keeps showing the list from before the clear.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the dialog's shared item list; each cell shows the item's icon and label.
     */
    private class ShareOtherAdapter extends BaseAdapter {

        private List<ShareItem> items = null;

        public ShareOtherAdapter(List<ShareItem> items) {

            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because items have no identity of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new cell is inflated only when there is no recycled view. The ViewHolder is kept
            // in the tag, so a reused view skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_img_word, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setImageResource(items.get(position).iconRid);
            holder.text.setText(items.get(position).textRid);
            return convertView;
        }

    }

    /**
     * Caches the icon and label views of one grid cell.
     */
    private class ViewHolder {

        private ImageView icon;
        private TextView text;

        public ViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.iv_img);
            this.text = (TextView) view.findViewById(R.id.tv_name);
        }
    }

    /**
     * iconRid is a drawable id. textRid is a string id that also serves as the switch key in the
     * click handler. clickListener, when set, replaces the built-in handling.
     */
    private class ShareItem {
        public int iconRid;
        public int textRid;
        public View.OnClickListener clickListener;
    }
}
