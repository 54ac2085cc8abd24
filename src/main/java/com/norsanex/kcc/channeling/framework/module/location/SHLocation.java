package com.norsanex.kcc.channeling.framework.module.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.core.content.PermissionChecker;

import com.norsanex.kcc.channeling.DLog;

import java.util.ArrayList;

public class SHLocation {

	private static final String DISABLE = "disable";
    /**
     * Fixes older than 300 000 ms (5 minutes) are dropped from the stack before choosing the best
     * one.
     */
    private static final int gpsStackMillisSec = 300 * 1000;

	/**
	 * Fixes whose accuracy radius exceeds 100 are ignored by both listeners, so they neither count
	 * toward the limit nor trigger a result.
	 */
	private static final float MIN_NETWORK_ACCURACY = 100f;
    private static final boolean showToast = false;  // 토스트를 보여줄것인가 말것인가.
    private boolean useGps = false;					// 반환시 GPS를 사용한다면 추가.
    private boolean useWiFi = false;				// 반환시 WIFi를 사용한다면 추가.

    /**
     * SHLocation Callback
     */
    public interface SHLocationDelegate{
        void onLocation(LocationModel locationModel);
		void disableLocation(String disable);
    }

    /**
     * Holds recent fixes from both providers; getBestLocation picks the smallest accuracy among
     * those whose kind is enabled by useGps or useWiFi.
     */
    private ArrayList<LocationModel> arGpsStack = new ArrayList<LocationModel>();

    private Context context;

    private LocationManager locationManager;

    private int gpsLimitAddCount = 0;  // gps 성공 카운트 (0 이하가 되면 결과 응답.)
    private long gpsLimitBeginTick = 0; // GPS 시작 시간.
    private long gpsLimitEndTick = 0;   // gps 종료 타임 (시간).
    private static long stopBeginTick;
    /**
     * Compared against elapsedRealtime in milliseconds, so updates are removed by the stop timer
     * only after about 1 000 000 seconds.
     */
    private static final long stopEndTick  = 1000000000;

    private LocationModel locationModel; // 위치값 정보(location model)
    private SHLocationDelegate shLocationDelegate;

    // 기지국 통한 위치값 전용 listener.
    private LocationListener networkLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            DLog.f("network onLocationChanged");
            locationModel = getBestLocation(location);
            // A rejected fix is still kept in arGpsStack by getBestLocation and can be returned
            // later as the best one.
            if(locationModel == null || locationModel.accuracy > MIN_NETWORK_ACCURACY) { // bestLocation 이 NULL 일때,
                return;
            }
            checkLocation(locationModel);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Re-registers for updates when a provider turns on, which also restarts the stop
            // timer.
            requestLocation();
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    // GPS 좌표 정보 사용 listener.
    private LocationListener gpsLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            DLog.f("gps onLocationChanged");
            locationModel = getBestLocation(location);
            if(locationModel == null || locationModel.accuracy > MIN_NETWORK_ACCURACY){
                return;
            }
            checkLocation(locationModel);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            requestLocation();
        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    // 결국은 stop 해야할때(종료 시간)
    private Handler stopTimer = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            long sysTick = SystemClock.elapsedRealtime();

