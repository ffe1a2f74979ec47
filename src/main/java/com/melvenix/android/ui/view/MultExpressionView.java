/*
 * Runs a bottom panel under a text input that switches between a paged grid of function buttons
 * and a paged smiley picker, with optional tabs for GIF sticker packages. The constructor finds
 * every view on the activity by id, sizes and fills the pagers through initLayout, can build the
 * package tabs, and registers a global layout listener on the panel container. That listener
 * compares the root view's measured height with its first nonzero reading. It hides the panel when
 * the root shrinks and shows a requested panel once the root is back at full height. Each pager
 * page is a GridView wrapped in MyPagerAdapter, with a row of page dots kept in step by
 * loadImageDot; callers set listeners, call show or hide, and call recycle to unregister the
 * layout listener.
 */
package com.melvenix.android.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.adapter.GifImageAdapter;
import com.melvenix.android.ui.adapter.MyPagerAdapter;
import com.melvenix.android.ui.adapter.SessionFunctionPagerAdapter;
import com.melvenix.android.ui.adapter.SmileImageAdapter;
import com.melvenix.android.ui.view.ExpressionView.OnExpressionStatusChangeListener;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.GifExpressionUtil;
import com.melvenix.android.util.GifExpressionUtil.ExpressionItem;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener; the same object is handed to each SessionFunctionPagerAdapter, and
 * onClick at the end turns a clicked view's tag into an item position.
 */
public class MultExpressionView implements OnClickListener {
    /**
     * Values for showType: doShow treats SHOW_EXPRESSION_LAYOUT as the smiley panel and any other
     * value as the function panel.
     */
    public static final int SHOW_FUNCTION_LAYOUT = 0;
    public static final int SHOW_EXPRESSION_LAYOUT = 1;

    /**
     * Last requested panel; the deferred show in the layout listener reads it, so it must be set
     * before the root view returns to full height.
     */
    private int showType = SHOW_FUNCTION_LAYOUT;
    /**
     * Selected picker tab: 0 for the built-in smileys and j + 1 for GIF package j, which is why
     * tab clicks compare against j + 1.
     */
    private int mCurrentIndex = 0;
    private int mGifExpressionTypeNum = 0;// 定义表情包的个数
    private int mGifExpressionPerPage = 8;// 定义每页显示的表情个数
    private int mGifExpressionPages = 0;// 定义表情总共的页数
    /**
     * GIF cell size is computed once, when the first package is opened, and then reused for every
     * package.
     */
    private int mGifExpressionItemW = 0;// 缺省方式下表情显示项的宽度
    private int mGifExpressionItemH = 0;// 缺省方式下表情显示项的高度
    private final int mGifExpressionColumn = 4;// 定义表情显示默认列数
    private final int mGifExpressionRow = 2;// 定义表情显示默认行数
    private final int mGifExpressionHorSpace = 0;// 表情显示默认水平间隔距离
    private final int mGifExpressionVerSpace = 0;// 表情显示默认垂直间隔距离
    /**
     * Guards the one-time pager sizing and function-page build inside initLayout; cleared at the
     * end of its first call.
     */
    private boolean mIsFirstRun = true;// 是否第一次初始化布局
    private boolean mIsDefaultRun = true;// 判断当前是否该显示缺省表情

    /**
     * Function pages hold 8 items in 4 columns, so each page is two rows.
     */
    private final int mFunctionColumn = 4;// 显示列数
    private final int mFunctionHorSpace = 0;
    private final int mFunctionVerSpace = 0;
    private final int mFunctionItemPerPage = 8;
    private int mFunctionItemW = 0;
    private int mFunctionItemH = 0;
    private int mFunctionPages = 0;

    /**
     * Smiley pages have 7 columns and 21 cells, which is 20 smileys plus a trailing delete cell,
     * giving three rows.
     */
    private final int mExpressionColumn = 7;// 显示列数
    private final int mExpressionHorSpace = 0;
    private final int mExpressionVerSpace = 0;
    private final int mExpressionItemPerPage = 21;
    private final int mSmilePerPage = 20;
    private int mExpressionItemW = 0;
    private int mExpressionItemH = 0;
    private int mExpressionPages = 0;

