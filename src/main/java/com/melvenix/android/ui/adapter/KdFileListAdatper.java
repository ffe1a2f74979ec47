/*
 * Binds a list of KdDirOrFile entries to rows of a file browser, drawing each entry either as a
 * selectable file or as a folder with a drill-down arrow. Rows are recycled through
 * FileListViewHolder, so getView first resets the check icon and arrow before filling in the row.
 * Selections are kept in checkList as position strings. The check icon's click listener toggles
 * them, and callers read them through getCheckList. Every notifyDataSetChanged call empties that
 * list, so callers must read it before refreshing.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class KdFileListAdatper extends BaseAdapter {
    /**
     * Backing list read directly by getCount, getItem and getView; callers that change it should
     * then call notifyDataSetChanged, which also drops all selections.
     */
    public List<KdDirOrFile> dirOrFiles;

    /**
     * Positions of checked rows as decimal strings such as "3", added and removed only by the
     * check icon's click listener.
     */
    private List<String> checkList = new ArrayList<String>();

    private LayoutInflater mInflater;
    private Context ctx;
    /**
     * When false, file rows hide their check icon; folder rows hide it whatever this holds.
     */
    private boolean isShowCheck;

    public KdFileListAdatper(Context ctx, List<KdDirOrFile> dirOrFiles,
                             boolean isShowCheck) {
        this.ctx = ctx;
        this.mInflater = LayoutInflater.from(ctx);
        this.dirOrFiles = dirOrFiles;
        this.isShowCheck = isShowCheck;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Clears after the refresh is requested, so rows rebuilt by it render unchecked;
        // selections are keyed by position and would otherwise point at other entries if the list
        // changed.
        checkList.clear();
    }

    public List<String> getCheckList() {
        return checkList;
    }


    @Override
    public int getCount() {
        return dirOrFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return dirOrFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids do not follow an entry when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parentView) {
        FileListViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fag_xtshare_file_item, null);
            holder = new FileListViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row may still show the previous entry's checked state and arrow, so both
            // are reset before binding; the Boolean tag is what the click listener reads as the
            // current state.
            holder = (FileListViewHolder) convertView.getTag();
            holder.ivFileCheck.setImageResource(R.drawable.common_select_uncheck);
            holder.ivFileCheck.setTag(false);
            holder.nextDir.setVisibility(View.GONE);
        }
        KdDirOrFile dirOrFile = dirOrFiles.get(position);

        // Plain files have no dirInfo and isConcration false; an entry with dirInfo, or with
        // isConcration true, is drawn as a folder, taking its name and time from whichever of
        // dirInfo or fileInfo is present.
        if (dirOrFile.dirInfo == null && !dirOrFile.fileInfo.isConcration) {
            //文件
            if (null != dirOrFile.fileInfo) {
                holder.fileName.setText(dirOrFile.fileInfo.fileName);
                if (isShowCheck) {
                    holder.ivFileCheck.setVisibility(View.VISIBLE);
                } else {
                    holder.ivFileCheck.setVisibility(View.GONE);
                }
                holder.nextDir.setVisibility(View.GONE);
                int imageId = ImageUitls.getFileIconRes(dirOrFile.fileInfo.fileExt, false, dirOrFile.fileInfo.encrypted);
                // Image files get their server thumbnail, looked up by fileID, with the type icon
                // as placeholder; every other type shows its icon only.
                if (imageId == R.drawable.file_icon_img_big ||
                        imageId == R.drawable.file_icon_img_small) {
                    String uri = ImageLoaderUtils.getDocumentPicUrl(dirOrFile.fileInfo.fileID, "thumbnail");
                    ImageLoaderUtils.displayImage(uri, holder.filType, imageId, false);
                } else {
                    holder.filType.setImageResource(imageId);
                }

                holder.fileSize.setVisibility(View.VISIBLE);
                holder.fileSize.setText(StringUtils.getFileSize(String.valueOf(dirOrFile.fileInfo.length)));
                // time is a Unix timestamp held as a string, and Long.parseLong throws
                // NumberFormatException if it is not numeric; the same value feeds both the date
                // and the minute-level fields.
                holder.createTime.setText(DateUtil.fromUnixTime(Long.parseLong(dirOrFile.fileInfo.time)));
                holder.createTimeMin.setText(DateUtil.fromUnixTimeMin(Long.parseLong(dirOrFile.fileInfo.time)));
                if (!StringUtils.isStickBlank(dirOrFile.fileInfo.ownerName)) {
                    holder.fileOwner.setText(dirOrFile.fileInfo.ownerName);
                } else {
                    // Set explicitly so a recycled row does not keep the previous entry's owner.
                    holder.fileOwner.setText("");
                }
                // Restores this position's checked state after the reset done for recycled rows.
                if (checkList.contains(String.valueOf(position))) {
                    holder.ivFileCheck.setImageResource(R.drawable.common_select_check);
                    holder.ivFileCheck.setTag(true);
                }
            }
        } else {
            // 是文件夹
            if (dirOrFile.dirInfo != null) {
                holder.fileName.setText(dirOrFile.dirInfo.boxName);
                holder.createTime.setText(DateUtil.fromUnixTime(Long.parseLong(dirOrFile.dirInfo.updateTime)));
                holder.createTimeMin.setText(DateUtil.fromUnixTimeMin(Long.parseLong(dirOrFile.dirInfo.updateTime)));
            } else {
                holder.fileName.setText(dirOrFile.fileInfo.fileName);
                holder.createTime.setText(DateUtil.fromUnixTime(Long.parseLong(dirOrFile.fileInfo.time)));
                holder.createTimeMin.setText(DateUtil.fromUnixTimeMin(Long.parseLong(dirOrFile.fileInfo.time)));
            }
            // Folders are never selectable and show no size.
            holder.ivFileCheck.setVisibility(View.GONE);
            //显示下级文件图标
            holder.nextDir.setVisibility(View.VISIBLE);
            if (dirOrFile.dirInfo != null) {
                holder.filType.setImageResource(getDirResource(dirOrFile.dirInfo.boxName));
            } else {
                holder.filType.setImageResource(getDirResource(dirOrFile.fileInfo.fileName));
            }
            holder.fileSize.setVisibility(View.GONE);
        }

        // A fresh listener is attached on each bind so it captures this row's position. It reads
        // the state from the icon's tag, with null counting as unchecked, adds or removes the
        // position string, then flips icon and tag together; e.g. tapping unchecked row 4 adds "4"
        // and shows the checked image.
        holder.ivFileCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object obj = view.getTag();
                boolean isCheck = false;
                if (null != obj) {
                    isCheck = (Boolean) obj;
                }
                if (!isCheck) {
                    checkList.add(String.valueOf(position));
                } else {
                    checkList.remove(String.valueOf(position));
                }
                ((ImageView) view)
                        .setImageResource(isCheck ? R.drawable.common_select_uncheck
                                : R.drawable.common_select_check);
                view.setTag(!isCheck);
            }
        });

        return convertView;
    }

    /**
     * Ignores its argument and returns the same folder drawable for every name.
     */
    private int getDirResource(String fileName) {
        return R.drawable.file_img_folder_normal;

    }

    public boolean isShowCheck() {
        return isShowCheck;
    }

    /**
     * Does not refresh the list; rows pick up the new visibility after notifyDataSetChanged, which
     * also clears checkList.
     */
    public void setShowCheck(boolean isShowCheck) {
        this.isShowCheck = isShowCheck;
    }

    /**
     * Caches a row's child views, looked up once when the row is inflated and kept in the row's
     * tag.
     */
    public class FileListViewHolder {
        public TextView fileName;
        public TextView createTime;
        public TextView fileSize;
        public TextView fileOwner;
        public ImageView nextDir;
        public ImageView filType;
        public ImageView ivFileCheck;
        public TextView createTimeMin;

        public FileListViewHolder(View convertView) {
            fileName = (TextView) convertView.findViewById(R.id.fileName);
            filType = (ImageView) convertView.findViewById(R.id.filType);
            nextDir = (ImageView) convertView.findViewById(R.id.nextDir);
            ivFileCheck = (ImageView) convertView.findViewById(R.id.share_file_item_iv_check);
            createTime = (TextView) convertView.findViewById(R.id.createTime);
            fileSize = (TextView) convertView.findViewById(R.id.fileSize);
            fileOwner = (TextView) convertView.findViewById(R.id.tv_fileowner);
            createTimeMin = (TextView) convertView.findViewById(R.id.createTimeMin);
        }
    }

}
