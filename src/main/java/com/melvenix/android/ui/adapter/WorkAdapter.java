package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import androidx.cursoradapter.widget.CursorAdapter;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.dao.WorkDataHelper;
import com.melvenix.android.data.Category;
import com.melvenix.android.domain.Action;
import com.melvenix.android.domain.TodoMessage;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.task.TaskBusinessPacket;
import com.melvenix.android.ui.fragment.DiscussTaskFragment;
import com.melvenix.android.ui.view.HighLightTextView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.List;

public class WorkAdapter extends CursorAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * Set once in the constructor. Every branch in bindView, in the click handlers and in the
     * ViewHolder icon choice compares against it.
     */
    private Category mCategory;
    public Activity mActivity;
    /**
     * Holds the most recent request built by any click handler; each click overwrites it before
     * queueing.
     */
    private HttpClientKDCommonPostPacket packet;
    /**
     * Overwritten on every bind with the sender of the row being bound, so after a scroll it holds
     * whichever row was bound last.
     */
    private User user;
    /**
     * Action type sent with updateToDoList; the constructor sets it to "ignore" for the IGNORE
     * category and "undo" for all others.
     */
    private String type = "undo";
    /**
     * Built with the same category as the adapter, so its update and deleteByTodoId calls act on
     * the rows this list shows.
     */
    private WorkDataHelper mWorkDataHelper;
    /**
     * A single dialog shared by every row. Each click replaces it, and every callback dismisses
     * whatever dialog the field holds when the response arrives.
     */
    private android.app.ProgressDialog mProgressDialog;

    /**
     * Starts with no cursor (null, no auto-requery); rows appear only after a cursor is supplied
     * through the usual CursorAdapter methods.
     */
    public WorkAdapter(Activity act, Category category) {
        super(act, null, false);
        mActivity = act;
        mCategory = category;
        mLayoutInflater = act.getLayoutInflater();
        mWorkDataHelper = new WorkDataHelper(act, mCategory);

        // Only IGNORE differs; UNDO, DONE and CREATE all send "undo".
        if (mCategory.equals(Category.Todo.IGNORE)) {
            type = "ignore";
        } else {
            type = "undo";
        }
    }

    @Override
    public Object getItem(int position) {
        // Moves the shared cursor to the requested row first, because fromCursor reads whatever
        // row the cursor is on; a cursor must already be set and position must lie inside it.
        mCursor.moveToPosition(position);
        return TodoMessage.fromCursor(mCursor);
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup viewGroup) {
        // Inflates a bare row; the ViewHolder is built lazily on the first bind through getHolder,
        // not here.
        View view = mLayoutInflater.inflate(R.layout.work_item, null);
        return view;
    }

    /**
     * Fills a row in four category-specific ways and then attaches the click listeners. The
     * listeners are replaced on every bind because recycled views keep their old ones, and each
     * new listener captures this row's final message.
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        final TodoMessage message = TodoMessage.fromCursor(cursor);
        // fromCursor can return null for a row it cannot read, and such a row is left showing
        // whatever the recycled view last held.
        if (message == null) {
            return;
        }

        ViewHolder holder = getHolder(view);
        // Guards against a view whose layout lacks the content text view.
        if (holder == null || holder.content == null) {
            return;
        }

        // Joins head and body with " : ", for example head "Review" and content "[ok] soon" give
        // "Review : [ok] soon".
        String msg = String.format("%s : %s", message.getContentHead(), message.getContent());
        // The pattern matches the shortest bracketed run with no whitespace, such as "[ok]", so
        // those tokens are what ExpressionUtil is asked to handle.
        SpannableString spannableString = ExpressionUtil.getExpressionString(context, msg, "\\[\\S*?\\]");

        String pro_url = "";
        // Fallback name and an empty avatar URL are kept when the message has no sender.
        String username = holder.content.getResources().getString(R.string.unknown)
                .toString();
        user = message.getFrom_user();
        if (user != null) {
            pro_url = user.profileImageUrl;
            username = user.screenName;
        }

        ImageLoaderUtils.displayCommonRadixAvatar(pro_url, holder.portrait);
        holder.tv_username.setText(username);
        holder.tv_update_time.setText(Utils.getRelativeDateUnYear(message.getUpdateDate()));

        // The action list decides how many footer buttons the UNDO and IGNORE layouts get; its
        // titles label them in order.
        final List<Action> actions = message.getActions();
        // UNDO rows show title, content and the button bar. Slot placement depends on the action
        // count and on whether the message comes from a task.
        if (mCategory.equals(Category.Todo.UNDO)) {
            holder.content.setText(spannableString, null, null);
            holder.title.setText(message.getTitle());

            holder.menu_layout.setVisibility(View.VISIBLE);
            holder.show_layout.setVisibility(View.GONE);

            // A null or empty list hides all three slots and both divider lines, keeping their
            // space with INVISIBLE.
            if (actions != null && actions.size() > 0) {
                int size = actions.size();
                // Only counts 1, 2 and 3 have cases. With three actions, only the first two get
                // buttons.
                switch (size) {
                    // One action: the done button goes in view_3. view_1 and its divider collapse,
                    // and a task's comment button goes in view_2.
                    case 1:
                        holder.view_1.setVisibility(View.GONE);
                        holder.work_line1.setVisibility(View.GONE);

                        holder.view_3.setVisibility(View.VISIBLE);
                        holder.tv_done.setText(actions.get(0).getTitle());

                        // All three slots are emptied before any addView, because a footer view
                        // can only have one parent. Adding it while it still sits in another slot
                        // from an earlier bind would throw.
                        holder.view_1.removeAllViews();
                        holder.view_2.removeAllViews();
                        holder.view_3.removeAllViews();
                        // FILL_PARENT makes the footer view fill its slot container.
                        holder.view_3.addView(holder.done_view,
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT);
                        // Only task messages get a discussion button; its label is the comment
                        // count when positive, otherwise the plain "discuss" string.
                        if (message.getFromType().equals("task")) {
                            holder.img_comment
                                    .setBackgroundResource(R.drawable.task_tip_discuss);
                            if (message.getTaskCommentCount() > 0) {
                                holder.tv_comment.setText(String
                                        .valueOf(message.getTaskCommentCount()));
                            } else {
                                holder.tv_comment.setText(R.string.discuss);
                            }

                            holder.view_2.removeAllViews();
                            holder.view_2.addView(holder.comment_view,
                                    ViewGroup.LayoutParams.FILL_PARENT,
                                    ViewGroup.LayoutParams.FILL_PARENT);
                            holder.view_2.setVisibility(View.VISIBLE);
                        } else {
                            // Non-task rows keep view_2's space but show nothing in it.
                            holder.view_2.setVisibility(View.INVISIBLE);
                        }

                        break;
                    // Two or three actions: done (action 0) goes in view_2 and ignore (action 1)
                    // in view_3, which pushes the task comment button into view_1.
                    case 2:
                    case 3:
                        holder.view_3.setVisibility(View.VISIBLE);
                        holder.view_2.setVisibility(View.VISIBLE);
                        holder.tv_done.setText(actions.get(0).getTitle());
                        // Reads index 1, which the case labels guarantee exists.
                        holder.tv_ignore.setText(actions.get(1).getTitle());

                        holder.view_1.removeAllViews();
                        holder.view_2.removeAllViews();
                        holder.view_3.removeAllViews();
                        holder.view_2.addView(holder.done_view,
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT);
                        holder.view_3.addView(holder.ignore_view,
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT);
                        if (message.getFromType().equals("task")) {
                            holder.img_comment
                                    .setBackgroundResource(R.drawable.task_tip_discuss);
                            if (message.getTaskCommentCount() > 0) {
                                holder.tv_comment.setText(String
                                        .valueOf(message.getTaskCommentCount()));
                            } else {
                                holder.tv_comment.setText(R.string.discuss);
                            }
                            // view_1 was emptied above, so adding comment_view here cannot hit a
                            // view that already has a parent.
                            holder.view_1.addView(holder.comment_view,
                                    ViewGroup.LayoutParams.FILL_PARENT,
                                    ViewGroup.LayoutParams.FILL_PARENT);
                            holder.view_1.setVisibility(View.VISIBLE);

                            holder.work_line1.setVisibility(View.VISIBLE);
                        } else {
                            // Without a comment button, view_1 and its divider collapse fully with
                            // GONE, unlike the INVISIBLE used elsewhere.
                            holder.view_1.setVisibility(View.GONE);
                            holder.work_line1.setVisibility(View.GONE);
                        }
                        break;
                }

            } else {
                holder.view_1.setVisibility(View.INVISIBLE);
                holder.view_2.setVisibility(View.INVISIBLE);
                holder.view_3.setVisibility(View.INVISIBLE);
                holder.work_line1.setVisibility(View.INVISIBLE);
                holder.work_line2.setVisibility(View.INVISIBLE);
            }

        } else if (mCategory.equals(Category.Todo.IGNORE)) {
            // IGNORE rows use only the first action, placed in view_3 as the done button. The
            // comment button sits in view_2 when there are actions and moves to view_3 when there
            // are none.
            holder.content.setText(spannableString, null, null);
            holder.title.setText(message.getTitle());

            holder.menu_layout.setVisibility(View.VISIBLE);
            holder.show_layout.setVisibility(View.GONE);

            // Any count from 1 upward takes this path; a second action is never shown here.
            if (actions != null && actions.size() > 0) {
                int size = actions.size();
                if (size > 0) {
                    holder.view_1.setVisibility(View.GONE);
                    holder.work_line1.setVisibility(View.GONE);

                    holder.view_3.setVisibility(View.VISIBLE);
                    holder.tv_done.setText(actions.get(0).getTitle());

                    holder.view_3.removeAllViews();
                    holder.view_3.addView(holder.done_view,
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
                }
                // view_2 is cleared before adding so comment_view can be moved in from whatever
                // slot it held before.
                if (message.getFromType().equals("task")) {
                    holder.img_comment.setBackgroundResource(R.drawable.task_tip_discuss);
                    if (message.getTaskCommentCount() > 0) {
                        holder.tv_comment.setText(String.valueOf(message
                                .getTaskCommentCount()));
                    } else {
                        holder.tv_comment.setText(R.string.discuss);
                    }

                    holder.view_2.removeAllViews();
                    holder.view_2.addView(holder.comment_view,
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
                    holder.view_2.setVisibility(View.VISIBLE);
                } else {
                    holder.view_2.setVisibility(View.INVISIBLE);
                }

            } else {

                // No actions: view_1, view_2 and both lines collapse, leaving view_3 as the only
                // possible slot.
                holder.view_2.setVisibility(View.GONE);
                holder.view_1.setVisibility(View.GONE);
                holder.work_line1.setVisibility(View.GONE);
                holder.work_line2.setVisibility(View.GONE);

                if (message.getFromType().equals("task")) {
                    holder.img_comment.setBackgroundResource(R.drawable.task_tip_discuss);
                    if (message.getTaskCommentCount() > 0) {
                        holder.tv_comment.setText(String.valueOf(message
                                .getTaskCommentCount()));
                    } else {
                        holder.tv_comment.setText(R.string.discuss);
                    }

                    // Both slots are emptied so comment_view is detached from wherever it was and
                    // can join view_3.
                    holder.view_2.removeAllViews();
                    holder.view_3.removeAllViews();
                    holder.view_3.addView(holder.comment_view,
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
                    holder.view_3.setVisibility(View.VISIBLE);
                } else {
                    holder.view_3.setVisibility(View.INVISIBLE);
                }
            }
        } else if (mCategory.equals(Category.Todo.DONE)) {
            // DONE rows swap the button bar for a status area showing the action name and when it
            // happened.
            holder.content.setText(spannableString, null, null);
            holder.title.setText(message.getTitle());
            holder.menu_layout.setVisibility(View.GONE);
            holder.show_layout.setVisibility(View.VISIBLE);

            // Defaults to the "finish" string; a non-empty act name from the message replaces it.
            String str = holder.content.getResources().getString(R.string.finish)
                    .toString();
            if (message != null && StringUtils.hasText(message.getActName())) {
                str = message.getActName();
            }
            holder.done_icon.setText(str);

            // Rows without an act date hide the time view entirely instead of showing a blank.
            if (message != null && message.getActDate() != null) {
                // The date is passed to Utils with the pattern "yyyy-MM-dd hh:mm:ss", so the
                // stored act date must follow that form to be formatted.
                String dateString = Utils.getRelativeDateUnYearByFormat(
                        message.getActDate(), "yyyy-MM-dd hh:mm:ss");
                holder.done_time.setText(dateString);
                holder.done_time.setVisibility(View.VISIBLE);
            } else {
                holder.done_time.setVisibility(View.GONE);
            }
        } else if (mCategory.equals(Category.Todo.CREATE)) {

            // CREATE rows prefix the content with the task_content string and hide the title.
            holder.content.setText(holder.content.getResources()
                    .getString(R.string.task_content).toString() + spannableString, null, null);

            holder.menu_layout.setVisibility(View.VISIBLE);
            holder.show_layout.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);

            holder.view_3.setVisibility(View.VISIBLE);
            holder.view_2.setVisibility(View.VISIBLE);
            // The done button label depends on whether the task status equals "50". The same field
            // is toggled by the done click below.
            if (message.getTaskStatus().equals("50")) {
                holder.tv_done.setText(R.string.note_is_not_finish);
            } else {
                holder.tv_done.setText(R.string.note_is_finish);
            }
            holder.tv_delete.setText(R.string.file_share_dialog_item_delete);
            holder.view_1.removeAllViews();
            holder.view_2.removeAllViews();
            holder.view_3.removeAllViews();
            // done sits in view_2 and delete in view_3. The comment button, when present, takes
            // view_1, which was emptied above.
            holder.view_2.addView(holder.done_view, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            holder.view_3.addView(holder.delete_view, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);

            if (message.getFromType().equals("task")) {
                holder.img_comment.setBackgroundResource(R.drawable.task_tip_discuss);
                if (message.getTaskCommentCount() > 0) {
                    holder.tv_comment.setText(String
                            .valueOf(message.getTaskCommentCount()));
                } else {
                    holder.tv_comment.setText(R.string.discuss);
                }
                holder.view_1.addView(holder.comment_view,
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
                holder.view_1.setVisibility(View.VISIBLE);
            } else {
                // Non-task rows keep view_1's space but leave it empty.
                holder.view_1.setVisibility(View.INVISIBLE);
            }
        }

        // Done only does something for CREATE and UNDO. In IGNORE and DONE categories neither
        // branch matches, so a tap has no effect.
        holder.done_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CREATE: sends the message's current status to updateTaskStatus and flips the
                // local copy only after the server answers.
                if (mCategory.equals(Category.Todo.CREATE)) {

                    mProgressDialog = new android.app.ProgressDialog(mActivity);
                    mProgressDialog.setMessage(v.getContext().getResources()
                            .getString(R.string.wate_is_proccessing).toString());
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();
                    // Sends the current status, not the target one, so the new value is derived
                    // locally in onSuccess.
                    packet = TaskBusinessPacket.updateTaskStatus(message.getTodoId(),
                            message.getTaskStatus());
                    HttpManager.getInstance().getConcurrentEngineManager()
                            .putHttpEngine(packet, mActivity,
                                    new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                                        @Override
                                        public void onSuccess(
                                                int Id,
                                                HttpClientKDCommonPostPacket packet) {
                                            // Swaps "30" and "50"; any other status value is left
                                            // unchanged but is still written back.
                                            if (message.getTaskStatus().equals("30")) {
                                                message.setTaskStatus("50");
                                            } else if (message.getTaskStatus().equals(
                                                    "50")) {
                                                message.setTaskStatus("30");
                                            }
                                            // Persists the flipped status and redraws, so the done
                                            // label switches on the next bind.
                                            mWorkDataHelper.update(message);
                                            WorkAdapter.this.notifyDataSetChanged();
                                            if (mProgressDialog != null
                                                    && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onFail(
                                                int Id,
                                                HttpClientKDCommonPostPacket packet,
                                                AbsException error) {
                                            if (mProgressDialog != null
                                                    && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            // Every failure, whatever the error, shows the same
                                            // connection-timeout message.
                                            ToastUtils
                                                    .showMessage(
                                                            mActivity,
                                                            mActivity.getString(R.string.conn_timeout),
                                                            Toast.LENGTH_SHORT);
                                        }
                                    });
                } else if (mCategory.equals(Category.Todo.UNDO)
                        && message != null && message.getActions() != null
                        && message.getActions().size() >= 1
                        && message.getActions().get(0) != null) {
                    // UNDO: requires at least one non-null action, whose actId is sent with the
                    // adapter's type string.
                    mProgressDialog = new android.app.ProgressDialog(mActivity);
                    mProgressDialog.setMessage(mActivity.getResources()
                            .getString(R.string.wate_is_proccessing).toString());
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();

                    // The first action's id pairs with the done button, matching the label set
                    // from actions.get(0) in bindView.
                    packet = TaskBusinessPacket.updateToDoList(message.getTodoId(),
                            type, message.getActions().get(0).getActId());
                    HttpManager.getInstance().getConcurrentEngineManager()
                            .putHttpEngine(packet, mActivity,
                                    new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                                        @Override
                                        public void onSuccess(
                                                int Id,
                                                HttpClientKDCommonPostPacket packet) {
                                            int result = mWorkDataHelper
                                                    .deleteByTodoId(message.getTodoId());
                                            if (result > 0) {
                                                WorkAdapter.this.notifyDataSetChanged();
                                            }
                                            if (mProgressDialog != null
                                                    && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onFail(
                                                int Id,
                                                HttpClientKDCommonPostPacket packet,
                                                AbsException error) {
                                            if (mProgressDialog != null
                                                    && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            ToastUtils
                                                    .showMessage(
                                                            mActivity,
                                                            mActivity.getString(R.string.conn_timeout),
                                                            Toast.LENGTH_SHORT);
                                        }
                                    });
                }
            }
        });

        // ignore_view is only placed in a slot for UNDO rows with two or three actions, so in
        // practice this sends type "undo" with the second action's id.
        holder.ignore_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the list size and the second element again at click time instead of
                // trusting the bind-time layout.
                if (message != null && message.getActions() != null
                        && message.getActions().size() >= 2
                        && message.getActions().get(1) != null) {
                    mProgressDialog = new android.app.ProgressDialog(mActivity);
                    mProgressDialog.setMessage(v.getContext().getResources()
                            .getString(R.string.wate_is_proccessing).toString());
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();
                    packet = TaskBusinessPacket.updateToDoList(message.getTodoId(),
                            type, message.getActions().get(1).getActId());
                    HttpManager.getInstance().getConcurrentEngineManager()
                            .putHttpEngine(packet, mActivity,
                                    new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                                        @Override
                                        public void onSuccess(
                                                int Id,
                                                HttpClientKDCommonPostPacket packet) {
                                            // Here the dialog is dismissed before the local
                                            // delete, while the other success handlers delete
                                            // first.
                                            if (mProgressDialog != null
                                                    && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            int result = mWorkDataHelper
                                                    .deleteByTodoId(message.getTodoId());
                                            if (result > 0) {
                                                WorkAdapter.this.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onFail(
                                                int Id,
                                                HttpClientKDCommonPostPacket packet,
                                                AbsException error) {
                                            if (mProgressDialog != null
                                                    && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            ToastUtils
                                                    .showMessage(
                                                            mActivity,
                                                            mActivity.getString(R.string.conn_timeout),
                                                            Toast.LENGTH_SHORT);
                                        }
                                    });
                }
            }
        });

        holder.delete_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message != null) {
                    mProgressDialog = new android.app.ProgressDialog(mActivity);
                    mProgressDialog.setMessage(mActivity.getResources()
                            .getString(R.string.wate_is_proccessing).toString());
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();
                    packet = TaskBusinessPacket.deleteCreateTask(message.getTodoId());
                    HttpManager.getInstance().getConcurrentEngineManager()
                            .putHttpEngine(packet, mActivity,
                                    new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                                        @Override
                                        public void onSuccess(
                                                int Id,
                                                HttpClientKDCommonPostPacket packet) {
                                            // The local row is removed only after the server
                                            // confirms. A failure leaves it in place and shows the
                                            // timeout message.
                                            int result = mWorkDataHelper
                                                    .deleteByTodoId(message.getTodoId());
                                            if (result > 0) {
                                                WorkAdapter.this.notifyDataSetChanged();
                                            }
                                            if (mProgressDialog != null
                                                    && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onFail(
                                                int Id,
                                                HttpClientKDCommonPostPacket packet,
                                                AbsException error) {
                                            if (mProgressDialog != null
                                                    && mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            ToastUtils
                                                    .showMessage(
                                                            mActivity,
                                                            mActivity.getString(R.string.conn_timeout),
                                                            Toast.LENGTH_SHORT);
                                        }
                                    });
                }
            }
        });

        holder.comment_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, DiscussTaskFragment.class);
                intent.putExtra("category", mCategory);
                // Reads message without a null check; it is non-null here because bindView returns
                // early for a null message.
                intent.putExtra("todo_id", message.getTodoId());
                intent.putExtra("task_id", message.getFromId());
                mActivity.startActivity(intent);
            }
        });
        // Opens the sender's profile. The sender can be null, as the name fallback in bindView
        // allows, and it is passed through as is.
        holder.portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User temp = message.getFrom_user();
                // Uses CursorAdapter's own mContext rather than mActivity.
                ActivityIntentTools.gotoUserInfoActivity(mContext, temp);
            }
        });
        // A tap on the body opens the same discussion screen as the comment button and also passes
        // the comment count. Non-task messages show a "no details" toast.
        holder.layout_workcontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message != null && message.getFromType().equals("task")) {
                    Intent intent = new Intent(mActivity, DiscussTaskFragment.class);
                    intent.putExtra("category", mCategory);
                    intent.putExtra("task_id", message.getFromId());
                    intent.putExtra("todo_id", message.getTodoId());
                    intent.putExtra("comment_count", message.getTaskCommentCount());
                    mActivity.startActivity(intent);
                } else {
                    ToastUtils.showMessage(mActivity, R.string.no_details);
                }
            }
        });
    }

    /**
     * Creates the holder on the first bind of a view and stores it in the view's tag. Later binds
     * of the recycled view reuse it, so the footer views are inflated once per row view.
     */
    private ViewHolder getHolder(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Inner class so it can use mLayoutInflater and mCategory from the adapter. Its footer views
     * are not part of the row layout; bindView moves them into view_1, view_2 and view_3.
     */
    private class ViewHolder {
        TextView title;
        HighLightTextView content;

        LinearLayout menu_layout;
        LinearLayout show_layout;
        LinearLayout layout_workcontent;
        TextView done_icon;
        TextView done_time;
        TextView tv_update_time;
        TextView tv_username;
        ImageView portrait;

        View work_line1;
        View work_line2;
        RelativeLayout view_1;
        RelativeLayout view_2;
        RelativeLayout view_3;
        View ignore_view;
        View done_view;
        View comment_view;
        View delete_view;

        TextView tv_comment;
        TextView tv_done;
        TextView tv_ignore;
        TextView tv_delete;

        TextView img_comment;
        TextView img_done;
        TextView img_ignore;
        TextView img_delete;

        /**
         * Looks up the row's fixed views once, then inflates its own footer buttons.
         */
        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.work_title);
            content = (HighLightTextView) view.findViewById(R.id.work_content);

            menu_layout = (LinearLayout) view.findViewById(R.id.menu_layout);
            show_layout = (LinearLayout) view.findViewById(R.id.show_layout);
            layout_workcontent = (LinearLayout) view
                    .findViewById(R.id.layout_workcontent);
            done_icon = (TextView) view.findViewById(R.id.done_icon);
            done_time = (TextView) view.findViewById(R.id.done_time);
            tv_update_time = (TextView) view.findViewById(R.id.update_time);
            tv_username = (TextView) view.findViewById(R.id.username);
            portrait = (ImageView) view.findViewById(R.id.work_item_iv_avatar);

            work_line1 = view.findViewById(R.id.work_line_1);
            work_line2 = view.findViewById(R.id.work_line_2);

            view_1 = (RelativeLayout) view.findViewById(R.id.view_1);
            view_2 = (RelativeLayout) view.findViewById(R.id.view_2);
            view_3 = (RelativeLayout) view.findViewById(R.id.view_3);

            // Four separate inflations of the same footer layout give four independent buttons.
            // The same view cannot sit in two slots, and bindView may show up to three at once.
            ignore_view = mLayoutInflater.inflate(R.layout.work_footer_item, null);
            done_view = mLayoutInflater.inflate(R.layout.work_footer_item, null);
            comment_view = mLayoutInflater.inflate(R.layout.work_footer_item, null);
            delete_view = mLayoutInflater.inflate(R.layout.work_footer_item, null);

            // Each label and icon is looked up inside its own footer view, because all four share
            // the same ids.
            tv_comment = (TextView) comment_view.findViewById(R.id.wrok_footer_item_text);
            tv_done = (TextView) done_view.findViewById(R.id.wrok_footer_item_text);
            tv_ignore = (TextView) ignore_view.findViewById(R.id.wrok_footer_item_text);
            tv_delete = (TextView) delete_view.findViewById(R.id.wrok_footer_item_text);

            img_comment = (TextView) comment_view.findViewById(R.id.wrok_footer_item_icon);
            img_done = (TextView) done_view.findViewById(R.id.wrok_footer_item_icon);
            img_ignore = (TextView) ignore_view.findViewById(R.id.wrok_footer_item_icon);
            img_delete = (TextView) delete_view.findViewById(R.id.wrok_footer_item_icon);

            // The done icon is fixed per adapter. CREATE gets its own drawable; UNDO and every
            // other category share task_tip_ok.
            if (mCategory.equals(Category.Todo.CREATE)) {
                img_done.setBackgroundResource(R.drawable.work_btn_finish_normal);
            } else if (mCategory.equals(Category.Todo.UNDO)) {
                img_done.setBackgroundResource(R.drawable.task_tip_ok);
            } else {
                img_done.setBackgroundResource(R.drawable.task_tip_ok);
            }
            // The ignore and delete icons do not depend on category.
            img_ignore.setBackgroundResource(R.drawable.task_tip_ignore);
            img_delete.setBackgroundResource(R.drawable.work_btn_delete_normal);
        }

    }
}