    /**
     * Root view height at its first nonzero measurement; later heights within 100 pixels of it
     * count as full height.
     */
    private int mRootViewOrgHeight = 0;
    /**
     * Set by show when the root is not at full height; the layout listener then shows the panel
     * once it is.
     */
    private boolean mShowTip = false;
    /**
     * Set when that deferred show runs, so the next full-height layout pass skips reporting
     * onInputManagerChange(false) and only clears the flag.
     */
    private boolean mCallBackTip = false;
    /**
     * Panel height from the constructor; 0 leaves the container's layout params untouched.
     */
    private int height;
    /**
     * 功能界面UI；表情UI
     */
    private FrameLayout lyParentLayout;
    // function
    private LinearLayout mFunctionLayout;
    private ViewPager mFunctionPager;
    // expression
    private LinearLayout mExpressionLayout;
    private ViewPager mExpressionPager;

    private View vRootView;

    private OnItemClickListener mFunctionItemClickListener;
    private OnExpressionStatusChangeListener mOnExpressionStatusChangeListener;

    private Activity actParentActivity;
    private EditText mInputEditText;
    /**
     * Function items in insertion order; pages are cut from this order eight at a time.
     */
    private LinkedHashMap<String, Integer> mFunctionData;

    private ImageView mDefaultExpressionIV;// 默认表情显示上的图层元素
    private HorizontalScrollView mExpressionTabView;
    private LinearLayout mExpressionTabLayout;

    // delete on click listener
    private OnClickListener mDeleteClickListener;
    /**
     * 点击发送gif表情接口
     */
    private SendGifExpressionOnClickListener mSendGifExpressionListener;

    public void setOnFunctionItemClickListener(
            OnItemClickListener onItemClickListener) {
        mFunctionItemClickListener = onItemClickListener;
    }

    public void setOnExpressionStatusChangeListener(
            OnExpressionStatusChangeListener l) {
        mOnExpressionStatusChangeListener = l;
    }

    /**
     * Passes height 0 and true, so the container keeps its size and no GIF package tabs are built.
     */
    public MultExpressionView(Activity activity, EditText inputEditText,
                              View viewRoot, LinkedHashMap<String, Integer> data) {
        this(activity, inputEditText, viewRoot, 0, data, true);
    }

    /**
     * Same as the full constructor with height 0.
     */
    public MultExpressionView(Activity activity, EditText inputEditText,
                              View viewRoot, LinkedHashMap<String, Integer> data, boolean ifOnlyDefalutExpression) {
        this(activity, inputEditText, viewRoot, 0, data, ifOnlyDefalutExpression);
    }

