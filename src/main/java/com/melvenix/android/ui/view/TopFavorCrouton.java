/*
 * Shows a pinned banner at the top of the chat screen with a person's avatar, a message text and a
 * favor button, using the crouton helper anchored to the chat_top view. showMention stores the
 * group, message and person, inflates the banner, wires the button and shows it. A button click
 * first hides the banner and then hands those three stored values to the listener. hideMention, or
 * its static null-checking form, removes the last banner shown.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.crouton.Configuration;
import com.melvenix.android.ui.crouton.Crouton;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;

/**
 * 
 * 对话页面顶部，唤醒关注 的crouton显示dialog类
 * 
 */
public class TopFavorCrouton {

    /**
     * Last crouton made by showMention; it stays null until the first call, so hideMention does
     * nothing before that.
     */
    private Crouton crouton;
    private TextView tvTips;
    private TopFavorListener mListener = null;
    private Activity mAct;
    private View contentView;
    private Configuration croutonConfiguration;

    private RecMessageItem msg;
    private Group group;
    /**
     * Callback for the favor button; it receives the group, message and person passed to the
     * showMention call that built the banner.
     */
    public interface TopFavorListener {
        public void onFavorClick(Group group, RecMessageItem msg, PersonDetail user);
    }

    private PersonDetail person;

    public TopFavorCrouton(Activity activity) {
        mAct = activity;
        // The configuration is built once here with a duration of -1 and applied to every crouton
        // made later by showMention.
        croutonConfiguration = new Configuration.Builder().setDuration(-1)
                .build();
    }

    public void hideMention() {
        if (crouton != null) {
            Crouton.hide(crouton);
        }
    }

    public static void hideMention(TopFavorCrouton topMentionCrouton) {
        if (topMentionCrouton != null) {
            topMentionCrouton.hideMention();
        }
    }

    public void showMention(final Group group, final RecMessageItem msg, final PersonDetail person, TopFavorListener listener) {
        this.msg = msg;
        this.group = group;
        this.person = person;
        mListener = listener;
        contentView = LayoutInflater.from(mAct).inflate(R.layout.biz_session_favor, null);

        contentView.findViewById(R.id.session_favor_item);
        tvTips = (TextView) contentView.findViewById(R.id.session_favor_tv_title);
        ImageView avatar = (ImageView) contentView.findViewById(R.id.session_favor_avatar);
        ImageLoaderUtils.displayImage(ImageLoaderUtils.getPersonAvatar(person), avatar, R.drawable.common_img_userpic_normal);
        View btnFavor = contentView.findViewById(R.id.session_favor_btn);
        btnFavor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMention();
                if (mListener != null) {
                    mListener.onFavorClick(group, msg, person);
                }
            }
        });
        tvTips.setText(msg.content);
        crouton = Crouton.make(mAct, contentView, R.id.chat_top);
        crouton.setConfiguration(croutonConfiguration);
        crouton.show();

    }

}
