/*
 * Lists saved drafts. Each row shows a title chosen by draft mode, an optional group-origin line,
 * a photo or video icon next to the time, the formatted creation time, and the content. The list
 * comes from the constructor or setDrafts. getCount dereferences it directly, so after the
 * one-argument constructor, setDrafts must be called before the adapter is attached.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvenix.android.domain.Draft;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 草稿箱列表Adapter
*/
public class DraftAdapter extends BaseAdapter {

    /**
     * One Date is reused for every row; its time is overwritten in each getView before it is
     * formatted.
     */
    private Date mDate = new Date(0);
    private Context mContext;
    private ArrayList<Draft> mDrafts;

    public DraftAdapter(Context context , ArrayList<Draft> drafts) {
        mContext = context;
        setDrafts(drafts);
    }
    public DraftAdapter(Context context) {
        this(context,null);
    }

    public void setDrafts(ArrayList<Draft> drafts) {
        mDrafts = drafts;
    }
    @Override
    public int getCount() {
        return mDrafts.size();
    }
    @Override
    public Object getItem(int pos) {
        return mDrafts.get(pos);
    }
    @Override
    public long getItemId(int pos) {
        // Every item reports id 0.
        return 0;
    }
    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {

        // There is no holder, so the four children are looked up again on every bind.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.status_draft_item, null);
        }
        Draft draft = mDrafts.get(position);

        TextView tvTitle = (TextView) view.findViewById(R.id.status_draft_item_title);
        TextView tvTime = (TextView) view.findViewById(R.id.status_draft_item_time);
        TextView tvContent = (TextView) view.findViewById(R.id.status_draft_item_content);
        TextView tvFrom = (TextView) view.findViewById(R.id.status_draft_item_comefrom);

        // Modes 0 and 3 both use the post title. Any other mode leaves whatever title the recycled
        // view already had.
        switch (draft.getMode()) {
            case 0:
            case 3:
                tvTitle.setText(R.string.footer_menu_weibo);
                break;
            case 1:
                tvTitle.setText(R.string.inbox_type_comment);
                break;
            case 2:
                tvTitle.setText(R.string.forward);
                break;
        }

        // An empty group id hides the origin line. Otherwise the from_group format string is
        // filled with the group name.
        if (Utils.isEmptyString(draft.getGroupID())) {
            tvFrom.setVisibility(View.GONE);
        } else {
            tvFrom.setVisibility(View.VISIBLE);
            String st = tvFrom.getResources().getString(R.string.from_group);
            String from = String.format(st, draft.getGroupName());
            tvFrom.setText(from);
        }

        // Photos take precedence over videos. With neither, the drawable is cleared so a recycled
        // row loses its old icon.
        if (draft.getPhotoAttachments() != null && draft.getPhotoAttachments().size()>0){
            tvTime.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.user_img_pic_normal),null,null,null);
        }else if (draft.getVideoAttachments() != null && draft.getVideoAttachments().size()>0){
            tvTime.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.user_img_video_normal),null,null,null);
        }else{
            tvTime.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        }

        mDate.setTime(draft.getCreateAt());

        // Utils.getDatePattern chooses the pattern from the timestamp, and a new formatter is
        // built on each bind.
        tvTime.setText(new SimpleDateFormat(Utils.getDatePattern(mDate.getTime())).format(mDate));
        tvContent.setText(draft.getContent());
        return view;
    }

}
