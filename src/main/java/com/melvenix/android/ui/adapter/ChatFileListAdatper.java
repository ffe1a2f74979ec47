/*
 * Lists a group's shared files as rows with an icon or image thumbnail, size, date and time, owner
 * and a download control, optionally split by read/unread labels. Each click path copies the row's
 * KdDocInfos through construct, which stamps in the groupId from setGroupId, so that value should
 * be set before rows are used. Tapping the download control opens the file when a local copy
 * exists, or otherwise starts a preview with download, asking first when not on Wi-Fi. Tapping the
 * row previews without downloading, and tapping the owner opens that person's shared files. A
 * registered OnItemClickedLisener is told of opens and previews.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.FileShareActivity;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.DocFileUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.File;
import java.util.List;

/**
 * 群共享列表分配器
 */
public class ChatFileListAdatper extends BaseAdapter {

    private Activity ctx;
    /**
     * Public and read without null checks, so it must be non-null while the adapter is attached.
     */
    public List<KdDocInfos> files;
    private LayoutInflater mInflater;
    private OnItemClickedLisener mOnItemClickedLisener;
    private String groupId;
    /**
     * When true, read/unread labels mark where the read state changes between rows.
     */
    private boolean showStatus = false;

    public ChatFileListAdatper(Activity context, List<KdDocInfos> files) {
        ctx = context;
        mInflater = LayoutInflater.from(ctx);
        this.files = files;
    }



    public void setOnItemClickedLisener(OnItemClickedLisener lisener) {
        this.mOnItemClickedLisener = lisener;
    }

