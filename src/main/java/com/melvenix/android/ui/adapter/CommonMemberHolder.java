/*
 * Caches the child views of one member row so adapters look each child up once, not on every bind.
 * initConvertView inflates the member item layout only when it gets no recycled view, and stores a
 * new holder as that view's tag. returnHolder reads the tag back, so it must only get views that
 * went through initConvertView, or through the constructor followed by setTag.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.client.R;

public class CommonMemberHolder {

    public ImageView avatar;
    public ImageView vipIcon;
    public ImageView openedHintIcon;
    public TextView tvName;
    public TextView tvDepartment;
    public TextView tvTime;
    public TextView tvCount;
    public ImageView rightIcon;
    public ImageView leftIcon;
    public ImageView tip_person_businesspartner;
    public TextView tv_unactivated;
    public View memberInfoView;

    /**
     * Each child is looked up once here. An id missing from the inflated layout leaves its field
     * null, and later binds would throw on that field.
     */
    public CommonMemberHolder(View convertView) {
        avatar = (ImageView) convertView.findViewById(R.id.common_member_item_iv_avatar);
        vipIcon = (ImageView) convertView.findViewById(R.id.common_member_item_iv_vip);
        openedHintIcon = (ImageView) convertView.findViewById(R.id.common_member_item_iv_open);

        tvName = (TextView) convertView.findViewById(R.id.common_member_item_tv_name);
        tvDepartment = (TextView) convertView.findViewById(R.id.common_member_item_tv_department);
        tvTime = (TextView) convertView.findViewById(R.id.common_member_item_tv_time);

        tvCount = (TextView) convertView.findViewById(R.id.common_member_item_tv_count);

        rightIcon = (ImageView) convertView.findViewById(R.id.common_member_item_iv_righticon);
        leftIcon = (ImageView) convertView.findViewById(R.id.common_member_item_iv_lefticon);

        tip_person_businesspartner = (ImageView) convertView.findViewById(R.id.tip_person_businesspartner);

        tv_unactivated = (TextView) convertView.findViewById(R.id.tv_unactivated);

        memberInfoView = convertView.findViewById(R.id.common_member_info);
    }

    /**
     * A non-null recycled view comes back unchanged, so it must already carry a holder tag.
     * Inflating with a null parent means the root's layout attributes get no parent params.
     */
    public static View initConvertView(Context context, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.common_member_item, null);
            CommonMemberHolder holder = new CommonMemberHolder(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Returns null for a view with no tag, and throws ClassCastException if the tag is some other
     * type.
     */
    public static CommonMemberHolder returnHolder(View convertView) {
        return (CommonMemberHolder) convertView.getTag();
    }

}
