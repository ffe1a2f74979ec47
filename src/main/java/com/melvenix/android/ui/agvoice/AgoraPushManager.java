/*
 * Turns a voice-meeting push into an invitation dialog. notify fetches the pushed group from the
 * server on a concurrent task and stores it in the local message database. postDialogBuilder then
 * posts a DialogEvent, unless the Agora session is already in that same group and channel. The
 * request runs in run, which fills a response object that success reads afterwards, and success
 * acts only when that response is ok and carries a group.
 */
package com.melvenix.android.ui.agvoice;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.dailog.DialogBuilder;
import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.event.DialogEvent;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.BusProvider;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.message.GroupInfoRequest;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

public class AgoraPushManager {
    private Context mContext;
    public AgoraPushManager(Context context){
        mContext = context;
    }

    public void notify(final PushMessage message) {
        // Pushes without a group id are ignored, with no request sent.
        if (TextUtils.isEmpty(message.groupId))
            return;
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            // Shared by run, which fills it from the HTTP call, and success, which reads it
            // afterwards.
            GroupInfoResponse groupInfoResponse = new GroupInfoResponse();

            @Override
            public void success(Object data) {
                if (groupInfoResponse.isOk()) {
                    XTMessageDataHelper dataHelper = new XTMessageDataHelper(mContext);
                    if (groupInfoResponse.getGroup() != null ){
                        // checkChangeExtDB is given the group's ext flag before update writes the
                        // group.
                        dataHelper.checkChangeExtDB(groupInfoResponse.getGroup().isExtGroup());
                        dataHelper.update(groupInfoResponse.getGroup());
                        postDialogBuilder(groupInfoResponse.getGroup());
                    }

                }
            }

            @Override
            public void run(Object data) throws AbsException {
                GroupInfoRequest groupInfoRequest = new GroupInfoRequest();
                groupInfoRequest.setGroupId(message.groupId);
                HttpRemoter.doRemote(groupInfoRequest, groupInfoResponse);
            }

            @Override
            public void fail(Object data, AbsException exception) {
                LogUtil.e("getVoiceGroup request fail.");
            }
        });
    }

    /**
     * Skips the dialog when the session is already joined to this group's channel. When it is
     * joined to a different meeting, the dialog shows without sound. Example: in group A and a
     * push arrives for group B, giving a silent dialog; not joined at all gives a dialog with
     * sound.
     */
    private void postDialogBuilder(Group group){
        boolean isSound = true;
        if (Agora.getInstance().isJoin() && group.groupId != null && group.groupId.equals(Agora.getInstance().getGroupId()) && group.channelId != null && group.channelId.equals(Agora.getInstance().getChannelId())){
            return;
        } else {
            if (Agora.getInstance().isJoin()) {
                isSound = false;
            }
        }
        final boolean fsound = isSound;
        if( group != null ){
            DialogBuilder builder = new DialogBuilder();
            String call = "[" + group.groupName + "]" + mContext.getString(R.string.voice_metting_room);
            // Type-2 groups name the organizer when that person is in the cache; otherwise the
            // text uses the generic has-people wording.
            if( group.groupType == 2 ){
                PersonDetail p = PersonCacheItem.getPersonDetail(group.mCallOrganizer);
                if( p != null )
                    call = "[" + p.name + mContext.getString(R.string.zai) + group.getGroupName() + "]" + mContext.getString(R.string.voice_metting_room);
                else
                    call = mContext.getString(R.string.has_peoper) + "[" + group.getGroupName() + "]" + mContext.getString(R.string.voice_metting_room);
            }
            builder.setContent(call);
            builder.setHeaderUrl(group.headerUrl);
            builder.setSound(fsound);
            builder.setLeftBtnClick(new MyDialogBase.onBtnClickListener() {
                @Override
                public void onBtnClick(View v) {
                }
            });
            builder.setRightBtnClick(new MyDialogBase.onBtnClickListener() {
                @Override
                public void onBtnClick(View v) {
                    // Opens the voice chat screen for this group.
                    ActivityIntentTools.gotoChatVoiceActivity(v.getContext(), group);
                }
            });
            // The dialog is delivered as an event on the main-thread bus, which shows it rather
            // than this class.
            BusProvider.postOnMain(new DialogEvent(builder));
        }
    }

}
