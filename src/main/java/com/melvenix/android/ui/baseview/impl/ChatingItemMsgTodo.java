package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.baseview.BaseViewTemplate;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.SchemeUtil;
import com.melvenix.android.util.TodoMsgStatusUtil;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;

public class ChatingItemMsgTodo extends BaseViewTemplate<RecMessageItem, ChatingItemMsgTodoHolder> {
    private static ChatingItemMsgTodo instance = null;
    private onTodoLongClickListener mListener = null;

    public static ChatingItemMsgTodo getInstance(View convertView) {
        if (instance == null) {
            instance = new ChatingItemMsgTodo();
        }
        instance.initViewHolder(convertView);
        return instance;
    }

    @Override
    public ChatingItemMsgTodoHolder returnNewViewHolder(View convertView) {
        return new ChatingItemMsgTodoHolder(convertView);
    }

    public void setMyTime(RecMessageItem curItem, RecMessageItem preItem) {
        if (preItem == null) {
            mHolder.tvMsgDate.setText(DateUtils.getFormatMyChDayStr(curItem.sendTime));
        } else if (!DateUtils.isSameDay(preItem.sendTime, curItem.sendTime)) {
            mHolder.tvMsgDate.setText(DateUtils.getFormatMyChDayStr(curItem.sendTime));
        }
        mHolder.itemDetail.setVisibility(View.GONE);
    }

    public String getStringById(Context context, int id) {
        return context.getResources().getString(id).toString();
    }

    @Override
    public void bindView(final RecMessageItem data) {
        if (data.param != null && !data.param.isEmpty()) {
            mHolder.itemDetail.setVisibility(View.VISIBLE);
            final MessageAttach attach = data.param.get(0);
            ImageLoaderUtils.displayImage(attach.picUrl, mHolder.avatar, R.drawable.small_image_icon_r);
            mHolder.tvTitle.setText(attach.title);
            String dateText = DateUtils.getFormatMyChDayStr(attach.dateTime);

            if (TextUtils.isEmpty(dateText)) {
                dateText = "<" + mHolder.itemDetail.getContext().getResources().getString(R.string.unknown).toString()
                        + ">";
            } else if (dateText.equals(getStringById(mHolder.itemDetail.getContext(), R.string.today))) {
                dateText = DateUtils.getFormatHmStr(attach.dateTime);
            }
            mHolder.tvTime.setText(dateText);
            SpannableString spannableString = VerifyTools.getHighLightText(attach.name, "\\[(.*?)\\]\\n",
                    mHolder.tvContent.getContext().getResources().getColor(R.color.high_text_color), true);
            mHolder.tvContent.setText(spannableString);

            mHolder.mUnreadPoint.setVisibility(View.GONE);
            // 根据云之家消息规则 状态为0的为未读 显示为小红点
            if (data.mTodoStatusItem.readStatus == 0) {
                mHolder.mUnreadPoint.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(data.mTodoStatusItem.todoStatus)) {
                String DONE = "done";
                String UNDO = "undo";
                String CANCEL = "cancel";
                String DELETE = "delete";
                if (DONE.equals(data.mTodoStatusItem.todoStatus)) {
                    //已处理--灰色
                    mHolder.todo_status_text.setText(R.string.has_handle);
                    mHolder.todo_status_text.setTextColor(Color.parseColor("#888888"));
                } else if (UNDO.equals(data.mTodoStatusItem.todoStatus)) {
                    // 等待处理
                    mHolder.todo_status_text.setText(R.string.waite_handle);
                    mHolder.todo_status_text.setTextColor(Color.parseColor("#e50000"));// 变为红色
                } else if (CANCEL.equals(data.mTodoStatusItem.todoStatus)) {
                    // 取消
                    mHolder.todo_status_text.setText(R.string.cancel_msg);
                } else if (DELETE.equals(data.mTodoStatusItem.todoStatus)) {
                    mHolder.todo_status_text.setText(R.string.delete_msg);
                } else {
                    mHolder.todo_status_text.setText(data.mTodoStatusItem.todoStatus);
                }
            } else {
                mHolder.todo_status_text.setText("");
            }
            mHolder.itemDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SchemeUtil.gotoLightAppOrScheme(mHolder.itemDetail.getContext(), attach.value, attach.appid,
                            attach.name, attach.title, data);
                    TodoMsgStatusUtil.setMsgReadAndDone(data, true, null);
                }
            });
            mHolder.itemDetail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean b = false;
                    if (mListener != null) {
                        mListener.onLongClick(data);
                        b = true;
                    }
                    return b;
                }
            });
        }
    }

    public void setOnTodoLongClickListener(onTodoLongClickListener listener) {
        mListener = listener;
    }

    public static interface onTodoLongClickListener {
        public boolean onLongClick(RecMessageItem item);
    }
}
