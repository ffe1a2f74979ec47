/*
 * Screen that creates a new task, or edits an existing one when a Task arrives in the intent under
 * "task". onCreate first binds the views, then initViewsValue reads the intent and fills the form.
 * In edit mode it loads the content, due date and executors, and fetches the linked status to show
 * its attachments. In create mode it may pre-fill the text from forwarded content. Executors are
 * kept in eSelected, which ends with a null slot that the grid shows as the add entry; picking
 * people rebuilds that list and the comma-joined executorIds. Text length is weighted against a
 * 140 limit, and createTask validates before saveTask sends a create or update request and
 * finishes on success.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.WorkDataHelper;
import com.melvenix.android.data.Category;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.Task;
import com.melvenix.android.domain.TodoMessage;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.packet.task.TaskBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.GetContactListActivity;
import com.melvenix.android.ui.activity.GetTopicsTimelineActivity;
import com.melvenix.android.ui.adapter.UserItemImageAdapter;
import com.melvenix.android.ui.baseview.impl.TimelineItemAttachView;
import com.melvenix.android.ui.view.ExpressionView;
import com.melvenix.android.ui.view.HighLightTextView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Although named as a fragment, this is an Activity; it implements OnClickListener only for the
 * expression toggle button.
 */
public class CreateTaskFragment extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult: ATREQUEST for
     * mentions, TOPICREQUEST for topics, SCOPEREQUEST for the visibility scope and EXECUTORREQUEST
     * for executors.
     */
    public static final int ATREQUEST = 11;
    public static final int ATRESULT = 21;
    public static final int TOPICREQUEST = 12;
    public static final int TOPICESULT = 22;
    public static final int SCOPEREQUEST = 13;
    public static final int SCOPERESULT = 23;
    public static final int EXECUTORREQUEST = 14;
    public static final int EXECUTORRESULT = 24;
    /**
     * Intent key whose text pre-fills the editor and the forward preview in create mode.
     */
    public static final String TASK_CONTENT = "forwardContent";
    /**
     * Line count of the forward preview above which the expand label is shown.
     */
    private final int MAX = 6;
    public static final String GET_EXCUTOR_RESULT_KEY = "get_excutor_result_key";
    public static final String TASK_OWNER = "task_owner";
    public static final String SELECTED_PERSON_KEY = "selected_person_key";
    private LinearLayout attachs_layout;
    private RelativeLayout attachs_detail_layout;
    private Button btn_task_create;
    private RelativeLayout task_executors_grid;
    private RelativeLayout task_finish_date;
    private RelativeLayout task_scope;
    private GridView gridview;
    private TextView tvExpand;
    private View layout_task;

    private LinearLayout llForwardContent;

    private HighLightTextView tv_forward_content;
    private EditText et_content;
    /**
     * Comma-joined executor user ids built by appendIds and sent with both create and update
     * requests.
     */
    private String executorIds;
    private String forwardContent;
    private String taskOwner;
    private TextView tv_num;
    private TextView tv_task_private;
    private TextView tv_task_finish_date;
    private UserItemImageAdapter iAdapter;
    private ImageButton ibtMetionButton;
    private ImageButton ibtTopicButton;
    private ImageButton ibtExpressionButton;


    /**
     * Shared by setStatusContent and setForwardStatusContent; it holds whichever text was
     * converted last.
     */
    private SpannableString spannableString;
    /**
     * Columns per grid row, used to turn the executor count into a row count for the grid height.
     */
    private static final int ITEMCOUNT = 4;

    /**
     * Makes the pre-draw listener measure the forward preview only on its first pass.
     */
    private boolean hasMesure = false;

    private String content;
    /**
     * Starts as "private" and is replaced by the scope picker's result; it is sent only when
     * creating.
     */
    private String visibility = "private";
    private String groupName;
    private String needFinishDate = "";
    private String groupId;
    /**
     * Users handed to the contact picker as its preselection, and replaced by the picker's result.
     */
    private List<User> userSelected = new ArrayList<>();
    /**
     * Executors shown in the grid; after setup and after every pick it ends with a null entry that
     * acts as the add slot.
     */
    private List<Task.Executor> eSelected = new ArrayList<>();
    int position = 0;
    /**
     * Initial values for the date picker; month is zero-based, as Calendar returns it.
     */
    private int year, month, day;
    private String sourceId;
    /**
     * Holds -1 when the intent has no "sourceType".
     */
    private Integer sourceType;
    private String mTodoId;
    private Category mCategory;
    private Task task;
    /**
     * Chooses between the create and update requests and the matching toasts.
     */
    private boolean isCreateTask = true;
    /**
     * Weighted length limit compared against shortLink's count.
     */
    private int statusMaxLength = 140;
    private ExpressionView mExpressionView;
    private ProgressDialog mProgressDialog;
    private List<PersonDetail> mSelectedPersons = new ArrayList<>();
    /**
     * Set by the dialog buttons, or set just before show on newer systems, and consumed by
     * onDateSet so that only a confirmed pick changes the date.
     */
    private boolean isFinish = false;
    /**
     * Status loaded by initAttachsLayout; attachment clicks read it.
     */
    private Status mStatus;

    /**
     * Order matters: initFindViews creates mExpressionView and binds the views, initViewsValue
     * needs those views, and initViewsEvent attaches listeners to the expression view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_new);
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    /**
     * Called from initViewsValue after task has been read, so the title and the button text
     * reflect edit mode; the right button runs the same createTask as the bottom button.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (task == null) {
            mTitleBar.setTopTitle(getString(R.string.create_task));
            mTitleBar.setRightBtnText(getString(R.string.create));
            mTitleBar.setRightBtnStatus(View.VISIBLE);
        } else {
            mTitleBar.setTopTitle(getString(R.string.task_content2));
            mTitleBar.setRightBtnText(getString(R.string.btn_cconfirm));
            mTitleBar.setRightBtnStatus(View.VISIBLE);
        }
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createTask();
            }
        });
    }

    /**
     * Besides binding views, this creates the ExpressionView attached to the content editor and
     * root layout, which initViewsEvent and onDestroy both use.
     */
    private void initFindViews() {
        attachs_layout = (LinearLayout) findViewById(R.id.attachs_layout);
        attachs_detail_layout = (RelativeLayout) findViewById(R.id.attachs_detail_layout);
        btn_task_create = (Button) findViewById(R.id.btn_task_create);
        task_executors_grid = (RelativeLayout) findViewById(R.id.task_executors_grid);
        task_finish_date = (RelativeLayout) findViewById(R.id.task_finish_date);
        task_scope = (RelativeLayout) findViewById(R.id.task_scope);
        tv_task_private = (TextView) findViewById(R.id.tv_task_private);

        llForwardContent = (LinearLayout) findViewById(R.id.task_executors_ll_forward);
        tvExpand = (TextView) findViewById(R.id.task_executors__tv_expand);
        tv_forward_content = (HighLightTextView) findViewById(R.id.tv_forward_content);
        tv_task_finish_date = (TextView) findViewById(R.id.tv_task_finish_date);
        et_content = (EditText) findViewById(R.id.content);
        layout_task = findViewById(R.id.layout_task);
        tv_num = (TextView) findViewById(R.id.tv_num);
        ibtMetionButton = (ImageButton) findViewById(R.id.task_new_act_mention);
        ibtTopicButton = (ImageButton) findViewById(R.id.task_new_act_topic);
        ibtExpressionButton = (ImageButton) findViewById(R.id.task_new_act_smile);
        et_content = (EditText) findViewById(R.id.content);
        mExpressionView = new ExpressionView(this, et_content, findViewById(R.id.task_new_root));
    }

    /**
     * Inflates the executor grid into its container and computes executorIds from the current
     * eSelected. It then copies the executors' users into userSelected so that the picker opens
     * with them preselected.
     */
    private void initUser() {

        View layout = LayoutInflater.from(this).inflate(R.layout.private_header_grid, null);
        gridview = (GridView) layout.findViewById(R.id.gridview);
        appendIds(eSelected);
        gridview.setAdapter(iAdapter);
        gridview.setNumColumns(4);
        task_executors_grid.addView(layout);

        initGridViewHeight();
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the null add slot opens the picker; tapping an existing executor does
                // nothing.
                if (eSelected.get(position) == null) {
                    ActivityUtils.hideInputManager(CreateTaskFragment.this);
                    pickPerson();
                }

            }
        });
        // Skips the null slot and any executor without a user.
        for (Task.Executor e : eSelected) {
            if (userSelected == null)
                userSelected = new ArrayList<>();
            if (e != null && e.user != null)
                userSelected.add(e.user);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the expression panel before the Activity is torn down; onBackPressed and
        // onClick must not run after this, since the field is nulled.
        mExpressionView.recycle();
        mExpressionView = null;
        super.onDestroy();
    }

    private void initViewsValue() {

        task = (Task) getIntent().getSerializableExtra("task");
        mTodoId = getIntent().getStringExtra("todo_id");
        mCategory = (Category) getIntent().getSerializableExtra("category");
        sourceId = getIntent().getStringExtra("sourceId");
        sourceType = getIntent().getIntExtra("sourceType", -1);
        // Run after task is read so that initTitleBar can pick the edit or create labels.
        initTitleBar();
        if (task != null) {
            isCreateTask = false;
            // Appending to task.executors changes the passed Task itself; eSelected then shares
            // that list, with the null add slot at the end.
            task.executors.add(null);
            eSelected = task.executors;
            et_content.setText(task.content);
            // The text watcher is attached later in initViewsEvent, so the counter is set here
            // explicitly after loading the text.
            tv_num.setText(getNumLeftStr());
            btn_task_create.setVisibility(View.INVISIBLE);
            findViewById(R.id.task_executors_lineaer).setVisibility(View.VISIBLE);
            // The scope row is hidden when editing because the update request carries no
            // visibility or group.
            findViewById(R.id.task_scope).setVisibility(View.GONE);
            // getNeddFinishDate also seeds year, month and day, so the picker opens on the task's
            // due date.
            tv_task_finish_date.setText(getNeddFinishDate());
            iAdapter = new UserItemImageAdapter(this, eSelected);
            iAdapter.setItemPadding(getGridPadding());
            // The forward preview appears only when both the original author and the original
            // content are non-empty.
            if (!Utils.isEmptyString(task.origUserName) && !Utils.isEmptyString(task.origContent)) {
                llForwardContent.setVisibility(View.VISIBLE);
                tv_forward_content.setVisibility(View.VISIBLE);
                setForwardStatusContent("@" + task.origUserName + ":" + task.origContent);
            } else {
                llForwardContent.setVisibility(View.GONE);
                tv_forward_content.setVisibility(View.GONE);
            }

            // Attachments are fetched only in edit mode, using the task's statusId.
            initAttachsLayout();
        } else {
            isCreateTask = true;
            btn_task_create.setVisibility(View.VISIBLE);
            findViewById(R.id.task_executors_lineaer).setVisibility(View.VISIBLE);
            // The scope row is shown unless the partner type is 1.
            if (ShellSPConfigModule.getInstance().getPartnerType() != 1) {
                findViewById(R.id.task_scope).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.task_scope).setVisibility(View.GONE);
            }
            forwardContent = getIntent().getStringExtra(TASK_CONTENT);
            taskOwner = getIntent().getStringExtra(TASK_OWNER);
            if (StringUtils.hasText(forwardContent)) {
                DebugTool.info("lenght", "getCount(forwardContent) == " + getCount(forwardContent));
                // Truncation checks the weighted count but cuts by characters; for example, 150
                // double-byte characters weigh 150, which is over 140, so the first 140 characters
                // are kept.
                String tmpContent = getCount(forwardContent) > 140 ? forwardContent.substring(0, 140) : forwardContent;
                setStatusContent(tmpContent);
                tv_num.setText(getNumLeftStr());
                llForwardContent.setVisibility(View.VISIBLE);
                tv_forward_content.setVisibility(View.VISIBLE);
                // With no owner name, the preview shows the raw forwarded text without the
                // "@name:" prefix.
                if (TextUtils.isEmpty(taskOwner))
                    setForwardStatusContent(forwardContent);
                else
                    setForwardStatusContent("@" + taskOwner + ":" + forwardContent);
            } else {
                llForwardContent.setVisibility(View.GONE);
                tv_forward_content.setVisibility(View.GONE);
            }
            tv_task_finish_date.setText(getNeddFinishDate());
            if (eSelected == null)
                eSelected = new ArrayList<>();
            // Adds the add slot; the grid always needs at least this one entry so the picker can
            // be opened.
            eSelected.add(null);
            iAdapter = new UserItemImageAdapter(this, eSelected);
            iAdapter.setItemPadding(getGridPadding());
        }

        // Must run after iAdapter is built, because initUser attaches the adapter to the grid.
        initUser();
    }


    /**
     * Shows a loading dialog and requests the status by task.statusId. If the response parses and
     * has attachments, it renders them into attachs_detail_layout and shows the container. The
     * dialog is dismissed on both success and failure.
     */
    private void initAttachsLayout() {
        LoadingDialog.getInstance().showLoading(this, getString(R.string.is_uploading),
                true, false);
        HttpClientKDCommonGetPacket p = StatusBusinessPacket.showStatus(task.statusId, null);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {

                JSONObject json = packet.mJsonObject;

                if (null != json) {
                    try {
                        // A parse failure is only logged; mStatus stays null and no attachments
                        // are shown.
                        mStatus = new Status(json);
                    } catch (WeiboException e) {
                        e.printStackTrace();
                    }
                    // Attachments are drawn only when the status has both an attachment object and
                    // a positive attachment count.
                    if (null != mStatus && null != mStatus.attachment && mStatus.attachmentCount>0) {
                        final TimelineItemAttachView v = new TimelineItemAttachView(CreateTaskFragment.this,
                                attachs_detail_layout, R.layout.fag_timeline_item_attachs,
                                new TimelineItemAttachView.AttachmentListener() {

                                    @Override
                                    public void onAttachmentItemClick(int position) {
                                        // Opens the tapped attachment by its position, using the
                                        // status loaded above.
                                        ActivityIntentTools.gotoActivityFromWeiboAttachment(CreateTaskFragment.this,
                                                CreateTaskFragment.this.mStatus, position, null);
                                    }
                                });

                        v.getDataView(CreateTaskFragment.this.mStatus.attachment);
                        attachs_layout.setVisibility(View.VISIBLE);
                    }
                }
                LoadingDialog.getInstance().dismissLoading();
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
                LoadingDialog.getInstance().dismissLoading();
            }
        });
    }

    /**
     * 转化执行人为PersonDetail
     *
     * @param executors
     * @return List<PersonDetail>
     */

    private List<PersonDetail> changeExecutorsToPersonDetails(
            List<Task.Executor> executors) {
        // Looks up each non-null executor in the person cache by its user id. Executors without a
        // cached person, or whose person has no wbUserId, are dropped, so the result can be
        // shorter than the input; null input gives an empty list.
        List<PersonDetail> personDetails = new ArrayList<PersonDetail>();
        if (executors != null) {
            for (Task.Executor executor : executors) {
                if (executor != null) {
                    PersonDetail person = Cache.getPersonByWbUserId(executor.user.id);
                    if (person != null && person.wbUserId != null) {
                        personDetails.add(person);
                    }
                }
            }
        }
        return personDetails;
    }

    /**
     * 转化PersonDetail为User
     *
     * @param selectedPersons
     * @return List<User>
     */
    private List<User> changePersonDetailsToUsers(
            List<PersonDetail> selectedPersons) {
        // Builds new User objects carrying only the id, profile image URL and screen name; entries
        // without a wbUserId are skipped.
        List<User> excutorUsers = new ArrayList<User>();
        if (selectedPersons != null) {
            for (PersonDetail personDetail : selectedPersons) {
                if (personDetail != null && personDetail.wbUserId != null) {
                    User user = new User();
                    user.id = personDetail.wbUserId;
                    user.profileImageUrl = personDetail.photoUrl;
                    user.screenName = personDetail.name;
                    excutorUsers.add(user);
                }
            }

        }
        return excutorUsers;
    }

    private void initViewsEvent() {

        // The pre-draw listener runs after layout, when the preview's line count is known; it
        // decides the expand label once and returns true so that drawing continues.
        ViewTreeObserver viewTreeObserver = tv_forward_content
                .getViewTreeObserver();
        hasMesure = false;
        viewTreeObserver
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (!hasMesure) {
                            int maxLines = tv_forward_content.getLineCount();
                            hasMesure = true;
                            // For example, a preview of 6 lines hides the expand label, and one of
                            // 7 lines shows it.
                            if (maxLines <= MAX) {
                                tvExpand.setVisibility(View.GONE);
                            } else {
                                tvExpand.setVisibility(View.VISIBLE);
                            }
                        }
                        return true;
                    }
                });

        mExpressionView.setDeleteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button sends a DEL key event, so deletion goes through the editor's
                // normal key handling and removes the character before the cursor.
                ActivityUtils.simulateKey(KeyEvent.KEYCODE_DEL);
            }
        });
        mExpressionView
                .setOnExpressionStatusChangeListener(new ExpressionView.OnExpressionStatusChangeListener() {
                    @Override
                    public void onChange(boolean open) {
                        // The button shows a keyboard icon while the expression panel is open and
                        // a face icon otherwise.
                        ibtExpressionButton
                                .setImageResource(open ? R.drawable.status_btn_keyboard_normal
                                        : R.drawable.status_btn_face_normal);
                    }

                    @Override
                    public void onInputManagerChange(boolean open) {
                        // The bottom button row is visible only while the soft keyboard is open.
                        findViewById(R.id.task_new_act_bottom_btnlayout)
                                .setVisibility(open ? View.VISIBLE : View.GONE);
                        if (!open) {
                            ibtExpressionButton
                                    .setImageResource(R.drawable.status_btn_face_normal);
                        }
                    }
                });
        ibtExpressionButton.setOnClickListener(this);

        // After this, every edit refreshes the remaining-count label through mTextWatcher.
        et_content.addTextChangedListener(mTextWatcher);

        // Touching the scroll area hides the keyboard, then passes the event to the view's own
        // handling so scrolling still works.
        findViewById(R.id.task_new_scrollview).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtils.hideInputManager(CreateTaskFragment.this);
                return v.onTouchEvent(event);
            }
        });
        task_finish_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickDate();
            }
        });

        task_scope.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickScope();
            }
        });

        btn_task_create.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createTask();
            }
        });

        layout_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.hideInputManager(CreateTaskFragment.this);
            }
        });

        // Opens the contact list in "mention" mode; the chosen users are inserted as @names in
        // onActivityResult.
        ibtMetionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.hideInputManager(CreateTaskFragment.this);
                Intent intent = new Intent(CreateTaskFragment.this, GetContactListActivity.class);
                intent.putExtra("type", "mention");
                startActivityForResult(intent, ATREQUEST);
            }
        });


        // The chosen topic comes back under the "topic" extra and is inserted at the cursor.
        ibtTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateTaskFragment.this, GetTopicsTimelineActivity.class);
                startActivityForResult(intent, TOPICREQUEST);
            }
        });

    }

    /**
     * Only afterTextChanged does any work, refreshing the counter after each edit.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            tv_num.setText(getNumLeftStr());
        }

    };

    /**
     * Returns the remaining count as a decimal string that createTask parses. Blank text, after
     * trimming, gives the full 140 without recoloring the label. Otherwise the result is 140 minus
     * shortLink's weighted length; for example, a weight of 150 gives "-10" shown in red.
     */
    private String getNumLeftStr() {
        String s = "";
        if (Utils.isEmptyString(et_content.getText().toString().trim())) {
            s = String.valueOf(statusMaxLength);
        } else {
            int noLinkL = shortLink();
            int leftCount = statusMaxLength - noLinkL;
            // A remaining count of exactly 0 still counts as within the limit and stays gray.
            boolean numLeft = leftCount > -1 ? true : false;
            if (numLeft) {
                tv_num.setTextColor(Color.rgb(190, 190, 190));
            } else {
                tv_num.setTextColor(Color.rgb(255, 0, 0));
            }
            s = String.valueOf(leftCount);
        }

        return s;
    }


    // 每个链接按10个字计算
    private int shortLink() {
        String text = et_content.getText().toString().trim();
        int i = 0;
        Pattern pattern = Pattern
                .compile("(http[s]?://[a-zA-Z0-9!\"#$%&'()*+,-./:;<=>?@[\\\\]^_`{|}~]*)(\\s)*");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String link = matcher.group(1);
            // replace removes every occurrence of the matched link text, while the matcher keeps
            // scanning the original string.
            text = text.replace(link, "");
            i++;
        }
        return getCount(text) + i * 10;
    }


    private int getCount(String text) {
        // Weighted length: each character encoded as two GBK bytes counts as 1, and single-byte
        // characters count as one half, rounded up. For example, "你好ab c" has 8 bytes over 6
        // characters, so chNum is 2 and the 4 single-byte characters add 2, for a total of 4.
        int chNum = 0;
        int charNumCount = 0;
        try {
            chNum = String.valueOf(text).getBytes("GBK").length
                    - text.length();
            int charNum = text.length() - chNum;
            if (charNum > 0) {
                charNumCount = charNum / 2 + charNum % 2;
            }
        } catch (UnsupportedEncodingException e) {
            // If GBK is unavailable, both parts stay 0 and the text weighs 0.
            e.printStackTrace();
        }
        return chNum + charNumCount;
    }

    /**
     * Opens a date picker starting at year, month and day. Before Lollipop, custom Finish and
     * Cancel buttons set isFinish; otherwise isFinish is set before show. onDateSet applies the
     * date only when isFinish is true, then clears it.
     */
    private void pickDate() {
        DatePickerDialog mDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        if (isFinish) {
                            CreateTaskFragment.this.year = year;
                            CreateTaskFragment.this.month = monthOfYear;
                            CreateTaskFragment.this.day = dayOfMonth;
                            // The picker's month is zero-based, so monthOfYear 2 with day 5
                            // becomes "-03-05" in the label.
                            needFinishDate = formatDate(year, monthOfYear + 1,
                                    dayOfMonth);
                            tv_task_finish_date.setText(needFinishDate);
                            isFinish = false;
                        }
                    }
                }, year, month, day);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.finish), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isFinish = true;
                        }
                    });

            mDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isFinish = false;
                        }
                    });
        }else{
            isFinish = true;
        }
        mDialog.show();
    }

    /**
     * Builds year-month-day with month and day zero-padded below 10, the same shape
     * getNeddFinishDate produces with "yyyy-MM-dd".
     */
    private String formatDate(int year, int month, int day) {
        StringBuilder date = new StringBuilder();
        date.append(year);
        date.append("-");
        if (month < 10)
            date.append("0");
        date.append(month);
        date.append("-");
        if (day < 10)
            date.append("0");
        date.append(day);
        return date.toString();
    }

    /**
     * Passes the current groupId and userSelected as the preselection; the result returns under
     * EXECUTORREQUEST with the chosen users in "result".
     */
    private void pickPerson() {

        Intent intent = new Intent(this, GetContactListActivity.class);
        intent.putExtra("type", "tasknew");
        intent.putExtra("groupId", groupId);
        intent.putExtra("selected", (Serializable) userSelected);
        startActivityForResult(intent, EXECUTORREQUEST);
    }

    /**
     * Sends the current visibility and group so that the scope screen can show the existing
     * choice; the result returns under SCOPEREQUEST.
     */
    private void pickScope() {
        Intent intent = new Intent(this, TaskScopeFragment.class);
        intent.putExtra("visibility", visibility);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);

        startActivityForResult(intent, SCOPEREQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The executor and scope checks are independent ifs, while mention and topic share an
        // else-if chain; super is called last in every case.
        if (requestCode == EXECUTORREQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // Replaces the preselection with the picker's list, then rebuilds the executor grid
            // from it.
            userSelected = (List<User>) data.getSerializableExtra("result");
            notifyImageHead(userSelected);
        }
        if (requestCode == SCOPEREQUEST && resultCode == Activity.RESULT_OK && data != null) {
            visibility = data.getStringExtra("visibility");
            groupId = data.getStringExtra("groupId");
            groupName = data.getStringExtra("groupName");
            // The label shows the secret string for private visibility, otherwise the group name,
            // or the fallback string when no name came back.
            if ("private".equals(visibility)) {
                groupName = getString(R.string.secret);
            } else if (!StringUtils.hasText(groupName)) {
                groupName = getString(R.string.dating);
            }
            tv_task_private.setText(groupName);
        }
        if (requestCode == ATREQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // Inserts "@name " for each user at the cursor (the selection end) and moves the
            // cursor past the inserted text. For example, input "ab" with the cursor at 1 and user
            // X becomes "a@X b" with the cursor at 4.
            String input = et_content.getText().toString();
            List<User> users = (List<User>) data.getSerializableExtra("result");
            if (users != null && users.size() > 0) {
                StringBuffer atString = new StringBuffer();
                for (User u : users) {
                    atString.append("@").append(u.screenName).append(" ");
                }

                if (!Utils.isEmptyString(input)) {
                    String posAt = input.substring(0, et_content.getSelectionEnd());
                    String afterAt = input.substring(et_content.getSelectionEnd(), input.length());
                    setStatusContent(posAt + atString.toString() + afterAt);
                    et_content.setSelection(posAt.length() + atString.toString().length());
                } else {
                    // When the editor is empty, an extra space is added and the cursor goes to the
                    // end.
                    setStatusContent(atString.append(" ").toString());
                    et_content.setSelection(et_content.getText().toString().length());
                }
            }
            tv_num.setText(getNumLeftStr());
        } else if (requestCode == TOPICREQUEST && resultCode == Activity.RESULT_OK && data != null) {
            String input = et_content.getText().toString();
            // The topic is inserted at the cursor the same way mentions are; into empty text it is
            // set with a trailing space.
            String result = data.getStringExtra("topic");
            if (!Utils.isEmptyString(input)) {
                String posAt = input.substring(0, et_content.getSelectionEnd());
                String afterAt = input.substring(et_content.getSelectionEnd(), et_content.getText().toString().length());
                setStatusContent(posAt + result + afterAt);
                et_content.setSelection(posAt.length() + result.length());
            } else {
                if (data != null) {
                    setStatusContent(result + " ");
                    et_content.setSelection(et_content.getText().toString().length());
                }
            }
            tv_num.setText(getNumLeftStr());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createTask() {
        // Checks run in order: network, non-blank content, then a non-negative weighted remaining
        // count. Only when all pass is saveTask called; for example, a remaining count of "-3"
        // shows the full-text hint and sends nothing.
        content = et_content.getText().toString();
        String numLeft = getNumLeftStr();
        if (!NetworkUtils.isNetConnect(this)) {
            ToastUtils.showMessage(this,
                    getString(R.string.no_connection), Toast.LENGTH_SHORT);
        } else if (!StringUtils.hasText(content)) {
            ToastUtils.showMessage(this,
                    getString(R.string.status_notnull), Toast.LENGTH_SHORT);
        } else if (Integer.parseInt(numLeft) < 0) {
            ToastUtils.showMessage(this,
                    getString(R.string.status_fulltext_hint));
        } else {
            saveTask();
        }

    }

    private void saveTask() {

        // Shows a progress dialog, then reads the due date back from its label, which holds either
        // the initial date or the last confirmed pick. Create sends the source, visibility and
        // group; update sends the task id. Both send executorIds and the current user's id.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.sedding_task_wating));
        mProgressDialog.show();

        needFinishDate = tv_task_finish_date.getText().toString();
        HttpClientKDCommonPostPacket packet;
        if (isCreateTask)
            packet = TaskBusinessPacket.createTask(sourceType, sourceId, null, content, needFinishDate, visibility, groupId, "",
                    executorIds, RuntimeConfig.getUser().getId());
        else
            packet = TaskBusinessPacket.updateTask(task.id, content, needFinishDate, "", executorIds, RuntimeConfig.getUser().getId());

        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

            @Override
            public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                // The response is parsed into a Task. In edit mode it is returned as "task" in the
                // result; on create the result is only RESULT_OK. The screen finishes in both
                // cases.
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                try {
                    Task temp = new Task(packet.mJsonObject);
                    ActivityUtils.hideInputManager(CreateTaskFragment.this);
                    if (!isCreateTask) {
                        ToastUtils.showMessage(getApplicationContext(), getString(R.string.save_task_success),
                                Toast.LENGTH_SHORT);
                        Intent intent = new Intent();
                        intent.putExtra("task", temp);
                        setResult(Activity.RESULT_OK, intent);
                        if (mTodoId != null && mCategory != null) {
                            WorkDataHelper dataHelper = new WorkDataHelper(getApplicationContext(), mCategory);
                            TodoMessage todoMessage = dataHelper.query(mTodoId);
                            if (todoMessage != null) {
                                todoMessage.setContent(content);
                                dataHelper.update(todoMessage);
                            }
                        }
                    } else {
                        setResult(Activity.RESULT_OK);
                        ToastUtils.showMessage(getApplicationContext(), getString(R.string.create_task_success),
                                Toast.LENGTH_SHORT);
                    }

                    finish();

                } catch (WeiboException e) {

                    // If parsing fails, the screen stays open and shows the save or create failure
                    // toast that matches the mode.
                    if (!isCreateTask) {
                        ToastUtils.showMessage(getApplicationContext(), getString(R.string.save_task_faild),
                                Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.showMessage(getApplicationContext(), getString(R.string.create_task_faild),
                                Toast.LENGTH_SHORT);
                    }
                    ActivityUtils.hideInputManager(CreateTaskFragment.this);
                }
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
                // Any network failure dismisses the dialog and shows the timeout message, whatever
                // the exception says.
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                String msg = exception.msg;
                ToastUtils.showMessage(CreateTaskFragment.this, getString(R.string.conn_timeout), Toast.LENGTH_LONG);
            }
        });


    }

    /**
     * The first back press closes the expression panel if it is open; otherwise the screen
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (mExpressionView.isShow()) {
            mExpressionView.hide();
        } else {
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.task_new_act_smile:
                if (mExpressionView.isShow()) {
                    mExpressionView.hide();
                    ActivityUtils.showInputManager(this, et_content);
                } else {
                    ActivityUtils.hideInputManager(this);
                    mExpressionView.show();
                }
                break;
            default:
                break;
        }
    }

    private void setStatusContent(String str) {
        // Turns bracketed tokens matching \[\S*?\] into expression spans, replaces the editor text
        // and puts the cursor at the end; callers that insert mid-text move the cursor afterwards.
        spannableString = ExpressionUtil
                .getExpressionString(this, str, "\\[\\S*?\\]");
        et_content.setText(spannableString);
        et_content.setSelection(et_content.getText().length());
    }

    private String getNeddFinishDate() {
        // Uses the task's due date, or today when there is none, and, as a side effect, seeds the
        // picker's year, month and day from it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        Date date;

        if (task != null && task.needFinishDate != null) {
            date = task.needFinishDate;
        } else {
            date = new Date();
        }

        cal.setTime(date);

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        return format.format(date);
    }

    /**
     * Rebuilds the executor list from the picked users. A user already present, matched by user
     * id, keeps the old isDirector and isFinish; new users start with both false. For example, [A
     * as director, null] plus a pick of [A, B] gives [A as director, B, null] and ids "A,B". A
     * null list leaves everything unchanged.
     */
    public void notifyImageHead(List<User> userSelected) {
        List<Task.Executor> extors = new ArrayList<>();

        if (userSelected != null) {
            for (User temp : userSelected) {
                Task.Executor e = new Task.Executor();
                e.user = temp;
                e.isDirector = false;
                e.isFinish = false;

                for (Task.Executor executor : eSelected) {
                    if (executor != null && executor.user.id != null && executor.user.id.equals(temp.id)) {
                        e.isDirector = executor.isDirector;
                        e.isFinish = executor.isFinish;
                        break;
                    }
                }
                extors.add(e);
            }
            // Ids are built before the null slot is added, so they have no trailing empty entry.
            appendIds(extors);
            extors.add(null);
            eSelected = extors;
            // The grid height is recomputed before the adapter gets the new list, so the added
            // rows fit.
            if (iAdapter != null) {
                initGridViewHeight();
                iAdapter.setDataSet(eSelected);
                iAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 拼成ids形式
     */
    private void appendIds(List<Task.Executor> executors) {
        // Each null or user-less executor adds an empty position, and the last comma is cut. For
        // example, [A, null] becomes "A,," and then "A,"; an empty list gives "".
        StringBuffer sb = new StringBuffer();
        if (executors == null || executors.size() == 0)
            executorIds = "";
        else {
            for (Task.Executor e : executors) {
                if (e != null && e.user != null) {
                    sb.append(e.user.id);
                    sb.append(",");
                } else
                    sb.append(",");
            }
            executorIds = sb.substring(0, sb.length() - 1);
        }
    }


    private void initGridViewHeight() {
        // Rows are the entry count divided by 4, rounded up; each row is 81dp, plus 25dp in total.
        // For example, 5 entries give 2 rows, so 162dp + 25dp; a null list gives 25dp.
        int count = 0;
        if (eSelected != null) {
            if (eSelected.size() % ITEMCOUNT == 0)
                count = eSelected.size() / ITEMCOUNT;
            else
                count = eSelected.size() / ITEMCOUNT + 1;
        }

        int height = AndroidUtils.Screen.dp2pix(81) * count + AndroidUtils.Screen.dp2pix(25);
        task_executors_grid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    private void setForwardStatusContent(String str) {
        // Applies the same expression conversion to the forward preview, passing empty strings for
        // the view's two extra arguments.
        spannableString = ExpressionUtil
                .getExpressionString(this, str, "\\[\\S*?\\]");
        tv_forward_content.setText(spannableString, "", "");
    }

    private int getGridPadding() {
        // Spreads what is left of the screen width after four 55dp cells over 10 gaps, using 480
        // when no display size is available. For example, if 55dp is 110 px on a 480 px screen,
        // the padding is (480 - 440) / 10 = 4.
        int sWidth = 480;
        int[] display = AndroidUtils.Screen.getDisplay();
        if (display != null && display.length > 0) {
            sWidth = display[0];
        }
        return ((sWidth - (AndroidUtils.Screen.dp2pix(55) * 4)) / 10);
    }
}
