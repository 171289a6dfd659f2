package unnamed;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.EventAction;
import tiny.lib.misc.utils.EventInvoker;

/**
 * Single shared tracker built through App.createInstance; listens for coarse updates while any
 * FixListener is registered.
 */
public abstract class LocationTracker
  implements LocationListener
{  
  private static LocationTracker          instance;    
  private LocationManager                 locationManager;
  private boolean                         registered;
  private GpsFix                         latestFix;    
  private GpsFix                         publishedFix;
  private Handler                         handler;
  private EventInvoker      registry;
  private EventAction dispatcher = new FixDispatcher(this); 
  
  /**
   * Get the shared tracker instance, creating it on first use.
   * @return tracker instance
   */
  public static synchronized LocationTracker getInstance()
  {
    if (instance == null)
    {
      instance = App.createInstance(LocationTracker.class);
      // The stored fix comes first; publishedFix is a separate copy so later changes to latestFix
      // can be detected.
      instance.latestFix = instance.loadStoredFix();
      instance.publishedFix = new GpsFix(instance.latestFix);
    }
    return instance;
  }
 
  protected LocationTracker()
  {
    super();
    registry = new EventInvoker(App.getHandler(), dispatcher);
    locationManager = (LocationManager)App.getSystemService(Context.LOCATION_SERVICE);
    
    // Daemon thread whose looper receives location callbacks, keeping them off the main thread.
    HandlerThread thread = new HandlerThread("location-updater");
    thread.setDaemon(true);
    thread.start();
    handler = new Handler(thread.getLooper());    
  }
   
  /**
   * Get best provider.
   * @return best provider
   */
  public final String bestProvider()
  {
    Criteria criteria = new Criteria();
    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    return locationManager.getBestProvider(criteria, true);
  }
  
  /**
   * Registers at most once; asks for updates every 300000 ms (5 minutes) or 1000 m.
   */
  private void requestUpdates(String provider)
  {
    synchronized (this)
    {
      if (!registered)
      {        
        if (provider == null)
          provider = bestProvider();        
        
        if (provider == null)
          Logger.log("Location provider for COARSE returned null");
        else
        {
          locationManager.requestLocationUpdates(
              provider, 
              300000L, 
              1000.0F, 
              this, handler.getLooper());        
          registered = true;
          Logger.d("location_coarse registered");
        }
      }
    }
  }
 
  /**
   * Stop updates when no listeners remain, otherwise request them.
   */
  public final void refresh()
  {
    if (registry.isEmpty())
      stopUpdates();
    else
      requestUpdates(null);
  }
  
  private void stopUpdates()
  {
    boolean updateFix = false;
    synchronized (this)
    {
      if (registered)
      {        
        locationManager.removeUpdates(this);
        registered = false;
        updateFix = true;
        Logger.d("location_coarse unregister");        
      }
    }
    // After unregistering, the last received fix is published if it differs.
    if (updateFix)
      if (!publishedFix.equals(latestFix))
      {
        publishedFix.copyFrom(latestFix);
        onFixChanged(publishedFix);
      }    
  }
 
  /**
   * Publish the latest fix if it differs from the published one.
   */
  public final void publishIfChanged()
  {
    if (!publishedFix.equals(latestFix))
    {
      publishedFix.copyFrom(latestFix);
      onFixChanged(publishedFix);
    }    
  }
  
  /**
   * Request location update.
   * @param forceGps set to true to request updates even when the last known location is recent
   */
  public final void requestFix(boolean forceGps)
  {
    String bestProvider = bestProvider();
        
    Location location = bestProvider != null? locationManager.getLastKnownLocation(bestProvider) : null;
    if (location != null)    
      latestFix.update(location);
    
    // A cached location up to 10 minutes old is delivered at once unless forceGps is set;
    // otherwise live updates are started.
    if (((System.currentTimeMillis() - latestFix.timeMillis) <= 600000) && !forceGps && (location != null))
    {
      latestFix.update(location);
      registry.fire(latestFix);
    }
    else
      requestUpdates(bestProvider);
  }
 
  /**
   * Get latest received fix.
   * @return latest received fix
   */
  public final GpsFix getLatestFix()
  {
    return latestFix;
  }
  
  /**
   * Add listener to location tracker.
   * It also requests coarse updates upon adding listener
   * @param fixListener fix listener
   */
  public final void addListener(Object fixListener)
  {
    registry.register(fixListener);
    requestUpdates(null);
  }
 
  /**
   * Remove listener from location tracker.
   * Upon removal of the last listener the updates are stopped
   * @param locationListener listener 
   */
  public final void removeListener(Object locationListener)
  {
    registry.unregister(locationListener);
    if (registry.isEmpty())     
      stopUpdates();    
  }
  
  protected abstract void onFixChanged(GpsFix fix);
  
  protected abstract GpsFix loadStoredFix();
  
  // LocationListener
  @Override
  public void onLocationChanged(Location location)
  {
    latestFix.update(location);
    Logger.d("locationChanged to %s", latestFix);
    registry.fire(latestFix);
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras)
  {
  }

  @Override
  public void onProviderEnabled(String provider)
  {
    Logger.d("provEnabled %s", provider);
  }

  @Override
  public void onProviderDisabled(String provider)
  {
    Logger.d("provDisabled %s", provider);
  }
}
