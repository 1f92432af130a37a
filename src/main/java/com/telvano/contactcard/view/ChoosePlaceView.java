/*
 * Place picker that shows a Baidu map with the device position beside a list of nearby places. The
 * first location fix after a reset (isFirstLoc) centres the map and reverse-geocodes that point.
 * Each geocode result rebuilds mInfoList as the shared address entry at index 0 followed by the
 * returned POIs, reports index 0 to the selection listener and refreshes the list. Releasing a
 * touch on the map reverse-geocodes the new map centre, and a search result or list click moves
 * the map and places a marker. Detaching stops location and reattaching restarts it.
 */
package com.telvano.contactcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.telvano.contactcard.R;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 位置选择组件
 */
public class ChoosePlaceView extends FrameLayout {
    // 定位相关
    LocationClient mLocClient = null;
    /**
     * Created once in initMapView and registered again by every location() call.
     */
    PlaceBDLocationListner mListner = null;
    BitmapDescriptor mCurrentMarker = null;
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    boolean isFirstLoc = true;// 是否首次定位

    /**
     * A single PoiInfo object reused for every reverse-geocode result: its fields are overwritten
     * in place and the same object is put back at index 0 of mInfoList, so anyone still holding it
     * sees the new address.
     */
    PoiInfo mCurentInfo;
    private List<PoiInfo> mInfoList;
    /**
     * Coordinates of the latest fix, updated on every location callback whether or not the map is
     * recentred.
     */
    double mLantitude, mLongtitude;
    /**
     * The point the next reverse geocode uses; it is set from the map centre at start-up, the
     * first fix, a touch release or a search result.
     */
    LatLng mLoactionLatLng;

    // 此对象用于地址反编码用
    GeoCoder mSearch = null;

    private LatLng mSearchResult;

    private RelativeLayout mRLChoosePlace;
    /**
     * The cast requires rl_chooseplace to sit inside a LinearLayout; with any other parent it
     * throws ClassCastException.
     */
    private LinearLayout.LayoutParams mRLChoosePlaceParams;

    private ImageView iv_overlay;
    private ImageView iv_location;
    private ListView mListView;
    private PlaceListViewAdapter listViewAdapter;
    private TranslateAnimation ta;
    private ProgressBar mLoadBar;

    private LocationClientOption option;

    /**
     * Index in mInfoList whose row shows the check mark; each successful geocode result resets it
     * to 0.
     */
    private int mSelectedItemPosition = 0;
    boolean isPull = false; // 用来判断地图是否上拉
    private boolean isPrepared = false; // 代表地图加载是否就绪