    public void setShowStatus(boolean flag) {
        showStatus = flag;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public int getCount() {
        return files.size();
    }

    public KdDocInfos getItem(int position) {
        return files.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView,
                        ViewGroup parentView) {
        FileListViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fag_chatfile_item, null);
            holder = new FileListViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FileListViewHolder) convertView.getTag();
        }
        final KdDocInfos item = files.get(position);
        // The icon also decides the path taken: only the two image icons trigger a thumbnail
        // download, with the icon as the placeholder.
        int imageId = ImageUitls.getFileIconRes(item.fileExt, false, item.encrypted);// 显示地图标

        String uri;
        if (imageId == R.drawable.file_icon_img_big || imageId == R.drawable.file_icon_img_small) {
            uri = ImageLoaderUtils.getDocumentPicUrl(item.fileID, "thumbnail");

            ImageLoaderUtils.displayImage(uri, holder.filType, imageId, false);
        } else {
            holder.filType.setImageResource(imageId);
        }
        // The length is passed to the size formatter as its decimal text.
        holder.fileSize.setText(StringUtils.getFileSize(String.valueOf(item.length)));
        // item.time is parsed as a Unix time. A value that is not a number skips both date fields
        // and leaves them as they were.
        try {
            holder.createTime.setText(DateUtil.fromUnixTimeYMD(Long.valueOf(Long.parseLong(item.time))));
            holder.createTimeMin.setText(DateUtil.fromUnixTimeMin(Long.valueOf(Long.parseLong(item.time))));
        } catch (NumberFormatException e) {
        }
        holder.fileOwner.setText(item.userName);
        holder.fileName.setText(item.fileName);

        // Checked against the file system once per binding. The click listener captures this
        // value, so a download that finishes later is seen only after the row is bound again.
        final boolean downed = isDownloaded(item);

        if (downed) {
            holder.downloadTv.setVisibility(View.GONE);

        } else {
            holder.downloadTv.setVisibility(View.VISIBLE);
        }

        // Hidden first so a recycled row does not keep a label it no longer needs.
        holder.statusView.setVisibility(View.GONE);
        KdDocInfos preItem = null;
        if (position > 0) {
            preItem = getItem(position - 1);
        }

        if (showStatus) {
            String text = null;
            if (item.isRead) {
                text = holder.statusView.getContext().getResources()
                        .getString(R.string.notification_msg_read).toString();
            } else {
                text = holder.statusView.getContext().getResources()
                        .getString(R.string.notification_msg_unread).toString();
            }

            // A label shows on the first row and wherever the read state differs from the row
            // above; for read, read, unread, unread it shows on rows 0 and 2 only.
            if (preItem == null) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(text);
            } else {
                if (preItem.isRead != item.isRead) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setText(text);
                }
            }
        }

        // A new listener is set on each binding so that it captures this row's item and download
        // state.
        holder.downloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downed) {
                    DocFileUtil.openFile(ctx, construct(item));
                    if (mOnItemClickedLisener != null) {
                        mOnItemClickedLisener.onItemClicked(item);
                    }
                } else {
                    // Off Wi-Fi, the download starts only when the dialog's confirm button is
                    // pressed.
                    if (!NetworkUtils.isWifiNetConnect(ctx)) {
                        //非wifi网络询问是否继续
                        DialogFactory.showMyDialog2Btn(ctx, ctx.getResources()
                                        .getString(R.string.reminder).toString(),
                                ctx.getResources()
                                        .getString(R.string.reminder_content)
                                        .toString(), ctx.getResources()
                                        .getString(R.string.user_info_cancle_operation)
                                        .toString(), null, ctx.getResources()
                                        .getString(R.string.confirm).toString(),
                                new MyDialogBase.onBtnClickListener() {
                                    @Override
                                    public void onBtnClick(View v) {
                                        doBtn(item, true);
                                    }
                                }
                        );

                    }else {
                        doBtn(item, true);
                    }
                }
            }
        });

        holder.content_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps open the preview with startDownload set to false.
                doBtn(item, false);
            }
        });

        holder.fileOwner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoPersonAllFile(item);
            }
        });

        return convertView;
    }

    /**
     * Holds the row's views, looked up once at inflation and kept as the view tag.
     */
    public class FileListViewHolder {
        public TextView fileOwner;
        public TextView fileName;
        public TextView fileSize;
        public ImageView filType;
        public TextView createTime;
        public TextView createTimeMin;
        public TextView downloadTv;
        public View content_view;
        public TextView statusView;

        public FileListViewHolder(View convertView) {
            fileName = (TextView) convertView.findViewById(R.id.fileName);
            filType = (ImageView) convertView.findViewById(R.id.filType);
            downloadTv = (TextView) convertView.findViewById(R.id.download);
            createTime = (TextView) convertView.findViewById(R.id.createTime);
            fileSize = (TextView) convertView.findViewById(R.id.fileSize);
            fileOwner = (TextView) convertView.findViewById(R.id.tv_fileowner);
            statusView = (TextView) convertView.findViewById(R.id.status_tv);
            content_view = convertView.findViewById(R.id.content_view);
            createTimeMin = (TextView) convertView.findViewById(R.id.createTimeMin);
        }
    }


    /**
     * Builds the local path from the copy that construct makes, including groupId, and tests
     * whether that file exists.
     */
    private boolean isDownloaded(KdDocInfos info) {
        KdDocInfos files = construct(info);

        String filePath = AccountBusinessPacket.getKdFilePath(files);
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Does nothing for null. Otherwise it notifies the listener, then launches the preview for a
     * result with request code 99, passing the copied file, the download flag and the sender's
     * user and person ids.
     */
    private void doBtn(KdDocInfos info, boolean down) {
        if (info != null) {
            if (mOnItemClickedLisener != null) {
                mOnItemClickedLisener.onItemClicked(info);
            }

            Intent intent = new Intent(ctx, FilePreviewActivity.class);
            KdDocInfos file = construct(info);
            intent.putExtra("previewfile", file);
            intent.putExtra("startDownload", down);
            intent.putExtra("fromwherekey", "fromwheremsgvalue");
            intent.putExtra("fromwherekey", "fromwheremsgvalue");

            // Looks up the sender in Cache by the file's user id.
            intent.putExtra("filefromdetail", Cache.getPersonByWbUserId(file.userId));
            intent.putExtra("fileSendUserId", file.userId);
            intent.putExtra("fileSendPersonId", file.personId);
            ctx.startActivityForResult(intent, 99);

        }
    }

    /**
     * Copies a fixed set of fields into a new object and sets both threadId and groupId from the
     * adapter's groupId, which is null until setGroupId runs. The row's own threadId and groupId
     * are not carried over.
     */
    private KdDocInfos construct(KdDocInfos info) {
        KdDocInfos fileInfo = new KdDocInfos();
        fileInfo.fileExt = info.fileExt;
        fileInfo.contentType = info.contentType;
        fileInfo.fileID = info.fileID;
        fileInfo.fileName = info.fileName;
        fileInfo.length = info.length;
        fileInfo.messageId = info.messageId;
        fileInfo.userName = info.userName;
        fileInfo.time = info.time;
        fileInfo.userId = info.userId;
        fileInfo.threadId = groupId;
        fileInfo.groupId = groupId;
        fileInfo.encrypted = info.encrypted;
        fileInfo.personId = info.personId;
        return fileInfo;
    }

    /**
     * Opens FileShareActivity for the owner's user id, passing a flag and the copied item as
     * extras.
     */
    private void gotoPersonAllFile(KdDocInfos item) {
        Intent intent = new Intent(ctx, FileShareActivity.class);
        intent.putExtra("filepersonshareiconkey", true);
        intent.putExtra("extra_wbuserid_key", item.userId);
        intent.putExtra("filepersonshareiconinfokey", construct(item));
        ctx.startActivity(intent);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }


    public interface OnItemClickedLisener {
        public void onItemClicked(KdDocInfos info);
    }

}
