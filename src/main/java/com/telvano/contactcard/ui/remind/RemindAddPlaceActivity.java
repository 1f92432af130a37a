/*
 * Hosts a ChoosePlaceView for picking a reminder location and returns the chosen PoiInfo to the
 * caller. The view's map and geocoder are grabbed when the layout is built, so the lifecycle
 * methods can forward pause, resume and destroy to them. onInited registers a listener that
 * records each place the view reports. The search button opens RemindAddPlaceSearchActivity; its
 * result either moves the map to coordinates or sets a custom place. onComplete returns the place
 * under "remindPlace" with result code 1.
 */
package com.telvano.contactcard.ui.remind;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.telvano.contactcard.R;
import com.telvano.contactcard.ui.remind.base.RemindBaseActivity;
import com.telvano.contactcard.view.ChoosePlaceView;

/**
 * 添加提醒地点界面
 */
public class RemindAddPlaceActivity extends RemindBaseActivity {

    /**
     * Last place reported by the view's listener; null until the view reports one.
     */
    private PoiInfo mSelectedPlace;
    private ChoosePlaceView cpv;
    private GeoCoder mSearch;
    private MapView mMapView;
    private View view;

    @Override
    public String setTitle() {
        return "地点";
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onComplete() {
        // Completing, like searching, does nothing until the view reports it is prepared.
        if (cpv.getPrepareStatus()){
            Intent i = new Intent();
            i.putExtra("remindPlace", mSelectedPlace);
            this.setResult(1,i);
            finish();
        }
    }

    @Override
    public View onCreateFrameLayoutView() {
        view = View.inflate(this, R.layout.activity_discovery_remindplace, null);
        cpv = (ChoosePlaceView) view.findViewById(R.id.cpv_discovery_remindplace);
        // Kept here so onPause, onResume and onDestroy can reach the map and geocoder owned by the
        // view.
        mMapView = cpv.getMapView();
        mSearch = cpv.getGeoCoder();
        return view;
    }

    @Override
    public void onInited() {
        cpv.setOnGetSelectedPlaceListener(new ChoosePlaceView.OnGetSelectedPlaceListener() {
            @Override
            public void onSelectedPlace(PoiInfo selectedPlace) {
                Log.e("Place", "onSelectedPlace..."+selectedPlace.describeContents());
                mSelectedPlace = selectedPlace;
            }
        });
    }

    @Override
    public void onPlaceSearch() {
        if (cpv.getPrepareStatus()) {
            Intent i = new Intent(this, RemindAddPlaceSearchActivity.class);
            i.putExtra("currentPlace", mSelectedPlace);
            // Request code 0; onActivityResult checks neither request nor result code, only that
            // data is present. Backing out of the search screen returns no data.
            startActivityForResult(i, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            PoiInfo poi = data.getParcelableExtra("searchResult");
            // A real search hit carries a location and recentres the map. The placeholder entry
            // the search screen builds from typed text has no location, so it goes to
            // setCustomPlace instead.
            if (poi.location != null) {
                cpv.setSearchResult(new LatLng(poi.location.latitude, poi.location.longitude));
            }else{
                cpv.setCustomPlace(poi);
            }
        }
    }

    @Override
    protected void onPause() {
        // Map lifecycle calls are forwarded before the superclass call; on destroy the geocoder is
        // released as well.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        mSearch.destroy();
        super.onDestroy();
    }
}
