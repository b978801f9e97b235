/*
 * Checks whether the device's GPS provider is on. If it is off, it asks Google Play services to
 * show the system dialog for turning location on, then reports the outcome to the caller through
 * the activity result. onCreate picks the path: with GPS on, or with no GPS hardware, it sets
 * RESULT_OK and finishes; otherwise enableLoc connects a GoogleApiClient whose onConnected checks
 * the location settings and launches the resolution dialog. onActivityResult maps the user's
 * answer to RESULT_OK or RESULT_CANCELED and finishes after a short delay, and onPause disconnects
 * the client once the activity is finishing. isGpsOn and hasGPSDevice let other code run the same
 * checks without starting the activity.
 */
package net.welvofen.vkwaiv.gps.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.List;

import kr.co.jalrelin.lib.common.util.LogUtil;

public class MapActivity extends Activity
{
	private static final String TAG = "vk_gps, MapActivity, ";
	private GoogleApiClient googleApiClient;
	/**
	 * startResolutionForResult passes this request code, and onActivityResult acts only on results
	 * that carry it.
	 */
	static final int REQUEST_LOCATION = 199; //setResultCallback 에서 Activity 호출시 requestCode

	/**
	 * Hands the launching intent back unchanged as the result data; str is used only in the log
	 * line.
	 */
	private void setResultOK(String str)
	{
		LogUtil.info(TAG + "setResultOK, where: " + str);
			setResult(RESULT_OK,getIntent());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		/** vk_gps - Activity recreate 방지예외처리 **/
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			// Android 8.0(API 26) 에서는 화면 방향을 지정하지 않음
		}else{
			// Portrait is locked on every API level except 26, and the override of
			// setRequestedOrientation below skips API 26 as well.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		LogUtil.lifeCycle(TAG + "onCreate");

		// A touch outside the window finishes the activity without any setResult call, so the
		// caller gets Android's default RESULT_CANCELED.
		setFinishOnTouchOutside(true);

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Gps가 켜져있고 Gps 사용 가능 디바이스인 경우
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && true == hasGPSDevice(this))
		{
			LogUtil.info(TAG + "onCreate, Gps already enabled, 1");
			setResultOK("Gps already enabled, 1");
			finish();
		}

		// 테블릿처럼 Gps를 지원하지 않는 하드웨어의 경우
		if(false == hasGPSDevice(this)) {
			LogUtil.error(TAG + "onCreate, Gps not Supported");
		}

