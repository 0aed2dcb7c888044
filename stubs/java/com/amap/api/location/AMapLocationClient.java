// Stand-in for the AMap location SDK's AMapLocationClient, written for this project from its callers:
// reports the newest last known position of Android's LocationManager, with its city from Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            listener.onLocationChanged(lastLocation());
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored in this stub, unlike the AMap SDK, where the option sets the locating
     * mode and interval.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        main.removeCallbacks(locate);
        // This stub reports once per call, while the AMap SDK by default keeps reporting at an
        // interval until stopped.
        main.post(locate);
    }

    public void stopLocation() {
        main.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    @SuppressWarnings("MissingPermission")
    private AMapLocation lastLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!lm.getAllProviders().contains(provider)) continue;
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        if (best == null) return new AMapLocation(1, "no last known location", "");
        String city = "";
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) city = found.get(0).getLocality();
            } catch (IOException ignored) {
            }
        }
        return new AMapLocation(0, "", city);
    }
}
