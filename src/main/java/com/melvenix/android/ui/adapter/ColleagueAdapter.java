/*
 * Shows AddressBook contacts as rows with an avatar, a name, a department and a mark for collected
 * contacts. In alphabet mode the rows show a letter heading instead of that mark. getView reuses
 * rows through ColleagueViewHolder, which wraps a CommonMemberHolder for the shared member views,
 * and setColleagueInfos fills the row on each binding.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.AddressBook;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;

import java.util.List;

public class ColleagueAdapter extends BaseAdapter {
    
    private Context mContext;
    
    private List<AddressBook> addressBooks;
    /**
     * Fixed at construction; switches rows into alphabet-heading mode.
     */
    private boolean isNeedAlphabet = false;
    
    public ColleagueAdapter(Context mContext, List<AddressBook> addressBooks, boolean isNeedAlphabet) {
        this.mContext = mContext;
        this.addressBooks = addressBooks;
        this.isNeedAlphabet = isNeedAlphabet;
    }
    
    public void setDataSet(List<AddressBook> addressBooks) {
        this.addressBooks = addressBooks;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested from getView in that case.
        return addressBooks != null ? addressBooks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return addressBooks != null ? addressBooks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    private class ColleagueViewHolder {
        
        LinearLayout titleLayout;

        TextView title;
        
        /**
         * Set to the bound contact's id on every binding.
         */
        String id;
        
        CommonMemberHolder memberHolder; 
        
        public ColleagueViewHolder(View convertView) {
            titleLayout = (LinearLayout)convertView.findViewById(R.id.titleLayout);
            title = (TextView) convertView.findViewById(com.melvenix.lib.R.id.title);
            memberHolder = new CommonMemberHolder(convertView);
        }
    }
    
    private void setColleagueInfos(ColleagueViewHolder colleagueViewHolder, AddressBook addressBook, int position) {
        String name = addressBook.name;
        String department = addressBook.department;
        
        colleagueViewHolder.id = addressBook.id;
        
        if (StringUtils.hasText(addressBook.ProfileImageURL)) {
            // The avatar URL is requested resized to 180 before loading, and the default user
            // picture is used when there is no URL.
            String url = ImageLoaderUtils.getResizeUrl(addressBook.ProfileImageURL, 180);
            ImageLoaderUtils.displayImage(url, colleagueViewHolder.memberHolder.avatar, R.drawable.common_img_userpic_normal);
        } else {
            colleagueViewHolder.memberHolder.avatar.setImageResource(R.drawable.common_img_userpic_normal);
        }
        
        // Set before the alphabet branch, which then hides the mark whatever the collect value is.
        colleagueViewHolder.memberHolder.rightIcon.setVisibility(addressBook.collect ? View.VISIBLE : View.GONE);
        colleagueViewHolder.memberHolder.tvName.setText(name);
        
        // A literal "null" department string is shown as empty, the same as a missing one.
        if (!StringUtils.hasText(department) || "null".equals(department)) {
            colleagueViewHolder.memberHolder.tvDepartment.setText("");
        } else {
            colleagueViewHolder.memberHolder.tvDepartment.setText(department);
        }
        
        if (isNeedAlphabet) {
            colleagueViewHolder.memberHolder.rightIcon.setVisibility(View.GONE);
            colleagueViewHolder.title.setVisibility(View.VISIBLE);
            colleagueViewHolder.title.setText(addressBook.stort);
            // The first row always shows the heading block. Other rows hide it when the contact's
            // isProtected is true and show it otherwise.
            if (position == 0) {
                colleagueViewHolder.titleLayout.setVisibility(View.VISIBLE);
            } else {
                colleagueViewHolder.titleLayout.setVisibility(addressBook.isProtected?View.GONE:View.VISIBLE);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColleagueViewHolder colleagueViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.colleague_list_item, null);
            colleagueViewHolder = new ColleagueViewHolder(convertView); 
            convertView.setTag(colleagueViewHolder);
        } else {
            // Recycled rows carry the holder that was set in their tag at inflation.
            colleagueViewHolder = (ColleagueViewHolder) convertView.getTag();
        }
        
        // Reads addressBooks directly and relies on getCount having already returned non-zero.
        setColleagueInfos(colleagueViewHolder, addressBooks.get(position), position);
        
        return convertView;
    }

}