		// Gps가 켜져있지 않고 Gps 사용 가능 디바이스인 경우		
		if(false == locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && true == hasGPSDevice(this))
		{
			LogUtil.info(TAG + "onCreate, Gps not enabled");
			// Reached only when GPS hardware exists but the provider is off; the activity then
			// stays open until onActivityResult finishes it.
			enableLoc();
		}
		else
		{
			LogUtil.info(TAG + "onCreate, Gps already enabled, 2");
			// This branch covers both GPS already on and devices with no GPS hardware, so a device
			// without GPS is reported as RESULT_OK.
			setResultOK("Gps already enabled, 2");
			finish();
		}
	}	
		
	// Gps 사용가능한지 여부
	public static boolean isGpsOn(Context ctx)
	{
		// Makes the same decision as onCreate without opening any dialog: it returns false only
		// when GPS hardware exists and the provider is off, and true both when GPS is on and when
		// there is no GPS hardware.
		LocationManager locationManager = (LocationManager) ctx.getSystemService(LOCATION_SERVICE);

		// Gps가 켜져있고 Gps 사용 가능 디바이스인 경우
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && true == hasGPSDevice(ctx))
		{
			return true;
		}

		// 테블릿처럼 Gps를 지원하지 않는 하드웨어의 경우
		if(false == hasGPSDevice(ctx))
		{
		}

		// Gps가 켜져있지 않고 Gps 사용 가능 디바이스인 경우		
		if(false == locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && true == hasGPSDevice(ctx))
		{
			LogUtil.error(TAG + "Gps already enabled");
			return false;
		}
		else
		{
			LogUtil.error(TAG + "Gps already enabled");
			return true;
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		/** vk_gps - Android 8.0(API 26) 화면전환 관련 예외처리 **/
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			// Android 8.0(API 26) 에서는 화면 방향을 지정하지 않음
		}else {
			// On API 26 every orientation request, including the one from onCreate, is dropped
			// here.
			super.setRequestedOrientation(requestedOrientation);
		}
	}

	// 단말기의 하드웨어에서 Gps를 지원하는지 여부
	public static boolean hasGPSDevice(Context context) {
		// A GPS provider that exists but is switched off still counts, because all providers are
		// listed, not only enabled ones; a null manager or provider list gives false.
		final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if(mgr == null)
			return false;
		final List<String> providers = mgr.getAllProviders();
		if(providers == null)
			return false;
		return providers.contains(LocationManager.GPS_PROVIDER);
	}

	private void enableLoc() {

		// The null check means repeated calls build and connect only one client.
		if(googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

				@Override
				public void onConnected(Bundle bundle) {
					LogUtil.lifeCycle(TAG + "onConnected");

					// High accuracy with a 30000 ms interval and a 5000 ms fastest interval; the
					// request only feeds the settings check, and no location updates are requested
					// here.
					LocationRequest locationRequest = LocationRequest.create();
					locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					locationRequest.setInterval(30 * 1000);
					locationRequest.setFastestInterval(5 * 1000);
					LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

					// Asks for the settings dialog to be shown to the user.
					builder.setAlwaysShow(true);

					PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

					result.setResultCallback(new ResultCallback<LocationSettingsResult>()
					{
						@Override
						public void onResult(LocationSettingsResult result)
						{
							final Status status = result.getStatus();
							// Only RESOLUTION_REQUIRED is acted on; any other status code does
							// nothing here.
							switch(status.getStatusCode())
							{
							case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: // GPS 설정 Off
								try
								{
									// Shows the system dialog; the user's answer arrives in
									// onActivityResult with REQUEST_LOCATION.
									status.startResolutionForResult(MapActivity.this, REQUEST_LOCATION);

								}
								catch (IntentSender.SendIntentException e)
								{
									LogUtil.error(TAG + "setResultCallback, onResult, SendIntentException", e);
								}
								break;
							}
						}
					});
				}

				@Override
				public void onConnectionSuspended(int i) {
					// Reconnects the same client, so onConnected runs the settings check again.
					googleApiClient.connect();
				}
			}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

				@Override
				public void onConnectionFailed(ConnectionResult connectionResult) {
					// The failure is only logged, and the activity stays open.
					LogUtil.error(TAG + "Location error " + connectionResult.getErrorCode());
				}
			}).build();
			googleApiClient.connect();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		LogUtil.lifeCycle(TAG + "onPause");

		// The animation override and the disconnect happen only when the activity is finishing; a
		// pause for any other reason keeps the client connected.
		if (isFinishing())
		{
			LogUtil.lifeCycle(TAG + "onPause, isFinishing is true.");
            overridePendingTransition(0, 0);
			if (googleApiClient != null)
			{
				googleApiClient.disconnect();
			}
		}
	}

    @Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {    
		super.onActivityResult(requestCode, resultCode, data);

		LogUtil.lifeCycle(TAG + "onActivityResult");

        // Other request codes, and result codes other than OK and CANCELED, leave the result unset
        // and the activity open.
        if( requestCode == REQUEST_LOCATION  ) 
        {   
            switch( resultCode )
            {
            	case Activity.RESULT_OK:
            	{   
                    // ON 클릭 한 경우
					LogUtil.info(TAG + "onActivityResult, GPS 설정팝업 - '확인' 누름");
					setResultOK( "onActivityResult, RESULT_OK");
					finishDelay();
            		break;    
            	}
            	case Activity.RESULT_CANCELED:
            	{   
                    // OFF 클릭 한 경우
					LogUtil.info(TAG + "onActivityResult, GPS 설정팝업 - '아니오' 누름");
					setResult(Activity.RESULT_CANCELED,getIntent());
					finishDelay();
            		break;    
            	}
            }
        }
    }

	/**
	 * vk_gps - finish 를 지연 처리
	 */
	private void finishDelay(){
		// The Handler is bound to the thread that creates it, here the main thread because
		// onActivityResult runs there, so finish() runs on that thread 100 ms later.
		new Handler().postDelayed(new Runnable() { // UI Thread 에서 동작 함.
			@Override
			public void run() {
				finish();
			}
		}, 100);
	}
}
