package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.adapter.AllCommonMemberHolder;
import com.melvenix.android.ui.baseview.impl.ChatingItemMsgTodo;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * 聊天消息列表：文字、语音、图片、图文、文件等消息的气泡；待办组的消息以待办卡片显示。
 * 列表按时间升序（新消息在下）或降序（timeAsc=false，新消息在上）排列。
 */
public class XTMessageAdapter extends BaseAdapter {

    /** 点击消息内容时回调（如在聊天记录搜索结果中选中一条消息） */
    public interface OnContentClickListener {
        void onContentClick(RecMessageItem item);
    }

    /** 重发一条发送失败的消息 */
    public interface MessageSender {
        void resend(RecMessageItem msg);
    }

    /**
     * Caches the child views of one xt_message_item row. It is stored as the row's tag so a
     * recycled row skips the findViewById calls.
     */
    public static class XTViewHolder {
        TextView tvTime;
        TextView tvSystem;
        View row;
        ImageView avatarLeft;
        ImageView avatarRight;
        TextView tvName;
        LinearLayout bubbleLine;
        View bubble;
        ProgressBar pbSending;
        ImageView ivFail;
        TextView tvContent;
        public ImageView contentImage;

        XTViewHolder(View v) {
            tvTime = v.findViewById(R.id.xt_msg_tv_time);
            tvSystem = v.findViewById(R.id.xt_msg_tv_system);
            row = v.findViewById(R.id.xt_msg_row);
            avatarLeft = v.findViewById(R.id.xt_msg_iv_avatar_left);
            avatarRight = v.findViewById(R.id.xt_msg_iv_avatar_right);
            tvName = v.findViewById(R.id.xt_msg_tv_name);
            bubbleLine = v.findViewById(R.id.xt_msg_bubble_line);
            bubble = v.findViewById(R.id.xt_msg_bubble);
            pbSending = v.findViewById(R.id.xt_msg_pb_sending);
            ivFail = v.findViewById(R.id.xt_msg_iv_fail);
            tvContent = v.findViewById(R.id.xt_msg_tv_content);
            contentImage = v.findViewById(R.id.xt_msg_iv_content);
        }
    }

    /** 两条消息间隔超过5分钟时显示时间 */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    private final Activity mAct;
    private final String publicId;
    private String groupId;
    private final OnContentClickListener mContentClickListener;
    /**
     * Fixed at construction from the activity type. It picks one row layout for the whole adapter.
     */
    private final boolean isTodo;
    private final List<RecMessageItem> mDatas = new ArrayList<RecMessageItem>();
    private MessageSender mSender;
    /**
     * True means the oldest message is at index 0. getLastMessage reads this to find the newest
     * message.
     */
    private boolean timeAsc = true;
    private boolean showTime = true;
    /**
     * Used for incoming avatars only when publicId is non-empty; otherwise each sender's own
     * avatar is used.
     */
    private String publicUserAvatar;
    private MediaPlayer mPlayer;
    /**
     * msgId of the voice message now playing, or null. bindContent reads it to add the " ..."
     * marker.
     */
    private String mPlayingMsgId;
    /**
     * Bumped on the UI thread for every new playback request and read by the background task. A
     * task whose captured number no longer matches has been superseded and drops its result.
     */
    private volatile int mVoiceSeq;
    /**
     * Guards decryption into the single shared cache file voice_play.amr, so two playback tasks
     * never write it at the same time.
     */
    private final Object mVoiceLock = new Object();

    public XTMessageAdapter(Activity act, String publicId, String groupId, String userId) {
        this(act, publicId, groupId, userId, null);
    }

