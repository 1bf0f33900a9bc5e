/*
 * An overlay that shows a confidence percentage and forwards taps on its tips button to the
 * listener given to setListener. The button is wired in onFinishInflate, once the children exist.
 * setConfidence looks up the percent text view on each call.
 */
package com.belviren.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belviren.client.R;

public class LowRecoOverlay extends RelativeLayout {

  private LowRecoOverlayListener listener;

  public static final int LOW_RECO_THRESHOLD = 50;
  public static final String EXTRA_RECO_SCORE = "com.belviren.client.recoscore";

  public LowRecoOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setConfidence(int confidence) {
    TextView percentage = (TextView) findViewById(R.id.percent);
    // Writes the value as a percentage in parentheses; e.g. 42 becomes "(42%)".
    percentage.setText("(" + confidence + "%)");
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    Button tipsButton = (Button) findViewById(R.id.btn_tips);

    tipsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // Reads the listener at tap time, so setListener must have been called before the first
        // tap.
        listener.onTipsTapped();
      }
    });

  }

  public void setListener(LowRecoOverlayListener listener) {
    this.listener = listener;
  }

  public interface LowRecoOverlayListener {
    public void onTipsTapped();
  }

}
