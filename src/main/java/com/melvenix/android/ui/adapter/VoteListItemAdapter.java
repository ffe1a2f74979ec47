/*
 * Shows vote options in one of two states chosen by showResult. In selection mode, tick marks
 * follow tempArry as setCurrent and setCurrentMul change it. In result mode, ticks follow the
 * user's own voted ids and each row shows a bar and a count. The caller sets the public fields
 * directly and calls notifyDataSetChanged afterwards, since setList, setCurrent and setCurrentMul
 * do not refresh the view.
 */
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
 * 投票的选项。投票前（或重新投票时）可以选择各选项；投票后或投票已结束时，
 * 各选项显示得票数及占totalAll的比例，并标出用户自己所选的选项。
 */
public class VoteListItemAdapter extends BaseAdapter {

    /** setCurrent的模式：单选 */
    private static final int MODE_SINGLE = 1;

    private final Context mContext;
    private List<VoteItem> mList = new ArrayList<VoteItem>();

    /** 当前选中的位置 */
    public List<Integer> tempArry = new ArrayList<Integer>();
    /** 用户已投选项的id，未投票时为null */
    public List<String> ownVoteItemCheckList;
    /** 用户正在重新投票 */
    public boolean reCheck;
    /** 已开始重新投票，且所选仍为原来的选项（见setCurrentMul） */
    public boolean bShow;
    /** 投票发起人的id */
    public String creater;
    /**
     * When true, rows show results, even during a re-vote.
     */
    public boolean end;
    /** 计算比例所用的总票数 */
    public int totalAll;

    public VoteListItemAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<VoteItem> list) {
        // A null list becomes empty. tempArry is left as it is, so positions chosen for an old
        // list carry over to the new one.
        mList = list == null ? new ArrayList<VoteItem>() : list;
    }

    /**
     * 选中position处的选项（多选时再次选择则取消）
     *
     * @param mode 1为单选，2为多选
     */
    public void setCurrent(int position, int mode) {
        // Positions outside the current list are ignored.
        if (position < 0 || position >= mList.size()) {
            return;
        }
        // Boxing first matters: remove with an Integer removes that value, while remove with an
        // int would remove by index.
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

    /** 以之前投过的选项作为初始选择 */
    public void setCurrentMul() {
        tempArry.clear();
        if (ownVoteItemCheckList == null) {
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            // Matches by item id, so positions are rebuilt for the current list order; e.g. own
            // ids [b] over items a,b,c gives [1].
            if (ownVoteItemCheckList.contains(mList.get(i).getId())) {
                tempArry.add(i);
            }
        }
    }

    private boolean showResult() {
        // Results show when the vote has ended, or when the user has a non-empty own vote list and
        // is not re-voting. An empty list counts as not voted.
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
        ImageView ivCheck = convertView.findViewById(R.id.vote_item_iv_check);
        TextView tvContent = convertView.findViewById(R.id.vote_item_tv_content);
        ProgressBar pbShare = convertView.findViewById(R.id.vote_item_pb_share);
        TextView tvCount = convertView.findViewById(R.id.vote_item_tv_count);

        tvContent.setText((position + 1) + ". " + item.getContent());
        boolean result = showResult();
        // In result mode the tick shows the saved vote; in selection mode it shows the current
        // choice.
        boolean picked = result ? ownVoteItemCheckList != null && ownVoteItemCheckList.contains(item.getId())
                : tempArry.contains(position);
        ivCheck.setImageResource(picked ? R.drawable.file_img_tick_down : R.drawable.file_img_tick_normal);
        // Results hide unpicked ticks with INVISIBLE, which keeps their space; in selection mode
        // every tick shows.
        ivCheck.setVisibility(result && !picked ? View.INVISIBLE : View.VISIBLE);
        pbShare.setVisibility(result ? View.VISIBLE : View.GONE);
        tvCount.setVisibility(result ? View.VISIBLE : View.GONE);
        if (result) {
            // Percent is rounded down, e.g. 7 of 30 votes gives 23. A total of zero or less gives
            // 0 instead of dividing by zero.
            int percent = totalAll > 0 ? item.count * 100 / totalAll : 0;
            pbShare.setMax(100);
            pbShare.setProgress(percent);
            tvCount.setText(mContext.getString(R.string.vote_item_count, item.count, percent));
        }
        return convertView;
    }
}
