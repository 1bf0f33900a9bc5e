package com.belviren.client.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer between startListening and stopListening and tells its listener when
 * the phone is shaken: a few jolts well above gravity, close together. One shake is reported once.
 */
public class ShakeMotionDetector implements SensorEventListener {

  public interface ShakeMotionDetectorListener {
    void onShakeDetected();
  }

  // a jolt is an acceleration of more than twice gravity
  private static final float JOLT_THRESHOLD_G = 2.0f;
  // this many jolts, each within JOLT_GAP_NS of the one before, make a shake
  private static final int JOLTS_PER_SHAKE = 3;
  private static final long JOLT_GAP_NS = 500 * 1000000L;
  // after a shake, jolts are ignored this long, so one shake is reported once
  private static final long SHAKE_QUIET_NS = 1000 * 1000000L;

  private ShakeMotionDetectorListener listener;
  private final SensorManager sensorManager;
  private final Sensor accelerometer;
  private boolean isListening = false;

  private int joltCount = 0;
  private long lastJoltTime = 0;
  private long lastShakeTime = 0;

  public ShakeMotionDetector(ShakeMotionDetectorListener listener, Context context) {
    this.listener = listener;
    sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    accelerometer = (sensorManager == null) ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
  }

  /**
   * Does nothing on a device without an accelerometer.
   */
  public synchronized void startListening() {
    if (!isListening && accelerometer != null && listener != null) {
      joltCount = 0;
      isListening = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }
  }

  public synchronized void stopListening() {
    if (isListening) {
      sensorManager.unregisterListener(this);
      isListening = false;
    }
  }

  public synchronized void destroy() {
    stopListening();
    listener = null;
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    ShakeMotionDetectorListener shaken = null;
    synchronized (this) {
      if (!isListening || event.values.length < 3) {
        return;
      }
      float x = event.values[0];
      float y = event.values[1];
      float z = event.values[2];
      double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
      long now = event.timestamp;

      if (g < JOLT_THRESHOLD_G || (lastShakeTime != 0 && now - lastShakeTime < SHAKE_QUIET_NS)) {
        return;
      }
      if (now - lastJoltTime > JOLT_GAP_NS) {
        joltCount = 0;
      }
      joltCount++;
      lastJoltTime = now;

      if (joltCount >= JOLTS_PER_SHAKE) {
        joltCount = 0;
        lastShakeTime = now;
        shaken = listener;
      }
    }
    // called outside the lock, since the listener may stop this detector
    if (shaken != null) {
      shaken.onShakeDetected();
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}
