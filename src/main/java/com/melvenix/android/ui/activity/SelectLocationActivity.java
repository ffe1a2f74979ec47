/*
 * Lets the user pick a place from a map and a list of reverse-geocoded addresses, and returns the
 * choice to the caller through setResult. onCreate reads starting coordinates, an optional address
 * list, a feature name and the caller's origin from the intent. Without coordinates it starts
 * location tracking, whose callback stores the fix and calls initDatas. initDatas queues a
 * geocoding task whose success handler shows the map and fills the list adapter. mLat, mLon,
 * mAddress and index are shared by the list, camera, location and task callbacks. In chat mode
 * each finished camera move re-geocodes the new map centre, and the title button saves a cropped
 * map screenshot and returns its path.
 */
package com.melvenix.android.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.geocoder.Geocoder;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.location.BaiduLocationManager;
import com.melvenix.android.location.KDLocation;
import com.melvenix.android.location.LocationCallback;
import com.melvenix.android.location.LocationManager;
import com.melvenix.android.location.LocationManagerFactory;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SelectLocationAddressAdapter;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * @ClassName: SelectLocationActivity
 * @Description: 发消息选地址
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SelectLocationActivity extends SwipeBackActivity implements View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMapScreenShotListener {
	/**
	 * Intent extra keys. SELECTLOCATION_ADDRESS_KEY is read as a parcelable Address list on input
	 * but written as a plain string by send and by the screenshot result.
	 */
	public static final String SELECTLOCATION_ADDRESSNAME_KEY = "addresss";
	public static final String SELECTLOCATION_ADDRESS_KEY = "address";
	public static final String SELECTLOCATION_ADDRESS_DETAIL_KEY = "address_detail";
	public static final String SELECTLOCATION_LAT_KEY = "mLat";
	public static final String SELECTLOCATION_LON_KEY = "mLon";
	public static final String SELECTLOCATION_DELETE_KEY="delete";
	public static final String SELECTLOCATION_IMG_DIR="imgdir";
	/**
	 * Values compared with come_from: MOBILE_SIGN raises the geocode count to 60 and hides the
	 * title button, and DM shows a confirm button that appears only once coordinates exist.
	 */
	public static final String MOBILE_SIGN = "MOBILE_SIGN";
	public static final String MOBILE_SIGN_ADDPOINT ="MOBILE_SIGN_ADDPOINT";
	public static final String PRIVATE_MESSAGE ="DM";
	public static final String SELECTLOCATION_FEATURE_NAME = "feature_name";
	public static final String SELECTLOCATION_COME_FROM="come_from";
	/**
	 * A latitude and longitude of exactly 0 mean "no address" (see hasAddress). They are
	 * overwritten by the intent, location fixes, list taps and camera moves.
	 */
	private double mLat =-1d;
	private double mLon=-1d;
	/**
	 * Maximum number of results asked of the geocoder: 10 by default, 60 when come_from is
	 * MOBILE_SIGN.
	 */
	private int count=10;
	/**
	 * Position of the selected entry in mAddress, read by send and by the screenshot result.
	 */
	private int index=0;
	private AMap aMap;
	private MapView mMapView;
	private SelectLocationAddressAdapter aAdapter;
	private ListView wg_listview;
	private LocationManager locationManager;
	private KDLocation baiduLocation;
	private LinearLayout loadingLayout;
	private Geocoder coder;
	private LinearLayout refreshLayout;
	private LinearLayout loading_detail_map;
	private String sendLocation;
	private ImageView location_point_pic;
	private CreateMapScreenShotTask createMapScreenShotTask;
	/**
	 * Screen size from AndroidUtils.Screen.getDisplay(), indexed 0 and 1. Their product is
	 * compared against screenSize to decide whether the map is shown at all.
	 */
	private int[] display;
	private int screenSize;
	private boolean isLowResolution;
	private String come_from="";
	private String feature_name="";
	/**
	 * Becomes null when the intent has no address list. A null value is what makes doTask run the
	 * geocoder.
	 */
	private ArrayList<Address> mAddress =new ArrayList<Address>();
	/**
	 * Pin start Y and the Y 20 px above it, captured once on the first camera change and reused
	 * for every bounce.
	 */
	float[] animationLocation;
	/**
	 * Single animator set shared by all camera changes, so a bounce never starts while one is
	 * running.
	 */
	private AnimatorSet aset=new AnimatorSet();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before isLowResolution() runs below, because it is the threshold that method
        // compares against.
        screenSize=384000;
        isLowResolution=false;
        setContentView(R.layout.select_location);
        Intent intent = getIntent();
        sendLocation = intent.getStringExtra("sendLocation");
        mLat = (double) intent.getDoubleExtra(SELECTLOCATION_LAT_KEY, 0);
        mLon = (double) intent.getDoubleExtra(SELECTLOCATION_LON_KEY, 0);
        mAddress =intent.getParcelableArrayListExtra(SELECTLOCATION_ADDRESS_KEY);
        feature_name = intent.getStringExtra(SELECTLOCATION_FEATURE_NAME);
        come_from=intent.getStringExtra(SELECTLOCATION_COME_FROM);
        // For example, 480x800 gives 384000, which is not below the threshold, so the map is used.
        // 480x640 gives 307200, so the map stays hidden.
        isLowResolution = isLowResolution();
        coder = new Geocoder(this);
        display = AndroidUtils.Screen.getDisplay();
        initFindViews();
        initViewsValue();
        initViewsEvent();
        initLocation();
        initTitleBar();
        // The map view is only created when it will be shown. The lifecycle methods below still
        // forward to it in every case.
        if(!isLowResolution){
        	mMapView.onCreate(savedInstanceState);
        }
		// Without starting coordinates, location is requested only when
		// NetworkUtils.isNetConnectCMWAP(this) is true. With coordinates, geocoding starts at
		// once.
		if (!hasAddress()) {
			if(NetworkUtils.isNetConnectCMWAP(this)) enableMyLocation();
		} else {
			initDatas();
		}
	}
	
	/**
	 * Registers this activity for camera events. setUpMapIfNeeded calls this only in chat mode, so
	 * only there does panning the map re-geocode.
	 */
	private void initCameraChanger()
	{
		if(aMap!=null)
		{
			aMap.setOnCameraChangeListener(this);
		}
	}
	
	/**
	 * 是否有地址
	 * 
	 * @return
	 */
	private boolean hasAddress() {
		// Both values must be non-zero, so a point exactly on the equator or the prime meridian
		// also counts as having no address.
		return mLat != 0 && mLon != 0;
	}

	public void initFindViews() {
		mMapView = (MapView) findViewById(R.id.mapView);
		wg_listview = (ListView) findViewById(R.id.list_address);
		loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
		refreshLayout=(LinearLayout)findViewById(R.id.refreshLayout);
		loading_detail_map=(LinearLayout)findViewById(R.id.loading_detail_map);
		location_point_pic=(ImageView)findViewById(R.id.location_point_pic);
		// The fixed centre pin is only visible in chat mode. The other modes get a map marker in
		// setUpMap instead.
		if(!"ChatActivity".equals(sendLocation)) location_point_pic.setVisibility(View.INVISIBLE);
	}

	/**
	 * Chooses between the map and its loading placeholder. Low-resolution screens hide both. It
	 * also sets the geocode count from come_from.
	 */
	public void initViewsValue() {
		loadingLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
		if(!isLowResolution){
			if (!hasAddress()) {
				mMapView.setVisibility(View.GONE);
				loading_detail_map.setVisibility(View.VISIBLE);
			}else{
				mMapView.setVisibility(View.VISIBLE);
				loading_detail_map.setVisibility(View.GONE);
				setUpMapIfNeeded();
			}
		}else {
			mMapView.setVisibility(View.GONE);
			loading_detail_map.setVisibility(View.GONE);
		}
		if(MOBILE_SIGN.equals(come_from)){
			count = 60;
		}else {
			count =10;
		}
		initTitleBar();
	}

	/**
	 * Runs several times (from onCreate, initViewsValue and each successful load). Every run
	 * recomputes button visibility from the current coordinates and replaces the click listener.
	 */
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getResources().getString(R.string.position));
		mTitleBar.setRightBtnStatus(View.VISIBLE);
		if(PRIVATE_MESSAGE.equals(come_from)){
			mTitleBar.setRightBtnText(getResources().getString(R.string.sure));
			if(!hasAddress()) mTitleBar.setRightBtnStatus(View.INVISIBLE);
		}
		else if(MOBILE_SIGN.equals(come_from)){
			mTitleBar.setRightBtnStatus(View.INVISIBLE);
		}else
		{

			if("ChatActivity".equals(sendLocation))
			{
				mTitleBar.setRightBtnText(getResources().getString(R.string.send));
			}else
			{	
				mTitleBar.setRightBtnText(getResources().getString(R.string.clear));
			}
		}
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In chat mode the button requests a map screenshot unless a screenshot task is
				// still working. The bitmap arrives in onMapScreenShot.
				if("ChatActivity".equals(sendLocation))
				{	
					if(createMapScreenShotTask==null||!createMapScreenShotTask.isMapShotting())
					aMap.getMapScreenShot(SelectLocationActivity.this);
				}
				else
				{
						// With no come_from, the button returns a result with the delete flag set.
						if((Utils.isEmptyString(come_from)))
						{
							send(true);
						}else
						{
							// For other origins the button returns the current selection without
							// the delete flag, but only once coordinates exist. Both index
							// branches call send(false).
							if(hasAddress())
							{
								if(index==0)
								send(false);
								else
									send(false);
							}
						}
				}
			}
		});
	}
	
	/**
	 * A BitmapDrawable with a bitmap returns that bitmap. A nine-patch is drawn into a new bitmap
	 * at its intrinsic size, using RGB_565 when opaque and ARGB_8888 otherwise. Any other drawable
	 * yields null.
	 */
	Bitmap drawable2Bitmap(Drawable drawable)  
    {  
        Bitmap bitmap = null;  
        if (drawable instanceof BitmapDrawable)  
        {  
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;  
            if (bitmapDrawable.getBitmap() != null)  
            {  
                return bitmapDrawable.getBitmap();  
            }  
        }  
        if (drawable instanceof NinePatchDrawable)  
        {  
            Bitmap bitmap2 = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);  
            Canvas canvas = new Canvas(bitmap2);  
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
            drawable.draw(canvas);  
            return bitmap2;  
        } else  
        {  
            return bitmap;  
        }  

    }  
	
	public void initViewsEvent() {
		// A tap selects an address, recentres the map at zoom 17, and moves the adapter's
		// highlight to it.
		wg_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against a null list or a stale position after the list has been replaced.
				if (mAddress != null && position < mAddress.size()) {
					Address address = mAddress.get(position);
					mLat = address.getLatitude();
					mLon = address.getLongitude();
					LatLng latLng= new LatLng(mLat,mLon);
					if(aMap!=null)
					{
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
					}
					index = position;
					aAdapter.setCurrent(position);
					aAdapter.notifyDataSetChanged();
					// Outside chat mode and DM, a tap returns the chosen address immediately. In
					// those two modes it only changes the selection, and the title button
					// confirms.
					if (!("ChatActivity".equals(sendLocation))&&!(PRIVATE_MESSAGE.equals(come_from)))
					{
						if (position == 0) {
							send(false);
						} else {
							send(false);
						}
					}
				}
			}
		});
		refreshLayout.setOnClickListener(this);
	}
	
	/**
	 * Builds a fresh adapter over the current list, highlighting index.
	 */
	private void loadDatas() {
		aAdapter = new SelectLocationAddressAdapter(this, mAddress);
		aAdapter.setCurrent(index);
		wg_listview.setAdapter(aAdapter);
	}

	/**
	 * Finds the list's adapter, unwrapping it when a wrapper such as a header adapter sits around
	 * it. It then points index at the first address whose feature name matches feature_name.
	 * Finally it either builds a new adapter or pushes the new data and selection into the
	 * existing one.
	 */
	public void notifyDataSetChanged() {
		SelectLocationAddressAdapter aAdapter = null;
		ListAdapter adapter = wg_listview.getAdapter();
		if (adapter instanceof SelectLocationAddressAdapter) {
			aAdapter = (SelectLocationAddressAdapter) adapter;
		} else if (adapter instanceof WrapperListAdapter) {
			aAdapter = (SelectLocationAddressAdapter) ((WrapperListAdapter) adapter)
					.getWrappedAdapter();
		}
		if(Utils.isEmptyString(feature_name)==false&&mAddress!=null){
			if(mAddress.size()>0){
				for(int i=0;i< mAddress.size();i++){
					if(feature_name.equals( mAddress.get(i).getFeatureName())){
						index = i;
						break;
					}
				}
			}
		}
		if (aAdapter == null) {
			loadDatas();
		} else {
			// An empty or null list leaves the existing adapter's data as it was.
			if (mAddress != null&&!mAddress.isEmpty()) {
				aAdapter.setDataSet(mAddress);
				aAdapter.setCurrent(index);
				aAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 调接口
	 */
	private void initDatas() {
		loadingLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
			// onSuccess and onFail run as callbacks of the task queued on TaskManager below, and
			// doTask performs the geocoding.
			GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {
				@Override
				public void onSuccess(int id, Object data) {
					loadingLayout.setVisibility(View.GONE);
					if(!isLowResolution)
					{
						mMapView.setVisibility(View.VISIBLE);
						setUpMapIfNeeded();
					}
					initTitleBar();
					loading_detail_map.setVisibility(View.GONE);
					
					// When geocoding produced nothing, a single entry is made from
					// BaiduLocationManager.mLocationAddress at the current coordinates, if that
					// text exists. Otherwise the list is left untouched.
					if(mAddress==null||mAddress.isEmpty()){
						if(null != BaiduLocationManager.mLocationAddress){//当当前所选地址为空时 将历史地址 填入
							Address addr = new Address(Locale.getDefault());
							addr.setFeatureName(BaiduLocationManager.mLocationAddress);
							addr.setLatitude(mLat);
							addr.setLongitude(mLon);
							addr.setAdminArea(BaiduLocationManager.mLocationAddress);
							if(mAddress==null){
								mAddress = new ArrayList<Address>(1);
							}
							mAddress.add(addr);
							notifyDataSetChanged();
						}
					}else{
						notifyDataSetChanged();
					}
				}
				
				@Override
				public void onFail(int id, Object data, AbsException exception) {
					loadingLayout.setVisibility(View.GONE);
					ToastUtils.showMessage(getApplicationContext(), getString(R.string.get_near_build_fail),Toast.LENGTH_LONG);
				}
				
				@Override
				public void doTask(Object data, Context context)
						throws AbsException {
					try {
						// Geocoding runs only when mAddress is null. A list passed in through the
						// intent is used as given, and onCameraChangeFinish nulls the list to
						// force a new lookup.
						if (mAddress == null) {
							mAddress = (ArrayList<Address>) coder
									.getFromLocation(mLat, mLon, count);
							if (mAddress != null && !mAddress.isEmpty()) {
								// The first result is inserted again at position 0, so results [A,
								// B] become [A, A, B].
								Address add = mAddress.get(0);
								mAddress.add(0, add);
							}
						}
					} catch (AMapException e) {
						// The map library's exception is rethrown as AbsException, the only
						// checked type doTask declares.
						throw new AbsException("",0);
					}
				}
			};
			// Queues the task on TaskManager's concurrent engine, with the application context
			// rather than the activity.
			TaskManager.getInstance().getConcurrentEngineManager()
			.putHttpEngine(task, getApplicationContext());

	}
	
	
	@Override
	public void onClick(View v) {
		if(v.equals(refreshLayout))
		initDatas();
	}
 
	/**
	 * The delete flag is always put in the result. With no valid selection the activity finishes
	 * only when delete is true, and otherwise does nothing. With a selection it returns the
	 * entry's feature name, formatted address and the entry's own latitude and longitude.
	 */
	public void send(boolean delete) {
		Intent intent = new Intent();
		intent.putExtra(SELECTLOCATION_DELETE_KEY, delete);
		if (mAddress == null || index >= mAddress.size()) {
			if (delete) {
				setResult(RESULT_OK, intent);
				finish();
			}
			return;
		}
		Address address=mAddress.get(index);
		intent.putExtra(SELECTLOCATION_ADDRESS_KEY, mAddress.get(index).getFeatureName());
		intent.putExtra(SELECTLOCATION_ADDRESS_DETAIL_KEY, Utils.formatAddress(address));
		intent.putExtra(SELECTLOCATION_LAT_KEY, mAddress.get(index).getLatitude());
		intent.putExtra(SELECTLOCATION_LON_KEY, mAddress.get(index).getLongitude());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view needs these lifecycle calls forwarded to keep its rendering and saved state
		// in step with the activity.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 请求地址
	 */
	public void enableMyLocation() {
		// Results come back through the callback set in initLocation, which also stops updates
		// after the first fix or failure.
		locationManager . startLocation () ;
	}
	
	public void disableMyLocation() {
		locationManager.stopLocation();
	}
	
	
	/**
	 * Runs only while aMap is still null. If getMap throws OutOfMemoryError, the map is hidden,
	 * aMap stays null and no setup is done.
	 */
	private void setUpMapIfNeeded() {
		// 添加地图对象
		if (aMap == null) {
			try{
				aMap = mMapView.getMap();
			}catch(OutOfMemoryError oom){
				oom.printStackTrace();
				mMapView.setVisibility(View.GONE);
			}
			
			if (checkReady(this, aMap)) {
				setUpMap();
				if("ChatActivity".equals(sendLocation))
				{
					initCameraChanger();
				}
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public static boolean checkReady(Context context,AMap aMap) {
		if (aMap == null) {
			return false;
		} else {
			return true;
		}
	}

	private void setUpMap() {
		// 添加标记
		LatLng latLng = new LatLng(mLat, mLon);
		// Outside chat mode, a fixed marker marks the starting point. In chat mode the
		// screen-centre pin stands in for it.
		if(!"ChatActivity".equals(sendLocation))
		{	
			MarkerOptions mo=new MarkerOptions();
			mo.position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_3));
			aMap.addMarker(mo);
		}
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
		if("ChatActivity".equals(sendLocation));
		// When the map activates its location layer and a fix is cached, that fix is pushed to the
		// map. The list is reloaded only if both latitude and longitude differ from the current
		// values.
		aMap.setLocationSource(new LocationSource() {
			@Override
			public void activate(com.amap.api.maps2d.LocationSource.OnLocationChangedListener onLocationChangedListener) {
				if (baiduLocation != null) {
					onLocationChangedListener.onLocationChanged(baiduLocation);
					if(mLat!=baiduLocation.getLatitude()&&mLon != baiduLocation.getLongitude()){
						mLat = baiduLocation.getLatitude();
						mLon = baiduLocation.getLongitude();
						initDatas();
					}
				}
			}
			@Override
			public void deactivate() {
				
			}
		});
		// Uses the same icon as the marker for the my-location dot and shows the built-in locate
		// button.
		MyLocationStyle myLocationStyle=new MyLocationStyle();//实例化定位风格类。
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_3));
		UiSettings mUiSettings=aMap.getUiSettings();//实例化UiSettings类
		mUiSettings.setMyLocationButtonEnabled(true);//显示默认的定位按钮
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationStyle(myLocationStyle);
	}
	
	
	/**
	 * Fills display lazily, because onCreate calls this before assigning display. Returns true
	 * when width times height is strictly below screenSize.
	 */
	private boolean isLowResolution() {
		boolean result = true;
		if (display == null) {
			display = AndroidUtils.Screen.getDisplay();
		}
		if (display[0] * display[1] < screenSize) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	private void initLocation() {
		locationManager = LocationManagerFactory.getLoactionManager(getApplicationContext()) ;
        // On success, a fix that differs in both coordinates replaces them and triggers a reload.
        // The fix is cached for the map's location source and updates are stopped. On failure, the
        // error code and message are reported, a toast is shown, and the activity closes.
        locationManager.setLocationCallback(new LocationCallback() {
			@Override
			public void locationSuccess(KDLocation location) {
				if(mLat!=location.getLatitude()&&mLon!=location.getLongitude()){
					mLat = location.getLatitude();
					mLon = location.getLongitude();
					initDatas();
				}
				baiduLocation = location;
				disableMyLocation();
			}

			@Override
			public void locationFail(int errorCode,String errorMessage) {
				String error=getResources().getString(R.string.checkin_location_fail) + "#errorCode :" + errorCode + ";errorMessage :" + errorMessage;
				TrackUtil.reportErrorToSelfServer(SelectLocationActivity.this, getResources().getString(R.string.android_location_feedback), error);
				ToastUtils.showMessage(getApplicationContext(), getString(R.string.location_fail),Toast.LENGTH_LONG);
				disableMyLocation();
				finish();
			}
        });
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// The pin rises 20 px and falls back. setDuration on the set applies 500 ms to each child
		// animation, so one bounce takes about one second.
		if(!aset.isRunning())
		{
			if(animationLocation==null)
			{
				float location_point_picY=location_point_pic.getY();
				animationLocation=new float[]{location_point_pic.getY(),location_point_picY-20};
			}
			ObjectAnimator objA=ObjectAnimator.ofFloat(location_point_pic, "y",animationLocation[0],animationLocation[1]);
			ObjectAnimator objB=ObjectAnimator.ofFloat(location_point_pic, "y",animationLocation[1],animationLocation[0]);
			aset.play(objB).after(objA);
			aset.setDuration(500);
			aset.setInterpolator(new DecelerateInterpolator());
			aset.start();
		}
		// A camera target that differs from the stored point in both coordinates becomes the new
		// point. Clearing mAddress makes doTask geocode it afresh.
		if(cameraPosition!=null&&mLat!=cameraPosition.target.latitude&&mLon != cameraPosition.target.longitude)
		{
			mLat = cameraPosition.target.latitude;
			mLon = cameraPosition.target.longitude;
			mAddress=null;
			initDatas();
		}
	}
	
	/**
	 * Turns a map screenshot into an image file and, on success, returns it with the selected
	 * address. isMapShotting lets the title button skip new requests while a shot is being
	 * processed.
	 */
	private class CreateMapScreenShotTask extends AsyncTask<String, Integer, Boolean>
	{
		String fileDir;
		private Bitmap bitmap;
		boolean isMapShotting;
		public CreateMapScreenShotTask(Bitmap bitmap)
		{
			this.bitmap=bitmap;
			// The file name has one-second resolution, so two shots within the same second target
			// the same path.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			fileDir = FileUtils.IMAGE_PATH + sdf.format(new Date())+".png";
		}

		public boolean isMapShotting()
		{
			return isMapShotting;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			isMapShotting=true;
			try {
				if(bitmap==null)
				{
					return false;
				}
				int bitmapW=bitmap.getWidth();
				int bitmapH=bitmap.getHeight();
				Bitmap croppedImage = Bitmap.createBitmap(bitmapW,bitmapH,Bitmap.Config.ARGB_8888);
				Canvas locationScreenShot = new Canvas(croppedImage);
				// Copies the middle half of the screenshot and scales it to full size, a 2x zoom.
				// For an 800x600 shot the source is (200,150)-(600,450), a 400x300 area drawn over
				// all 800x600.
				locationScreenShot.drawBitmap(bitmap, new
							Rect(bitmapW/4, bitmapH/4, bitmapW-bitmapW/4, bitmapH-bitmapH/4),
							                          new Rect(0, 0, bitmapW, bitmapH),
							                          null);
					int h = locationScreenShot.getHeight()/2;
			        int w = locationScreenShot.getWidth()/2;
			        Bitmap pointBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.location_point_big);
			        int pointBitmapW= pointBitmap.getWidth();
			        int pointBitmapH = pointBitmap.getHeight();
			        // Centres the pin image on the zoomed picture. For an 800x600 image and a
			        // 40x60 pin, it is drawn at (380, 270).
			        locationScreenShot.drawBitmap(pointBitmap,w-pointBitmapW/2, h-pointBitmapH/2, null);
					FileOutputStream fos = new FileOutputStream(fileDir);
					// The quality value of 100 has no effect for lossless PNG. Flush and close are
					// each attempted even when compress returns false.
					boolean createBitmapSuccess = croppedImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
					try {
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return createBitmapSuccess;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			
			// Success also needs a valid selection. The result carries the formatted address with
			// "[]" removed under both address keys, the map-centre coordinates rather than the
			// entry's own, and the image path.
			if(aBoolean && mAddress != null && index < mAddress.size())
			{
				Intent intent=new Intent();
				Address address=mAddress.get(index);
				intent.putExtra(SELECTLOCATION_ADDRESS_KEY,Utils.formatAddress(address).replace("[]", ""));
				intent.putExtra(SELECTLOCATION_ADDRESS_DETAIL_KEY,Utils.formatAddress(address).replace("[]", ""));
				intent.putExtra(SELECTLOCATION_LAT_KEY, mLat);
				intent.putExtra(SELECTLOCATION_LON_KEY, mLon);
				intent.putExtra(SELECTLOCATION_IMG_DIR, fileDir);
				setResult(RESULT_OK, intent);
				finish();
			}else
			{
				// Clearing the flag lets the title button request another screenshot after a
				// failure.
				isMapShotting=false;
				Toast.makeText(SelectLocationActivity.this, getResources().getString(R.string.interception_map_fail), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		// Each screenshot gets its own task, which replaces the reference the title button checks.
		createMapScreenShotTask=new CreateMapScreenShotTask(bitmap);
		createMapScreenShotTask.execute();
	}
}
