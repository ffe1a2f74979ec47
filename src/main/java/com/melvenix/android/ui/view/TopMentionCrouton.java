/*
 * Shows a tappable banner in the chat_top view of the given activity with an optional sender
 * prefix and the message text, keeping at most one banner per instance. showMention hides any
 * previous banner first. A tap or hideMention removes the banner, and a tap then passes the
 * message to the listener.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.ui.crouton.Configuration;
import com.melvenix.android.ui.crouton.Crouton;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.RecMessageItem;

/**
 * 对话页面顶部显示"有人@我"的提示，点击后跳到该消息
 */
public class TopMentionCrouton {

    /**
     * Banner currently shown, or null once hidden; hideMention nulls it, so a second hide does
     * nothing.
     */
    private Crouton crouton;
    private final Activity mAct;
    private final Configuration croutonConfiguration;

    public interface TopMentionListener {
        void onMentionClick(RecMessageItem msg);
    }

    public TopMentionCrouton(Activity activity) {
        mAct = activity;
        croutonConfiguration = new Configuration.Builder().setDuration(-1).build();
    }

    public void hideMention() {
        if (crouton != null) {
            Crouton.hide(crouton);
            crouton = null;
        }
    }

    /**
     * Null-tolerant form for callers whose instance may not exist yet.
     */
    public static void hideMention(TopMentionCrouton topMentionCrouton) {
        if (topMentionCrouton != null) {
            topMentionCrouton.hideMention();
        }
    }

    public void showMention(final RecMessageItem msg, final TopMentionListener listener) {
        hideMention();
        View contentView = LayoutInflater.from(mAct).inflate(R.layout.biz_session_mention, null);
        TextView tvTips = contentView.findViewById(R.id.session_mention_tv_title);
        // A null nickname gives no prefix at all; nickname "A" with null content shows "A: ".
        String name = msg.nickname == null ? "" : msg.nickname + ": ";
        tvTips.setText(name + (msg.content == null ? "" : msg.content));
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the listener runs, so the listener may call showMention again
                // without the old banner lingering.
                hideMention();
                if (listener != null) {
                    listener.onMentionClick(msg);
                }
            }
        });
        crouton = Crouton.make(mAct, contentView, R.id.chat_top);
        crouton.setConfiguration(croutonConfiguration);
        crouton.show();
    }
}
