package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvenix.android.domain.VoteItem;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of a vote. Before voting (or while voting again) each option can be picked; after
 * voting, or when the vote ended, each option shows its votes and share of totalAll, the user's own
 * picks marked.
 */
public class VoteListItemAdapter extends BaseAdapter {

    /** setCurrent mode: one option only */
    private static final int MODE_SINGLE = 1;

    private final Context mContext;
    private List<VoteItem> mList = new ArrayList<VoteItem>();

    /** positions picked now */
    public List<Integer> tempArry = new ArrayList<Integer>();
    /** ids of the options the user voted for, null if he did not vote */
    public List<String> ownVoteItemCheckList;
    /** the user is voting again */
    public boolean reCheck;
    /** voting again has started and the picks are still the old ones (see setCurrentMul) */
    public boolean bShow;
    /** id of the creator of the vote */
    public String creater;
    public boolean end;
    /** votes the shares are counted against */
    public int totalAll;

    public VoteListItemAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<VoteItem> list) {
        mList = list == null ? new ArrayList<VoteItem>() : list;
    }

    /**
     * pick (or, for several options, un-pick) the option at position
     *
     * @param mode 1 single choice, 2 multiple choice
     */
    public void setCurrent(int position, int mode) {
        if (position < 0 || position >= mList.size()) {
            return;
        }
        Integer pos = position;
        if (mode == MODE_SINGLE) {
            tempArry.clear();
            tempArry.add(pos);
        } else if (tempArry.contains(pos)) {
            tempArry.remove(pos);
        } else {
            tempArry.add(pos);
        }
    }

    /** start the picks from the options voted for before */
    public void setCurrentMul() {
        tempArry.clear();
        if (ownVoteItemCheckList == null) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            if (ownVoteItemCheckList.contains(mList.get(i).getId())) {
                tempArry.add(i);
            }
        }
    }

    private boolean showResult() {
        return end || (ownVoteItemCheckList != null && !ownVoteItemCheckList.isEmpty() && !reCheck);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.vote_list_item, parent, false);
        }
        VoteItem item = mList.get(position);
        ImageView ivCheck = (ImageView) convertView.findViewById(R.id.vote_item_iv_check);
        TextView tvContent = (TextView) convertView.findViewById(R.id.vote_item_tv_content);
        ProgressBar pbShare = (ProgressBar) convertView.findViewById(R.id.vote_item_pb_share);
        TextView tvCount = (TextView) convertView.findViewById(R.id.vote_item_tv_count);

        tvContent.setText((position + 1) + ". " + item.getContent());
        boolean result = showResult();
        boolean picked = result ? ownVoteItemCheckList != null && ownVoteItemCheckList.contains(item.getId())
                : tempArry.contains(position);
        ivCheck.setImageResource(picked ? R.drawable.file_img_tick_down : R.drawable.file_img_tick_normal);
        ivCheck.setVisibility(result && !picked ? View.INVISIBLE : View.VISIBLE);
        pbShare.setVisibility(result ? View.VISIBLE : View.GONE);
        tvCount.setVisibility(result ? View.VISIBLE : View.GONE);
        if (result) {
            int percent = totalAll > 0 ? item.count * 100 / totalAll : 0;
            pbShare.setMax(100);
            pbShare.setProgress(percent);
            tvCount.setText(mContext.getString(R.string.vote_item_count, item.count, percent));
        }
        return convertView;
    }
}
