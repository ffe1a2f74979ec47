/*
 * Shows the people already picked as cells with avatar and name; getView reuses rows through the
 * holder in the view tag and binds the PersonDetail at that position. setDatas replaces the list
 * and refreshes the view at once.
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

public class SelectedPersonAdapter extends BaseAdapter {
    private Context context;
    private List<PersonDetail> users;

    private LayoutInflater mInflater;

    public SelectedPersonAdapter(Context context,List<PersonDetail> users) {
        this.context = context;
        this.users = users;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null, since size() is called without a check.
        return  users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder personDetailHolder=null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_selected_person_item, null);
            personDetailHolder = new ViewHolder(convertView);
            convertView.setTag(personDetailHolder);
        }else {
            personDetailHolder=(ViewHolder)convertView.getTag();
        }
        final PersonDetail person=users.get(position);
        // The photo URL is resized to 180 before displayCommonRadixAvatar loads it into the avatar
        // view.
        String url = ImageLoaderUtils.getResizeUrl(person.photoUrl, 180);
        ImageLoaderUtils.displayCommonRadixAvatar(url,personDetailHolder.avatar);
        personDetailHolder.name.setText(person.name);
        return convertView;
    }

    /**
     * Keeps the new list by reference and calls notifyDataSetChanged so the shown rows follow at
     * once.
     */
    public void setDatas(List<PersonDetail> users){
        this.users =users;
        notifyDataSetChanged();
    }

    /**
     * Finds the avatar and name views once per inflated row.
     */
    class ViewHolder {
        ImageView avatar;
        TextView name;
        public ViewHolder(View convertView){
            avatar = (ImageView) convertView.findViewById(R.id.iv_user_avatar);
            name = (TextView) convertView.findViewById(R.id.tv_user_name);
        }
    }
}