    public XTMessageAdapter(Activity act, String publicId, String groupId, String userId,
                            OnContentClickListener listener) {
        this.mAct = act;
        this.publicId = publicId;
        this.groupId = groupId;
        this.mContentClickListener = listener;
        this.isTodo = act instanceof ChatMsgTodoActivity;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setMessageSender(MessageSender sender) {
        mSender = sender;
    }

    public void setPublicUserAvatar(String url) {
        publicUserAvatar = url;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setTimeAsc(boolean timeAsc) {
        this.timeAsc = timeAsc;
    }

    // ---------- 数据 ----------

    public void changeDataList(List<RecMessageItem> list) {
        mDatas.clear();
        if (list != null) {
            mDatas.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clearAllData() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * 加入消息；已在列表中的（同一msgId）就地更新
     *
     * @param fromHead 从头部（否则从尾部）起算插入位置
     * @param offset   距该端的位置
     */
    public void appendAll(List<RecMessageItem> list, boolean fromHead, int offset) {
        // A null list changes nothing and does not notify. Null messages and messages without an
        // id are skipped.
        if (list == null) {
            return;
        }
        List<RecMessageItem> added = new ArrayList<RecMessageItem>();
        for (RecMessageItem msg : list) {
            if (msg == null || msg.msgId == null) {
                continue;
            }
            // Matching uses RecMessageItem.equals. A match is replaced in place and keeps its
            // position; only unmatched messages are inserted, as one block in input order.
            int index = mDatas.indexOf(msg);
            if (index >= 0) {
                mDatas.set(index, msg);
            } else {
                added.add(msg);
            }
        }
        // The position is computed after the in-place updates. For example, with 10 items,
        // fromHead=false and offset=2, pos is 8, so the new block goes before the last two items.
        int pos = fromHead ? offset : mDatas.size() - offset;
        // Clamped to 0..size, so an offset larger than the list cannot throw. For example,
        // fromHead=false with offset 15 on 10 items gives -5, which becomes 0.
        mDatas.addAll(Math.max(0, Math.min(pos, mDatas.size())), added);
        notifyDataSetChanged();
    }

    /** 加到列表末尾（翻页取到的更早的消息），返回新加入的条数 */
    public int insertToBack(List<RecMessageItem> list) {
        // The returned count covers only inserted messages; messages that replaced an existing
        // entry add nothing to the size.
        int before = mDatas.size();
        appendAll(list, false, 0);
        return mDatas.size() - before;
    }

    public void deleteItem(RecMessageItem msg) {
        if (mDatas.remove(msg)) {
            notifyDataSetChanged();
        }
    }

    /** 删掉消息在本地的图片/语音缓存 */
    public void deleteImage(RecMessageItem msg) {
        // Removes the image-loader disk cache entries for both the small and big remote URLs, then
        // the locally saved files for both sizes. A voice message clears its stored file by msgId
        // instead.
        if (msg == null || msg.msgId == null) {
            return;
        }
        if (msg.msgType == SendMessageItem.TYPE_IMAGE) {
            for (String url : new String[]{imageUrl(msg, false), imageUrl(msg, true)}) {
                File f = ImageLoaderUtils.getFileInDiskCache(url);
                if (f != null && f.exists()) {
                    f.delete();
                }
            }
            new File(MessageUtils.genImageMsgFileName(msg.msgId, ImageController.SmallSize.x,
                    ImageController.SmallSize.y)).delete();
            new File(MessageUtils.genImageMsgFileName(msg.msgId, ImageController.BigSize.x,
                    ImageController.BigSize.y)).delete();
        } else if (msg.msgType == SendMessageItem.TYPE_VOICE) {
            MessageUtils.clearFile(msg.msgId);
        }
    }

    /** 时间上最新的一条消息 */
    public RecMessageItem getLastMessage() {
        if (mDatas.isEmpty()) {
            return null;
        }
        // With ascending order the newest message is last; with descending order it is at index 0.
        return timeAsc ? mDatas.get(mDatas.size() - 1) : mDatas.get(0);
    }

    public List<RecMessageItem> getDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public RecMessageItem getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the activity, not the position, so every row in one adapter has
        // the same type.
        return isTodo ? 1 : 0;
    }

    // ---------- 显示 ----------

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isTodo) {
            return getTodoView(position, convertView, parent);
        }
        XTViewHolder h;
        // A new row gets a holder stored as its tag; a recycled row reuses the holder. Every
        // visibility and listener below is set on each call because the row may still show an
        // earlier message.
        if (convertView == null) {
            convertView = LayoutInflater.from(mAct).inflate(R.layout.xt_message_item, parent, false);
            h = new XTViewHolder(convertView);
            convertView.setTag(h);
        } else {
            h = (XTViewHolder) convertView.getTag();
        }
        final RecMessageItem msg = getItem(position);

        // The header is decided against the row above. The first row has no previous message, so
        // it gets a header whenever its own time parses.
        RecMessageItem prev = position > 0 ? getItem(position - 1) : null;
        if (showTime && needTimeHeader(prev, msg)) {
            h.tvTime.setVisibility(View.VISIBLE);
            h.tvTime.setText(formatTime(msg.sendTime));
        } else {
            h.tvTime.setVisibility(View.GONE);
        }

        // System and recall messages show only a centered text line, and return before the avatar,
        // bubble and listeners are bound.
        if (msg.msgType == SendMessageItem.TYPE_SYSTEM || msg.msgType == SendMessageItem.TYPE_CANCEL_MSG) {
            h.row.setVisibility(View.GONE);
            h.tvSystem.setVisibility(View.VISIBLE);
            h.tvSystem.setText(msg.content);
            return convertView;
        }
        h.tvSystem.setVisibility(View.GONE);
        h.row.setVisibility(View.VISIBLE);

        // direction 1 or a sender id matching the logged-in user puts the message on the right.
        boolean mine = msg.direction == 1 || Me.get().isCurrentMe(msg.fromUserId);
        bindAvatar(h, msg, mine);
        if (!mine && !TextUtils.isEmpty(msg.nickname)) {
            h.tvName.setVisibility(View.VISIBLE);
            h.tvName.setText(msg.nickname);
        } else {
            h.tvName.setVisibility(View.GONE);
        }
        h.bubbleLine.setGravity((mine ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        h.bubble.setBackgroundColor(mine ? 0xFFD5E9FF : 0xFFFFFFFF);

        // The spinner and the retry icon appear only on your own messages.
        h.pbSending.setVisibility(mine && msg.status == SendMessageItem.STATUS_SENDING ? View.VISIBLE : View.GONE);
        if (mine && msg.status == SendMessageItem.STATUS_FAIL) {
            h.ivFail.setVisibility(View.VISIBLE);
            // A new listener is set each bind so a recycled row resends the message it now shows.
            // The else branch clears it so the icon cannot resend a stale message.
            h.ivFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSender != null) {
                        mSender.resend(msg);
                    }
                }
            });
        } else {
            h.ivFail.setVisibility(View.GONE);
            h.ivFail.setOnClickListener(null);
        }

