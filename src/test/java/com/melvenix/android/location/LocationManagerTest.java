/*
 * Checks both outcomes of the app's LocationManager against Robolectric's shadow of the system
 * location service. With the GPS and network providers both disabled, startLocation must report
 * ERROR_NO_PROVIDER through locationFail. After GPS is enabled and location is started again, a
 * simulated fix must reach locationSuccess as a KDLocation once the main looper has run.
 */
package com.melvenix.android.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** Device location: the first fix of an enabled provider reaches the callback; no provider is an error. */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

  @Test
  public void fixOrNoProvider() {
    Context ctx = RuntimeEnvironment.getApplication();
    android.location.LocationManager system = (android.location.LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    ShadowLocationManager shadow = shadowOf(system);
    // Holds whatever the callback delivered last, either an Integer error code or a KDLocation, so
    // the second phase overwrites the first phase's result.
    final Object[] got = new Object[1];
    LocationManager manager = LocationManagerFactory.getLoactionManager(ctx);
    manager.setLocationCallback(new LocationCallback() {
      public void locationSuccess(KDLocation location) { got[0] = location; }
      public void locationFail(int errorCode, String errorMessage) { got[0] = errorCode; }
    });

    shadow.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
    shadow.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
    manager.startLocation();
    // Nothing has idled the looper yet, so the no-provider failure must already have arrived by
    // the time startLocation returns.
    assertEquals(LocationManager.ERROR_NO_PROVIDER, got[0]);

    shadow.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    manager.startLocation();
    Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
    fix.setLatitude(22.5);
    fix.setLongitude(114.0);
    shadow.simulateLocation(fix);
    // The fix reaches the callback through the main looper, so pending work is run before got[0]
    // is read.
    shadowOf(Looper.getMainLooper()).idle();
    // The 1e-9 tolerance compares the double latitude 22.5.
    assertEquals(22.5, ((KDLocation) got[0]).getLatitude(), 1e-9);
  }
}