    public ChoosePlaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ChoosePlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChoosePlaceView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.view_chooseplace, this);

        mRLChoosePlace = (RelativeLayout) findViewById(R.id.rl_chooseplace);
        mRLChoosePlaceParams = (LinearLayout.LayoutParams) mRLChoosePlace.getLayoutParams();

        // initMapView runs last because it starts location, and the location callbacks use the
        // progress bar, location button, list and adapter that the earlier steps set up.
        initAnimation();
        initOtherView();
        initListView();
        initMapView();
    }

    private void initOtherView() {
        iv_overlay = (ImageView) findViewById(R.id.iv_overlay);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        iv_location.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_location.setImageResource(R.drawable.location_running);// 重置位置按钮的图标
                // Setting isFirstLoc back to true makes the next fix recentre the map and rebuild
                // the list, as it does on start-up.
                isFirstLoc = true;
                mBaiduMap.clear(); // 先清理全部的覆盖层
                mListView.setSelection(0); // ListView滑到首位
                location();
            }
        });
        mLoadBar = (ProgressBar) findViewById(R.id.pb_place);
    }

    /**
     * This animation plays on iv_overlay at each touch release. It moves the image up by half its
     * own height over 500 ms, and because fillAfter is not set the image snaps back when the
     * animation ends.
     */
    private void initAnimation() {
        // 透明圆圈下落动画初始化
        ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.5f);
        ta.setDuration(500);
    }

    private void initMapView() {
        mMapView = (MapView) findViewById(R.id.bmapView_chooseplace);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f); //放大到地图的17级
        mBaiduMap.setMapStatus(msu);

        mBaiduMap.setOnMapTouchListener(new PlaceMapTouchListener());

        mBaiduMap.getMapStatus();
        // Until a fix arrives, the point to geocode is the map's current centre.
        mLoactionLatLng = mBaiduMap.getMapStatus().target;

        // 定位初始化
        mLocClient = new LocationClient(getContext());
        mListner = new PlaceBDLocationListner();
        // The option object is kept so that each location() call can fill in and reapply the same
        // settings.
        option = new LocationClientOption();
        // 启动定位
        location();

        // 初始化地址反编码
        mSearch = GeoCoder.newInstance();
        // Reverse-geocode results arrive in PlaceGetGeoCoderResultListener, which rebuilds the
        // list.
        mSearch.setOnGetGeoCodeResultListener(new PlaceGetGeoCoderResultListener());
    }


    /**
     * 当从地点查找框中返回查找结果时调用
     */
    private void receiveredSearchResult() {

        // 将地图移动到查找结果的位置
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mSearchResult);
        // Moves the map, then clears every overlay so that only the new marker remains, centred on
        // the point by the 0.5 anchors.
        mBaiduMap.animateMapStatus(u);
        mBaiduMap.clear();

        //构建Marker图标
        BitmapDescriptor mSelectIco = BitmapDescriptorFactory
                .fromResource(R.drawable.icon2);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions ooA = new MarkerOptions().position(mSearchResult).icon(mSelectIco)
                .anchor(0.5f, 0.5f);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(ooA);

        // 求出新定位点的地址列表信息
        isPrepared = false; // 重置地图是否加载完全标志
        // This geocodes mLoactionLatLng rather than mSearchResult; setSearchResult first assigns
        // the same point to both, so the list is rebuilt for the searched place.
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mLoactionLatLng));
    }

    /**
     * Called at start-up, from the location button and on reattach. It re-reads the map, enables
     * the my-location layer, applies GPS, the bd09ll coordinate type and a 1000 ms scan span, and
     * starts the client.
     */
    private void location() {
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient.registerLocationListener(mListner);

        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");// 设置坐标系为："bd09ll"
        option.setScanSpan(1000);// 设置扫描间隔，单位为ms
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Set only on detach, so the first attach does not start location a second time after
     * initMapView has already started it.
     */
    private boolean mLocStopped = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mLocStopped) {
            mLocStopped = false;
            location();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering and stopping here keeps fixes from reaching the listener while the view is
        // off-screen; onAttachedToWindow starts them again.
        mLocClient.unRegisterLocationListener(mListner);
        mLocClient.stop();
        mLocStopped = true;
        super.onDetachedFromWindow();
    }

    // 地图高度调整，目前不做任何处理
    private void changeMapHeight(boolean isHigher) {
    }

    private void initListView() {
        mCurentInfo = new PoiInfo();
        mInfoList = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.lv_place);
        mListView.setVerticalScrollBarEnabled(false);   // 去除滚动条
        listViewAdapter = new PlaceListViewAdapter();
        mListView.setAdapter(listViewAdapter);
        // 设置监听
        mListView.setOnTouchListener(new PlaceListTouchListener());
        mListView.setOnItemClickListener(new PlaceListClickListener());
    }

    public MapView getMapView() {
        return mMapView;
    }

    public GeoCoder getGeoCoder() {
        return mSearch;
    }

    /**
     * 设置地点查询返回结果
     *
     * @param searchResult 结果坐标
     */
    public void setSearchResult(LatLng searchResult) {
        // Both fields take the searched point: mSearchResult places the marker and mLoactionLatLng
        // feeds the reverse geocode.
        mSearchResult = searchResult;
        mLoactionLatLng = searchResult;
        mListView.setSelection(0);
        receiveredSearchResult();
    }

    /**
     * 设置自定义PoiInfo
     *
     * @param p 用于封装自定义地点名字的地点信息
     */
    public void setCustomPlace(PoiInfo p) {
        // Inserting at index 0 pushes the address entry to index 1 while mSelectedItemPosition
        // stays the same, so the check mark and the large-font first row now show p. For example,
        // [address, A, B] becomes [p, address, A, B]. The next geocode result clears the list and
        // drops p.
        mInfoList.add(0, p);
        listViewAdapter.notifyDataSetChanged();
        if (onGetSelectedPlaceListener != null) {
            onGetSelectedPlaceListener.onSelectedPlace(p);
        }
    }

    public boolean getPrepareStatus() {
        // Each call installs a callback that sets isPrepared on the next drawn frame, then returns
        // the flag as it currently stands. After a reverse geocode resets the flag, calls return
        // false until a frame has been drawn since a callback was installed.
        mBaiduMap.setOnMapDrawFrameCallback(new BaiduMap.OnMapDrawFrameCallback() {
            @Override
            public void onMapDrawFrame(GL10 gl, MapStatus status) {
                isPrepared = true;
            }
        });
        return isPrepared;
    }

    OnGetSelectedPlaceListener onGetSelectedPlaceListener;

    public void setOnGetSelectedPlaceListener(OnGetSelectedPlaceListener onGetSelectedPlaceListener) {
        this.onGetSelectedPlaceListener = onGetSelectedPlaceListener;
    }

    public interface OnGetSelectedPlaceListener {
        /**
         * Receives the chosen place: the address entry after each geocode, a list item on click,
         * or a custom place.
         */
        void onSelectedPlace(PoiInfo place);
    }

    /**
     * 定位SDK监听函数
     */
    class PlaceBDLocationListner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            // Every fix, roughly once per 1000 ms, moves the my-location dot and its accuracy
            // radius; only the first fix after a reset changes the map centre or the list.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            // 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
            mCurrentMarker = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon);
            MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
                    mCurrentMarker);
            mBaiduMap.setMyLocationConfigeration(config);
            mLantitude = location.getLatitude();
            mLongtitude = location.getLongitude();

            // 设置首次定位时的经纬度为地图的中心坐标
            if (isFirstLoc) {
                mLoactionLatLng = new LatLng(mLantitude, mLongtitude);
                // Cleared at once so that later fixes skip this block until the location button
                // sets it again.
                isFirstLoc = false;
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLoactionLatLng);
                mBaiduMap.animateMapStatus(u);

                // 求出新定位点的地址列表信息
                isPrepared = false; // 重置地图是否加载完全标志
                // Shown here and hidden by the geocode result, on success and on failure alike.
                mLoadBar.setVisibility(View.VISIBLE);
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mLoactionLatLng));
                // Replaces the running icon that the location button set.
                iv_location.setImageResource(R.drawable.location_normal);

                if (onGetSelectedPlaceListener != null) {
                }
            }
        }
    }

    // 反向查询新位置所在的地点信息
    class PlaceGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // 根据地址返回经纬度信息
            if (result != null
                    && result.error != SearchResult.ERRORNO.NO_ERROR) {
            }
        }


        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // On failure the previous list and selection stay as they were; only the progress bar
            // is hidden.
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(ChoosePlaceView.this.getContext(), "抱歉，未能找到结果",
                        Toast.LENGTH_LONG).show();
                mLoadBar.setVisibility(View.GONE);
            } else {
                // These writes change the object already at index 0, before the list is rebuilt.
                mCurentInfo.city = result.getAddressDetail().city; // 获取详细地址城市
                mCurentInfo.address = result.getAddress(); // 获取详细地址
                mCurentInfo.location = result.getLocation(); // 获取位置
                // The name is a fixed label. Row 0 shows only the address, so the label reaches
                // the selection listener but never appears in the list.
                mCurentInfo.name = "[位置]";

                mInfoList.clear(); // 重置PoiInfo列表
                // Index 0 is always the address entry, so a result with no POIs leaves a one-row
                // list.
                mInfoList.add(mCurentInfo); // 将当前自身的PoiInfo(地址反编码信息)
                if (result.getPoiList() != null) {
                    List<PoiInfo> poiList = result.getPoiList();
                    for (PoiInfo p : poiList) {
                        // Each POI's city is overwritten with the result's city.
                        p.city = result.getAddressDetail().city;
                    }
                    mInfoList.addAll(poiList);
                }

                mSelectedItemPosition = 0;
                if (onGetSelectedPlaceListener != null) {
                    // The listener learns of the new selection before the adapter is told that the
                    // data changed.
                    onGetSelectedPlaceListener.onSelectedPlace(mInfoList.get(mSelectedItemPosition));
                }

                // 刷新ListView
                listViewAdapter.notifyDataSetChanged();
                mLoadBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 地图的触摸监听管理器
     */
    class PlaceMapTouchListener implements BaiduMap.OnMapTouchListener {

        @Override
        public void onTouch(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // A press calls changeMapHeight only while pulled, and that method is empty,
                    // so ACTION_DOWN changes nothing visible.
                    if (isPull) {
                        changeMapHeight(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    iv_overlay.startAnimation(ta); // 添加透明圆圈下落动画
                    // 求出新定位点的地址列表信息
                    mLoadBar.setVisibility(View.VISIBLE);
                    // Every release, even a tap without a drag, treats the map's current centre as
                    // the new point and geocodes it.
                    mLoactionLatLng = mBaiduMap.getMapStatus().target;
                    mBaiduMap.clear(); // 触摸地图新位置覆盖物自动消失
                    isPrepared = false;
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mLoactionLatLng));
                    mListView.setSelection(0);
                    break;
                }
            }
        }
    }

    class PlaceListTouchListener implements OnTouchListener {
        /**
         * -1 marks that no ACTION_DOWN has been seen, so the first MOVE becomes the start point.
         * The value is never reset, so a later gesture without a DOWN measures from the last
         * recorded Y.
         */
        int downY = -1;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downY = (int) event.getY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (downY == -1) {
                        downY = (int) event.getY();
                    }
                    int endY = (int) event.getY();
                    // A negative dY means the finger moved up. For example, a press at 300 and a
                    // move to 280 give -20; with the list at its first row and isPull false,
                    // isPull becomes true and that move is consumed, so the list does not scroll
                    // for it.
                    int dY = endY - downY;
                    if (mListView.getFirstVisiblePosition() == 0 && dY < 0 && !isPull) {
                        isPull = true;
                        changeMapHeight(false);
                        return true;
                    }
                    // Moving back down at the top while pulled clears isPull. Each branch fires
                    // once per change of direction, not on every move.
                    if (mListView.getFirstVisiblePosition() == 0 && dY > 0 && isPull) {
                        isPull = false;
                        changeMapHeight(true);
                        return true;
                    }
                    break;
                }
            }
            return false;
        }
    }

    class PlaceListClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Setting the position before notifyDataSetChanged makes the redraw move the check
            // mark to the clicked row.
            mSelectedItemPosition = position;

            listViewAdapter.notifyDataSetChanged();

            mSelectedItemPosition = position;
            PoiInfo info = listViewAdapter.getItem(mSelectedItemPosition);
            LatLng la = info.location;
            // 此处判断是防止选择自定义的PoiInfo出现空指针
            if (la != null) {
                // 将地图移动到选中的位置
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(la);
                // Moves the map to the place and replaces all overlays with one centred marker,
                // the same way receiveredSearchResult does.
                mBaiduMap.animateMapStatus(u);
                mBaiduMap.clear();

                //构建Marker图标
                BitmapDescriptor mSelectIco = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon2);
                //构建MarkerOption，用于在地图上添加Marker
                OverlayOptions ooA = new MarkerOptions().position(la).icon(mSelectIco)
                        .anchor(0.5f, 0.5f);
                //在地图上添加Marker，并显示
                mBaiduMap.addOverlay(ooA);
            }

            if (onGetSelectedPlaceListener != null) {
                // Reports the clicked entry even when it has no location and the map stays where
                // it is.
                onGetSelectedPlaceListener.onSelectedPlace(mInfoList.get(position));
            }
        }
    }

    class PlaceListViewAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Reads mInfoList directly, so every change to the list needs notifyDataSetChanged for
            // the ListView to match it.
            return mInfoList.size();
        }

        @Override
        public PoiInfo getItem(int position) {
            return mInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row is inflated only when no recycled view is passed in; the holder caches the
            // four view lookups in the row's tag.
            if(convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_place, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_Name = (TextView) convertView.findViewById(R.id.tv_place_name);
                viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_place_address);
                viewHolder.iv_check = (ImageView) convertView.findViewById(R.id.iv_place_check);
                viewHolder.tv_address_first = (TextView) convertView.findViewById(R.id.tv_place_address_first);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 列表展示第一项时用大字体展示
            if(position == 0){
                // Both branches set every visibility because a recycled row may have been used
                // before for the other kind of row.
                viewHolder.tv_address_first.setVisibility(View.VISIBLE);
                viewHolder.tv_Name.setVisibility(View.GONE);
                viewHolder.tv_address.setVisibility(View.GONE);
                viewHolder.tv_address_first.setText(getItem(position).address);
            }else {
                viewHolder.tv_address_first.setVisibility(View.GONE);
                viewHolder.tv_Name.setVisibility(View.VISIBLE);
                viewHolder.tv_address.setVisibility(View.VISIBLE);
                viewHolder.tv_Name.setText(getItem(position).name);
                viewHolder.tv_address.setText(getItem(position).address);
            }


            // Only the row at mSelectedItemPosition shows the check mark; the else branch hides it
            // on recycled rows.
            if(mSelectedItemPosition == position){
                viewHolder.iv_check.setVisibility(View.VISIBLE);
            }else {
                viewHolder.iv_check.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder{
            TextView tv_Name;
            TextView tv_address_first;  // 大字体的地址widget
            TextView tv_address;        // 小字体的地址widget
            ImageView iv_check;
        }
    }
}