        bindContent(h, msg);
        // A content listener from the constructor replaces the default open behaviour, for example
        // in a search result list.
        h.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContentClickListener != null) {
                    mContentClickListener.onContentClick(msg);
                } else {
                    openContent(msg);
                }
            }
        });
        h.bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showItemMenu(msg);
                return true;
            }
        });
        return convertView;
    }

    private View getTodoView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mAct).inflate(R.layout.chatting_item_msg_todo, parent, false);
        }
        RecMessageItem msg = getItem(position);
        RecMessageItem prev = position > 0 ? getItem(position - 1) : null;
        ChatingItemMsgTodo item = ChatingItemMsgTodo.getInstance(convertView);
        TextView date = convertView.findViewById(R.id.chatting_todo_tv_date);
        // The date view is blanked first, so it stays hidden unless setMyTime writes text for this
        // row.
        date.setText("");
        item.setMyTime(msg, prev);
        date.setVisibility(TextUtils.isEmpty(date.getText()) ? View.GONE : View.VISIBLE);
        item.setOnTodoLongClickListener(new ChatingItemMsgTodo.onTodoLongClickListener() {
            @Override
            public boolean onLongClick(RecMessageItem item) {
                showItemMenu(item);
                return true;
            }
        });
        item.bindView(msg);
        return convertView;
    }

    private void bindAvatar(XTViewHolder h, RecMessageItem msg, boolean mine) {
        // INVISIBLE rather than GONE keeps the avatar's space on both sides, so bubbles line up.
        h.avatarLeft.setVisibility(mine ? View.INVISIBLE : View.VISIBLE);
        h.avatarRight.setVisibility(mine ? View.VISIBLE : View.INVISIBLE);
        if (mine) {
            ImageLoaderUtils.displayCommonRadixAvatar(ImageLoaderUtils.getResizeUrl(Me.get().photoUrl), h.avatarRight);
            return;
        }
        String url;
        // An account conversation (publicId set) with an avatar from setPublicUserAvatar shows
        // that avatar for every incoming message.
        if (!TextUtils.isEmpty(publicId) && !TextUtils.isEmpty(publicUserAvatar)) {
            url = publicUserAvatar;
        } else {
            url = ImageLoaderUtils.getPersonAvatar(PersonCacheItem.getPersonDetail(msg.fromUserId));
        }
        ImageLoaderUtils.displayCommonRadixAvatar(url, h.avatarLeft);
    }

    private void bindContent(XTViewHolder h, RecMessageItem msg) {
        // Resets the image view and its tag first because the holder may have shown an image
        // message before.
        h.contentImage.setVisibility(View.GONE);
        h.contentImage.setTag(null);
        h.tvContent.setVisibility(View.VISIBLE);
        // Only the first attachment is used.
        MessageAttach attach = msg.param != null && !msg.param.isEmpty() ? msg.param.get(0) : null;
        switch (msg.msgType) {
            case SendMessageItem.TYPE_TEXT:
                // The non-greedy pattern matches bracketed tokens with no whitespace, which
                // ExpressionUtil turns into emoticons.
                h.tvContent.setText(ExpressionUtil.getExpressionString(mAct, StringUtils.emptyIfNull(msg.content),
                        "\\[\\S*?\\]"));
                break;
            case SendMessageItem.TYPE_VOICE:
                // Shows the label and the length with a double quote, for example "<label> 12"",
                // plus " ..." while this message is the one playing.
                h.tvContent.setText(mAct.getString(R.string.chat_msg_voice) + " " + msg.msgLen + "\""
                        + (msg.msgId != null && msg.msgId.equals(mPlayingMsgId) ? " ..." : ""));
                break;
            case SendMessageItem.TYPE_IMAGE: {
                h.tvContent.setVisibility(View.GONE);
                h.contentImage.setVisibility(View.VISIBLE);
                // A message still sending or failed uses its local original file. Otherwise the
                // small server image is used.
                String url = localImageUrl(msg);
                if (url == null) {
                    url = imageUrl(msg, false);
                }
                // The URL goes on the tag so the view can be matched to its current image.
                h.contentImage.setTag(url);
                ImageLoaderUtils.displayImage(url, h.contentImage, R.drawable.small_image_icon_r);
                break;
            }
            case SendMessageItem.TYPE_SHARE_FILE:
            case SendMessageItem.TYPE_SHARE_IMAGE:
                if (attach != null) {
                    h.tvContent.setText(mAct.getString(R.string.chat_msg_file) + StringUtils.emptyIfNull(attach.name)
                            + "  " + StringUtils.getFileSize(attach.value));
                } else {
                    h.tvContent.setText(msg.content);
                }
                break;
            default:
                // Other types with attachments get a summary from AllCommonMemberHolder; the rest
                // show plain content.
                h.tvContent.setText(msg.param != null && !msg.param.isEmpty() && msg.msgType != SendMessageItem.TYPE_TEXT
                        ? AllCommonMemberHolder.getMsgSummary(mAct, msg) : StringUtils.emptyIfNull(msg.content));
                break;
        }
    }

    /** 正在发送或发送失败的图片用本地文件显示 */
    private static String localImageUrl(RecMessageItem msg) {
        // Applies only while sending or after a failure, and only if the original file still
        // exists on disk.
        if ((msg.status == SendMessageItem.STATUS_SENDING || msg.status == SendMessageItem.STATUS_FAIL)
                && !TextUtils.isEmpty(msg.oriPath) && new File(msg.oriPath).exists()) {
            return "file://" + msg.oriPath;
        }
        return null;
    }

    private String imageUrl(RecMessageItem msg, boolean big) {
        // The image is square, using the x value for both sides. The first argument is 0 for a
        // normal chat and 1 for an account conversation.
        int size = big ? ImageController.BigSize.x : ImageController.SmallSize.x;
        return ImageUtils.contributeToImage(TextUtils.isEmpty(publicId) ? 0 : 1, msg.isGif, publicId, msg.msgId,
                size, size, true).mUrl;
    }

    private boolean needTimeHeader(RecMessageItem prev, RecMessageItem cur) {
        // An unparsable current time means no header.
        Date curDate = DateUtil.string2Date(cur.sendTime, DateUtils.DATE_FORMAT);
        if (curDate == null) {
            return false;
        }
        if (prev == null) {
            return true;
        }
        Date prevDate = DateUtil.string2Date(prev.sendTime, DateUtils.DATE_FORMAT);
        // abs makes the check work in either list order. For example, 10:00 and 10:06 differ by 6
        // minutes, which is over TIME_GAP, so a header shows; exactly 5 minutes apart shows none.
        return prevDate == null || Math.abs(curDate.getTime() - prevDate.getTime()) > TIME_GAP;
    }

    private static String formatTime(String sendTime) {
        String day = DateUtils.getFormatMyChDayStr(sendTime);
        String hm = DateUtils.getFormatHmStr(sendTime);
        // When the day string matches the one for the current time, only hours and minutes are
        // shown; otherwise the day is put in front.
        return day.equals(DateUtils.getFormatMyChDayStr(DateUtils.getFormatDateTime(new Date()))) ? hm : day + " " + hm;
    }

    // ---------- 点击 ----------

    private void openContent(RecMessageItem msg) {
        MessageAttach attach = msg.param != null && !msg.param.isEmpty() ? msg.param.get(0) : null;
        switch (msg.msgType) {
            case SendMessageItem.TYPE_TEXT:
                Intent intent = new Intent(mAct, ChatViewTextActivity.class);
                intent.putExtra("text", msg.content);
                mAct.startActivity(intent);
                break;
            case SendMessageItem.TYPE_VOICE:
                playVoice(msg);
                break;
            case SendMessageItem.TYPE_IMAGE:
                showImages(msg);
                break;
            case SendMessageItem.TYPE_NEWS:
            case SendMessageItem.TYPE_SHARE:
                if (attach != null) {
                    // webpageUrl is preferred. The attachment value is the fallback, and nothing
                    // opens if both are empty.
                    String url = !TextUtils.isEmpty(attach.webpageUrl) ? attach.webpageUrl : attach.value;
                    if (!TextUtils.isEmpty(url)) {
                        LightAppJump.gotoNewsWebViewActivity(mAct, url, null, attach.title);
                    }
                }
                break;
            case SendMessageItem.TYPE_SHARE_FILE:
            case SendMessageItem.TYPE_SHARE_IMAGE:
                if (attach != null) {
                    KdDocInfos file = KdDocInfos.fromMessageAttach(attach);
                    // Falls back to the adapter's group id when the message has none.
                    file.groupId = msg.groupId != null ? msg.groupId : groupId;
                    file.msgId = msg.msgId;
                    Intent preview = new Intent(mAct, FilePreviewActivity.class);
                    preview.putExtra("previewfile", file);
                    preview.putExtra("filefromdetail", PersonCacheItem.getPersonDetail(msg.fromUserId));
                    mAct.startActivity(preview);
                }
                break;
            default:
                break;
        }
    }

    /** 打开大图浏览，可左右翻看列表中的全部图片 */
    private void showImages(RecMessageItem clicked) {
        List<String> ids = new ArrayList<String>();
        List<String> sizes = new ArrayList<String>();
        ArrayList<Integer> states = new ArrayList<Integer>();
        ArrayList<Integer> froms = new ArrayList<Integer>();
        int pos = 0;
        for (RecMessageItem m : mDatas) {
            // Only image messages with no local file join the gallery. If the tapped message is
            // not one of them, nothing opens.
            if (m.msgType != SendMessageItem.TYPE_IMAGE || localImageUrl(m) != null) {
                if (m == clicked) {
                    return;
                }
                continue;
            }
            // pos is the tapped image's index among the collected images. For example, in [text,
            // image A, local image B, image C], tapping C gives ids [A, C] and pos 1.
            if (m == clicked) {
                pos = ids.size();
            }
            ids.add(m.msgId);
            sizes.add(String.valueOf(m.msgLen));
            states.add(m.isGif);
            froms.add(TextUtils.isEmpty(publicId) ? 0 : 1);
        }
        if (ids.isEmpty()) {
            return;
        }
        MultiImagesFrameActivity.actionShowGalleryFromChatting(mAct, publicId, ids.toArray(new String[ids.size()]),
                sizes.toArray(new String[sizes.size()]), states, froms, pos);
    }

    /** 播放语音：本地没有时先从服务器取，文件解密到临时文件后播放；再点一次停止 */
    private void playVoice(final RecMessageItem msg) {
        // Tapping the message that is playing only stops it.
        if (msg.msgId != null && msg.msgId.equals(mPlayingMsgId)) {
            stopVoice();
            return;
        }
        // Stops any other playback before the sequence number is bumped, so at most one player
        // exists.
        stopVoice();
        final int seq = ++mVoiceSeq;
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            File plain;

            @Override
            public void run(Object data) throws AbsException {
                try {
                    File enc = new File(MessageUtils.genMsgFileName(msg.msgId));
                    // A voice file not stored locally is downloaded first. The stored file is
                    // encrypted.
                    if (!enc.exists()) {
                        enc = MessageUtils.getFileFromServer(publicId, msg.groupId != null ? msg.groupId : groupId,
                                msg.msgId);
                    }
                    // Checking the sequence under the lock keeps a superseded task from
                    // overwriting the shared file that a newer task is decrypting.
                    synchronized (mVoiceLock) {
                        if (seq != mVoiceSeq) {
                            return;
                        }
                        plain = new File(mAct.getCacheDir(), "voice_play.amr");
                        FileInputStream in = new FileInputStream(enc);
                        FileOutputStream out = new FileOutputStream(plain);
                        try {
                            MessageUtils.deCrypt(in, out);
                        } finally {
                            IOUtils.closeQuietly(in);
                            IOUtils.closeQuietly(out);
                        }
                    }
                } catch (Exception e) {
                    throw new AbsException(e);
                }
            }

            @Override
            public void success(Object data) {
                // Runs again on the callback, because another message may have been tapped while
                // this task ran.
                if (seq != mVoiceSeq) {
                    return;
                }
                try {
                    mPlayer = new MediaPlayer();
                    mPlayer.setDataSource(plain.getAbsolutePath());
                    // When playback ends, stopVoice releases the player and clears the playing
                    // marker.
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopVoice();
                        }
                    });
                    mPlayer.prepare();
                    mPlayer.start();
                    // The id is set only after start succeeds, and the refresh makes the bubble
                    // show " ...".
                    mPlayingMsgId = msg.msgId;
                    notifyDataSetChanged();
                } catch (Exception e) {
                    stopVoice();
                    ToastUtils.showMessage(mAct, mAct.getString(R.string.chat_voice_play_failed));
                }
            }

            @Override
            public void fail(Object data, AbsException exception) {
                ToastUtils.showMessage(mAct, mAct.getString(R.string.chat_voice_play_failed));
            }
        });
    }

    /** 停止正在播放的语音（界面关闭时也调用） */
    public void stopVoice() {
        if (mPlayer != null) {
            try {
                // stop throws IllegalStateException if the player never reached a started state,
                // and release must still run.
                mPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            mPlayer.release();
            mPlayer = null;
        }
        // The refresh is skipped when nothing was marked as playing.
        if (mPlayingMsgId != null) {
            mPlayingMsgId = null;
            notifyDataSetChanged();
        }
    }

    /** 长按：复制文字、重发失败的消息、删除 */
    private void showItemMenu(final RecMessageItem msg) {
        // Holds string resource ids in the same order as the dialog items, so the tapped index
        // maps back to its action.
        final List<Integer> actions = new ArrayList<Integer>();
        if (msg.msgType == SendMessageItem.TYPE_TEXT && !TextUtils.isEmpty(msg.content)) {
            actions.add(R.string.copy);
        }
        if (msg.status == SendMessageItem.STATUS_FAIL && mSender != null) {
            actions.add(R.string.resend);
        }
        // Delete is offered only in the two activities that provide deleteMsg.
        if (mAct instanceof ChatActivity || mAct instanceof ChatMsgTodoActivity) {
            actions.add(R.string.delete);
        }
        if (actions.isEmpty()) {
            return;
        }
        String[] items = new String[actions.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = mAct.getString(actions.get(i));
        }
        new AlertDialog.Builder(mAct).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Copy puts the raw content on the clipboard with no label.
                int action = actions.get(which);
                if (action == R.string.copy) {
                    ClipboardManager cm = (ClipboardManager) mAct.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText(null, msg.content));
                } else if (action == R.string.resend) {
                    mSender.resend(msg);
                } else if (mAct instanceof ChatActivity) {
                    ((ChatActivity) mAct).deleteMsg(msg);
                } else if (mAct instanceof ChatMsgTodoActivity) {
                    ((ChatMsgTodoActivity) mAct).deleteMsg(msg);
                }
            }
        }).show();
    }
}
