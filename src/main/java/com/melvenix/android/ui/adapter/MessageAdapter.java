/*
 * Shows message sessions from a database Cursor, turning each row into a CommonMessage through the
 * MessageListBuilder listener and drawing it into a fag_message_item layout. CursorAdapter calls
 * newView to inflate a row and bindView to fill it. bindView funnels into makeView, which sets the
 * photos, unread badge, name, text, send state, time, mark and detail arrow. The number of visible
 * rows is capped by the builder's getShowCount, and with no builder every row becomes an empty
 * CommonMessage. Photo clicks go to the listener set through setOnPhotoClickListener.
 */
package com.melvenix.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.CommonMessage;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.ui.view.MessageListBuilder;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageAdapter extends CursorAdapter {
    /**
     * Converts cursor rows to messages and decides how many rows to show; may be null.
     */
    private MessageListBuilder.MessageListBuilderListener mBuilder;
    /**
     * IDs of the four photo slots; imageViews is refilled on every makeView call, so it only holds
     * the views of the row bound last.
     */
    private int[] imageIDs = {R.id.message_item_iv_photo1,
            R.id.message_item_iv_photo2, R.id.message_item_iv_photo3,
            R.id.message_item_iv_photo4};
    private ImageView[] imageViews = new ImageView[imageIDs.length];
    private View.OnClickListener mClickListener;

    public MessageAdapter(Context context, MessageListBuilder.MessageListBuilderListener builder) {
        // Starts with no cursor and no auto-requery; rows appear only once a cursor is given
        // through CursorAdapter's changeCursor or swapCursor.
        super(context, null, false);
        mBuilder = builder;
    }

    public void setOnPhotoClickListener(View.OnClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    @Override
    public CommonMessage getItem(int position) {
        CommonMessage msg;
        if (mBuilder != null) {
            // Moves the shared cursor, so code reading that cursor afterwards sees it at this
            // position.
            mCursor.moveToPosition(position);
            msg = (CommonMessage) mBuilder.fromCursor(mCursor);
        } else {
            msg = new CommonMessage();
        }
        return msg;
    }

    @Override
    public int getCount() {
        int size = super.getCount();
        int show = 0;
        if (mBuilder == null || mCursor == null) {
            show = 0;
        } else {
            show = mBuilder.getShowCount(mCursor);
        }
        // Lists at most what the builder allows: with 20 cursor rows and a show count of 5, only 5
        // rows appear; with no builder or cursor the list is empty.
        return Math.min(size, show);
    }

    public View makeView(View convertView, CommonMessage message, View.OnClickListener listener,
                         View.OnLongClickListener longListener) {

        LinearLayout item = null;
        if (convertView == null)
            item = (LinearLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.fag_message_item, null);
        else
            item = (LinearLayout) convertView;
        // The message is stored on the row and on the photo area so click handlers can tell which
        // message was tapped.
        item.setTag(message);
        if (longListener != null)
            item.setOnLongClickListener(longListener);
        item.setBackgroundResource(message.mBackgroundId);

        item.findViewById(R.id.message_item_ly_photo).setTag(message);
        item.findViewById(R.id.message_item_ly_photo).setOnClickListener(
                listener);
        // All four slots are hidden first so a recycled row shows only as many photos as this
        // message has.
        for (int i = 0; i < imageIDs.length; i++) {
            imageViews[i] = (ImageView) item.findViewById(imageIDs[i]);
            imageViews[i].setVisibility(View.GONE);
        }
        String[] photo = message.getPhotos();
        if (photo != null) {
            for (int i = 0; i < photo.length; i++) {
                imageViews[i].setVisibility(View.VISIBLE);
                String imgUrl = ImageLoaderUtils.getResizeUrl(photo[i]);
                // The resized URL goes into the view's tag even when a local resource is shown
                // instead.
                imageViews[i].setTag(imgUrl);
                // two leading digits mean a local drawable resource id
                if (photo[i] != null && Character.isDigit(photo[i].charAt(0)) && Character.isDigit(photo[i].charAt(1))) {
                    imageViews[i].setImageResource(Integer.parseInt(photo[i]));
                } else {
                    ImageLoaderUtils.displayImage(imgUrl, imageViews[i],
                            message.defaultPhotoId);
                }
            }
            // The second photo line shows only for three or more photos; with two, both fit on the
            // first line and the second is hidden.
            if (photo.length < 3) {
                item.findViewById(R.id.message_item_ly_photoline2).setVisibility(View.GONE);
            } else {
                item.findViewById(R.id.message_item_ly_photoline2).setVisibility(View.VISIBLE);
            }
        }
        // The badge is made once per row and cached in the photo frame's tag, so rebinding reuses
        // it instead of adding another.
        BadgeView photoNum = null;
        LinearLayout fry = (LinearLayout) item
                .findViewById(R.id.message_item_fy_photo);
        Object tag = fry.getTag();
        if (tag == null) {
            photoNum = new BadgeView(mContext, fry);
            photoNum.setBadgePosition(2);
            photoNum.setText(R.color.white);
            fry.setTag(photoNum);
        } else {
            photoNum = (BadgeView) tag;
        }

        // Above 99 shows "99+", 1 to 99 shows the number, 0 hides the badge and a negative value
        // shows the badge icon alone; e.g. 150 shows "99+" and -1 only the icon.
        if (message.mTipNum > 0) {
            photoNum.setText(message.mTipNum > 99 ? "99+" : message.mTipNum + "");
            photoNum.show();
        } else if (message.mTipNum == 0) {
            photoNum.hide();
        } else {
            photoNum.showOnlyIcon();
        }

        TextView name = (TextView) item.findViewById(R.id.message_item_tv_name);
        String n = message.getName();
        // Name and text go through ExpressionUtil with a pattern matching bracketed tokens without
        // spaces, such as [abc].
        if (!Utils.isEmptyString(n))
            name.setText(ExpressionUtil.getExpressionString(mContext, n,
                    "\\[\\S*?\\]"));

        // State 3 shows the status icon, state 1 the progress indicator, and any other state hides
        // both.
        if (message.getMsgState() == 3) {
            item.findViewById(R.id.message_item_ig_msgstatus).setVisibility(
                    View.VISIBLE);
            item.findViewById(R.id.message_item_ig_msgprogressing)
                    .setVisibility(View.GONE);
        } else if (message.getMsgState() == 1) {
            item.findViewById(R.id.message_item_ig_msgstatus).setVisibility(
                    View.GONE);
            item.findViewById(R.id.message_item_ig_msgprogressing)
                    .setVisibility(View.VISIBLE);
        } else {
            item.findViewById(R.id.message_item_ig_msgstatus).setVisibility(
                    View.GONE);
            item.findViewById(R.id.message_item_ig_msgprogressing)
                    .setVisibility(View.GONE);
        }

        TextView content = (TextView) item
                .findViewById(R.id.message_item_tv_content);
        if (!Utils.isEmptyString(message.getText())) {
            content.setText(ExpressionUtil.getExpressionString(mContext,
                    message.getText(), "\\[\\S*?\\]"));
        } else {
            content.setText("");
        }

        TextView time = (TextView) item.findViewById(R.id.message_item_tv_time);
        Date date = (Date) message.getUpdateTime();
        if (date == null)
            time.setVisibility(View.GONE);
        else {
            time.setVisibility(View.VISIBLE);
            // Utils.getDatePattern picks the pattern from the timestamp, and a new formatter is
            // built on each bind.
            time.setText(new SimpleDateFormat(Utils.getDatePattern(date
                    .getTime())).format(date));
        }

        // The mark icon shows for any mark other than DEFAULT.
        if (message.getMessageMark() == CommonMessage.SessionMark.DEFAULT) {
            item.findViewById(R.id.message_item_iv_msgmark).setVisibility(
                    View.GONE);
        } else {
            item.findViewById(R.id.message_item_iv_msgmark).setVisibility(
                    View.VISIBLE);
        }

        if (message.hasDetail()) {
            item.findViewById(R.id.message_item_iv_arrow).setVisibility(
                    View.VISIBLE);
        } else {
            item.findViewById(R.id.message_item_iv_arrow).setVisibility(
                    View.GONE);
        }
        return item;
    }

    @SuppressLint("SimpleDateFormat")
    public View makeView(View convertView, CommonMessage message) {
        // Uses the photo listener set through setOnPhotoClickListener and no long-click listener.
        return makeView(convertView, message, mClickListener, null);
    }

    @Override
    public void bindView(View vi, Context context, Cursor cursor) {
        CommonMessage msg;
        if (mBuilder != null) {
            // CursorAdapter hands over the cursor already at this row, so it is converted without
            // moving it.
            msg = (CommonMessage) mBuilder.fromCursor(cursor);
        } else {
            msg = new CommonMessage();
        }
        makeView(vi, msg).setTag(msg);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Only inflates; all content is filled in by bindView.
        return LayoutInflater.from(mContext).inflate(R.layout.fag_message_item,
                null);
    }
}
