package cz.syrerio.app.photoreporter.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Follows the GPS and network providers. Each fix is reported with onLocationFind, then turned
 * into a street address by the Geocoder off the main thread and reported with onLocationSet. When
 * no address can be found the address is an empty string.
 */
public class MyLocationListener implements LocationListener
{
    private static final long MIN_TIME_MS = 1000;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnMyLocationListener mOnMyLocationListener;
    private boolean mRequesting = false;

    public MyLocationListener(Context context, LocationManager locationManager)
    {
        mContext = context;
        mLocationManager = locationManager;
    }

    public void setOnMyLocationListener(OnMyLocationListener onMyLocationListener)
    {
        mOnMyLocationListener = onMyLocationListener;
    }

    /**
     * Starts updates from every enabled provider. Without a location permission nothing starts.
     */
    public void getLocation() throws SecurityException
    {
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        if (mRequesting)
            return;
        if (mOnMyLocationListener != null)
            mOnMyLocationListener.onLocationStart();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
        {
            if (mLocationManager.isProviderEnabled(provider))
            {
                mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, this, Looper.getMainLooper());
                mRequesting = true;
            }
        }
    }

    public void removeUpdates()
    {
        mLocationManager.removeUpdates(this);
        mRequesting = false;
    }

    @Override
    public void onLocationChanged(@NonNull Location location)
    {
        if (mOnMyLocationListener != null)
            mOnMyLocationListener.onLocationFind(location);
        new Thread(() ->
        {
            final String address = getAddress(location);
            mHandler.post(() ->
            {
                if (mOnMyLocationListener != null && mRequesting)
                    mOnMyLocationListener.onLocationSet(location, address);
            });
        }).start();
    }

    private String getAddress(Location location)
    {
        if (!Geocoder.isPresent())
            return "";
        try
        {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty())
            {
                Address address = addresses.get(0);
                StringBuilder text = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                {
                    if (i > 0)
                        text.append(", ");
                    text.append(address.getAddressLine(i));
                }
                return text.toString();
            }
        }
        catch (IOException | IllegalArgumentException e)
        {
            Timber.d(e);
        }
        return "";
    }

    public interface OnMyLocationListener
    {
        void onLocationStart();

        void onLocationFind(Location location);

        void onLocationSet(Location location, String address);
    }
}
