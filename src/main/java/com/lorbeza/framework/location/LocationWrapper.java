/*
 * Fetches the device's last known location once through Google Play services and hands it to
 * native code. checkLocation builds a client with this object as its connection and failure
 * listener, then connects, and the outcome arrives later in a callback. onConnected reports the
 * coordinates or their absence and then disconnects, onConnectionFailed reports absence and
 * disconnects, and onConnectionSuspended reconnects. All of these share the client field, which is
 * only created in checkLocation.
 */
package com.lorbeza.framework.location;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;

public class LocationWrapper implements  GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener{

	protected static final String TAG = "LocationWrapper";
	private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private GameActivity m_activity;
    private String mLongitude, mLatitude;
    
    public LocationWrapper(GameActivity activity)
    {
    	m_activity = activity;
    }
    
    public void checkLocation()
    {
    	// Each call builds a new client and replaces the previous reference in the field.
    	mGoogleApiClient = buildGoogleApiClient();
    	mGoogleApiClient.connect();
    }
    
    public void destroy()
    {
    	// Must come after checkLocation, because the client field is only assigned there.
    	if(mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
    }
    
    protected synchronized GoogleApiClient buildGoogleApiClient() {		
    	Application.trace("Building Google API Client");
        return new GoogleApiClient.Builder(m_activity)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build();
    }


	@Override
	public void onConnected(Bundle connectionHint) {
		Application.trace("LocationWrapper::onConnected() reached");
		// Can be null when no cached fix exists, which takes the not-found branch.
		mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) { 
            // Coordinates reach native code as decimal text from String.valueOf, so a longitude of
            // 2.35 is passed as "2.35".
            mLongitude = String.valueOf(mLastLocation.getLongitude());
            mLatitude = String.valueOf(mLastLocation.getLatitude());
            Application.trace("LocationWrapper::onConnected()-> mLongitude: "+ mLongitude);
            Application.trace("LocationWrapper::onConnected()-> mLatitude: "+ mLatitude);
            onLocationFound(mLongitude, mLatitude);
        }else            {
            Application.trace("LocationWrapper::onConnected()-> no location found");
            onLocationNotFound();
        }
		
		// The location is only needed once, so the client is released right away
		mGoogleApiClient.disconnect();
	}
	
	public void onDisconnected()
	{
		Application.trace("LocationWrapper::onDisconnected()");
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Application.trace("LocationWrapper::onConnectionFailed()");
		onLocationNotFound();
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Application.trace("LocationWrapper::onConnectionSuspended()");
        Log.i(TAG, "Connection suspended");
        // Reconnecting sends the result back through onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
		
	}
	
	/**
	 * Declared native, so the bodies come from a loaded native library; calling them before that
	 * library is loaded throws UnsatisfiedLinkError.
	 */
	native public void onLocationFound(String longitude, String latitude);
	native public void onLocationNotFound();
}
