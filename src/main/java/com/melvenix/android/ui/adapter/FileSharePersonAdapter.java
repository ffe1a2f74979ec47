/*
 * Shows the people a file is shared with: each row has a name, a round avatar from a resized photo
 * URL, and a delete marker for entries whose hasOpened is -1. Row views are cached in a holder
 * stored as the row's tag. setDataSet only swaps the list reference, so the caller must call
 * notifyDataSetChanged.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class FileSharePersonAdapter extends BaseAdapter {

    private List<PersonDetail> mDatas;
    private Context ctx;
    public String type = "";

    public FileSharePersonAdapter(Context aCtx, List<PersonDetail> datas) {
        super();
        ctx = aCtx;
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, though getItem and getView index it without a check.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FileSharePersonHolder holder;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.file_shareperson_item, null);
            holder = new FileSharePersonHolder();
            holder.portrait = (ImageView) convertView.findViewById(R.id.photo);
            holder.tv_fileshare_name = (TextView) convertView.findViewById(R.id.tv_fileshare_name);
            holder.header_person_delete = (ImageView) convertView.findViewById(R.id.header_person_delete);
            convertView.setTag(holder);
        } else {
            holder = (FileSharePersonHolder) convertView.getTag();
        }
        // A null entry is replaced with a blank PersonDetail, so the row shows an empty name and
        // the loader receives that object's default photoUrl.
        PersonDetail personItem = mDatas.get(position);
        if (personItem == null) {
            personItem = new PersonDetail();
            personItem.name = "";
        }
        holder.tv_fileshare_name.setText(personItem.name);
        // A hasOpened of -1 shows the delete marker and any other value hides it, which also
        // resets recycled rows.
        if (personItem.hasOpened == -1) {
            holder.header_person_delete.setVisibility(View.VISIBLE);
        } else {
            holder.header_person_delete.setVisibility(View.GONE);
        }
        // The photo URL is resized with 180 and loaded as a common round avatar.
        String portraitUrl = ImageLoaderUtils.getResizeUrl(personItem.photoUrl, 180);
        ImageLoaderUtils.displayCommonRadixAvatar(portraitUrl, holder.portrait);
        return convertView;
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public class FileSharePersonHolder {
        public ImageView portrait;
        public TextView tv_fileshare_name;
        public ImageView header_person_delete;
    }

    public void setDataSet(List<PersonDetail> datas) {
        mDatas = datas;
    }

}
