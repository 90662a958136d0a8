/*
 * Shows one location from the intent as a marker on an AMap 2D map and offers navigation to it in
 * an external map app. Latitude, longitude and an optional name come from intent extras, and a
 * zero in either coordinate makes the screen toast and finish. The activity is its own
 * LocationSource: activate runs a single high-accuracy fix that draws the user's position, and
 * onPause tears the client down through deactivate. MapView lifecycle calls are forwarded from the
 * matching activity callbacks.
 */
package com.rallefen.hmdoctor.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.xutils.otherutils.MathUtil;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_location)
public class MyLoactionActivity extends PermissionBaseActivity implements AMapLocationListener, LocationSource {

    @ViewInject(R.id.map)
    private MapView mapView;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView textView_Title;
    @ViewInject(R.id.tv_location_name)
    private TextView textView_Name;
    private double longitude;
    private double latitude;
    private AMap aMap;
    // 声明一个地图覆盖物
    private Marker destMarker;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private OnLocationChangedListener locationListener;
    private LatLng currentLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MapView needs its own onCreate with the saved state before init calls getMap.
        mapView.onCreate(savedInstanceState);
        textView_Title.setText("位置信息");
        // Extra x is the longitude and y the latitude; both are parsed as float and widened to
        // double.
        longitude = MathUtil.stringToFloat(getIntent().getStringExtra("extra.posion.x"));
        latitude = MathUtil.stringToFloat(getIntent().getStringExtra("extra.posion.y"));
        String name = getIntent().getStringExtra("extra.posion.name");
        if (name != null) {
            textView_Name.setText(name);
        }
        // A zero coordinate is treated as bad data.
        if (longitude == 0 || latitude == 0){
            ToastUtils.toast(this,"数据有误");
            finish();
        }
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and releases the location client whenever the screen leaves the foreground.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null check keeps a repeated call from adding a second marker.
        if (aMap == null) {
            aMap = mapView.getMap();
            // The source is set before my-location is enabled so that enabling has a source to
            // activate.
            aMap.setLocationSource(this);
            aMap.setMyLocationEnabled(true);
            showDestination();
        }
    }

    //显示被定位的位置
    private void showDestination() {
        //地图缩放值
        float defaultZoom = 16.0f;
        //设置目的地位置
        LatLng toLatLng = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(toLatLng)
                .icon(BitmapDescriptorFactory.defaultMarker(0.0f))
                .draggable(true);
        destMarker = aMap.addMarker(markerOptions);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(destMarker.getPosition(), defaultZoom));
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationListener = onLocationChangedListener;
        // A client is built only when none exists; deactivate nulls it, so a later activate builds
        // a fresh one.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One-shot mode: the client reports a single fix and then stops.
            locationOption.setOnceLocation(true);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            // Releases the client's resources after stopping it.
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The listener is null after deactivate, so a fix arriving late is ignored.
        if (locationListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                locationListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // 通过该方法可以获取指定范围内的地图
                LatLngBounds bounds = new LatLngBounds.Builder()
                        .include(currentLatLng)
                        .build()
                        .including(destMarker.getPosition());
                // After each fix the camera is recentered on the destination at zoom 16, so the
                // destination stays in the middle.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        destMarker.getPosition(), 16.0f));
            } else {
                // A nonzero error code is only logged; the map keeps showing the destination
                // alone.
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Event(R.id.bt_guidance)
    private void guidanceOnClick(View v) {
        // The navigation intent is restricted to the map package; if it is missing, starting fails.
        try {
            // Passes "amap" as the source, no POI name, dev "0" and style "2"; the doubles become
            // decimal strings such as "30.5".
            startAmapNavigation(this, "amap", null, "" + latitude, "" + longitude, "0", "2");
        } catch (ActivityNotFoundException e) {
            ToastUtils.toastLong(this, "未安装高德地图，请下载");
        }
    }

    /**
     * 启动高德App进行导航
     *
     * @param sourceApplication 第三方调用应用名称
     * @param poiName           POI 名称,可为空
     * @param lat               纬度
     * @param lon               经度
     * @param dev               是否偏移
     * @param style             导航方式
     */
    public static void startAmapNavigation(Context context, String sourceApplication, String poiName,
                                           String lat, String lon, String dev, String style) {
        StringBuilder stringBuilder = new StringBuilder("androidamap://navi?sourceApplication=")
                .append(sourceApplication);
        // The poiname parameter is left out when the name is null or empty.
        if (!TextUtils.isEmpty(poiName)) {
            stringBuilder.append("&poiname=").append(poiName);
        }
        stringBuilder.append("&lat=").append(lat)
                .append("&lon=").append(lon)
                .append("&dev=").append(dev)
                .append("&style=").append(style);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuilder.toString()));
        // The intent is limited to that package. If it is absent, startActivity throws
        // ActivityNotFoundException, so callers must handle that case.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    public static boolean isPackageInstalled(String packageName) {
        File file = new File("/data/data/" + packageName);
        return file.exists();
    }

    @Event(R.id.imagebtn_titlebar_back)
    private void onClickBack(View view) {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

}
