/*
 * Shows and edits the settings of one chat: the member grid, group name, push and save-to-contacts
 * toggles, history clearing, file and picture search, manager transfer and leaving the group.
 * onCreate loads the group from Cache by the "groupId" extra, or builds a one-member chat from the
 * "userId" extra, and initUI then wires the views to listener objects held in fields. Each remote
 * method sends a request through NetInterface. On success, its callback updates the in-memory
 * group, the local caches and the views. Results from picker screens return through
 * onActivityResult, and group-change events on the bus reach refreshUIWhenGroupChange only between
 * onResume and onPause. The overridden finish returns the flags gathered here in its result
 * intent.
 */
package com.dornemex.eas.eclite.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.GroupChangeEvent;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.message.AddGroupUserRequest;
import com.dornemex.eas.eclite.message.AddGroupUserResponse;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.message.DelGroupRecordRequest;
import com.dornemex.eas.eclite.message.DelGroupRecordResponse;
import com.dornemex.eas.eclite.message.DelGroupUserRequest;
import com.dornemex.eas.eclite.message.DelGroupUserResponse;
import com.dornemex.eas.eclite.message.GroupMarkAllAsReadRequest;
import com.dornemex.eas.eclite.message.GroupMarkAllAsReadResponse;
import com.dornemex.eas.eclite.message.ToggleCollectRequest;
import com.dornemex.eas.eclite.message.ToggleCollectResponse;
import com.dornemex.eas.eclite.message.TogglePushRequest;
import com.dornemex.eas.eclite.message.TogglePushResponse;
import com.dornemex.eas.eclite.message.TransferManagerRequest;
import com.dornemex.eas.eclite.message.TransferManagerResponse;
import com.dornemex.eas.eclite.message.UpdateGroupNameRequest;
import com.dornemex.eas.eclite.message.UpdateGroupNameResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Nearly every handler reads the group field at click or callback time. After each rebuild,
 * participantAdapter holds group.paticipant, a synthesised entry for the current user when the
 * list lacks one, and the control tiles appended after it.
 */
public class ChatSettingActivity extends SwipeBackActivity {

