package app.task;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.drarovel.farmaan.MainActivity;

/**
 * Reports at most one fix. The flag state.done is shared with the timeout in CallbackTask kind 0, so
 * only one of the two ever answers. The activity argument is not stored.
 */
public final class OneShotLocationListener implements LocationListener {
    public final state.DoneFlag state;
    public final LocationManager manager;
    public final methodchannel.MethodResult callback;

    public OneShotLocationListener(state.DoneFlag state, LocationManager lm, methodchannel.MethodResult callback, MainActivity activity) {
        this.state = state;
        this.manager = lm;
        this.callback = callback;
    }

    @Override
    public final void onLocationChanged(Location l) {
        // only the first fix is reported
        if (this.state.done) {
            return;
        }
        // The flag is set before removing updates and reporting, so a later fix or the timeout
        // returns early.
        this.state.done = true;
        try {
            // A failure here is ignored, and the fix is still reported.
            this.manager.removeUpdates(this);
        }
        catch (Throwable t) {}
        this.callback.success(MainActivity.buildLocationResult("ok", l));
    }

    /**
     * Provider changes are ignored. Only a fix or the timeout completes the request.
     */
    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
