/*
 * Lifecycle contract for producers of SafeReaderAlerts: a source is created, then started with a
 * target that receives each new alert along with the source, then stopped and destroyed.
 */
package com.belviren.client.safereader;

import android.content.Context;

public interface SafeReaderAlertSource {
  public interface SafeReaderAlertTarget {
    void onNewSafeReaderAlert(SafeReaderAlert req, SafeReaderAlertSource source);
  }
  
  void onCreate(Context context);
  void onDestroy(Context context);
  void onStart(Context context, SafeReaderAlertTarget alertTarget);
  void onStop(Context context);
  String getName();
}
