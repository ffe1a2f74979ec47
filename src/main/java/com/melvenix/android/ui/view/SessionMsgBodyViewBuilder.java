/*
 * Fills a chat row's content holder and addition holder with the views for one message, reusing
 * views taken from earlier rows instead of inflating new ones each time. BuildMessageContentView
 * first calls cacheView, which moves each holder's current views into three pools keyed by view
 * id. It then chooses a layout from the attachment-type bits: voice, location, or a combination of
 * text, photo, video and file sections. Each view comes from getCacheById, or is inflated when the
 * pool has none, and last a send-state indicator goes into the addition holder. The static helpers
 * later switch voice icons and the unread tip on views built here, and the one builder from
 * getBuilder holds the pools for every caller.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.Attachment;
import com.melvenix.android.domain.CommonSession;
import com.melvenix.android.domain.CommonSession.MessageSign;
import com.melvenix.android.domain.CommonSession.MessageType;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class SessionMsgBodyViewBuilder
{

    /**
     * First pool: combination roots and their text items. A view enters a pool through addToCache
     * when cacheView strips a holder, and leaves it when getCacheById removes it for reuse.
     */
    private ArrayList<View> mMainCacheViews = new ArrayList<View>();
    /**
     * Second pool: the photo, video and file sections of combination messages.
     */
    private ArrayList<View> mSecondCacheViews = new ArrayList<View>();
    /**
     * Third pool: location and voice roots, plus the fail, progress and voice-length views of the
     * addition area.
     */
    private ArrayList<View> mThirdCacheViews = new ArrayList<View>();
    /**
     * Set on the first getBuilder call, so the pools above last as long as this static reference.
     */
    public static SessionMsgBodyViewBuilder instance;
    
    /**
     * 视频消息图片加载监听
     */
    private ImageLoadingListener mVideoImageLoadingListener = new ImageLoadingListener(){

        // Needs the ImageView's plain tag to hold the video root layout, which
        // BuildMessageContentView sets before it starts the load. Until the thumbnail arrives, the
        // placeholder is centred and the play logo is hidden.
        @Override
        public void onLoadingStarted(String imageUri, View view)
        {
            View parent = (View)view.getTag();
            ImageView imageview = (ImageView)view;
            imageview.setScaleType(ScaleType.CENTER_INSIDE);
            imageview.setImageResource(R.drawable.dm_img_forvideo_normal);
            parent.findViewById(R.id.session_message_content_combination_video_logo).setVisibility(View.INVISIBLE);
        }

        // A failed load leaves the placeholder and the hidden logo exactly as onLoadingStarted set
        // them.
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
        {
        }

        // Only a successful load shows the play logo again, with the thumbnail cropped to fill the
        // frame.
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            View parent = (View)view.getTag();
            View logo = parent.findViewById(R.id.session_message_content_combination_video_logo);
            logo.setVisibility(View.VISIBLE);
            ImageView imageview = (ImageView)view;
            imageview.setScaleType(ScaleType.CENTER_CROP);
            imageview.setImageBitmap(loadedImage);
        }

        // A cancelled load also leaves the logo hidden.
        @Override
        public void onLoadingCancelled(String imageUri, View view)
        {
        }
        
    };
    
    /**
     * Returns the shared builder and creates it on the first call, so every row draws from the
     * same three pools.
     */
    public static SessionMsgBodyViewBuilder getBuilder()
    {
        if (SessionMsgBodyViewBuilder.instance == null)
        {
            SessionMsgBodyViewBuilder.instance = new SessionMsgBodyViewBuilder();
        }
        return SessionMsgBodyViewBuilder.instance;
    }
    
    /**
     * Private, so getBuilder is the only way to get an instance.
     */
    private SessionMsgBodyViewBuilder()
    {
    }
    
    /**
     * True when the text equals one of the five share captions from StatusNewActivity.
     * BuildMessageContentView uses it to hide such captions on messages that carry a photo, video
     * or file.
     */
    public static boolean isDefaultText(final String text)
    {
        return StatusNewActivity.STATUS_SHARE_PHOTO_DEFAULT_TEXT.equals(text)
                || StatusNewActivity.STATUS_SHARE_VOICE_DEFAULT_TEXT.equals(text)
                || StatusNewActivity.STATUS_SHARE_VIDEO_DEFAULT_TEXT.equals(text)
                || StatusNewActivity.STATUS_SHARE_FILE_DEFAULT_TEXT.equals(text)
                || StatusNewActivity.STATUS_SHARE_LOCATION_DEFAULT_TEXT.equals(text);
    }
    
    /**
     * 根据消息类型为控件添加内容
     * 
     * @param context
     * @param contentHolder
     * @param addtionHolder
     * @param sessionMessage
     */
    public View BuildMessageContentView(Context context, ViewGroup contentHolder, ViewGroup addtionHolder, CommonSession sessionMessage, ImageLoader imageloader, DisplayImageOptions options, android.view.View.OnClickListener pictureClickListener, android.view.View.OnClickListener videoClickListener, android.view.View.OnClickListener fileClickListener)
    {
        // Stays null on every path, so callers always get null and read the result from the two
        // holders instead.
        View contentParent = null;
        // Both holders are needed. Returning here leaves their old views in place and uncached.
        if (contentHolder == null || addtionHolder == null)
        {
            return null;
        }
        // Must come before any getCacheById call, so the views this row showed last time are back
        // in the pools and can be picked up again below.
        cacheView(contentHolder, addtionHolder);
        // Bit 0x2 is tested before 0x20 and before the combination branch. A type of 0x12 (voice
        // plus photo) therefore shows only the voice layout.
        if ((sessionMessage.mAttachmentType & 2) > 0)
        {
            /*
             * 语音消息
             */
            if (sessionMessage.getType() == MessageType.ME)
            {
                /*
                 * 自己的消息
                 */
                contentParent = getCacheById(R.id.session_message_content_voice_me_fl_root);
                // Only newly inflated roots get wrap-content, centred FrameLayout params. Reused
                // roots keep the params they already have.
                if (contentParent == null)
                {
                    contentParent = LayoutInflater.from(context).inflate(R.layout.session_message_content_voice_me_item, null);
                    LayoutParams laParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    contentParent.setLayoutParams(laParams);
                }
                ImageView image = (ImageView)contentParent.findViewById(R.id.session_message_content_voice_me_imageview);
                // NORMAL shows the still icon. Any other sign counts as playing and starts the
                // right-hand voice animation.
                if (sessionMessage.mSign == MessageSign.NORMAL)
                {
                    image.setImageResource(R.drawable.dm_img_voice2_normal);
                }
                else
                {
                    // A reused view may still hold a running AnimationDrawable, so that one is
                    // stopped and cleared before the new animation resource is set and started.
                    Drawable draw = image.getDrawable();
                    if (draw instanceof AnimationDrawable)
                    {
                        AnimationDrawable mDrawable = (AnimationDrawable)draw;
                        mDrawable.stop();
                        image.setImageDrawable(null);
                    }
                    image.setImageResource(R.drawable.animation_dm_img_rvoice);
                    ((AnimationDrawable)image.getDrawable()).start();
                }
            }
            else
            {
                /*
                 * 别人的消息
                 */
                contentParent = getCacheById(R.id.session_message_content_voice_other_fl_root);
                // Mirrors the branch above for received messages, using the left-hand icons and
                // animation.
                if (contentParent == null)
                {
                    contentParent = LayoutInflater.from(context).inflate(R.layout.session_message_content_voice_other_item, null);
                    LayoutParams laParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    contentParent.setLayoutParams(laParams);
                }
                ImageView image = (ImageView)contentParent.findViewById(R.id.session_message_content_voice_other_imageview);
                if (sessionMessage.mSign == MessageSign.NORMAL)
                {
                    image.setImageResource(R.drawable.dm_img_lvoice3_normal);
                }
                else
                {
                    Drawable draw = image.getDrawable();
                    if (draw instanceof AnimationDrawable)
                    {
                        AnimationDrawable mDrawable = (AnimationDrawable)draw;
                        mDrawable.stop();
                        image.setImageDrawable(null);
                    }
                    image.setImageResource(R.drawable.animation_dm_img_lvoice);
                    ((AnimationDrawable)image.getDrawable()).start();
                }
            }
            contentHolder.addView(contentParent);
            /*
             * 添加声音留言的补充部分
             */
            Attachment mAttachment = sessionMessage.mAttachments.get(0);
            // Reads the first attachment, so a voice message must have at least one. The length is
            // in milliseconds and is shown as whole seconds, e.g. 4500 gives 4". A length of zero
            // or less adds no addition view.
            if (mAttachment.getFileTime() > 0)
            {
                View additionParent = getCacheById(R.id.session_message_content_additionn_voice_root);
                if (additionParent == null)
                {
                    additionParent = LayoutInflater.from(context).inflate(R.layout.session_message_content_addition_voice_item, null);
                }
                ((TextView)additionParent.findViewById(R.id.session_message_content_additionn_voice_text)).setText(String.format("%d\"", mAttachment.getFileTime() / 1000));
                ImageView tipImage = (ImageView)additionParent.findViewById(R.id.session_message_content_additionn_voice_imageview);
                // The unread tip follows mUnread. INVISIBLE rather than GONE keeps its space in
                // the layout.
                tipImage.setVisibility(sessionMessage.mUnread ? View.VISIBLE : View.INVISIBLE);
                addtionHolder.addView(additionParent);
            }
        }
        else if ((sessionMessage.mAttachmentType & 0x20) > 0)
        {
            /*
             * 位置消息
             */
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // The map is requested and shown as a square half the screen wide, e.g. 1080 px wide
            // gives 540 by 540.
            screenWidth = screenWidth / 2;
            String imageURL = Utils.getSosoMapUrl(sessionMessage.getLat(), sessionMessage.getLon(), screenWidth, screenWidth);
            contentParent = getCacheById(R.id.session_message_content_location_ll_root);
            // Sizes are set only when the view is inflated, so a reused location view keeps the
            // sizes it was given then.
            if (contentParent == null)
            {
                contentParent = LayoutInflater.from(context).inflate(R.layout.session_message_content_location_item, null);
                LayoutParams laParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                contentParent.setLayoutParams(laParams);
                laParams = new LayoutParams(screenWidth, screenWidth, Gravity.CENTER);
                contentParent.findViewById(R.id.session_message_content_location_imageview).setLayoutParams(laParams);
                laParams = new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                contentParent.findViewById(R.id.session_message_content_location_featuretext).setLayoutParams(laParams);
            }
            TextView featureName = (TextView)contentParent.findViewById(R.id.session_message_content_location_featuretext);
            featureName.setText(sessionMessage.getFeatureName());
            ImageView locationImage = (ImageView)contentParent.findViewById(R.id.session_message_content_location_imageview);
            // Tags the image with the same map URL that is passed to ImageLoaderUtils.
            locationImage.setTag(imageURL);
            ImageLoaderUtils.displayImage(imageURL, locationImage, R.drawable.dm_img_forlocation_normal, ScaleType.CENTER_INSIDE, ScaleType.CENTER_CROP);
            contentHolder.addView(contentParent);
        }
        else
        {
            /*
             * 组合消息
             */
            contentParent = getCacheById(R.id.session_message_content_combination_ll_root);
            if (contentParent == null)
            {
                contentParent = LayoutInflater.from(context).inflate(R.layout.session_message_content_combination_item, null);
                LayoutParams laParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                contentParent.setLayoutParams(laParams);
            }
            /*
             * 文本消息部分
             */
            String tempString = sessionMessage.getText();
            // Text is shown when it is not empty and either is not a share caption, or the message
            // has none of bits 0x10, 0x8, 0x4. Example: the photo caption with type 0x10 is
            // hidden, while the same caption on a message with none of those bits is shown.
            if (!Utils.isEmptyString(tempString) && (!isDefaultText(tempString) || ((sessionMessage.mAttachmentType & 0x10) <= 0 && (sessionMessage.mAttachmentType & 8) <= 0 && (sessionMessage.mAttachmentType & 4) <= 0)))
            {
                /*
                 * 如果文本内容不为空,且不为预设的分享标语,则显示文本内容
                 */
                View textItemView = getCacheById(R.id.session_message_content_combination_text_tv_root);
                if (textItemView == null)
                {
                    textItemView = LayoutInflater.from(context).inflate(R.layout.session_message_content_combination_text_item, null);
                }
                HighLightTextView textView = (HighLightTextView)textItemView;
                // The lazy pattern matches each bracketed run without spaces on its own, so
                // "[a][b]" gives two matches, not one.
                String errorPatternStr = "\\[\\S*?\\]";
                SpannableString sSpannableString = ExpressionUtil.getExpressionString(context, tempString, errorPatternStr);
                textView.setText(sSpannableString, "", "");
                ((LinearLayout)contentParent).addView(textItemView);
            }
            /*
             * 图片消息部分
             */
            if ((sessionMessage.mAttachmentType & 0x10) > 0)
            {
                View rootLayout = getCacheById(R.id.session_message_content_combination_photo_fl_root);
                if (rootLayout == null)
                {
                    rootLayout = LayoutInflater.from(context).inflate(R.layout.session_message_content_combination_photo_item, null);
                }
                View tempView = rootLayout.findViewById(R.id.session_message_content_combination_photo_imageview);
                
                String temp = sessionMessage.mPhotos.get(0).original_pic;
                if (temp != null && temp.startsWith("/"))
                {
                    temp = String.format("file://%s", temp);
                }
                tempView.setTag(temp);
                // The message is stored under a keyed tag next to the URL tag, so code holding
                // only the image view can get its message back.
                tempView.setTag(R.id.session_message_tag_key, sessionMessage);
                ImageLoaderUtils.displayImage(temp, (ImageView)tempView, R.drawable.dm_img_forpic_normal, ScaleType.CENTER_INSIDE, ScaleType.CENTER_CROP);
                /*
                 * 显示图片数模糊处理
                 */
                if (sessionMessage.mPhotos.size() > 1)
                {
                    rootLayout.findViewById(R.id.session_message_content_combination_photo_more).setVisibility(View.VISIBLE);
                }
                else
                {
                    rootLayout.findViewById(R.id.session_message_content_combination_photo_more).setVisibility(View.GONE);
                }
                ((LinearLayout)contentParent).addView(rootLayout);
            }
            /*
             * 视频消息部分
             */
            if ((sessionMessage.mAttachmentType & 8) > 0)
            {
                View rootLayout = getCacheById(R.id.session_message_content_combination_video_fl_root);
                if (rootLayout == null)
                {
                    rootLayout = LayoutInflater.from(context).inflate(R.layout.session_message_content_combination_video_item, null);
                }
                // The thumbnail comes from the first attachment and gets the same file-URI
                // prefixing as photos.
                Attachment mAttachment = sessionMessage.mAttachments.get(0);
                View tempView = rootLayout.findViewById(R.id.session_message_content_combination_video_imageview);
                String temp = mAttachment.getThumbUrl();
                if (temp != null && temp.startsWith("/"))
                {
                    temp = String.format("file://%s", temp);
                }
                // The root keeps the URL. The image's plain tag points at the root, which is how
                // the video listener finds the play logo.
                rootLayout.setTag(temp);
                tempView.setTag(rootLayout);
                tempView.setTag(R.id.session_message_tag_key, sessionMessage);
                // Loads through the caller's ImageLoader and options so that
                // mVideoImageLoadingListener can change the logo and the scale type, unlike the
                // photo section.
                imageloader.displayImage(temp, (ImageView)tempView, options, mVideoImageLoadingListener);
                ((LinearLayout)contentParent).addView(rootLayout);
            }
            /*
             * 文档消息部分
             */
            if ((sessionMessage.mAttachmentType & 4) > 0)
            {
                View linearLayoutContext = getCacheById(R.id.session_message_content_combination_file_ll_root);
                if (linearLayoutContext == null)
                {
                    linearLayoutContext = LayoutInflater.from(context).inflate(R.layout.session_message_content_combination_file_item, null);
                }
                View temp = null;
                temp = linearLayoutContext.findViewById(R.id.session_message_content_combination_file_imageview);
                temp.setTag(R.id.session_message_tag_key, sessionMessage);
                TextView numText = (TextView)linearLayoutContext.findViewById(R.id.session_message_content_combination_file_numtext);
                // Shows the attachment count followed by the ge_doc string, e.g. 3 attachments
                // give "3" plus that text.
                numText.setText(sessionMessage.mAttachments.size() + linearLayoutContext.getContext().getResources().getText(R.string.ge_doc).toString());
                ((LinearLayout)contentParent).addView(linearLayoutContext);
            }
            // The combination root goes into the holder only after all its sections have been
            // added.
            contentHolder.addView(contentParent);
        }
        // States 4 and 2 get no indicator. State 3 shows the fail icon, and any other value, such
        // as 0 or 1, shows a progress spinner.
        int errState = sessionMessage.getMsgState();
        if (errState != 4 && errState != 2)
        {
        	cacheView(null, addtionHolder);
            View additionParent = null;
            if (errState == 3)
            {
                /*
                 * 消息发送错误
                 */
                additionParent = getCacheById(R.id.session_message_content_additionn_image_ig_root);
                if (additionParent == null)
                {
                    additionParent = LayoutInflater.from(context).inflate(R.layout.session_message_content_addition_image_item, null);
                }
                ((ImageView)additionParent).setImageResource(R.drawable.dm_img_fail_normal);
            }
            else
            {
                /*
                 * 消息正在发送
                 */
                additionParent = getCacheById(R.id.session_message_content_additionn_progress_pg_root);
                if (additionParent == null)
                {
                    additionParent = LayoutInflater.from(context).inflate(R.layout.session_message_content_addition_progress_item, null);
                    // The spinner is a square whose side comes from a dimension resource. Like the
                    // other sizes, it is set only when the view is inflated.
                    int size = (int)context.getResources().getDimension(R.dimen.session_message_item_progresssize);
                    LayoutParams laParams = new LayoutParams(size, size);
                    additionParent.setLayoutParams(laParams);
                }
            }
            addtionHolder.addView(additionParent);
        }
        return null;
    }
    
    /**
     * 清理控件 并缓存控件 分级缓存 一级:外层容器缓存, 二级:第二层视图缓存, 三级:第三层试图缓存
     * 
     * @param contentHolder
     * @param addtionHolder
     */
    private void cacheView(ViewGroup contentHolder, ViewGroup addtionHolder)
    {
        /*
         * 分级清理后缓存
         */
        if (contentHolder != null && contentHolder.getChildCount() > 0)
        {
            // Only the first child of each holder is checked, since BuildMessageContentView puts a
            // single root into each holder.
            View oneLevel = contentHolder.getChildAt(0);
            int childId = oneLevel.getId();
            switch (childId)
            {
                // The combination root and its sections are pooled separately. removeAllViews
                // detaches the sections, because Android will not add a view that still has a
                // parent.
                case R.id.session_message_content_combination_ll_root: // 一级缓存
                {
                    LinearLayout parent = (LinearLayout)oneLevel;
                    addToCache(childId, oneLevel);
                    // Walks from the last section down to index 1, pooling each child by its own
                    // id.
                    for (int i = parent.getChildCount()-1; i >0; i--)
                    {
                        View child = parent.getChildAt(i);
                        addToCache(child.getId(), child);
                    }
                    parent.removeAllViews();
                }
                break;
                case R.id.session_message_content_location_ll_root:
                {
                    addToCache(childId, oneLevel);
                }
                break;
                case R.id.session_message_content_voice_me_fl_root:
                {
                    addToCache(childId, oneLevel);
                }
                break;
                case R.id.session_message_content_voice_other_fl_root:
                {
                    addToCache(childId, oneLevel);
                }
                break;
            }
            // Runs for any first-child id. A root whose id is not in the switch is removed without
            // being pooled, so it is lost.
            contentHolder.removeAllViews();
        }
        // The addition holder is handled the same way, pooling its first child when the id is one
        // of the three indicator roots.
        if (addtionHolder != null && addtionHolder.getChildCount() > 0)
        {
            View oneLevel = addtionHolder.getChildAt(0);
            int childId = oneLevel.getId();
            switch (childId)
            {
                case R.id.session_message_content_additionn_image_ig_root:
                {
                    addToCache(childId, oneLevel);
                }
                break;
                case R.id.session_message_content_additionn_progress_pg_root:
                {
                    addToCache(childId, oneLevel);
                }
                break;
                case R.id.session_message_content_additionn_voice_root:
                {
                    addToCache(childId, oneLevel);
                }
                break;
            }
            addtionHolder.removeAllViews();
        }
    }
    
    /**
     * 将view添加到缓存中,按id区分后存放到对应级别的缓存
     * 
     * @param id
     * @param view
     */
    private void addToCache(int id, View view)
    {
        // Sorts views into the same three pools that getCacheById searches. An id outside these
        // cases is silently not stored.
        switch (id)
        {
            case R.id.session_message_content_combination_ll_root:
            case R.id.session_message_content_combination_text_tv_root:
            {
                mMainCacheViews.add(view);
            }
            break;
            case R.id.session_message_content_combination_photo_fl_root:
            case R.id.session_message_content_combination_video_fl_root:
            case R.id.session_message_content_combination_file_ll_root:
            {
                mSecondCacheViews.add(view);
            }
            break;
            case R.id.session_message_content_additionn_image_ig_root:
            case R.id.session_message_content_additionn_progress_pg_root:
            case R.id.session_message_content_additionn_voice_root:
            case R.id.session_message_content_location_ll_root:
            case R.id.session_message_content_voice_me_fl_root:
            case R.id.session_message_content_voice_other_fl_root:
            {
                mThirdCacheViews.add(view);
            }
            break;
        }
    }
    
    /**
     * 从缓存中取得View
     * 
     * @param id
     * @return 如果为null表示没有找到缓存
     */
    private View getCacheById(int id)
    {
        // Chooses the pool with the same grouping as addToCache, so a view is looked up where it
        // was stored.
        ArrayList<View> targetArrayList = null;
        switch (id)
        {
            case R.id.session_message_content_combination_ll_root:
            case R.id.session_message_content_combination_text_tv_root:
            {
                targetArrayList = mMainCacheViews;
            }
            break;
            case R.id.session_message_content_combination_photo_fl_root:
            case R.id.session_message_content_combination_video_fl_root:
            case R.id.session_message_content_combination_file_ll_root:
            {
                targetArrayList = mSecondCacheViews;
            }
            break;
            case R.id.session_message_content_additionn_image_ig_root:
            case R.id.session_message_content_additionn_progress_pg_root:
            case R.id.session_message_content_additionn_voice_root:
            case R.id.session_message_content_location_ll_root:
            case R.id.session_message_content_voice_me_fl_root:
            case R.id.session_message_content_voice_other_fl_root:
            {
                targetArrayList = mThirdCacheViews;
            }
            break;
        }
        View view = null;
        // Linear scan that removes the first view with a matching id, so each pooled view is
        // handed out only once. It returns null when none matches.
        for (int i = 0; i < targetArrayList.size(); i++)
        {
            if (targetArrayList.get(i).getId() == id)
            {
                
                view = targetArrayList.remove(i);
                break;
            }
        }
        return view;
    }
    
    /**
     * Picks the sent or received voice image by message side. The view passed in must be a voice
     * root for that side.
     */
    public static ImageView getImageViewFromVoiceView(View view, CommonSession sessionMessage)
    {
        ImageView ret = null;
        if (sessionMessage.getType() == MessageType.ME)
        {
            ret = (ImageView)view.findViewById(R.id.session_message_content_voice_me_imageview);
        }
        else
        {
            ret = (ImageView)view.findViewById(R.id.session_message_content_voice_other_imageview);
        }
        return ret;
        
    }
    
    /**
     * Only received messages have the unread tip, so sent messages give null here.
     */
    public static ImageView getTipViewFromVoiceView(View view, CommonSession sessionMessage)
    {
        ImageView ret = null;
        if (sessionMessage.getType() == MessageType.OTHER)
        {
            ret = (ImageView)view.findViewById(R.id.session_message_content_additionn_voice_imageview);
        }
        return ret;
        
    }
    
    /**
     * Writes the flag into the message as well as the view, so a later rebuild of this row shows
     * the same tip state. Sent messages are ignored.
     */
    public static void updateVoiceTipView(ImageView imageview, boolean unreadVoice, CommonSession sessionMessage)
    {
        if (sessionMessage.getType() == MessageType.OTHER)
        {
            sessionMessage.mUnread = unreadVoice;
            imageview.setVisibility(sessionMessage.mUnread ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    /**
     * Same icon choice as the build step. Playing stops any running animation first, then starts
     * the side's animation. Not playing shows that side's still icon.
     */
    public static void updateVoiceView(ImageView image, boolean isSpeek, CommonSession sessionMessage)
    {
        if (sessionMessage.getType() == MessageType.ME)
        {
            if (isSpeek)
            {
                Drawable draw = image.getDrawable();
                if (draw instanceof AnimationDrawable)
                {
                    AnimationDrawable mDrawable = (AnimationDrawable)draw;
                    mDrawable.stop();
                    image.setImageDrawable(null);
                }
                image.setImageResource(R.drawable.animation_dm_img_rvoice);
                ((AnimationDrawable)image.getDrawable()).start();
            }
            else
            {
                image.setImageResource(R.drawable.dm_img_voice2_normal);
            }
        }
        else
        {
            if (isSpeek)
            {
                Drawable draw = image.getDrawable();
                if (draw instanceof AnimationDrawable)
                {
                    AnimationDrawable mDrawable = (AnimationDrawable)draw;
                    mDrawable.stop();
                    image.setImageDrawable(null);
                }
                image.setImageResource(R.drawable.animation_dm_img_lvoice);
                ((AnimationDrawable)image.getDrawable()).start();
            }
            else
            {
                image.setImageResource(R.drawable.dm_img_lvoice3_normal);
            }
            
        }
    }
    
}
