package com.belviren.client.util;

import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Utility class for device specific information.
 * An abstract factory with concrete classes that
 * understand how to get API-level-dependent 
 * device information.
 *
 */
public abstract class DeviceUtil
{

  /**
   * Creates the correct instance of the device
   * utilities.
   */
  public static DeviceUtil newInstance()
  {
    DeviceUtil detector;
    // Display.getRotation() exists from SDK 8. Older devices fall back to getOrientation().
    if ( Build.VERSION.SDK_INT < 8 )
    {
      detector = new EclairDeviceUtil();
    }
    else
    {
      detector = new FroyoDeviceUtil();
    }
    return detector;
  }  

  /**
   * Subclasses must implement this method according
   * to their knowledge of device-specific 
   * information and assumptions.
   * @param wm
   * @return {@code true} if the display is in
   *     portrait mode
   */
  public abstract boolean isPortrait( WindowManager wm );


  /**
   * FroyoDeviceUtil uses the newer API (API 8)
   * Display.getRotation().
   */
  private static class FroyoDeviceUtil extends DeviceUtil
  {

    @Override
    public boolean isPortrait( WindowManager wm )
    {
      int rotation = wm.getDefaultDisplay().getRotation();
      // This treats rotations 0 and 180 as portrait and 90 and 270 as landscape. That assumes the
      // device's natural orientation is portrait.
      return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
    }

  }

  /**
   * EclairDeviceUtil uses the old API (API 7) that it had to use
   * Display.getOrientation(), which makes the code more verbose
   * (and error prone) than the Froyo implementation.
   */
  private static class EclairDeviceUtil extends DeviceUtil
  {

    @Override
    public boolean isPortrait( WindowManager wm )
    {
      boolean result = true;
      final Display display = wm.getDefaultDisplay();
      final int orient = display.getOrientation();
      if ( orient == Surface.ROTATION_90 || orient == Surface.ROTATION_270 )
      {
        // if the screen has been rotated side-to-side,
        // we cannot easily tell whether it's portrait;
        // however, since these are generally taller than wide,
        // assume that it's in portriat mode.
        result = true;
      }
      else if ( orient == Surface.ROTATION_0 )
      {
        // At rotation 0 the actual size decides: wider than tall is landscape, and a square
        // display counts as portrait.
        if ( display.getWidth() > display.getHeight() )
        {
          result = false;
        }
      }
      else
      {
        // ROTATION_180 lands here and is reported as not portrait.
        result = false;
      }
      return result;
    }

  }
  
  
}