            // Polls every second instead of posting one delayed message, so stopBeginTick can be
            // moved forward by a later requestLocation.
            if (sysTick - stopBeginTick > stopEndTick){ // stopEndTick 보다 크면. 끝!!
                clear();
            }
            else {
                stopTimer.sendEmptyMessageDelayed(0, 1000); // 1초 후 다시 확인.
            }
        }
    };

    // timerControl(gpsLimitAddCount)
    private Handler limitTimer = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            long sysTick = SystemClock.elapsedRealtime();
            // When the time limit passes the count is forced to 0 so sendGpsResult delivers
            // whatever best fix exists, possibly null.
            if (sysTick - gpsLimitBeginTick > gpsLimitEndTick) {
                gpsLimitAddCount = 0; // 제한 시간 초과, 카운트 종료 (return 처리.)
                limitTimer.removeCallbacksAndMessages(null);
                sendGpsResult();
            }
            else {
                limitTimer.sendEmptyMessageDelayed(0, 500); //0.5초 기다림.
            }
        }};

    public SHLocation(Context context) {
        this.context = context;
    }

    /**
     * GPS좌표를 얻는다.
     * @param gpsLimitAddCount 반복 횟수
     * @param shLocationDelegate 콜백 delegate
     * @param gpsLimitEndTick GPS 종료 시간
     * @param useGps  GPS 사용여부
     * @param useWifi Wifi 사용 여부
     * @return 항상 null (결과는 delegate 로 전달)
     */
    public LocationModel getLocation(int gpsLimitAddCount, SHLocationDelegate shLocationDelegate, long gpsLimitEndTick, boolean useGps, boolean useWifi) {
        this.shLocationDelegate = shLocationDelegate;
        this.gpsLimitAddCount = gpsLimitAddCount;
        this.gpsLimitBeginTick = SystemClock.elapsedRealtime();
        this.gpsLimitEndTick = gpsLimitEndTick;
        this.useGps = useGps;
        this.useWiFi = useWifi;
        // The limit timer starts before any updates are requested, so the deadline counts from
        // this call; requestLocation must be called separately to get new fixes.
        limitTimer.sendEmptyMessageDelayed(0, 500);
        // 0일 경우에는 좌표값을 얻어오지 않는다. 기존 좌표만 리턴한다.
        if (gpsLimitAddCount == 0) {
			if (getBestLocation(null) != null) {
				sendGpsResult();
				return null;
			}
        }
        return null;
    }

    /**
     * GPS 조회에 대한 결과를 응답한다.
     */
    private void sendGpsResult() {
        // The delegate is cleared after one delivery, so each getLocation call produces at most
        // one onLocation.
        if (shLocationDelegate == null) {
            return;
        }
        if (gpsLimitAddCount <= 0) {
            LocationModel bestLocation = getBestLocation(null);
            shLocationDelegate.onLocation(bestLocation);
            shLocationDelegate = null;
            limitTimer.removeCallbacksAndMessages(null);
        }
    }

    // localtionManager 가 null 일때, location 서비스를 시작 해준다.
    public void requestLocation() {
        DLog.f("requestLocation");
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        //만약 위치모듈이 없다면 disableLocation(static 값)을 리턴.
        if (locationManager == null) {
            // Requires getLocation to have set a delegate first; and after a result has been
            // delivered it is null here.
            shLocationDelegate.disableLocation(DISABLE);
            return;
        }
        // 실제 location value 값을 가져오는 부분
        if (PermissionChecker.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)==PermissionChecker.PERMISSION_GRANTED||
                PermissionChecker.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION)==PermissionChecker.PERMISSION_GRANTED) {
            stopBeginTick = SystemClock.elapsedRealtime();
            stopTimer.sendEmptyMessageDelayed(0, 1000);
            // The network provider is optional, while GPS updates are always requested once
            // permission is granted.
            if(locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 1, networkLocationListener);
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, gpsLocationListener);
        }else {
            if (PermissionChecker.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)!=PermissionChecker.PERMISSION_GRANTED) {
                System.out.println("Manifest.permission.ACCESS_FINE_LOCATION problem");
            }
            if (PermissionChecker.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION)!=PermissionChecker.PERMISSION_GRANTED) {
                System.out.println("Manifest.permission.ACCESS_COARSE_LOCATION problem");
            }
        }
    }

	// 수신된 위치의 종류에 따라 남은 카운트를 줄이고 결과 응답을 시도한다.
    private void checkLocation(LocationModel locationModel) {

		// wifi 및 GPS 카운트 처리.
        if(useWiFi && locationModel.isWifiGps) {
			// Each accepted fix of an enabled kind uses up one of the requested count; e.g. a
			// count of 2 with both kinds on finishes after any two accepted fixes.
			gpsLimitAddCount = gpsLimitAddCount - 1;
        }
        if(useGps && !locationModel.isWifiGps ) {
			gpsLimitAddCount = gpsLimitAddCount - 1;
        }

        sendGpsResult();
    }

	// best 좌표 취득.
    public LocationModel getBestLocation(Location locationGpsNetwork) {
        if(locationGpsNetwork != null){
			// LocationModel  라는 모델을 생성(gps 위치정보 + 좌표값)
            LocationModel locationModel = getLocationModel(locationGpsNetwork);
            // 모델 ArrayList(arGpsStack) 에 gps 위치정보 + 좌표값 담기.
			arGpsStack.add(locationModel);
			// arGpSStack 에서 시간 계산하여 뺴고 처리.
			for (int i = arGpsStack.size() - 1; i >= 0; i--) {
				LocationModel gpsStackLocation = arGpsStack.get(i);
				if (gpsStackLocation.tickCount + gpsStackMillisSec < SystemClock.elapsedRealtime()) {
					arGpsStack.remove(i);
				}
			}
		}

        LocationModel location = null;
        for (int i = 0; i < arGpsStack.size(); i++) {
            LocationModel locationTmp = arGpsStack.get(i);
            boolean useLocation = false;
            if ((locationTmp.isWifiGps && useWiFi) || (!locationTmp.isWifiGps && useGps)) {
                useLocation = true;
            }
            if (useLocation) {   // 현재 생성된 GPS 좌표정보(locationModel)(arGpsStack)
                if (location == null) {
                    location = locationTmp;
                }
				// locationModel.accuracy 는 0에 수렴한 수치가 정확한 위치정보 좌표
				// locationTmp 가 더 정확한 좌표는, 기존좌표값(location.accuracy) 보다 작아야한다.
                else if(location.accuracy > arGpsStack.get(i).accuracy) {
                    location = arGpsStack.get(i);  //더 정밀한 정보가 있으면 변경.
                }
            }
        }

        return location;
    }

    /**
     * Location -> locationModel 변환
     * @param location
     * @return locationModel (위치정보)
     */

    private LocationModel getLocationModel(Location location) {
        LocationModel locationModel = new LocationModel();
        locationModel.provider = location.getProvider();
        locationModel.latitude = location.getLatitude();
        locationModel.longitude = location.getLongitude();
        locationModel.tickCount = SystemClock.elapsedRealtime();
        // Any provider other than gps, such as network or fused, is treated as a Wi-Fi or network
        // fix.
        if (locationModel.provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
            locationModel.isWifiGps = false;
        } else {
            locationModel.isWifiGps = true;
        }
        if(location.hasAccuracy()) {
			locationModel.accuracy = location.getAccuracy();
        }else{
			// 정확도 정보가 없으면 가장 낮은 정밀도로 처리.
			locationModel.accuracy = 100000;
        }

        return locationModel;
    }

	/**
	 * location & timer 의 자원해제.
	 */
	public void clear(){
        if (locationManager != null) {
			locationManager.removeUpdates(networkLocationListener);
			locationManager.removeUpdates(gpsLocationListener);
			// Dropping the manager makes the next requestLocation fetch it again; the stop timer
			// is only cleared while a manager was held.
			locationManager = null;
        stopTimer.removeCallbacksAndMessages(null);
		}
    }

	@Override
	protected void finalize() throws Throwable {
		clear();
		super.finalize();
	}
}
