/*
 * Lists enterprises in a drawer and marks the current one by comparing DfineAction.currentOpenId
 * plus the enterprise id against the stored "switch_company_current" value. The current entry
 * shows its icon in black text with no badge. Every other entry hides the icon and shows an unread
 * badge when it has messages. Status 3 is applied last and overrides both cases with a
 * pending-audit label and icon, hiding the badge. setDatas either adopts the given list or copies
 * into the one already held.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.Enterprise;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import java.util.List;

public class DrawerFontListAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Stays null until setDatas is called; until then getCount reports 0.
     */
    private List<Enterprise> networks = null;

    public DrawerFontListAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return networks != null ? networks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return networks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The first list passed in is adopted as is. Later calls clear it and refill it in place, so
     * the caller's first list is changed from then on, and a null argument then throws in addAll.
     */
    public void setDatas(List<Enterprise> datas) {
        if (networks != null) {
            networks.clear();
            networks.addAll(datas);
        } else
            this.networks = datas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.drawercontent_fontlisitem, null);
            holder = new ViewHolder();
            holder.im = (ImageView) convertView.findViewById(R.id.drawercontent_portrait);
            holder.title = (TextView) convertView.findViewById(R.id.drawercontent_title);
            holder.flUnreadCount = convertView.findViewById(R.id.drawercontent_fl_unreadcount);
            holder.beingInvittingStatus = (TextView) convertView.findViewById(R.id.status_being_invited);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (networks != null && networks.size() > 0) {
            // The invitation label is reset on every bind so a recycled row does not keep it; it
            // is shown again only for status 3.
            holder.beingInvittingStatus.setVisibility(View.GONE);
            Enterprise wk = networks.get(position);

            final String company_eid = DfineAction.currentOpenId + wk.id;
            final String company = AppSPConfigModule.getInstance().fetchString("switch_company_current");
            holder.title.setText(wk.name.toString());
            //未读消息个数
            BadgeView badgeView = (BadgeView) holder.flUnreadCount.getTag();
            if (null == badgeView) {
                badgeView = new BadgeView(mContext, holder.flUnreadCount);
                badgeView.setBadgePosition(5);
                holder.flUnreadCount.setTag(badgeView);
            }
            if (company_eid.equals(company)) {
                holder.im.setVisibility(View.VISIBLE);
                holder.title.setTextColor(mContext.getResources().getColor(R.color.black));
                badgeView.hide();
            } else {
                holder.im.setVisibility(View.INVISIBLE);
                // The count is capped for display: 150 shows "99+", 5 shows "5", and 0 or less
                // hides the badge.
                if (0 < wk.msg_count) {
                    badgeView.setText(wk.msg_count > 99 ? "99+" : String.valueOf(wk.msg_count));
                    badgeView.show(R.drawable.common_img_new_normal);
                } else {
                    badgeView.hide();
                }
            }
            // Because this runs after the current/other branch, status 3 forces the icon visible
            // and the badge hidden even for the current enterprise.
            if (wk.status == 3) {
                holder.im.setImageDrawable(mContext.getResources().getDrawable(R.drawable.menu_img_djrtb_normal));
                holder.im.setVisibility(View.VISIBLE);
                //show beingInvittingUi
                holder.beingInvittingStatus.setVisibility(View.VISIBLE);
                holder.beingInvittingStatus.setText(R.string.pending_audit);
                badgeView.hide();
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView im;
        private TextView title;
        private View flUnreadCount;
        private TextView beingInvittingStatus;
    }
}