    /**
     * All views are found by id on the activity, so its content view must already contain them.
     * initLayout runs before vRootView is assigned, which works because initLayout never reads it.
     * The layout listener, which does read it, is registered only afterward.
     */
    public MultExpressionView(Activity activity, EditText inputEditText,
                              View viewRoot, int height, LinkedHashMap<String, Integer> data, boolean ifOnlyDefalutExpression) {
        this.actParentActivity = activity;
        this.mFunctionLayout = (LinearLayout) activity.findViewById(R.id.session_function_item_padlayout);
        this.mExpressionLayout = (LinearLayout) activity.findViewById(R.id.status_new_expression_item_layout);
        this.lyParentLayout = (FrameLayout) activity.findViewById(R.id.session_function_item_layout);
        this.mExpressionPager = (ViewPager) activity.findViewById(R.id.status_new_expression_item_vPager);
        this.mFunctionPager = (ViewPager) activity.findViewById(R.id.session_function_item_vPager);
        this.mDefaultExpressionIV = (ImageView) activity.findViewById(R.id.status_new_expression_item_expression_default_imageview);
        this.mExpressionTabView = (HorizontalScrollView) activity.findViewById(R.id.status_new_expression_item_hScrollView);
        this.mExpressionTabLayout = (LinearLayout) activity.findViewById(R.id.status_new_expression_item_expressionTabLayout);
        this.height = height;
        this.mInputEditText = inputEditText;
        this.mFunctionData = data;
        initLayout(height);

        if (!ifOnlyDefalutExpression)
            initTabLayout();

        this.vRootView = viewRoot;
        ViewTreeObserver viewTreeObserver = lyParentLayout
                .getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * Runs on every layout pass of the container's tree. If the root has shrunk by 100 pixels or
     * more, the panel is hidden and listeners get onChange(false) and onInputManagerChange(true).
     * If the root is back at full height and a show is pending, the show is posted 120 ms later
     * with the saved showType. Otherwise, a full-height pass with no panel showing reports
     * onInputManagerChange(false), except for the one pass right after a deferred show.
     */
    private OnGlobalLayoutListener mOnGlobalLayoutListener = new OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Captured lazily because the root has no measured height at construction; a zero
            // reading leaves it 0, so a later pass retries and the following check returns early
            // until then.
            if (mRootViewOrgHeight == 0) {
                mRootViewOrgHeight = vRootView.getMeasuredHeight();
            }

            if (mRootViewOrgHeight <= 0)
                return;
            if (isEqualsOrg()) {
                if (mShowTip) {
                    mShowTip = false;
                    // Clearing mShowTip before posting keeps repeated layout passes from posting
                    // the show more than once.
                    lyParentLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mCallBackTip = true;
                            doShow(showType);

                            if (mOnExpressionStatusChangeListener != null) {
                                mOnExpressionStatusChangeListener.onChange(true);
                                mOnExpressionStatusChangeListener.onInputManagerChange(true);
                            }
                        }

                    }, 120);
                } else {
                    if (!mCallBackTip) {
                        if (mOnExpressionStatusChangeListener != null && !isShow()) {
                            mOnExpressionStatusChangeListener
                                    .onInputManagerChange(false);
                        }
                    } else {
                        mCallBackTip = false;
                    }
                }
            } else {
                // Example: an original height of 1800 and a measured height of 1100 differ by 700,
                // so this branch hides the panel.
                doHide();
                if (mOnExpressionStatusChangeListener != null) {
                    mOnExpressionStatusChangeListener.onChange(false);
                }

                if (mOnExpressionStatusChangeListener != null) {
                    mOnExpressionStatusChangeListener.onInputManagerChange(true);
                }
            }
        }
    };

    /**
     * Example with the 100-pixel threshold: original 1800 and measured 1750 give 50, which counts
     * as full height; measured 1700 gives exactly 100, which is not below the threshold and so
     * counts as shrunk.
     */
    private boolean isEqualsOrg() {
        int tmp = 100;
        return Math.abs(mRootViewOrgHeight - vRootView.getMeasuredHeight()) < tmp;
    }

    /**
     * Unregisters the listener added by the constructor, and should be called when the panel is
     * discarded, since the container's tree observer holds that listener and, through it, this
     * object. On API 16 exactly it uses removeOnGlobalLayoutListener; every other level uses the
     * older removeGlobalOnLayoutListener.
     */
    @SuppressLint("NewApi")
    public void recycle() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            lyParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
                    mOnGlobalLayoutListener);
        } else {
            lyParentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
                    mOnGlobalLayoutListener);
        }
    }

    //初始化表情布局
    private void initLayout(int height) {
        // mExpressionItemW is 0 only before the first call, so screen measurement, container
        // sizing and the function pages happen once; later calls from the default tab only rebuild
        // the smiley pages and dots below.
        if (0 == mExpressionItemW) {// 初始化变量（只进入逻辑一次）
            //获得屏幕的尺寸
            DisplayMetrics displayMetrics = actParentActivity.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            if (height > 0) {
                //在没有传递一个参数的情况下，不用重新设置layout
                LayoutParams params = new LayoutParams(width, height);
                lyParentLayout.setLayoutParams(params);
            }
            //计算表情图片设置大小
            mExpressionItemW = (width - mExpressionPager.getPaddingLeft() - mExpressionPager
                    .getPaddingRight() + mExpressionHorSpace) / mExpressionColumn;
            mExpressionItemH = mExpressionItemW;

            if (true == mIsFirstRun) {
                LayoutParams layParams = new LayoutParams(width,
                        mExpressionItemH * (mExpressionItemPerPage / mExpressionColumn)
                                + mExpressionPager.getPaddingTop() + mExpressionPager.getPaddingBottom());
                mExpressionPager.setLayoutParams(layParams);
            }
            if (true == mIsFirstRun) {//　功能菜单
                // 初始化
                mFunctionItemW = (width - mFunctionPager.getPaddingLeft() - mFunctionPager
                        .getPaddingRight() + mFunctionHorSpace) / mFunctionColumn;
                mFunctionItemH = mFunctionItemW;
                LayoutParams paramsF = new LayoutParams(width,
                        mFunctionItemH * (mFunctionItemPerPage / mFunctionColumn)
                                + mFunctionPager.getPaddingTop() + mFunctionPager.getPaddingBottom());
                mFunctionPager.setLayoutParams(paramsF);

                // The order is pager adapter, then dots, then dot 0 highlighted: loadImageDot only
                // recolors dot children that already exist, so it must follow the dot layout
                // build.
                initFunctionPager(createFunctionGridView());
                initFunctionDotLayout();
                loadImageDot(0, R.id.session_function_item_imageDot);
            }

        }
        // Rebuilt on every call, which is how clicking the default tab replaces GIF pages with
        // smiley pages in the shared mExpressionPager.
        initExpressionPager(createExpressionListView());
        initExpressionDotLayout();
        loadImageDot(0, R.id.status_new_expression_item_imageDot);

        mIsFirstRun = false;
        mIsDefaultRun = true;

        //点击缺省表情图层元素
        mDefaultExpressionIV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCurrentIndex != 0) {
                    initLayout(MultExpressionView.this.height);
                    mCurrentIndex = 0;
                    changeExpressionTabStatus(-1);
                }
            }
        });
    }

    //第position个表情包
    private void initGifLayout(int height, int position) {
        // Runs once, when the first package is opened, and reads mExpressionPager.getHeight, so
        // the pager must already be laid out. Each cell is square at the smaller of column width
        // and row height. Example: a width of 1080 gives 270, a pager height of 462 gives 231, so
        // cells become 231 by 231.
        if (0 == mGifExpressionItemW) {// 初始化变量（只进入逻辑一次）
            DisplayMetrics displayMetrics = actParentActivity
                    .getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            mGifExpressionItemW = (width - mExpressionPager.getPaddingLeft() - mExpressionPager.getPaddingRight() + mGifExpressionHorSpace)
                    / mGifExpressionColumn;
            mGifExpressionItemH = (mExpressionPager.getHeight() - mExpressionPager.getPaddingTop() - mExpressionPager
                    .getPaddingBottom() + mGifExpressionVerSpace)
                    / mGifExpressionRow;
            if (mGifExpressionItemH > mGifExpressionItemW) {//格子高 ＞ 格子宽，则用格子的宽度作为高
                mGifExpressionItemH = mGifExpressionItemW;
            } else {
                mGifExpressionItemW = mGifExpressionItemH;
            }
        }
        // The package index goes to GifExpressionUtil before any pages are built, because
        // createGifGridView reads its current package and name list.
        GifExpressionUtil.setGifExpressionNameAndInfo(position);
        initGifExpressionPager(createGifExpressionListView());
        initGifExpressionDotLayout();
        // The smiley dot row is reused here, so it is rebuilt to match the GIF page count.
        loadImageDot(0, R.id.status_new_expression_item_imageDot);

        mIsDefaultRun = false;
    }

    /**
     * 初始化TabLayout
     */
    private void initTabLayout() {
        // 添加表情类型Tab
        mGifExpressionTypeNum = GifExpressionUtil.getLogos().size();
        ImageView[] arr_gifViewTab = new ImageView[mGifExpressionTypeNum];
        int defaultLogoId = R.drawable.smile_logo;
        String logoPath = null;
        for (int i = 0; i < mGifExpressionTypeNum; i++) {
            try {
                // The logo path is the package base uri followed by its logo name; if one of the
                // caught exceptions is thrown, logoPath keeps its previous value.
                logoPath = GifExpressionUtil.mExpressionPackageList.get(i).getUri() + (String) GifExpressionUtil.getLogos().get(i);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            arr_gifViewTab[i] = new ImageView(actParentActivity);
            // Tab width comes from the message_bottom_height dimension, and its height fills the
            // tab row.
            LinearLayout.LayoutParams params = new LayoutParams((int) actParentActivity.getResources().getDimension(R.dimen.message_bottom_height),
                    LinearLayout.LayoutParams.FILL_PARENT);
            // The bundled smile_logo is set first, and then ImageLoaderUtils.displayImage is
            // handed logoPath for the same view.
            arr_gifViewTab[i].setImageResource(defaultLogoId);
            ImageLoaderUtils.displayImage(logoPath, arr_gifViewTab[i], null);

            arr_gifViewTab[i].setBackgroundColor(Color.parseColor("#fafafa"));// 设置默认背景颜色
            final int j = i;
            arr_gifViewTab[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rebuilding is skipped when this package is already shown; mCurrentIndex
                    // becomes j + 1 because 0 belongs to the default tab.
                    if (j + 1 != mCurrentIndex) {
                        initGifLayout(MultExpressionView.this.height, j);
                        mCurrentIndex = j + 1;
                        changeExpressionTabStatus(j);
                    }
                }
            });
            View view = new View(actParentActivity);
            LinearLayout.LayoutParams params_temp = new LayoutParams(1, LinearLayout.LayoutParams.FILL_PARENT);
            view.setLayoutParams(params_temp);
            view.setBackgroundColor(Color.parseColor("#bababa"));
            mExpressionTabLayout.addView(view);

            mExpressionTabLayout.addView(arr_gifViewTab[i], params);
        }
        View view = new View(actParentActivity);
        LinearLayout.LayoutParams params_temp = new LayoutParams(1, LinearLayout.LayoutParams.FILL_PARENT);
        view.setLayoutParams(params_temp);
        view.setBackgroundColor(Color.parseColor("#bababa"));
        mExpressionTabLayout.addView(view);
    }

    /**
     * 改变表情Tab状态
     */
    private void changeExpressionTabStatus(int position) {
        if (-1 == position) {
            mDefaultExpressionIV.setBackgroundColor(actParentActivity
                    .getResources().getColor(R.color.list_item_pressed));
            // Only ImageView children are cleared, so the 1-pixel dividers keep their gray
            // background.
            for (int i = 1; i < mExpressionTabLayout.getChildCount(); i++) {
                if (mExpressionTabLayout.getChildAt(i) instanceof ImageView) {
                    mExpressionTabLayout.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } else {
            mDefaultExpressionIV.setBackgroundColor(Color.TRANSPARENT);
            // 设置为无颜色
            for (int i = 2; i < mExpressionTabLayout.getChildCount(); i++) {
                if (mExpressionTabLayout.getChildAt(i) instanceof ImageView) {
                    mExpressionTabLayout.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                }
            }
            // 设置为现有颜色
            int j = 0;
            // j counts the ImageView children met from index 2 on, so position 0 highlights the
            // first one found and position 1 the second; the loop stops at the match.
            for (int i = 2; i < mExpressionTabLayout.getChildCount(); i++) {
                if (mExpressionTabLayout.getChildAt(i) instanceof ImageView) {
                    if (position == j) {
                        mExpressionTabLayout.getChildAt(i).setBackgroundColor(
                                actParentActivity
                                        .getResources()
                                        .getColor(R.color.list_item_pressed));
                        break;
                    } else {
                        j++;
                    }
                }
            }
        }
    }

    public void setDeleteOnClickListener(OnClickListener listener) {
        mDeleteClickListener = listener;
    }

    /**
     * 发送gif表情的回调接口
     *
     */
    public interface SendGifExpressionOnClickListener {
        void onClick(Uri uri, String uri_info);

        void onClick(String fileName, String fileId, String uri_info);
    }

    public void setSendGifExpressionOnClickListener(SendGifExpressionOnClickListener listener) {
        mSendGifExpressionListener = listener;
    }

    /**
     * In expression mode the panel counts as shown only when both the container and the picker
     * layout are visible; in function mode the container alone decides.
     */
    public boolean isShow() {
        if (showType == SHOW_EXPRESSION_LAYOUT) {
            return lyParentLayout.getVisibility() == View.VISIBLE && isExpressionShowing();
        } else {
            return lyParentLayout.getVisibility() == View.VISIBLE;
        }
    }

    public boolean isExpressionShowing() {
        return mExpressionLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Any type other than SHOW_EXPRESSION_LAYOUT falls to the default branch and shows the
     * function layout.
     */
    private void doShow(int type) {
        lyParentLayout.setVisibility(View.VISIBLE);
        switch (type) {
            case SHOW_EXPRESSION_LAYOUT:
                showExpression();
                break;

            default:
                hideExpression();
                break;
        }
    }

    private void doHide() {
        lyParentLayout.setVisibility(View.GONE);
    }

    public void showExpression() {
        showType = SHOW_EXPRESSION_LAYOUT;
        // The inactive layout is made INVISIBLE rather than GONE, so both layouts keep their space
        // inside the FrameLayout; only doHide removes the container with GONE.
        mExpressionLayout.setVisibility(View.VISIBLE);
        mFunctionLayout.setVisibility(View.INVISIBLE);
    }

    public void hideExpression() {
        showType = SHOW_FUNCTION_LAYOUT;
        mExpressionLayout.setVisibility(View.INVISIBLE);
        mFunctionLayout.setVisibility(View.VISIBLE);
    }

    public void show() {
        show(SHOW_FUNCTION_LAYOUT);
    }

    /**
     * Does nothing if the panel already counts as shown. It shows the panel at once only when the
     * root's measured height exactly equals the recorded original. Otherwise mShowTip defers the
     * show to the layout listener, which uses the saved type once the root is within 100 pixels of
     * full height.
     */
    public void show(int type) {
        showType = type;

        if (!isShow()) {
            if (mRootViewOrgHeight == vRootView.getMeasuredHeight()) {
                doShow(type);
                if (mOnExpressionStatusChangeListener != null) {
                    mOnExpressionStatusChangeListener.onChange(true);
                }
            } else {
                mShowTip = true;
            }
        }
    }

    /**
     * Hides without checking the current visibility, and notifies onChange(false) whenever a
     * listener is set.
     */
    public void hide() {
        doHide();
        if (mOnExpressionStatusChangeListener != null) {
            mOnExpressionStatusChangeListener.onChange(false);
        }
    }

    /**
     * 创建表情显示视图
     *
     * @return
     */
    private ArrayList<View> createExpressionListView() {
        // The page count is the emotion count divided by 20, rounded up: 105 emotions give
        // ceil(5.25) = 6 pages, each a 7-column grid.
        List<Map<String, Object>> list =  ExpressionView.getEmotions();
        mExpressionPages = (int) Math.ceil(list.size() / (float) mSmilePerPage);
        ArrayList<View> listViews = new ArrayList<View>();
        for (int i = 0; i < mExpressionPages; i++) {
            GridView gView = createGridView(i, mInputEditText);// 表情
            gView.setHorizontalSpacing(mExpressionHorSpace);
            gView.setVerticalSpacing(mExpressionVerSpace);
            gView.setNumColumns(mExpressionColumn);
            gView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            listViews.add(gView);
        }
        return listViews;
    }

    /**
     * 创建Gif表情显示视图
     *
     * @return
     */
    private ArrayList<View> createGifExpressionListView() {
        List<Map<String, Object>> list =  ExpressionView.getGifEmotions();
        // Eight GIFs fit on a page, so 18 items give ceil(2.25) = 3 pages.
        mGifExpressionPages = (int) Math.ceil(list.size() / (float) mGifExpressionPerPage);
        ArrayList<View> listViews = new ArrayList<View>();
        for (int i = 0; i < mGifExpressionPages; i++) {
            GridView gView = createGifGridView(i);// gif表情
            gView.setHorizontalSpacing(mGifExpressionHorSpace);
            gView.setVerticalSpacing(mGifExpressionVerSpace);
            gView.setNumColumns(mGifExpressionColumn);
            gView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            listViews.add(gView);
        }
        return listViews;
    }

    private ArrayList<View> createFunctionGridView() {
        // Each page scans the whole map and keeps the entries whose index falls in [i * 8, (i + 1)
        // * 8). With 10 entries, page 1 holds entries 8 and 9. LinkedHashMap keeps insertion
        // order, so the pages follow it.
        mFunctionPages = (int) Math.ceil(mFunctionData.size()
                / (float) mFunctionItemPerPage);
        ArrayList<View> listViews = new ArrayList<View>();
        for (int i = 0; i < mFunctionPages; i++) {
            GridView gView = new GridView(actParentActivity);
            gView.setHorizontalSpacing(mFunctionHorSpace);
            gView.setVerticalSpacing(mFunctionVerSpace);
            gView.setNumColumns(mFunctionColumn);
            gView.setSelector(actParentActivity.getResources().getDrawable(R.drawable.transparent_background));
            LinkedHashMap pageData = new LinkedHashMap();
            int index = 0;
            for (Map.Entry entry : mFunctionData.entrySet()) {
                if (index >= i * mFunctionItemPerPage && index < (i + 1) * mFunctionItemPerPage) {
                    pageData.put(entry.getKey(), entry.getValue());
                }
                index++;
            }
            // This object is passed to the adapter; onClick below turns a clicked view's tag into
            // the position it forwards.
            gView.setAdapter(new SessionFunctionPagerAdapter(actParentActivity, pageData, this));
            listViews.add(gView);
        }
        return listViews;
    }

    private void initFunctionPager(ArrayList<View> listViews) {
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(actParentActivity, listViews);
        mFunctionPager.setAdapter(myPagerAdapter);

        // Page changes recolor the function dots so that the selected page's dot uses the normal
        // drawable.
        mFunctionPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadImageDot(position, R.id.session_function_item_imageDot);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        mFunctionPager.setCurrentItem(0);
    }

    /**
     * 初始化功能页的页码点
     */
    private void initFunctionDotLayout() {
        LinearLayout point = (LinearLayout) actParentActivity.findViewById(R.id.session_function_item_imageDot);
        // Old dots are removed first, so the dot count matches mFunctionPages.
        point.removeAllViews();
        // Dots are square at the intrinsic width of the normal dot drawable, with half that width
        // as left and right margin; a 12-pixel drawable gives 12 by 12 dots in 24-pixel slots.
        int w = actParentActivity.getResources().getDrawable(R.drawable.common_img_pagedot_normal).getIntrinsicWidth();
        ImageView[] status = new ImageView[mFunctionPages];
        for (int i = 0; i < mFunctionPages; i++) {
            status[i] = new ImageView(actParentActivity);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    w, w);
            params.setMargins(w / 2, 0, w / 2, 0);
            status[i].setLayoutParams(params);
            point.addView(status[i]);
        }
    }

    private void initExpressionPager(ArrayList<View> listViews) {
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(actParentActivity, listViews);
        mExpressionPager.setAdapter(myPagerAdapter);

        mExpressionPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadImageDot(position, R.id.status_new_expression_item_imageDot);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        mExpressionPager.setCurrentItem(0);
    }

    private void initGifExpressionPager(ArrayList<View> listViews) {
        // The pager's current page views are removed before the new adapter replaces the smiley
        // pages or an earlier package's pages.
        mExpressionPager.removeAllViews();
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(actParentActivity,
                listViews);
        mExpressionPager.setAdapter(myPagerAdapter);

        mExpressionPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                loadImageDot(position, R.id.status_new_expression_item_imageDot);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        mExpressionPager.setCurrentItem(0);
    }

    /**
     * Looks up the dot row by id on each call. The dot at position gets the normal drawable and
     * every other dot gets the disable drawable, so a position past the dot count leaves all dots
     * disabled.
     */
    public void loadImageDot(int position, int id) {
        LinearLayout point = (LinearLayout) actParentActivity.findViewById(id);
        for (int i = 0; i < point.getChildCount(); i++) {
            if (i == position) {
                ((ImageView) point.getChildAt(i)).setImageResource(R.drawable.common_img_pagedot_normal);
            } else {
                ((ImageView) point.getChildAt(i)).setImageResource(R.drawable.common_img_pagedot_disable);
            }
        }
    }

    private void initExpressionDotLayout() {
        LinearLayout point = (LinearLayout) actParentActivity.findViewById(R.id.status_new_expression_item_imageDot);
        // Clearing first keeps one dot per smiley page, even when this runs again after GIF pages
        // were shown.
        point.removeAllViews();
        int w = actParentActivity.getResources().getDrawable(R.drawable.common_img_pagedot_normal).getIntrinsicWidth();
        ImageView[] status = new ImageView[mExpressionPages];
        for (int i = 0; i < mExpressionPages; i++) {
            status[i] = new ImageView(actParentActivity);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
            params.setMargins(w / 2, 0, w / 2, 0);
            status[i].setLayoutParams(params);
            point.addView(status[i]);
        }
    }

    /**
     * Same dot layout as the smiley dots, sized by mGifExpressionPages.
     */
    private void initGifExpressionDotLayout() {
        LinearLayout point = (LinearLayout) actParentActivity
                .findViewById(R.id.status_new_expression_item_imageDot);
        point.removeAllViews();
        int w = actParentActivity.getResources()
                .getDrawable(R.drawable.common_img_pagedot_normal)
                .getIntrinsicWidth();
        ImageView[] status = new ImageView[mGifExpressionPages];
        for (int i = 0; i < mGifExpressionPages; i++) {
            status[i] = new ImageView(actParentActivity);

            LayoutParams params = new LayoutParams(w, w);
            params.setMargins(w / 2, 0, w / 2, 0);
            status[i].setLayoutParams(params);
            point.addView(status[i]);
        }
    }

    /**
     * 表情
     *
     * @param page
     * @param edit
     * @return
     */
    private GridView createGridView(final int page, final EditText edit) {
        // Builds one smiley page: up to 20 images taken from ExpressionUtil.smileId, plus a delete
        // cell at the end.
        GridView gView = new GridView(actParentActivity);
        int arrayCount = mSmilePerPage;
        // The last page holds the remainder: with 105 ids, page 5 needs 120 > 105, so it gets 105
        // % 20 = 5 smileys and a 6-cell array.
        if ((page + 1) * arrayCount > ExpressionUtil.smileId.length) {// 如果最后一页显示不了20个表情
            arrayCount = ExpressionUtil.smileId.length % arrayCount;
        }
        int[] arr_imageRes = new int[arrayCount + 1];
        for (int i = 0; i < arrayCount; i++) {
            try {
                // The drawable id is read by reflection from the R.drawable field named by smileId
                // at page * 20 + i; after any caught failure the slot stays 0.
                int resId = Integer.parseInt(R.drawable.class.getDeclaredField(
                        ExpressionUtil.smileId[page * 20 + i]).get(null)
                        .toString());
                arr_imageRes[i] = resId;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // The final slot is always the delete button, which is why the click handler treats the
        // last position as delete.
        arr_imageRes[arrayCount] = R.drawable.status_btn_delete_normal;
        SmileImageAdapter smileAdapter = new SmileImageAdapter(actParentActivity, arr_imageRes);
        smileAdapter.setItemWH(mExpressionItemW, mExpressionItemH);
        gView.setAdapter(smileAdapter);

        gView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A smiley cell inserts its text at the selection end. The whole text is then
                // re-rendered by getExpressionString with a pattern matching square-bracketed
                // tokens that contain no whitespace, and the cursor moves to the end of the text
                // rather than to just after the insert.
                if (position < parent.getAdapter().getCount() - 1) {
                    String str = ExpressionUtil.smileText[page * 20
                            + position];
                    StringBuffer sb = new StringBuffer(edit.getText()
                            .toString());
                    int i = edit.getSelectionEnd();
                    sb.insert(i, str);// 将字符串插入指定位置
                    SpannableString spannableString = ExpressionUtil
                            .getExpressionString(actParentActivity,
                                    sb.toString(), "\\[\\S*?\\]");
                    edit.setText(spannableString);
                    edit.setSelection(edit.getText().length());// 设置新光标所在的位置。
                } else {
                    // The delete cell does nothing by itself; it forwards to mDeleteClickListener
                    // when one is set.
                    if (null != mDeleteClickListener) {
                        mDeleteClickListener.onClick(view);
                    }
                }
            }

        });
        return gView;
    }

    /**
     * GIF表情
     *
     * @param page
     * @return
     */
    private GridView createGifGridView(int page) {
        // Builds one GIF page of up to 8 items from the current package in GifExpressionUtil.
        GridView gView = new GridView(actParentActivity);

        int arrayCount = mGifExpressionPerPage;
        // With 18 names, page 2 needs 24 > 18, so it shows 18 % 8 = 2 items.
        if ((page + 1) * arrayCount > GifExpressionUtil.mNamesList.size()) {// 如果最后一页显示不了8个表情
            arrayCount = GifExpressionUtil.mNamesList.size() % arrayCount;
        }

        final String[] arr_imageUris = new String[arrayCount];
        final String[] arrr_imageInfos = new String[arrayCount];
        final String[] arrr_imageIds = new String[arrayCount];
        for (int i = 0; i < arrayCount; i++) {
            try {
                // Items are read at mGifExpressionPerPage * page + i. Each cell's uri is the
                // package base uri plus the item name, kept in arrays that the click handler
                // captures.
                ExpressionItem item = GifExpressionUtil.mCurrentExpressionPackage.getmExpressionItemList().get(
                        mGifExpressionPerPage * page + i);
                arr_imageUris[i] = GifExpressionUtil.mCurrentExpressionPackage.getUri() + item.getName();
                arrr_imageInfos[i] = item.getInfo();
                arrr_imageIds[i] = item.getFileId();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        GifImageAdapter gifAdapter = new GifImageAdapter(actParentActivity, arr_imageUris, arrr_imageInfos, arrr_imageIds);
        gifAdapter.setItemWH(mGifExpressionItemW, mGifExpressionItemH);
        gView.setAdapter(gifAdapter);

        gView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Uri uri = Uri.parse(arr_imageUris[position]);
                // Sends the clicked cell's uri string, file id and info to the three-string
                // callback.
                mSendGifExpressionListener.onClick(arr_imageUris[position],
                        arrr_imageIds[position], arrr_imageInfos[position]);
            }
        });
        return gView;
    }

    @Override
    public void onClick(View v) {
        if (mFunctionItemClickListener != null) {
            Integer position = null;
            if (v.getTag() instanceof Integer) {
                position = (Integer) v.getTag();
            } else if (v.getTag() instanceof View) {
                position = (Integer) ((View) v.getTag()).getTag();
            }
            if (position != null)
                mFunctionItemClickListener.onItemClick(null, v, position,
                        v.getId());
        }
    }
}
