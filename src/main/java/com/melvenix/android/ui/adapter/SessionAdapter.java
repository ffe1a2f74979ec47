/*
 * Turns a map of time keys to message lists into one flat row list for a chat ListView, where each
 * key yields a time row followed by that key's messages, with keys in the TreeMap's ascending
 * order. setSessionMessage must run before any other adapter method, since the row list and the
 * time-row pool stay null until then. Every rebuild goes through createKeys and then the base
 * notify. getView picks one of four layouts by row type, tags child views with the row's
 * CommonSession, and hands the message body to SessionMsgBodyViewBuilder. The shared click
 * listeners read that tag back and forward it to OnSessionEventListener, doing nothing while no
 * listener is set.
 */
package com.melvenix.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.CommonSession;
import com.melvenix.android.domain.CommonSession.MessageType;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.SessionMsgBodyViewBuilder;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * 消息列表的适配器
 */
public class SessionAdapter extends BaseAdapter {
    // 此处定义确定的消息类型的常量
    private final int TYPE_ME = 0;
    /**
     * Together with TYPE_ME these four values must stay below getViewTypeCount (4), since ListView
     * indexes its recycle bins by them.
     */
    private final int TYPE_OTHER = 1;
    private final int TYPE_SYSTEM = 2;
    private final int TYPE_TIME = 3;

    private Context mContext;
    private ArrayList<CommonSession> mAllSessionMessages;// 所有的消息列表，包括时间标签，用来UI的展现
    private TreeMap<Long, ArrayList<CommonSession>> mSessionMessagesTreeMap;// 时间消息列表，用来数据层面的展现
    private LinkedList<CommonSession> mCacheCommonSessions;// 缓存时间列表实体，减少生成对象；
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private OnSessionEventListener mSessionEventListener;

