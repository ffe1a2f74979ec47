/*
 * Binds timeline statuses from a cursor that the caller swaps in later. newView inflates the card
 * layout. bindView wraps the row in a new TimelineItemView, passes it the group flag, the data
 * helper and the office service if one is set, and fills it from the status at the cursor's
 * current row.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.dao.StatusDataHelper;
import com.melvenix.android.domain.Status;
import com.melvenix.android.ui.baseview.impl.TimelineItemView;
import com.melvenix.client.R;

/**
 * 时间线的动态，来自对应StatusDataHelper / GroupStatusDataHelper的cursor，
 * 每条动态显示为一张TimelineItemView卡片。
 */
public class TimelineAdapter extends CursorAdapter {

    private final Context mContext;
    private final AbstractDataHelper<Status> mDataHelper;
    private boolean isGroup;
    private OfficeService mService;

    public TimelineAdapter(Context context, AbstractDataHelper<Status> dataHelper) {
        // Starts with no cursor and with auto-requery off, so rows appear only after the caller
        // supplies a cursor.
        super(context, null, false);
        mContext = context;
        mDataHelper = dataHelper;
    }

    /** 单个小组的动态：卡片上不显示小组名 */
    public void setIfInGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public void setOfficeService(OfficeService service) {
        mService = service;
    }

    @Override
    public Object getItem(int position) {
        Cursor cursor = getCursor();
        // A missing cursor, or a position the cursor cannot move to, gives null. Otherwise the
        // status is read from that row, which also moves the shared cursor.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return StatusDataHelper.fromCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.fag_timeline_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TimelineItemView itemView = new TimelineItemView(mContext, view, R.layout.fag_timeline_item, isGroup,
                mDataHelper);
        // The service is handed over only when set, and before getDataView fills the card.
        if (mService != null) {
            itemView.setOfficeService(mService);
        }
        itemView.getDataView(StatusDataHelper.fromCursor(cursor));
    }
}
