/*
 * Shows read-only text with clickable @names, #topics# and web addresses. The class is an EditText
 * made non-focusable, non-editable and without a context menu. The setText overloads store a group
 * id and name, then call setHighLightText. That method uses Linkify to turn each match into a URL
 * under a custom scheme and lays no-underline spans over the same ranges. Because the movement
 * method is cleared, onTouchEvent finds the ClickableSpan under a touch itself and selects it on
 * press or fires it on release.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.android.util.Properties;
import com.melvenix.client.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighLightTextView extends EditText {

    public final static Pattern NAME_Pattern = Pattern.compile("@[^\\s\\$\\^\\[\\]\\?:!#%&=;@'\"<>\f$，；：“”。！、？]+",
            Pattern.CASE_INSENSITIVE);

    /**
     * Matches the shortest text between two # characters that holds no # or backslash; group 1 is
     * the bare topic.
     */
    public final static Pattern TOPIC_PATTERN = Pattern.compile("#([^#\\\\]+?)#");

    /**
     * An http host with an optional port and a path limited to the listed characters.
     */
    public static final Pattern URL_PATTERN = Pattern.compile("http://([\\w-]+\\.)+[\\w-]+(\\:[1-9][\\d-]{1,3})?(/[a-z,A-Z,0-9,_./?%]*)?");

    public static final Pattern URL_PATTERN2 = Pattern.compile("www.([\\w-]+\\.)+[\\w-]+(\\:[1-9][\\d-]{1,3})?(/[a-z,A-Z,0-9,_./?%]*)?");

    /**
     * Link prefixes; the transform filters below append the matched name, topic or address.
     */
    public final static String NAME_SCHEMA = "libai_kdweibov4://userinfo_frag_activity/";
    public final static String TREND_SCHEMA = "libai_kdweibov4://topic_timeline_frag_activity/";
    public final static String WEBVIEW_SCHEMA = "libai_kdweibov4://webview_frag_activity/";

    /**
     * Read by the topic transform when links are added, so these fields must be set before
     * setHighLightText runs.
     */
    public String groupId, groupName;

    public HighLightTextView(Context context) {
        this(context, null);
    }

    public HighLightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    @SuppressWarnings("deprecation")
    public HighLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Non-focusable, so touches do not start editing or show the keyboard.
        setFocusable(false);
        setLinkTextColor(getResources().getColor(R.color.high_text_color));
    }

    public void setText(String txt,String group_id,String group_name) {
    	this.groupId = group_id;
    	this.groupName = group_name;
        setHighLightText(this,new SpannableString(txt));
    }

    public void setText(SpannableString spannableString, String group_id, String group_name) {
        this.groupId = group_id;
        this.groupName = group_name;
        setHighLightText(this, spannableString);
    }

    /**
     * Linkify runs first and adds the scheme URLs. The regex loops then add a second span over
     * each match and set the text again.
     */
    public void setHighLightText(TextView textView, SpannableString spannableString) {
        final SpannableStringBuilder style = new SpannableStringBuilder(spannableString);
        textView.setText(style);
        if (textView instanceof TextView) {
            // Clears the auto-link mask so it cannot re-linkify the text on top of the custom
            // links.
            textView.setAutoLinkMask(0);
            Linkify.addLinks(textView, NAME_Pattern, NAME_SCHEMA, null, new Linkify.TransformFilter() {

                @Override
                public String transformUrl(Matcher match, String url) {
                    // Drops the leading @: "@bob" becomes NAME_SCHEMA + "bob".
                    return url.substring(1, url.length());
                }
            });
            
            Linkify.addLinks(textView, TOPIC_PATTERN, TREND_SCHEMA, null, new Linkify.TransformFilter() {

                @Override
                public String transformUrl(Matcher match, String url) {
                    // Strips both #. With groupId "g1", "#news#" becomes "news" +
                    // Properties.isGroupId + "g1".
                    return url.substring(1, url.length() - 1)+ Properties.isGroupId + groupId;
                }
            });

            Linkify.addLinks(textView, URL_PATTERN, WEBVIEW_SCHEMA, null, new Linkify.TransformFilter() {

                @Override
                public String transformUrl(Matcher match, String url) {
                    return url.substring(0, url.length());
                }
            });

            Linkify.addLinks(textView, URL_PATTERN2, WEBVIEW_SCHEMA, null, new Linkify.TransformFilter() {

                @Override
                public String transformUrl(Matcher match, String url) {
                    if (!url.contains("http://") || !url.contains("https://")) {
                        return "http://" + url;
                    }
                    return url;
                }
            });

            // Linkify can install a link movement method; clearing it leaves touch handling to
            // onTouchEvent below.
            textView.setMovementMethod(null);
        }
        // Overlays each match with a span whose URL is the raw matched text and that draws with no
        // underline.
        Spannable span = (Spannable) textView.getText();
        Matcher matcher = NAME_Pattern.matcher(span);
        while (matcher.find()) {
            span.setSpan(new URLSpanNoUnderline(matcher.group()), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Matcher matcherTopic = TOPIC_PATTERN.matcher(span);
        while (matcherTopic.find()) {
            span.setSpan(new URLSpanNoUnderline(matcherTopic.group()), matcherTopic.start(), matcherTopic.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Matcher matcherUrl = URL_PATTERN.matcher(span);
        while (matcherUrl.find()) {
            span.setSpan(new URLSpanNoUnderline(matcherUrl.group()), matcherUrl.start(), matcherUrl.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Matcher matcherUrl2 = URL_PATTERN2.matcher(span);
        while (matcherUrl2.find()) {
            // www matches only get their underline removed; their link target comes from Linkify
            // above.
            span.setSpan(new NoUnderlineSpan(), matcherUrl2.start(), matcherUrl2.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }

    /**
     * Keeps URLSpan's link color and click behavior but turns the underline off.
     */
    private class URLSpanNoUnderline extends URLSpan {

        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    private class NoUnderlineSpan extends UnderlineSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

    }

    /**
     * Makes the text non-editable, so the view acts as a display.
     */
    @Override
    public boolean getDefaultEditable() {
        return false;
    }

    /**
     * Left empty so a long press opens no context menu.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        // Ignore that command;
    }

    /**
     * Handles touches only when the text is a Spannable. Other touches are not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CharSequence text = getText();
        if (text instanceof Spanned) {
            Spannable buffer;
            try {
                if (text instanceof Spannable) {
                    buffer = (Spannable) text;
                } else {
                    return false;
                }
            } catch (ClassCastException cce) {
                cce.printStackTrace();
                return false;
            }
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

                // Converts the touch into layout coordinates by removing padding and adding
                // scroll, then finds the character offset under it.
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();
                x += getScrollX();
                y += getScrollY();

                Layout layout = getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(this);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // On press the link's range is selected as visual feedback; on release the
                        // first span found is clicked. Either way the event is consumed.
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