    /**
     * Sentinel ids for the plus and minus tiles in the member grid. Click handling and getView
     * recognise the tiles only by these ids, so a real person with one of these ids would be
     * treated as a control tile.
     */
    private static final String ADD = "+add";
    private static final String DEL = "-del";
    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on them, so they must
     * stay distinct from each other and from the two instance codes below (111 and 112).
     */
    public static final int REQ_CREATEGROUP = 1;
    public static final int REQ_ADDPERSON = 2;
    public static final int REQ_EDIT_GROUP_NAME = 3;
    public static final int REQ_CHATFILES = 4;
    public int GOTO_CHANGE_MANAGER_REQUEST_CODE = 111;
    public int GOTO_DELETE_GROUP_PARTICIPANT = 112;
    /**
     * participantAdapter is created in initUI and recreated when initUI runs again after a group
     * is created. The null checks elsewhere cover the time before initUI has run.
     */
    ParticipantAdapter participantAdapter;
    GridView participantView;
    //切换新管理员
    LinearLayout ll_change_manager;
    /**
     * The chat being edited. It is replaced as a whole by cache reloads, by the delete-member
     * result and by a successful group creation, so handlers read this field when they run instead
     * of capturing it.
     */
    Group group;
    /**
     * Handles the per-member delete button shown in delete mode. getView stores the member id in
     * the button tag, and any tag that is not a String (null when the button is hidden) is
     * ignored. Nothing happens when Cache has no detail for the id. Confirming sends a removal
     * with isDelGroup false, so only that member is dropped unless the id is the current user's.
     */
    private View.OnClickListener deleteBtnOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof String) {
                final String userid = (String) tag;
                PersonDetail pd = Cache.getPersonDetail(userid);
                if (pd != null) {
                    DialogFactory.showAlert(ChatSettingActivity.this, getResources().getString(com.melvenix.client.R.string.dialog_message, pd.name), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            remoteDelGroupUser(userid, false);
                        }
                    }, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        }

    };
    /**
     * Peer id from the "userId" extra. onCreate uses it to build the one-member chat,
     * onActivityResult adds it to a new group when no group exists, and it is forwarded to the
     * member pickers.
     */
    String userId = "";
    /**
     * Set only by successful remote calls and reported through the result intent built in finish.
     */
    boolean isMarkAllAsRead = false;
    boolean isDeleteAll = false;
    /**
     * True when the screen was opened only to rename the group. Both the cancel path from the
     * rename screen and the rename callback then close this activity as well.
     */
    private boolean isSetName = false;
    /**
     * Only the group manager can open the name editor. Everyone else gets a warning toast and no
     * navigation.
     */
    private View.OnClickListener groupNameContainerOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (group.isGroupManagerIsMe()) {
                gotoGroupNameModifyActivity();
            }else{
                ToastUtils.showMessage(ChatSettingActivity.this,getResources().getString(com.melvenix.client.R.string.chat_setting_changer_warning_one));//"非管理者，不能修改群名称"
            }
        }
    };
    /**
     * Routes a grid tap by the id of the tapped entry: the plus tile, the minus tile, or a real
     * member whose info screen opens.
     */
    private AdapterView.OnItemClickListener participantListViewOnItemClick = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            PersonDetail person = (PersonDetail) participantAdapter.getItem(position);
            if (person != null) {
                if (ADD.equals(person.id)) {
                    {

                        // A type 2 chat gets new members added. Any other chat, such as the type 1
                        // chat built in onCreate, becomes a new group through REQ_CREATEGROUP.
                        if (ChatSettingActivity.this.group.groupType == 2) {
                            gotoPersonSearchActivity(REQ_ADDPERSON);
                        } else {
                            gotoPersonSearchActivity(REQ_CREATEGROUP);
                        }
                    }
                } else if (DEL.equals(person.id)) {//跳转到群成员列表页面 回调ChatSetting的对群成员进行管理的activity

                    // The minus tile opens the contact picker in member-removal mode. Its outcome
                    // (quit or members removed) returns under GOTO_DELETE_GROUP_PARTICIPANT.
                    Intent intentReply = new Intent();
                    intentReply.setClass(ChatSettingActivity.this, SelectReplyContactActivity.class);
                    intentReply.putExtra("intent_from_chatsetting_delete_member", true);
                    intentReply.putExtra("groupId", group.groupId);
                    intentReply.putExtra("intent_from_chatsetting_userid", userId);
                    startActivityForResult(intentReply, GOTO_DELETE_GROUP_PARTICIPANT);
                } else {
                    // A real member is passed as the header too, so gotoPersonInfoActivity can
                    // check its hasOpened value.
                    gotoPersonInfoActivity(person.id, person);
                }
            }
        }

    };
    /**
     * Shared by two views. It leaves delete mode by rebuilding the grid from group.paticipant and
     * then re-adding the control tiles, which init drops. Outside delete mode it does nothing.
     */
    private View.OnClickListener chatSettingLR = new View.OnClickListener() {

        public void onClick(View v) {
            if (participantAdapter.isDelete()) {
                participantAdapter.setDelete(false);
                participantAdapter.init(group.paticipant);
                addControlBtn();
            }
        }
    };
    /**
     * A confirmed leave removes the current user with isDelGroup true, which takes the quit branch
     * in remoteDelGroupUser.
     */
    private View.OnClickListener logoutGroup = new View.OnClickListener() {

        public void onClick(View v) {
            DialogFactory.showAlert(ChatSettingActivity.this, getResources().getString(com.melvenix.client.R.string.quite_chat), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    remoteDelGroupUser(Me.get().id, true);
                }
            }, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

    };
    /**
     * Sends the request right away with no confirmation, unlike clearing history.
     */
    private View.OnClickListener groupMaskAsReaded = new View.OnClickListener() {

        public void onClick(View v) {
            remoteMarkAllAsRead();

        }
    };
    /**
     * Clearing history asks for confirmation first. The server request and the local cache clear
     * happen only after it succeeds.
     */
    private View.OnClickListener delAllRecord = new View.OnClickListener() {

        public void onClick(View v) {
            DialogFactory.showAlert(ChatSettingActivity.this, getResources().getString(com.melvenix.client.R.string.clear_chat_msg), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    remoteDelRecord();
                }
            }, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

    };
    /**
     * The direction of the toggle is decided inside remoteTogglePush from the current group state,
     * not from the view.
     */
    private View.OnClickListener togglePush = new View.OnClickListener() {

        public void onClick(View v) {
            remoteTogglePush();
        }
    };
    /**
     * Starts group creation with the REQ_CREATEGROUP code, whatever the chat type.
     */
    private View.OnClickListener createGroup = new View.OnClickListener() {

        public void onClick(View v) {
            gotoPersonSearchActivity(REQ_CREATEGROUP);
        }
    };
    /**
     * Set when the user leaves through the member picker, and returned as "QuitGroup" by finish.
     */
    private boolean isQuitGroup = false;
    /**
     * -1 means no search was chosen. 3 is set just before finishing when content search is picked,
     * so the result intent carries it as "SearchType".
     */
    private int mSearchType = -1;
    /**
     * File and picture search open ChatFilesActivity on tabs 1 and 2. Content search closes this
     * screen instead of opening one. The same listener serves the change-manager row, which opens
     * the contact picker in manager mode with this chat's ids.
     */
    private View.OnClickListener onItemSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case com.melvenix.client.R.id.chat_search_file:
                    gotoChatFilesActivity(1);
                    break;
                case com.melvenix.client.R.id.chat_search_pic:
                    gotoChatFilesActivity(2);
                    break;
                case com.melvenix.client.R.id.chat_search_content:
                    mSearchType = 3;
                    ChatSettingActivity.this.finish();
                    break;
                case com.melvenix.client.R.id.ll_change_manager:
                    Intent intentReply = new Intent();
                    intentReply.setClass(ChatSettingActivity.this, SelectReplyContactActivity.class);
                    intentReply.putExtra("intent_from_chatsetting", true);
                    intentReply.putExtra("groupId", group.groupId);
                    intentReply.putExtra("intent_from_chatsetting_userid", userId);
                    startActivityForResult(intentReply, GOTO_CHANGE_MANAGER_REQUEST_CODE);
                    break;
            }
        }
    };
    /**
     * Becomes true only when ChatFilesActivity returns RESULT_OK. It is then sent back as
     * "hasChatFiles" with the child's data.
     */
    private boolean isHasChatFiles = false;

    /**
     * 往participantAdapter里添加加号和减号
     */
    private void addControlBtn() {
        // The plus tile is always appended. The minus tile is added only for the group manager.
        // Callers rebuild with init first, because calling this twice without init would append
        // the tiles twice.
        PersonDetail btn = new PersonDetail();
        btn.name = "";
        btn.id = ADD;
        participantAdapter.addItem(btn);
        if (group.isGroupManagerIsMe()) {
            btn = new PersonDetail();
            btn.name = "";
            btn.id = DEL;
            participantAdapter.addItem(btn);
        }

    }

    /**
     * 往participantAdapter里添加加号
     */
    private void addBtn() {
        // The plus-only variant, used by initUI for chats that are not type 2, where no minus tile
        // is offered.
        PersonDetail btn = new PersonDetail();
        btn.name = "";
        btn.id = ADD;
        participantAdapter.addItem(btn);
    }

    /**
     * Appends the cached detail of each added id to group.paticipant, stores the new list through
     * ParticipantCacheItem, then rebuilds the grid. The control tiles are re-added only outside
     * delete mode, matching chatSettingLR and onKeyDown.
     */
    private void addGroupUserInDb(String[] personId) {
        for (int i = 0; i < personId.length; i++) {
            PersonDetail person = Cache.getPersonDetail(personId[i]);
            group.paticipant.add(person);
        }

        ParticipantCacheItem.updateGroupParticipant(group.groupId, group.paticipant);

        if (participantAdapter != null) {
            participantAdapter.init(group.paticipant);
            if (!participantAdapter.isDelete()) {
                this.addControlBtn();
            }

        }


        // One is added for the current user. For example, 4 stored members give a title count of
        // 5.
        mTitleBar.setTopTitle(getResources().getString(com.melvenix.client.R.string.chatinfo_title, group.paticipant.size() + 1));
    }

    /**
     * Passes the id to XTMessageDataHelper.deleteByGroupId. It is called after leaving the group
     * and when onCreate finds no group for a given id.
     */
    private void delGroupInDb(String groupId) {
        XTMessageDataHelper extmessageDataHelper = new XTMessageDataHelper(this, 0, null);
        extmessageDataHelper.deleteByGroupId(groupId);
    }

    /**
     * Returns early when no group is loaded.
     */
    private void delGroupUserInDb(String userId) {
        if (group == null) {
            return;
        }
        // Removes only the first member whose id matches. The break right after remove stops the
        // for-each before it touches the list again, which avoids a
        // ConcurrentModificationException.
        for (PersonDetail person : group.paticipant) {
            if (userId.equals(person.id)) {
                group.paticipant.remove(person);
                break;
            }
        }
        // The shrunken list is written back to the participant cache before the grid and the title
        // are redrawn from it.
        ParticipantCacheItem.updateGroupParticipant(group.groupId, group.paticipant);

        if (participantAdapter != null) {
            participantAdapter.init(group.paticipant);
            if (!participantAdapter.isDelete()) {
                addControlBtn();

            }
        }


        mTitleBar.setTopTitle(getResources().getString(com.melvenix.client.R.string.chatinfo_title, group.paticipant.size() + 1));

    }

    /**
     * Every exit through this method returns RESULT_OK with the collected flags, even a plain back
     * press. groupId is added only when a group exists. Paths that call super.finish directly skip
     * this intent.
     */
    public void finish() {
        Intent data = new Intent();
        if (group != null) {
            data.putExtra("groupId", group.groupId);
        }
        data.putExtra("MarkAllAsRead", isMarkAllAsRead);
        data.putExtra("DeleteAll", isDeleteAll);
        data.putExtra("QuitGroup", isQuitGroup);
        data.putExtra("SearchType", mSearchType);

        setResult(RESULT_OK, data);
        super.finish();
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

    }

    /**
     * Passes the current name so the editor can show it. The new name returns under "groupname"
     * with REQ_EDIT_GROUP_NAME.
     */
    public void gotoGroupNameModifyActivity() {
        Intent intent = new Intent();
        intent.putExtra("groupname", group.groupName);
        intent.setClass(ChatSettingActivity.this, ChatSettingGroupNameModifyActivity.class);
        this.startActivityForResult(intent, REQ_EDIT_GROUP_NAME);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Opens the user info screen only for a usable person. It returns silently for a blank id, a
     * null header, ids starting with "XT-" or "EXT_", and a PersonDetail whose hasOpened is below
     * zero.
     */
    private void gotoPersonInfoActivity(String id, HeaderController.Header header) {
        if (StringUtils.isBlank(id) || header == null) {
            return;

        }
        if (id.startsWith("XT-") || id.startsWith("EXT_")) {
            return;
        }
        if (header instanceof PersonDetail && ((PersonDetail) header).hasOpened < 0) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, XTUserInfoFragmentActivity.class);
        intent.putExtra("userId", id);
        intent.putExtra("header", header);
        startActivity(intent);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        TrackUtil.traceEvent(ChatSettingActivity.this, "contact_personinfo");
        TrackUtil.traceEvent(ChatSettingActivity.this, "contact_total");
    }

    /**
     * REQ_ADDPERSON sends "add" and any other code sends "creates". The same code comes back to
     * onActivityResult, which chooses between adding members and creating a group.
     */
    public void gotoPersonSearchActivity(int REQ_TYPE) {
        Intent intent = new Intent();
        intent.setClass(this, PersonContactsSelectActivity.class);
        intent.putExtra("grouplist", REQ_TYPE == REQ_ADDPERSON ? "add" : "creates");
        this.startActivityForResult(intent, REQ_TYPE);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Redraws the push icon from group.isEnablePush(). It is called at setup and after each
     * successful toggle.
     */
    private void initPushText() {
        if (this.group.isEnablePush()) {

            ((ImageView) findViewById(com.melvenix.client.R.id.enable_push_icon)).setImageResource(R.drawable.check_on);
        } else {

            ((ImageView) findViewById(com.melvenix.client.R.id.enable_push_icon)).setImageResource(R.drawable.check_off);
        }
    }

    /**
     * The state comes from the caller, which passes group.isCollected() at setup and again after a
     * toggle.
     */
    private void initCollectText(boolean islected) {
        if (islected) {
            ((ImageView) findViewById(com.melvenix.client.R.id.enable_collect_icon)).setImageResource(R.drawable.check_on);
        } else {
            ((ImageView) findViewById(com.melvenix.client.R.id.enable_collect_icon)).setImageResource(R.drawable.check_off);
        }
    }

    /**
     * Runs from onCreate and again after remoteCreateGroup replaces the group. Each run builds a
     * new adapter and re-attaches the listeners, so running it again starts the grid from scratch.
     */
    private void initUI() {

        findViewById(com.melvenix.client.R.id.groupParticipantView).setVisibility(View.VISIBLE);

        participantView = (GridView) findViewById(com.melvenix.client.R.id.groupParticipantView);
        // The adapter copies group.paticipant into its own list and puts the current user first
        // when the list lacks them.
        participantAdapter = new ParticipantAdapter(group.paticipant);
        participantView.setAdapter(participantAdapter);
        participantView.setOnItemClickListener(participantListViewOnItemClick);
        findViewById(com.melvenix.client.R.id.chatSettingLR).setOnClickListener(chatSettingLR);
        findViewById(com.melvenix.client.R.id.chatSettingLS).setOnClickListener(chatSettingLR);

        ll_change_manager = (LinearLayout) findViewById(com.melvenix.client.R.id.ll_change_manager);
        ll_change_manager.setOnClickListener(onItemSearchClick);


        // Type 2 chats get the editable name row, the control tiles (with minus for the manager),
        // the leave button and a member count in the title.
        if (group != null && group.groupType == 2) {

            View vgn = findViewById(com.melvenix.client.R.id.groupNameContainer);
            vgn.setVisibility(View.VISIBLE);

            ((TextView) findViewById(com.melvenix.client.R.id.groupName_editor)).setText(group.groupName);
            vgn.setOnClickListener(groupNameContainerOnClickListener);

            addControlBtn();
            findViewById(com.melvenix.client.R.id.logoutGroup).setOnClickListener(logoutGroup);
            // When the current user is the only stored member, the count is the list size.
            // Otherwise one is added for the current user. For example, [me] gives 1 and [a, b]
            // gives 3.
            if (group.paticipant != null && group.paticipant.size() == 1 && group.paticipant.get(0).id.equals(Me.get().id)) {
                mTitleBar.setTopTitle(getResources().getString(com.melvenix.client.R.string.chatinfo_count_title, group.paticipant.size()));
            } else {
                mTitleBar.setTopTitle(getResources().getString(com.melvenix.client.R.string.chatinfo_count_title, group.paticipant.size() + 1));
            }

        } else
        {
            // Other chats get only the plus tile, and their name row, leave button and title count
            // are hidden.
            this.addBtn();

            findViewById(com.melvenix.client.R.id.groupNameContainer).setVisibility(View.GONE);
            findViewById(com.melvenix.client.R.id.logoutGroup).setVisibility(View.GONE);
            mTitleBar.setTopTitle(getResources().getString(com.melvenix.client.R.string.chatinfo_title, ""));

        }
        // A chat without a groupId gets none of these server-backed actions, and only the
        // mark-read and collect rows are hidden in that case.
        if (group != null && group.groupId != null) {

            View groupMaskAsReadedView = findViewById(com.melvenix.client.R.id.groupMaskAsReaded);
            // The mark-as-read row stays hidden even though its listener is attached.
            groupMaskAsReadedView.setVisibility(View.GONE);
            groupMaskAsReadedView.setOnClickListener(groupMaskAsReaded);

            View delGroupRecordView = findViewById(com.melvenix.client.R.id.delGroupRecord);
            delGroupRecordView.setVisibility(View.VISIBLE);
            delGroupRecordView.setOnClickListener(delAllRecord);

            initPushText();
            findViewById(com.melvenix.client.R.id.enable_push).setOnClickListener(togglePush);

            //显示 切换管理员
            if (group.isGroupManagerIsMe()) {
                // Only the current manager sees the row for handing the role to another member.
                ll_change_manager.setVisibility(View.VISIBLE);
            } else {
                ll_change_manager.setVisibility(View.GONE);
            }

            // Saving to contacts is offered only for type 2 chats. The icon starts from
            // group.isCollected().
            if (group.groupType == 2) {
                findViewById(com.melvenix.client.R.id.enable_collect).setVisibility(View.VISIBLE);
                initCollectText(group.isCollected());
                findViewById(com.melvenix.client.R.id.enable_collect).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remoteToggleCollect();
                    }
                });
            } else {
                findViewById(com.melvenix.client.R.id.enable_collect).setVisibility(View.GONE);
            }
            // File, picture and content search all share onItemSearchClick, which tells them apart
            // by view id.
            findViewById(com.melvenix.client.R.id.chat_search_pic).setVisibility(View.VISIBLE);
            findViewById(com.melvenix.client.R.id.chat_search_file).setVisibility(View.VISIBLE);
            findViewById(com.melvenix.client.R.id.chat_search_file).setOnClickListener(onItemSearchClick);
            findViewById(com.melvenix.client.R.id.chat_search_pic).setOnClickListener(onItemSearchClick);

            findViewById(com.melvenix.client.R.id.chat_search_content).setVisibility(View.VISIBLE);
            findViewById(com.melvenix.client.R.id.chat_search_content).setOnClickListener(onItemSearchClick);

        } else {
            findViewById(com.melvenix.client.R.id.groupMaskAsReaded).setVisibility(View.GONE);
            findViewById(com.melvenix.client.R.id.enable_collect).setVisibility(View.GONE);
        }

    }

    /**
     * position selects the tab in ChatFilesActivity: 1 for files and 2 for pictures, as passed by
     * onItemSearchClick. A RESULT_OK from that screen also closes this one, as handled in
     * onActivityResult.
     */
    private void gotoChatFilesActivity(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_groupid", group.groupId);
        bundle.putInt("tab_position", position);
        ActivityIntentTools.gotoActivityForResultWithBundle(this, ChatFilesActivity.class, bundle, REQ_CHATFILES);
    }

    /**
     * Dispatches on the request code. Each branch acts only on the outcome it expects, and other
     * result codes are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new name reaches the server only on RESULT_OK with the "groupname" extra. Cancelling
        // in rename-only mode closes this screen as well.
        if (requestCode == REQ_EDIT_GROUP_NAME) {
            String groupname;

            if (RESULT_OK == resultCode) {
                if (data.hasExtra("groupname")) {
                    groupname = data.getStringExtra("groupname");
                    remoteUpdateName(groupname);
                }
            } else {
                if (isSetName){
                    finish();
                }
            }

        } else if (requestCode == REQ_ADDPERSON || requestCode == REQ_CREATEGROUP)
        {

            // Keeps ids that are neither the current user nor already a member. For example, picks
            // [me, a, b] with a already a member give {b}. If the picks are not empty but all are
            // filtered out, the duplicate toast shows. An empty pick does nothing.
            if (RESULT_OK == resultCode) {
                String[] personId = new String[]{};
                // A HashSet, so an id picked twice is sent once.
                Set<String> personIds = new HashSet<String>();
                if (data.hasExtra("personId")) {
                    personId = data.getStringArrayExtra("personId");
                    for (int i = 0; i < personId.length; i++) {
                        if (!Me.get().id.equals(personId[i])) {
                            boolean isNew = true;
                            if (group != null && group.paticipant != null) {
                                for (PersonDetail person : group.paticipant) {

                                    if (personId[i].equals(person.id)) {
                                        isNew = false;
                                        break;
                                    }

                                }
                            }
                            if (isNew) {
                                personIds.add(personId[i]);
                            }
                        }
                    }
                }
                if (personIds.size() == 0 && personId.length > 0) {

                    Toast.makeText(ChatSettingActivity.this, com.melvenix.client.R.string.repeat_addperson_tip, Toast.LENGTH_SHORT).show();
                } else if (personIds.size() > 0) {
                    if (requestCode == REQ_ADDPERSON) {
                        remoteAddGroupUser(personIds.toArray(new String[personIds.size()]));
                    } else if (requestCode == REQ_CREATEGROUP) {
                        // Creating a group needs the whole membership: the current members, or the
                        // peer id when no group exists. For example, the one-member chat [p] with
                        // picks {b, c} sends {b, c, p}.
                        if (this.group != null) {
                            for (PersonDetail person : group.paticipant) {
                                personIds.add(person.id);
                            }
                        } else if (!StringUtils.isBlank(userId)) {
                            personIds.add(userId);
                        }
                        remoteCreateGroup(personIds.toArray(new String[personIds.size()]));
                    }
                }
            }


        } else if (requestCode == REQ_CHATFILES) {
            // On RESULT_OK this screen closes at once and passes the child's data upward.
            if (RESULT_OK == resultCode) {
                isHasChatFiles = true;
                data.putExtra("hasChatFiles", isHasChatFiles);
                setResult(RESULT_OK, data);
                // super.finish skips this class's finish, so the result is the child's intent plus
                // hasChatFiles, not the flag intent.
                super.finish();
                this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        } else if (requestCode == GOTO_CHANGE_MANAGER_REQUEST_CODE) {
            // Only the first contact picked becomes the new manager. An empty or missing list
            // changes nothing.
            if (resultCode == RESULT_OK && data != null) {
                List<PersonDetail> changeManagerList = (List<PersonDetail>) data.getSerializableExtra("reply_contact_result");
                if (changeManagerList != null && changeManagerList.size() > 0) {
                    remoteChangeGroupManager(group.groupId, changeManagerList.get(0).id);
                }
            }
        } else if (requestCode == GOTO_DELETE_GROUP_PARTICIPANT) {
            // The picker reports one of two outcomes. A quit finishes with QuitGroup true. Removed
            // members lead to a reload of the group named by "groupChangeId", keeping the current
            // one if the cache misses.
            if (resultCode == RESULT_OK && data != null) {
                //退出群
                boolean QuitGroupFlag = data.getBooleanExtra("isQuitGroup", false);
                //删除群成员
                boolean deleteMemberFlag = data.getBooleanExtra("isDeleteMember", false);
                if (QuitGroupFlag) {
                    isQuitGroup = true;

                    finish();
                } else if (deleteMemberFlag) {

                    if (participantAdapter != null) {
                        String groupChangeId = data.getStringExtra("groupChangeId");
                        Group groupChange = Cache.loadGroup(groupChangeId);
                        if (null != groupChange) {
                            group = groupChange;
                        }
                        // Called directly with a null event, which the handler never reads.
                        refreshUIWhenGroupChange(null);
                    }

                }
            }
        }
    }

    /**
     * Sets a placeholder title with an empty count and hides the right button. initUI later
     * overwrites the title for type 2 chats.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getResources().getString(com.melvenix.client.R.string.chatinfo_title, ""));
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * Loads or builds the group first. Every later step either uses that group or closes the
     * screen when none could be found.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melvenix.client.R.layout.fag_xtchat_setting);
        Bundle bundle = this.getIntent().getExtras();
        // "IsSetName" asks for the name editor to open as soon as the screen is built.
        isSetName = bundle.getBoolean("IsSetName", false);//是否直接跳转到设置群名称的界面
        String groupId = bundle.getString("groupId");
        userId = bundle.getString("userId");
        // The cache is tried first. A blank groupId or a cache miss falls through to the
        // one-member fallback.
        if (!StringUtils.isBlank(groupId)) {
            group = Cache.loadGroup(groupId);
        }
        if (null == group) {
            // Builds a type 1 chat that holds only the peer and is named after them. If Cache has
            // no detail for userId, group stays null.
            try {
                List<PersonDetail> paticipant = new ArrayList<PersonDetail>();
                PersonDetail person = Cache.getPersonDetail(userId);
                if (person != null) {
                    paticipant.add(person);
                    group = new Group();
                    group.groupType = 1;
                    if (paticipant != null && paticipant.size() > 0) {
                        group.paticipant = paticipant;
                    }
                    group.groupName = person.name;
                }

            } catch (Exception e) {
                // Any failure here is only logged. The name is blanked if a group was already
                // created.
                LogUtil.e("chatsetting", "" + e.getMessage());
                if (null != group) {
                    group.groupName = "";
                }
            }

        }
        // With no usable group, local data for the id is removed if an id was given, the user is
        // told the chat no longer exists, and the screen closes.
        if (null == group) {
            if (null != groupId) {
                delGroupInDb(groupId);
            }
            ToastUtils.showMessage(this, getResources().getString(com.melvenix.client.R.string.chat_exist_tip));
            finish();
        } else {
            this.initUI();
            // In rename-only mode the editor opens straight away, on top of the fully built
            // screen.
            if (isSetName){
                gotoGroupNameModifyActivity();
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Back first leaves delete mode, rebuilding the grid with its control tiles, and consumes the
     * key. Only outside delete mode does it reach the superclass and close the screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bConsume = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (participantAdapter != null && participantAdapter.isDelete()) {
                    participantAdapter.setDelete(false);
                    participantAdapter.init(group.paticipant);
                    addControlBtn();
                    bConsume = true;
                }
                break;
        }
        return bConsume ? bConsume : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The bus is unregistered here and registered again in onResume, so group-change events
        // are handled only while this screen is in the foreground.
        EContactApplication.activityPaused();
        BusProvider.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.activityResumed();
        BusProvider.register(this);
    }

    /**
     * personId holds only the new, non-self ids filtered in onActivityResult. On success the same
     * ids are added locally. On failure the server's error text is shown in the toast.
     */
    private void remoteAddGroupUser(final String[] personId) {
        if (group != null) {
            AddGroupUserRequest request = new AddGroupUserRequest();
            request.setGroupId(group.groupId);
            for (int i = 0; i < personId.length; i++) {
                request.addUserId(personId[i]);
            }
            NetInterface.doHttpRemote(this, request, new AddGroupUserResponse(), new AsynCallback<Response>() {

                public void callback(Response r) {
                    if (r.isSuccess()) {
                        Toast.makeText(ChatSettingActivity.this, com.melvenix.client.R.string.addperson_success, Toast.LENGTH_SHORT).show();
                        addGroupUserInDb(personId);
                        TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_addinguser");
                    } else {
                        Toast.makeText(ChatSettingActivity.this, getResources().getString(com.melvenix.client.R.string.addperson_failed, r.getError()), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * The ids are put in both the request and the response. On success the returned group replaces
     * the current one, and initUI rebuilds the whole screen for it.
     */
    private void remoteCreateGroup(final String[] personId) {
        CreateGroupRequest request = new CreateGroupRequest();
        CreateGroupResponse response = new CreateGroupResponse();
        for (int i = 0; i < personId.length; i++) {
            request.addUserId(personId[i]);
            response.addUserId(personId[i]);

        }

        NetInterface.doHttpRemote(this, request, response, new AsynCallback<Response>() {

            public void callback(Response r) {
                if (r.isSuccess()) {
                    CreateGroupResponse req = (CreateGroupResponse) r;
                    group = req.getGroup();
                    initUI();

                } else {
                    Toast.makeText(ChatSettingActivity.this, getResources().getString(com.melvenix.client.R.string.create_failed, r.getError()), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Removes one user from the group on the server. The outcome depends on whether that user is
     * the current user or isDelGroup is set.
     */
    private void remoteDelGroupUser(final String userId, final boolean isDelGroup) {

        if (group != null) {
            DelGroupUserRequest request = new DelGroupUserRequest();
            request.setGroupId(group.groupId);
            request.userIds.add(userId);
            NetInterface.doHttpRemote(this, request, new DelGroupUserResponse(), new AsynCallback<Response>() {
                public void callback(Response r) {
                    if (r.isSuccess()) {
                        Toast.makeText(ChatSettingActivity.this, com.melvenix.client.R.string.delete_success, Toast.LENGTH_SHORT).show();
                        // When removing oneself or leaving on purpose, it calls the imported
                        // logout for the group id, drops local data, ends the chat screen through
                        // ChatActivity and closes this one through super.finish, so only a bare
                        // RESULT_OK intent is returned.
                        if (Me.get().id.equals(userId) || isDelGroup) {
                            Agora.logout(group.groupId);
                            delGroupInDb(group.groupId);
                            Intent data = new Intent();
                            ChatSettingActivity.this.setResult(RESULT_OK, data);
                            ChatActivity.getChatActivity().finishForNoPerson();
                            ChatSettingActivity.super.finish();
                            isQuitGroup = true;
                            TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_quit");
                        } else {
                            // Removing another member updates only the local list, the cache and
                            // the grid, and the screen stays open.
                            delGroupUserInDb(userId);
                            TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_cutdownuser");
                        }
                    } else {
                        Toast.makeText(ChatSettingActivity.this, com.melvenix.client.R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * The local message cache is cleared only after the server confirms. isDeleteAll then tells
     * the caller through finish.
     */
    private void remoteDelRecord() {
        if (group != null) {
            DelGroupRecordRequest request = new DelGroupRecordRequest();
            request.setGroupId(group.groupId);
            NetInterface.doHttpRemote(this, request, new DelGroupRecordResponse(), new AsynCallback<Response>() {
                public void callback(Response r) {
                    if (r.isSuccess()) {
                        Toast.makeText(ChatSettingActivity.this, com.melvenix.client.R.string.clear_success, Toast.LENGTH_SHORT).show();
                        TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_clear");
                        isDeleteAll = true;
                        MsgCacheItem.delMessage(group.groupId);
                    } else {
                        Toast.makeText(ChatSettingActivity.this, com.melvenix.client.R.string.clear_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Same pattern as clearing history: the server call first, then MsgCacheItem and the
     * isMarkAllAsRead flag on success.
     */
    private void remoteMarkAllAsRead() {
        if (group != null) {
            GroupMarkAllAsReadRequest request = new GroupMarkAllAsReadRequest();
            request.setGroupId(group.groupId);
            NetInterface.doHttpRemote(this, request, new GroupMarkAllAsReadResponse(), new AsynCallback<Response>() {
                public void callback(Response r) {
                    if (r.isSuccess()) {
                        Toast.makeText(ChatSettingActivity.this, com.melvenix.client.R.string.marked_as_read, Toast.LENGTH_SHORT).show();
                        isMarkAllAsRead = true;
                        MsgCacheItem.markAllAsRead(group.groupId);

                        TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_markread");
                    } else {
                        Toast.makeText(ChatSettingActivity.this, com.melvenix.client.R.string.marked_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void remoteTogglePush() {
        if (group != null) {
            TogglePushRequest request = new TogglePushRequest();
            request.setGroupId(group.groupId);
            // Requests the opposite of the current state. For example, push enabled gives 0 (turn
            // off) and push disabled gives 1. The final copy lets the callback choose the matching
            // toast.
            final int enable = group.isEnablePush() ? 0 : 1;
            request.setStatus(enable);
            NetInterface.doHttpRemote(this, request, new TogglePushResponse(), new AsynCallback<Response>() {
                public void callback(Response r) {
                    if (r.isSuccess()) {
                        if (enable == 1) {
                            Toast.makeText(ChatSettingActivity.this, com.melvenix.client.R.string.push_enable, Toast.LENGTH_SHORT).show();
                            TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_alert", "已开启");
                        } else {
                            Toast.makeText(ChatSettingActivity.this, com.melvenix.client.R.string.push_disenable, Toast.LENGTH_SHORT).show();
                            TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_alert", "已关闭");
                        }
                        // Flips the bit worth 2 in group.status, caches the group, then redraws
                        // the icon from isEnablePush().
                        group.status ^= 2;
                        Cache.cacheGroup(group);
                        initPushText();
                    } else {
                        Toast.makeText(ChatSettingActivity.this, com.melvenix.client.R.string.action_failed, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    /**
     * 保存到通讯录
     */
    private void remoteToggleCollect() {
        if (group != null) {
            ToggleCollectRequest request = new ToggleCollectRequest();
            request.setGroupId(group.groupId);
            // Same toggle rule as push: collected gives 0 and not collected gives 1.
            final int enable = group.isCollected() ? 0 : 1;
            request.setStatus(enable);
            NetInterface.doHttpRemote(this, request, new ToggleCollectResponse(), new AsynCallback<Response>() {
                public void callback(Response r) {
                    if (r.isSuccess()) {
                        if (enable == 1) {
                            ToastUtils.showMessage(ChatSettingActivity.this, getResources().getString(com.melvenix.client.R.string.save_contact));
                            TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_favorite", "已开启");
                        } else {
                            ToastUtils.showMessage(ChatSettingActivity.this, getResources().getString(com.melvenix.client.R.string.delete_contact));
                            TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_favorite", "已关闭");
                        }
                        // Flips the bit worth 8 in group.status, then the icon is redrawn from
                        // group.isCollected().
                        group.status ^= 8;
                        Cache.cacheGroup(group);
                        initCollectText(group.isCollected());
                    } else {
                        ToastUtils.showMessage(ChatSettingActivity.this, getResources().getString(com.melvenix.client.R.string.action_failed));
                    }
                }
            });
        }
    }

    /**
     * On success, the new name is stored on the group, the group is cached and the name label is
     * updated.
     */
    private void remoteUpdateName(final String groupName) {
        if (group != null) {
            UpdateGroupNameRequest request = new UpdateGroupNameRequest();
            request.setGroupId(group.groupId);
            request.setGroupName(groupName);
            NetInterface.doHttpRemote(this, request, new UpdateGroupNameResponse(), new AsynCallback<Response>() {
                public void callback(Response r) {
                    if (r.isSuccess()) {
                        group.groupName = groupName;
                        Cache.cacheGroup(group);
                        ((TextView) findViewById(com.melvenix.client.R.id.groupName_editor)).setText(groupName);
                        TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_namemodify_ok");
                    } else {
                        Toast.makeText(ChatSettingActivity.this, com.melvenix.client.R.string.update_success, Toast.LENGTH_SHORT).show();
                    }

                    // This runs for both outcomes, so in rename-only mode the screen always closes
                    // after the reply.
                    if (isSetName){
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Returns the list unchanged when it fits the cap, and a copy of its first entries otherwise.
     * The cap is 9 when the current user is manager and 10 otherwise. For example, 12 members give
     * the first 9 or the first 10. It returns null for a null group or a null or empty list.
     */
    private List<PersonDetail> subParticipant(Group group, List<PersonDetail> paticipant) {
        List<PersonDetail> paticipantTemp = new ArrayList<PersonDetail>();
        if (group != null && paticipant != null && paticipant.size() > 0) {
            if (group.isGroupManagerIsMe()) {
                if (paticipant.size() <= 9) {
                    return paticipant;
                }
                for (int i = 0; i < 9; i++) {
                    paticipantTemp.add(paticipant.get(i));
                }
            } else {
                if (paticipant.size() <= 10) {
                    return paticipant;
                }
                for (int i = 0; i < 10; i++) {
                    paticipantTemp.add(paticipant.get(i));
                }
            }
            paticipant = paticipantTemp;
        } else {
            return null;
        }
        return paticipant;
    }

    /**
     * 切换新的管理员
     *
     * @param groupId
     * @param userId
     */
    private void remoteChangeGroupManager(String groupId, String userId) {
        // Uses doSimpleHttpRemoter, which takes no activity, unlike the other requests here.
        TransferManagerRequest request = new TransferManagerRequest();
        TransferManagerResponse response = new TransferManagerResponse();
        request.groupId = groupId;
        request.managerIds = userId;
        NetInterface.doSimpleHttpRemoter(request, response, new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isSuccess()) {
                    TransferManagerResponse response = (TransferManagerResponse) r;
                    Toast.makeText(ChatSettingActivity.this, getResources().getString(com.melvenix.client.R.string.assigned_administrator), Toast.LENGTH_SHORT).show();
                    // Keeps only the first returned manager id and stores the group through
                    // XTMessageDataHelper. The grid is rebuilt so the manager label and the minus
                    // tile follow the new role.
                    if (response.managerIds != null && response.managerIds.size() > 0) {
                        group.managerIds = response.managerIds.get(0);
                        XTMessageDataHelper dataHelper = new XTMessageDataHelper(ChatSettingActivity.this);
                        dataHelper.update(group);
                        participantAdapter.init(group.paticipant);
                        addControlBtn();
                        participantAdapter.notifyDataSetChanged();
                    }
                    // The change-manager row is hidden after any successful transfer, even when no
                    // ids came back.
                    ll_change_manager.setVisibility(View.GONE);
                } else {
                    Toast.makeText(ChatSettingActivity.this, r.getError(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Backs the member grid. Entries are real members, a synthesised entry for the current user,
     * and the ADD and DEL sentinel tiles. isDelete switches rows into delete mode.
     */
    class ParticipantAdapter extends BaseAdapter {
        List<PersonDetail> persons;

        /**
         * Copies into a fresh LinkedList, so later changes to group.paticipant show only after
         * init runs again.
         */
        ParticipantAdapter(List<PersonDetail> persons) {
            this.persons = new LinkedList<PersonDetail>();
            if (!isContainMe(persons)) {
                this.persons.add(getMe());
            }
            this.persons.addAll(persons);
            isDelete = false;
        }

        /**
         * Delete mode shows a delete button on every row except the current user's.
         */
        boolean isDelete = false;

        /**
         * Appends and notifies at once. The list is recreated if it is null.
         */
        public void addItem(PersonDetail person) {
            if (persons == null) {
                persons = new LinkedList<PersonDetail>();
            }
            persons.add(person);
            notifyDataSetChanged();

        }

        public int getCount() {
            return persons.size();
        }

        public Object getItem(int position) {
            return persons.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a PersonDetail for the current user from Me. hasOpened is set to 1 so no
         * unactivated label shows and the entry passes the hasOpened check in
         * gotoPersonInfoActivity.
         */
        private PersonDetail getMe() {
            Me me = Me.get();
            PersonDetail person = new PersonDetail();
            person.id = me.id;
            person.name = me.name;
            person.photoId = me.photoId;
            person.photoUrl = me.photoUrl;
            person.hasOpened = 1;
            person.logoBitmap = me.logoBitmap;
            person.partnerType = ShellSPConfigModule.getInstance().getPartnerType();
            return person;
        }

        /**
         * Reuses recycled rows through the ViewHolder tag. Every branch below sets each state it
         * touches both ways, so a recycled row never keeps the look of its previous entry.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                holder = new ViewHolder();
                convertView = inflater.inflate(com.melvenix.client.R.layout.fag_xtchat_setting_participant, null);
                holder.photo = (ImageView) convertView.findViewById(R.id.photo);
                holder.available = (ImageView) convertView.findViewById(R.id.person_available);
                holder.personName = (TextView) convertView.findViewById(com.melvenix.client.R.id.personName);
                holder.tv_manager_tip = (TextView) convertView.findViewById(com.melvenix.client.R.id.tv_manager_tip);
                holder.deleteBtn = (Button) convertView.findViewById(com.melvenix.client.R.id.deleteBtn);
                holder.personDelete = convertView.findViewById(R.id.person_deleted);
                holder.tvUnactivated = (TextView) convertView.findViewById(R.id.tv_unactivated);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // bind the data with the holder
            PersonDetail person = persons.get(position);
            if (person != null) {
                holder.personName.setText(person.name);
                holder.photo.setTag(person.id);
                if (person.partnerType == 1) {
                    ActivityUtils.setTextViewDrawableLeft(holder.personName, com.melvenix.client.R.drawable.message_tip_shang_small);
                } else {
                    ActivityUtils.cleanTextViewDrawable(holder.personName);
                }
                //删除模式下，除自己外都显示删除按钮
                if (isDelete() && (!Me.get().id.equals(person.id))) {


                    holder.deleteBtn.setVisibility(View.VISIBLE);
                    holder.deleteBtn.setTag(person.id);
                    holder.deleteBtn.setOnClickListener(deleteBtnOnClickListener);


                } else {
                    // The tag is cleared when the button is hidden, so deleteBtnOnClickListener
                    // ignores a recycled button.
                    holder.deleteBtn.setTag(null);
                    holder.deleteBtn.setVisibility(View.GONE);

                }


                // Control tiles use fixed drawables with an empty url, and they hide both status
                // views.
                if (ADD.equals(person.id)) {
                    ImageLoaderUtils.displayImage("", holder.photo, com.melvenix.client.R.drawable.detail_icon_more);
                    holder.available.setVisibility(View.GONE);
                    holder.tvUnactivated.setVisibility(View.GONE);
                } else if (DEL.equals(person.id)) {
                    ImageLoaderUtils.displayImage("", holder.photo, com.melvenix.client.R.drawable.detail_icon_minus);
                    holder.available.setVisibility(View.GONE);
                    holder.tvUnactivated.setVisibility(View.GONE);
                } else {
                    // The photo is requested resized to 180 and shown with the default user
                    // picture while loading.
                    String url = ImageLoaderUtils.getResizeUrl(person.photoUrl, 180);
                    ImageLoaderUtils.displayImage(url, holder.photo, com.melvenix.client.R.drawable.common_img_userpic_normal, false, 90);
                    // A value of -1 shows the canceled label. Otherwise the unactivated label
                    // follows hasOpened().
                    if (person.hasOpened == -1) {
                        holder.tvUnactivated.setVisibility(View.VISIBLE);
                        holder.tvUnactivated.setText(getResources().getString(com.melvenix.client.R.string.canceled));
                    } else {
                        holder.tvUnactivated.setVisibility(person.hasOpened() ? View.GONE : View.VISIBLE);
                        if (!person.hasOpened()) {
                            holder.tvUnactivated.setText(getResources().getString(R.string.unactivated));
                        }
                    }
                }


                //根据群主或者管理员名称显示出来
                //如果是群组，就没有显示，群组的默认是StickBlank

                if (StringUtils.isStickBlank(group.managerIds)) {
                    // A blank managerIds gives every name the normal colour and hides all manager
                    // tips.
                    holder.personName.setTextColor(getResources().getColor(com.melvenix.client.R.color.primary_fc1));

                    holder.tv_manager_tip.setVisibility(View.GONE);
                } else {

                    // A member is highlighted when listed as a manager, or when it is the current
                    // user and the current user manages the group.
                    if (group.isManager(person.id)) {

                        holder.personName.setTextColor(getResources().getColor(com.melvenix.client.R.color.accent_fc5));
                        holder.tv_manager_tip.setVisibility(View.VISIBLE);
                    } else if (person.id.equals(Me.get().id) && group.isGroupManagerIsMe()) {

                        holder.personName.setTextColor(getResources().getColor(com.melvenix.client.R.color.accent_fc5));
                        holder.tv_manager_tip.setVisibility(View.VISIBLE);
                    } else {

                        holder.personName.setTextColor(getResources().getColor(com.melvenix.client.R.color.primary_fc1));
                        holder.tv_manager_tip.setVisibility(View.GONE);
                    }

                }
            }
            return convertView;
        }

        /**
         * Rebuilds from scratch and drops the control tiles. Callers re-add them with
         * addControlBtn when not in delete mode.
         */
        public void init(List<PersonDetail> persons) {
            this.persons.clear();

            if (!isContainMe(persons)) {
                this.persons.add(getMe());
            }
            this.persons.addAll(persons);
            notifyDataSetChanged();
        }

        /**
         * A null list, null entries and entries with a null id all count as not containing the
         * current user.
         */
        private boolean isContainMe(List<PersonDetail> persons) {
            if (persons != null) {
                for (PersonDetail person : persons) {
                    if (person != null) {
                        if (person.id != null) {
                            if (person.id.equals(Me.get().id)) {
                                return true;
                            }
                        }

                    }
                }
            }
            return false;
        }

        public boolean isDelete() {
            return isDelete;
        }

        public void setDelete(boolean isDelete) {
            this.isDelete = isDelete;
        }

        /**
         * Caches the row's child views, so getView looks each one up only when a row is first
         * inflated.
         */
        class ViewHolder {
            ImageView photo;
            ImageView available;
            TextView personName;
            TextView tv_manager_tip;
            Button deleteBtn;
            View personDelete;
            TextView tvUnactivated;
        }


    }

    /**
     * Event bus handler that is also called directly with null. It reloads the group from the
     * cache by the current id, keeps the old object on a miss, and then rebuilds the grid and
     * title the same way addGroupUserInDb does.
     */
    @Subscribe
    public void refreshUIWhenGroupChange(GroupChangeEvent event) {
        //群组人群信息改变时刷新界面数据
        Group groupInit = Cache.loadGroup(group.groupId);
        if (null != groupInit) {
            group = groupInit;
        }

        if (participantAdapter != null) {
            participantAdapter.init(group.paticipant);
            if (!participantAdapter.isDelete()) {
                addControlBtn();
            }
        }

        mTitleBar.setTopTitle(getResources().getString(com.melvenix.client.R.string.chatinfo_title, group.paticipant.size() + 1));
    }

}
