/*
 * Shows the recipients of a shared file in a grid and marks the people who have not opened it. The
 * list is fetched page by page from the server for the KdDocInfos passed in the intent under
 * FILEINFOKEY. onCreate requests the first page. Scrolling to the bottom asks for the next page
 * unless the footer is already Loading or TheEnd. Each response is parsed into the shared list and
 * then appended to the adapter, and the size of the page decides the footer state. Tapping a
 * person opens their info screen, except for blank ids, ids starting with "XT-" or "EXT_", and
 * people who have not opened the file.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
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

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.baseview.impl.MyScrollView;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSharePersonActivity extends SwipeBackActivity
{
    private FileSharePersonAdapter participantAdapter;
    private GridView participantView;
    private MyScrollView scrollView;
    private LinearLayout layout;

    private LoadingFooter mLoadingFooter;
    /**
     * Holds only the page being received; it is cleared before each request, and the adapter
     * copies its contents.
     */
    public ArrayList<PersonDetail> list = new ArrayList<PersonDetail>();
    /**
     * Rows per requested page; a page with fewer rows than this marks the end of the list.
     */
    private static int PAGESIZE = 80;
	private List<PersonDetail> personDetails;
	private KdDocInfos fileInfos;
	public static String FILEINFOKEY = "fileinfokey";
	
    private AdapterView.OnItemClickListener participantListViewOnItemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
        	// Only people from a parsed page ever reach this listener, since the adapter holds
        	// nothing else.
        	PersonDetail person = (PersonDetail) participantAdapter.getItem(position);
            if (person == null)
                return;
            gotoPersonInfoActivity(person.id, person);
        }
    };

    /**
     * People who have not opened the file carry hasOpened -1 and are rejected here, so their cells
     * do nothing when tapped.
     */
    private void gotoPersonInfoActivity(final String id, final HeaderController.Header number)
    {
        if (StringUtils.isBlank(id) || number == null)
            return;
        if (id.startsWith("XT-") || id.startsWith("EXT_"))
            return;
        if (number instanceof PersonDetail && ((PersonDetail) number).hasOpened < 0)
            return;


        // The user id and the person go to the info screen as extras; the transition animation and
        // the two tracking events follow the launch.
        Intent intent = new Intent();
        intent.setClass(this, XTUserInfoFragmentActivity.class);
        intent.putExtra("userId", id);

        intent.putExtra("header", number);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        TrackUtil.traceEvent(this, "contact_personinfo");
        TrackUtil.traceEvent(this, "contact_total");
    }

    private void initUI()
    {
        participantView = (GridView) findViewById(R.id.fileshare_persons_grid);

        scrollView = (MyScrollView) findViewById(R.id.fileshare_persons_sc);
        layout = (LinearLayout) findViewById(R.id.fileshare_persons_ll);

        // The loading footer sits below the grid inside the scroll layout, and reaching the bottom
        // of the scroll view starts paging.
        mLoadingFooter = new LoadingFooter(FileSharePersonActivity.this);

        layout.addView(mLoadingFooter.getView());
        scrollView.setMyScrollListener(new MyScrollListener());
        participantAdapter = new FileSharePersonAdapter(personDetails);

        participantView.setAdapter(participantAdapter);

        participantView.setOnItemClickListener(participantListViewOnItemClick);
    }

    class MyScrollListener implements MyScrollView.ScrollListener
    {
        @Override
        public void onScrollToBottom(View view)
        {
            // When no network is available, nothing is requested and the footer is left unchanged.
            if (RuntimeConfig.isNetworkAvailable())
            {
                // The Loading state blocks a second request while one is running, and TheEnd stops
                // all further paging.
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                } else {
                    try {
						// The next index comes from the rows already shown, e.g. 80 rows ask for
						// page 2 and 160 rows ask for page 3.
						getFileSharePersonReadedData(participantAdapter.getCount() / PAGESIZE + 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
            }
        }
    }

    @Override
    protected void initTitleBar()
    {
        super.initTitleBar();
        mTitleBar.setTopTitle(getString(R.string.read_list));
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fileshare_person);
        personDetails = new ArrayList<PersonDetail>();
        // Requires the launching intent to carry extras; the file info may be absent, in which
        // case no request is made.
        fileInfos = (KdDocInfos) getIntent().getExtras().getSerializable(FILEINFOKEY);
        initUI();
        
        // Any failure while building the first request is ignored, and the screen stays empty.
        try {
        	getFileSharePersonReadedData(0);
		} catch (Exception e) {
		}
    }
    
    
    
	private void getFileSharePersonReadedData(int pageIndex) throws JSONException
	{
		if (fileInfos != null)
        {
	        // The page buffer is reset before the request, and the callback fills it later.
	        list.clear();
	        mLoadingFooter.setState(LoadingFooter.State.Loading);
	        // The request is for the current network, identified by the file's group, file and
	        // message ids, with the given page index and PAGESIZE.
	        HttpClientKDCommonPostPacket pa = AccountBusinessPacket.getFileShareAllPersonRequest(UserPrefs.getNetworkId(), fileInfos.groupId, fileInfos.fileID , fileInfos.msgId, true, pageIndex , PAGESIZE);
	        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa,
                        this, new GJHttpCallBack<HttpClientKDCommonPostPacket>()
                        {
                            @Override
                            public void onSuccess(int Id, HttpClientKDCommonPostPacket packet)
                            {
                                if (packet.mJsonObject != null) {
                                    JSONObject bodyJSON = packet.mJsonObject;
                                    // A missing or null "data" adds no rows, so the size check
                                    // below ends paging.
                                    if(bodyJSON.has("data") && !bodyJSON.isNull("data"))
                                    {
                                    	JSONArray users = bodyJSON.optJSONArray("data");

                                    	for(int i=0; i<users.length();i++){
	                                        try {
	                                        	PersonDetail p = new PersonDetail();
												JSONObject user = users.getJSONObject(i);
												p.name=user.optString("name");
												p.wbUserId=user.optString("userId");
												p.id=user.optString("personId");
												p.photoUrl=user.optString("photoUrl");
												// A missing "hasOpened" counts as opened; true maps
												// to 1 and false to -1, the value the click guard
												// and getView check.
												p.hasOpened=user.optBoolean("hasOpened",true)?1:-1;
												list.add(p);
											} catch (JSONException e) {
												e.printStackTrace();
											}
                                    	}
                                    }
                                    
                                    // A full page of 80 leaves the footer Idle so that scrolling
                                    // can ask for more, while 37 rows, for example, set TheEnd. A
                                    // last page of exactly 80 costs one extra request that comes
                                    // back short.
                                    if(list.size()<PAGESIZE)
                                    	mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                                    else
                                    	mLoadingFooter.setState(LoadingFooter.State.Idle);
                                    // Appends this page to what the grid already shows rather than
                                    // replacing it.
                                    participantAdapter.init(list);
                                } else {
                                    // A response without a JSON body ends paging.
                                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                                }
                            }

                            @Override
                            public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception)
                            {
                                // A failed request also sets TheEnd, so scrolling does not retry
                                // it.
                                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                                ToastUtils.showMessage(FileSharePersonActivity.this, getString(R.string.fail_to_accept_send_person_info));
                            }
                        });
        }
	}

    /**
     * Keeps its own growing list of persons, filled only through init and addItem.
     */
    class FileSharePersonAdapter extends BaseAdapter
    {
        List<PersonDetail> persons = new LinkedList<PersonDetail>();

        FileSharePersonAdapter(List<PersonDetail> persons)
        {

        }

        public void addItem(PersonDetail person)
        {
            if (persons == null){
                persons = new LinkedList<PersonDetail>();
            }
            persons.add(person);

            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return persons.size();
        }

        @Override
        public Object getItem(int index)
        {
            return persons.get(index);
        }

        @Override
        public long getItemId(int index)
        {
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // Child views are looked up once per inflated cell and cached in its tag for later
            // reuse.
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fag_xtchat_setting_participant, null);
                viewHolder.photo = (ImageView) convertView.findViewById(R.id.photo);
                viewHolder.available = (ImageView) convertView.findViewById(R.id.person_available);
                viewHolder.personName = (TextView) convertView.findViewById(R.id.personName);
                viewHolder.personDelete = convertView.findViewById(R.id.person_deleted);
                viewHolder.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PersonDetail person = persons.get(position);
            // A null entry is shown as a cell with an empty name.
            if (person == null)
            {
                person = new PersonDetail();
                person.name = "";
            }
            viewHolder.personName.setText(person.name);
            viewHolder.deleteBtn.setVisibility(View.GONE);
            // A person who has not opened the file shows the deleted marker instead of the
            // available icon; otherwise only the marker is hidden.
            if (person.hasOpened == -1){
                viewHolder.available.setVisibility(View.GONE);
                viewHolder.personDelete.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.personDelete.setVisibility(View.GONE);
            }

            // The avatar URL is requested at the 180 size before it is shown.
            String url = ImageLoaderUtils.getResizeUrl(person.photoUrl, 180);
            ImageLoaderUtils.displayCommonRadixAvatar(url, viewHolder.photo);

            return convertView;
        }

        public void init(List<PersonDetail> persons)
        {
            // Each call adds a page to the end of the list and refreshes the grid.
            this.persons.addAll(persons);
            notifyDataSetChanged();
        }


        /**
         * Caches the cell's child views so that rebinding avoids repeated findViewById calls.
         */
        class ViewHolder
        {
            ImageView photo;
            TextView personName;
            ImageView available;
            View personDelete;
            Button deleteBtn;
        }
    }
}
