package com.telvano.contactcard.utils.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.telvano.contactcard.bean.MessageEvent;
import com.telvano.contactcard.ui.main.MApplication;
import com.telvano.contactcard.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton around the AMap location client, the twin of utils.LocationUtil. init() must run
 * before startLocation and stopLocation. While started, each fix is written to MApplication's
 * latitude, longitude and time, and isAmapData is set; a failed fix (no permission) is posted as
 * MessageEvent.EVENT_LOCATION_FAIL, on which the exchange screens offer the settings. It can be
 * started again after a stop.
 */
public class AMapLocationUtil {

    private AMapLocationClient mLocationClient;

    private AMapLocationUtil() {
    }

    public static AMapLocationUtil getInstance() {
        return AMapLocationUtilHolder.INSTANCE;
    }

    private static class AMapLocationUtilHolder {
        private static final AMapLocationUtil INSTANCE = new AMapLocationUtil();
    }

    public void init(Context context) {
        mLocationClient = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // A fix about once a second, as LocationUtil asks of Baidu.
        option.setInterval(1000);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location.getErrorCode() != 0) {
                    LogUtil.i("*定位失败：errorCode = " + location.getErrorCode());
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.EVENT_LOCATION_FAIL));
                    return;
                }
                MApplication.latitude = location.getLatitude();
                MApplication.longitude = location.getLongitude();
                MApplication.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        .format(new Date(location.getTime()));
                MApplication.isAmapData = true;
                LogUtil.i("*定位：latitude = " + location.getLatitude() + ",longitude = " + location.getLongitude());
            }
        });
    }

    public void startLocation() {
        mLocationClient.startLocation();
    }

    public void stopLocation() {
        mLocationClient.stopLocation();
    }
}