    /**
     * The photo, file and video listeners read the session from the keyed tag
     * R.id.session_message_tag_key, not from the plain tag that getView sets on the holders.
     */
    private View.OnClickListener mPhotoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mSessionEventListener != null) {
                mSessionEventListener.onMainContentPhotoClickListener(v,
                        (CommonSession) v.getTag(R.id.session_message_tag_key));
            }
        }
    };

    private View.OnClickListener mFileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mSessionEventListener != null) {
                mSessionEventListener.onMainContentFileClickListener(v,
                        (CommonSession) v.getTag(R.id.session_message_tag_key));
            }
        }
    };

    private View.OnClickListener mVideoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mSessionEventListener != null) {
                mSessionEventListener.onMainContentVideoClickListener(v,
                        (CommonSession) v.getTag(R.id.session_message_tag_key));
            }
        }
    };

    private View.OnClickListener mHeadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the plain tag, which getView sets on the avatar ImageView to the row's
            // CommonSession.
            if (mSessionEventListener != null) {
                mSessionEventListener.onHeadClickListener(v, (CommonSession) v.getTag());

            }
        }
    };

    /**
     * Forwards only when the addition holder has children, so a tap on an empty addition area
     * reaches no one.
     */
    private View.OnClickListener mAdditionContentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mSessionEventListener != null) {
                ViewGroup holder = (ViewGroup) v;
                if (holder.getChildCount() > 0) {
                    mSessionEventListener.onAdditionContentClickListener(v, (CommonSession) holder.getTag());
                }
            }

        }
    };

    /**
     * Returns false when no listener is set or the holder is empty, leaving the long press
     * unconsumed; otherwise the listener's answer decides whether the event is consumed.
     */
    private View.OnLongClickListener mMainContentLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            boolean flag = false;
            if (mSessionEventListener != null) {
                ViewGroup holder = (ViewGroup) v;
                if (holder.getChildCount() > 0) {
                    flag = mSessionEventListener.onMainContentLongClickListener(v, (CommonSession) holder.getTag());
                }
            }
            return flag;
        }
    };
    private View.OnClickListener mMainContentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mSessionEventListener != null) {
                ViewGroup holder = (ViewGroup) v;
                if (holder.getChildCount() > 0) {
                    mSessionEventListener.onMainContentClickListener(v, (CommonSession) holder.getTag());
                }
            }
        }
    };

    /**
     * Callbacks for taps on the parts of a message row; each receives the tapped view and the
     * CommonSession bound to that row.
     */
    public interface OnSessionEventListener {
        void onHeadClickListener(View view, CommonSession session);

        void onAdditionContentClickListener(View view, CommonSession session);

        void onMainContentFileClickListener(View view, CommonSession session);

        void onMainContentVideoClickListener(View view, CommonSession session);

        void onMainContentPhotoClickListener(View view, CommonSession session);

        void onMainContentClickListener(View view, CommonSession session);

        boolean onMainContentLongClickListener(View view, CommonSession session);
    }

    public SessionAdapter(Context context) {
        this.mContext = context;
        // Images are cached in memory and on disc and decoded as RGB_565, 2 bytes per pixel with
        // no alpha, half the memory of ARGB_8888.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setOnSessionEventListener(OnSessionEventListener onSessionEventListener) {
        this.mSessionEventListener = onSessionEventListener;
    }

    /**
     * Keeps the caller's map itself, so later changes to it appear on the next rebuild; the row
     * list and time-row pool are reset, then rows are built at once.
     */
    public void setSessionMessage(TreeMap<Long, ArrayList<CommonSession>> map) {
        this.mSessionMessagesTreeMap = map;
        mAllSessionMessages = new ArrayList<CommonSession>();
        mCacheCommonSessions = new LinkedList<CommonSession>();
        // 创建整个信息列表
        createKeys();
    }

    /**
     * Matches by reference, not equals, so only the exact object held in the row list is found;
     * any other object gives -1.
     */
    public int getPosition(CommonSession session) {
        synchronized (mAllSessionMessages) {
            for (int i = 0; i < mAllSessionMessages.size(); i++) {
                if (mAllSessionMessages.get(i) == session) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Returns null for an index at or past the end instead of throwing.
     */
    public CommonSession getCommonSession(int index) {
        return index < getCount() ? (CommonSession) getItem(index) : null;

    }

    /**
     * Rebuilds the row list under the map's lock and returns the change in row count, e.g. 10 rows
     * before and 13 after gives 3; a message under a new key also adds its time row, so it counts
     * 2, and removals give a negative number.
     */
    @SuppressLint("SimpleDateFormat")
    private int createKeys() {
        synchronized (mSessionMessagesTreeMap) {
            Long[] keys = new Long[mSessionMessagesTreeMap.size()];
            mSessionMessagesTreeMap.keySet().toArray(keys);
            int orgNum = mAllSessionMessages.size();
            mAllSessionMessages.clear();
            // Time rows created in this pass; they replace the pool at the end, so the next
            // rebuild can take them.
            LinkedList<CommonSession> tempCacheCommonSessions = new LinkedList<CommonSession>();
            SimpleDateFormat f = new SimpleDateFormat();
            Calendar today = Calendar.getInstance();
            long todaybegin = Utils.getTodayBegin(today);
            long yearbegin = Utils.getYearBegin(today);
            // One Date and one formatter serve every key; only the pattern changes per key.
            Date date = new Date();
            for (int i = 0; i < keys.length; i++) {
                // 生成时间OBJ，存入mAllSessionMessages

                CommonSession session = mCacheCommonSessions.poll();
                // A pooled time row is reused when one is left; otherwise a new TIME row is made
                // and recorded for the pool.
                if (session == null) {
                    session = new CommonSession();
                    session.mType = MessageType.TIME;
                    tempCacheCommonSessions.add(session);
                }
                date.setTime(keys[i]);
                // Utils chooses the pattern from where the key falls relative to the start of this
                // year and of today, plus the current hour and weekday, so labels are recomputed
                // on each rebuild.
                f.applyPattern(Utils.getDatePattern2(yearbegin, todaybegin, keys[i], today.get(Calendar.HOUR_OF_DAY),
                        today.get(Calendar.DAY_OF_WEEK)));
                session.mText = f.format(date);
                // The time row's id is the key as a decimal string, which findPositionByView
                // compares when a row has no service id.
                session.mId = String.valueOf(keys[i].longValue());
                mAllSessionMessages.add(session);
                // Messages are appended in the map's list order, which becomes their on-screen
                // order inside the time group.
                mAllSessionMessages.addAll(mSessionMessagesTreeMap.get(keys[i]));
            }
            // After this the pool holds only the rows created in this pass.
            mCacheCommonSessions.clear();
            mCacheCommonSessions.addAll(tempCacheCommonSessions);
            return mAllSessionMessages.size() - orgNum;
        }
    }

    /**
     * 更新数据，返回本次更新的数量
     */
    public int notifyDataChanged() {
        // Rows are rebuilt before the base notify so the ListView requeries counts and items
        // against the new list.
        int num = createKeys();
        super.notifyDataSetChanged();
        return num;
    }

    /**
     * 基类方法的重写，此处的调用将会重新创建key，程序内不要轻易调用
     */
    @Override
    public void notifyDataSetChanged() {
        // This override also rebuilds, so every notify from any caller pays a full rebuild;
        // notifyDataChanged does the same and also returns the row delta.
        createKeys();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAllSessionMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mAllSessionMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when rows are inserted above.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Any message type other than ME, OTHER or TIME falls back to the system layout.
        int type = TYPE_SYSTEM;
        MessageType messageType;
        CommonSession session = mAllSessionMessages.get(position);
        messageType = session.getType();
        if (messageType == MessageType.ME) {
            type = TYPE_ME;
        } else if (messageType == MessageType.OTHER) {
            type = TYPE_OTHER;
        } else if (messageType == MessageType.TIME) {
            type = TYPE_TIME;
        }

        return type;
    }

    /**
     * Scans only rows currently attached to the list; for me and other rows it compares the
     * content holder's tag, for any other row the root view's own tag, by reference. Returns the
     * row view, or null when none matches.
     */
    public View findViewByCommonSession(AbsListView listView, CommonSession session) {
        View viewTag = null;
        View content;
        View child;
        for (int i = 0; i < listView.getChildCount(); i++) {
            child = listView.getChildAt(i);
            if (child.getId() == R.id.session_message_me_item_root) {
                content = child.findViewById(R.id.session_message_me_contentHolder);
            } else if (child.getId() == R.id.session_message_other_item_root) {
                content = child.findViewById(R.id.session_message_other_contentHolder);
            } else {
                content = child;
            }
            if (content.getTag() == session) {
                viewTag = listView.getChildAt(i);
                break;
            }
        }
        return viewTag;
    }

    /**
     * True only for me and other message rows; system and time rows give false.
     */
    public boolean isMessageView(View view) {
        boolean flag = false;
        switch (view.getId()) {
        case R.id.session_message_me_item_root:
        case R.id.session_message_other_item_root:
            flag = true;
        default:
            break;
        }
        return flag;
    }

    /**
     * Recovers the session from a tagged view inside the clicked row, then searches the row list.
     * Returns 0 both for an unknown row id and when nothing matches, so 0 cannot tell a miss from
     * the first row.
     */
    public int findPositionByView(View clickView) {
        int position = 0;
        CommonSession session;
        switch (clickView.getId()) {
        case R.id.session_message_me_item_root:
            session = (CommonSession) clickView.findViewById(R.id.session_message_me_photo).getTag();
            break;
        case R.id.session_message_other_item_root:
            session = (CommonSession) clickView.findViewById(R.id.session_message_other_photo).getTag();
            break;
        case R.id.session_message_system_item_root:
            session = (CommonSession) clickView.findViewById(R.id.session_message_system_textview).getTag();
            break;
        case R.id.session_message_time_item_root:
            session = (CommonSession) clickView.findViewById(R.id.session_message_time_textview).getTag();
            break;
        default:
            return position;
        }

        CommonSession tempSession;
        for (int i = 0; i < mAllSessionMessages.size(); i++) {
            tempSession = mAllSessionMessages.get(i);
            // 需要判断是否已经本地化
            if (!Utils.isEmptyString(tempSession.mServiceID)) {
                if (tempSession.mServiceID.equals(session.mServiceID)) {
                    position = i;
                    break;
                }
            } else {
                if (tempSession.mId.equals(session.mId)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        CommonSession sessionMessage;
        ImageView mHeadImageView;// 头像
        ViewGroup mContentHolder = null;// 内容显示
        ViewGroup mAddtionHolder = null;// 附加内容显示
        View rootView = null;
        TextView textView;
        View view;
        sessionMessage = mAllSessionMessages.get(position);
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
        case TYPE_OTHER:
            // A recycled view is used only when its root id matches the needed layout; listeners
            // are attached only on inflation because they read the session from tags rebound below
            // on every call.
            if (convertView == null || convertView.getId() != R.id.session_message_other_item_root) {
                // Inflated without a parent, so the list supplies layout params when it attaches
                // the row.
                view = LayoutInflater.from(mContext).inflate(R.layout.session_message_other_item, null);
                view.findViewById(R.id.session_message_other_contentHolder).setOnClickListener(
                        mMainContentClickListener);
                view.findViewById(R.id.session_message_other_contentHolder).setOnLongClickListener(
                        mMainContentLongClickListener);
                view.findViewById(R.id.session_message_other_additionHolder).setOnClickListener(
                        mAdditionContentClickListener);
                view.findViewById(R.id.session_message_other_photo).setOnClickListener(mHeadClickListener);
            } else {
                view = convertView;
            }
            TextView textName = (TextView) view.findViewById(R.id.session_message_other_name);
            // Only rows from the other side show the sender's name.
            textName.setText(sessionMessage.mUser.screenName);
            mContentHolder = (ViewGroup) view.findViewById(R.id.session_message_other_contentHolder);
            mAddtionHolder = (ViewGroup) view.findViewById(R.id.session_message_other_additionHolder);
            mHeadImageView = (ImageView) view.findViewById(R.id.session_message_other_photo);
            // All three views carry this row's session so the shared listeners can tell which
            // message was tapped.
            mHeadImageView.setTag(sessionMessage);
            mAddtionHolder.setTag(sessionMessage);
            mContentHolder.setTag(sessionMessage);
            ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(sessionMessage.mUser.profileImageUrl),
                    mHeadImageView, R.drawable.common_img_people, false, 12);
            rootView = view;
            break;
        // System and time rows leave both holders null when they reach the body builder.
        case TYPE_SYSTEM:
            if (convertView == null || convertView.getId() != R.id.session_message_system_item_root) {
                view = LayoutInflater.from(mContext).inflate(R.layout.session_message_system_item, null);
            } else {
                view = convertView;
            }
            textView = (TextView) view.findViewById(R.id.session_message_system_textview);
            // 系统消息目前用sessionMessage.mUser.screenName来表示发送人，text表示消息主题
            textView.setText(sessionMessage.mUser.screenName + " " + sessionMessage.getText());
            textView.setTag(sessionMessage);
            rootView = view;
            break;
        case TYPE_TIME:
            if (convertView == null || convertView.getId() != R.id.session_message_time_item_root) {
                view = LayoutInflater.from(mContext).inflate(R.layout.session_message_time_item, null);
            } else {
                view = convertView;
            }
            textView = (TextView) view.findViewById(R.id.session_message_time_textview);
            // Shows the label createKeys formatted for this time key.
            textView.setText(sessionMessage.mText);
            textView.setTag(sessionMessage);
            rootView = view;
            break;

        case TYPE_ME:
        // TYPE_ME also serves as the fallback layout.
        default:
            if (convertView == null || convertView.getId() != R.id.session_message_me_item_root) {
                view = LayoutInflater.from(mContext).inflate(R.layout.session_message_me_item, null);
                view.findViewById(R.id.session_message_me_contentHolder).setOnClickListener(mMainContentClickListener);
                view.findViewById(R.id.session_message_me_contentHolder).setOnLongClickListener(
                        mMainContentLongClickListener);
                view.findViewById(R.id.session_message_me_additionHolder).setOnClickListener(
                        mAdditionContentClickListener);
                view.findViewById(R.id.session_message_me_photo).setOnClickListener(mHeadClickListener);
            } else {
                view = convertView;
            }
            mContentHolder = (ViewGroup) view.findViewById(R.id.session_message_me_contentHolder);
            mAddtionHolder = (ViewGroup) view.findViewById(R.id.session_message_me_additionHolder);
            mHeadImageView = (ImageView) view.findViewById(R.id.session_message_me_photo);
            mHeadImageView.setTag(sessionMessage);
            mAddtionHolder.setTag(sessionMessage);
            mContentHolder.setTag(sessionMessage);
            ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(sessionMessage.mUser.profileImageUrl),
                    mHeadImageView, R.drawable.common_img_people, false, 12);
            rootView = view;
            break;
        }

        // Body and addition content are filled by the shared builder for every row type, with the
        // photo, video and file listeners passed in.
        SessionMsgBodyViewBuilder.getBuilder().BuildMessageContentView(mContext, mContentHolder, mAddtionHolder,
                sessionMessage, mImageLoader, mOptions, mPhotoClickListener, mVideoClickListener, mFileClickListener);
        return rootView;
    }

}
