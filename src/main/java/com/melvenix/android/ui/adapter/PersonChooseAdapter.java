/*
 * Shows a checklist of people: getView inflates a row or reuses one, then displayViewLayout fills
 * in the name, job title, avatar, check mark and status tags from one PersonDetail. originalDatas
 * supplies the rows, while selectedPersons only decides which rows show the checked icon. setDatas
 * swaps the row list but refills the existing selection list in place, so every holder of that
 * list object sees the new selection. Neither setter refreshes the view; a shown list changes only
 * after notifyDataSetChanged.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class PersonChooseAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Checked with contains, so a row counts as selected when PersonDetail.equals matches one of
     * its entries.
     */
    private List<PersonDetail> selectedPersons;
    private List<PersonDetail> originalDatas;

    public PersonChooseAdapter(Context context,
                               List<PersonDetail> originalDatas,
                               List<PersonDetail> selectedPersons) {
        super();
        mContext = context;
        this.originalDatas = originalDatas;
        this.selectedPersons = selectedPersons;
    }

    /**
     * The selection is copied into the held list rather than replacing it, so the held list must
     * be non-null; the row list is kept by reference.
     */
    public void setDatas(List<PersonDetail> originalDatas, List<PersonDetail> selectedPersons) {
        this.originalDatas = originalDatas;
        this.selectedPersons.clear();
        this.selectedPersons.addAll(selectedPersons);
    }

    public void setOriginalDatas(List<PersonDetail> originalDatas) {
        this.originalDatas = originalDatas;
    }

    @Override
    public int getCount() {
        // A null row list reports zero rows, so getView is never asked to index a null list.
        return originalDatas != null ? originalDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return originalDatas != null ? originalDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonChooseHolder personChooseHolder = null;
        // Only a freshly inflated row gets a new holder; a recycled row brings back the one stored
        // in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.common_member_item, null);
            personChooseHolder = new PersonChooseHolder(convertView);
            convertView.setTag(personChooseHolder);
        } else {
            personChooseHolder = (PersonChooseHolder) convertView.getTag();
        }
        displayViewLayout(personChooseHolder, originalDatas.get(position));
        return convertView;
    }

    private void displayViewLayout(PersonChooseHolder personChooseHolder, PersonDetail personDetail) {
        personChooseHolder.memberHolder.rightIcon.setVisibility(View.GONE);
        String name = personDetail.name;
        String department = personDetail.jobTitle;
        String url = ImageLoaderUtils.getResizeUrl(personDetail.photoUrl, 180);
        ImageLoaderUtils.displayImage(url, personChooseHolder.memberHolder.avatar, R.drawable.common_img_people, false, 90);

        // The literal text "null" counts as a missing value, so such a name shows an empty label.
        if (StringUtils.hasText(name) && !"null".equals(name)) {
            personChooseHolder.memberHolder.tvName.setText(name);
        } else {
            personChooseHolder.memberHolder.tvName.setText("");
        }
        // A missing job title also hides its label with GONE, so the row shows no blank line.
        if (StringUtils.hasText(department) && !"null".equals(department)) {
            personChooseHolder.memberHolder.tvDepartment.setText(department);
            personChooseHolder.memberHolder.tvDepartment.setVisibility(View.VISIBLE);
        } else {
            personChooseHolder.memberHolder.tvDepartment.setText("");
            personChooseHolder.memberHolder.tvDepartment.setVisibility(View.GONE);
        }
        if (selectedPersons != null && selectedPersons.contains(personDetail)) {
            personChooseHolder.memberHolder.leftIcon.setImageResource(R.drawable.common_select_check);
        } else {
            personChooseHolder.memberHolder.leftIcon.setImageResource(R.drawable.common_select_uncheck);
        }
        personChooseHolder.memberHolder.leftIcon.setVisibility(View.VISIBLE);
        // A hasOpened value of -1 wins and shows the canceled label; any other value defers to
        // hasOpened(), and the unactivated label appears only when that returns false.
        if (personDetail.hasOpened == -1) {
            personChooseHolder.memberHolder.tv_unactivated.setVisibility(View.VISIBLE);
            personChooseHolder.memberHolder.tv_unactivated.setText(mContext.getResources().getString(R.string.canceled));
        } else {
            personChooseHolder.memberHolder.tv_unactivated.setVisibility(personDetail.hasOpened() ? View.GONE : View.VISIBLE);
            if (!personDetail.hasOpened()) {
                personChooseHolder.memberHolder.tv_unactivated.setText(mContext.getResources().getString(R.string.unactivated));
            }
        }
        // Only a partnerType of exactly 1 shows the partner tag.
        if (personDetail.partnerType == 1) {
            personChooseHolder.memberHolder.tip_person_businesspartner.setVisibility(View.VISIBLE);
        } else {
            personChooseHolder.memberHolder.tip_person_businesspartner.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps a CommonMemberHolder built once per inflated row.
     */
    public class PersonChooseHolder {
        private CommonMemberHolder memberHolder;

        public PersonChooseHolder(View convertView) {
            memberHolder = new CommonMemberHolder(convertView);
        }
    }
}
