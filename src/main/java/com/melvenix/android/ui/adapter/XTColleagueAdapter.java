/*
 * Lists PersonDetail rows in the shared member layout. Three constructor flags decide whether the
 * department line, alphabet section headers and a right icon appear. Each row is inflated once and
 * tagged with a PersonDetailHolder, which wraps a CommonMemberHolder plus the header and part-time
 * views, and is fully rebound on every getView. Binding fills in a resized avatar, a partner tag,
 * the trimmed name and job title, and an activation label. The flags have no setters, so they are
 * fixed for the adapter's life.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class XTColleagueAdapter extends BaseAdapter {

    private Context mContext;
    private List<PersonDetail> mPersonDetails;
    private boolean isShowDepartment = false;
    private boolean isNeedAlphabet = false;
    private boolean isShowRightIcon = false;
    private final int ROUNDRADIX = 10;

    public XTColleagueAdapter(Context mContext, List<PersonDetail> mPersonDetails, boolean isShowDepartment,
                              boolean isNeedAlphabet, boolean isShowRightIcon) {
        this.mContext = mContext;
        this.mPersonDetails = mPersonDetails;
        this.isShowDepartment = isShowDepartment;
        this.isNeedAlphabet = isNeedAlphabet;
        this.isShowRightIcon = isShowRightIcon;
    }

    public void setDataSet(List<PersonDetail> list) {
        this.mPersonDetails = list;
    }

    @Override
    public int getCount() {
        return mPersonDetails != null ? mPersonDetails.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPersonDetails != null ? mPersonDetails.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        PersonDetailHolder holder;
        PersonDetail personDetail = mPersonDetails.get(position);
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.common_member_item, null);
            holder = new PersonDetailHolder(view);
            view.setTag(holder);
        } else {
            holder = (PersonDetailHolder) view.getTag();
        }

        setPersonDetailItem(holder, personDetail, position);

        return view;
    }


    private void setPersonDetailItem(PersonDetailHolder holder, PersonDetail personDetail, int position) {
        String username = personDetail.name;
        // The department line shows jobTitle, not a department field.
        String department = personDetail.jobTitle;
        String urlString = personDetail.photoUrl;
        //保持圆角一致
        urlString = ImageLoaderUtils.getResizeUrl(urlString, 180);
        ImageLoaderUtils.displayImage(urlString, holder.memberHolder.avatar,
                R.drawable.common_img_userpic_normal, false, 90);
        // 兼职
        holder.partTimeJob.setVisibility(View.INVISIBLE);

        // This visibility can be overridden further down: with an empty or literal "null" job
        // title the line is hidden even when isShowDepartment is true.
        if (isShowDepartment) {
            holder.memberHolder.tvDepartment.setVisibility(View.VISIBLE);
        } else {
            holder.memberHolder.tvDepartment.setVisibility(View.GONE);
        }

        if (personDetail.partnerType == 1) {
            //合作客户标识
            holder.memberHolder.tip_person_businesspartner.setVisibility(View.VISIBLE);

        } else {
            holder.memberHolder.tip_person_businesspartner.setVisibility(View.GONE);
        }
        // Headers are touched only when isNeedAlphabet is set; since the flag is fixed, rows never
        // switch between modes.
        if (isNeedAlphabet) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(personDetail.stort);
            holder.titleLayout.setVisibility(View.VISIBLE);
            // Example: for entries A1, A2 and B1, with isFirstAlphabet true on A1 and B1, rows A1
            // and B1 show their header and A2 hides it. Position 0 shows a header whatever its
            // flag is.
            if (position == 0) {// 排在第一个的数据，显示首字母

                holder.titleLayout.setVisibility(View.VISIBLE);

            } else {
                if (personDetail.isFirstAlphabet) {// 是该命区域第一个数据

                    holder.titleLayout.setVisibility(View.VISIBLE);

                } else {

                    holder.titleLayout.setVisibility(View.GONE);

                }
            }
        }

        if (isShowRightIcon) {
            holder.memberHolder.rightIcon.setVisibility(View.VISIBLE);
        } else {
            holder.memberHolder.rightIcon.setVisibility(View.GONE);
        }

        // The literal string "null" is treated like empty text, and names are trimmed before
        // display.
        if (StringUtils.hasText(username) && !"null".equals(username)) {
           
            holder.memberHolder.tvName.setText(username.trim());

        } else {
            holder.memberHolder.tvName.setText("");
        }
        if (StringUtils.hasText(department) && !"null".equals(department)) {
            
            holder.memberHolder.tvDepartment.setText(department.trim());

        } else {
            holder.memberHolder.tvDepartment.setText("");
            holder.memberHolder.tvDepartment.setVisibility(View.GONE);
        }

        // A hasOpened value of -1 shows the canceled label. Otherwise hasOpened() decides, and the
        // label is hidden when it returns true.
        if (personDetail.hasOpened == -1) {
            holder.memberHolder.tv_unactivated.setVisibility(View.VISIBLE);
            holder.memberHolder.tv_unactivated.setText(mContext.getResources().getString(R.string.canceled));
        } else {

            holder.memberHolder.tv_unactivated.setVisibility(personDetail.hasOpened() ? View.GONE
                    : View.VISIBLE);

            // Text is set only for the not-opened case; an opened row hides the view, so stale
            // text there is never shown.
            if (!personDetail.hasOpened()) {
                holder.memberHolder.tv_unactivated
                        .setText(mContext.getResources().getString(R.string.unactivated));
            }

        }
    }

    private class PersonDetailHolder {

        LinearLayout titleLayout;
        TextView title;
        TextView partTimeJob;
        CommonMemberHolder memberHolder;

        public PersonDetailHolder(View view) {
            titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
            // The title id comes from the library R class, unlike the other ids.
            title = (TextView) view.findViewById(com.melvenix.lib.R.id.title);
            partTimeJob = (TextView) view.findViewById(R.id.partTimeJob);
            memberHolder = new CommonMemberHolder(view);
        }

    }

}
