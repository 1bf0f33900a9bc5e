/*
 * Draws a microphone icon whose fill rises with audio loudness. setRMSLevel turns a dB reading
 * into a level from 0 to 17 and redraws, and onDraw paints the scaled mic bitmap, then overlays
 * the fill bitmap shifted up by that level. Bitmaps are decoded lazily by setVisibility or
 * preloadCache and dropped by clearCache.
 */
package com.belviren.client.asr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belviren.client.R;

public class MicrophoneImageView extends ImageView {
  private Bitmap fillBitmap, micBitmap;
  private boolean showFill = false;
  private int level = 0;
  private final PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

  public MicrophoneImageView(Context ctx, AttributeSet attribs) {
    super(ctx, attribs);
    setImageDrawable(getResources().getDrawable(R.drawable.car_mic_0));
  }  
  public boolean isOpaque() { return true; }
  
  private void initBitmaps() {
    if(micBitmap==null || fillBitmap==null) {
      micBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_mic_0);
      fillBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_mic_fill);
    } 
  }
  
  public void setVisibility(int v) {
    super.setVisibility(v);
    if(v==View.VISIBLE) {
      initBitmaps();
      showFill=false;
      level=0;
    }
  }
  
  public void reset()  {
    showFill = false;
    level = 0;
  }

  public void preloadCache(){
    initBitmaps();
  }
  
  public void clearCache() {
    fillBitmap = null;
    micBitmap = null;
    showFill = false;
    level = 0;
  }
  
  /**
   *  Sets the fill level from an RMS level in dB, clamped to 0..17 steps above 43 dB.
   */
  public void setRMSLevel(float lev) {
    // Example: 52.7 dB truncates to 52, giving level 9; below 43 dB gives 0 and above 60 dB gives
    // 17.
    int ri = (int)lev - 43;  
    if(ri>17) ri=17;
    if(ri<0) ri=0;
    showFill=true;
    level=ri;
    invalidate();
  }
  
  protected void onDraw(Canvas c) {
    super.onDraw(c);
    if(showFill) {
      Paint p = new Paint();      
      p.setStyle(Paint.Style.FILL);
      int w = getWidth();
      int wf = fillBitmap.getWidth();
      // Centers the fill horizontally; a fill 20 pixels wider than the view starts at x = -10.
      int xf = -(wf-w)/2;
      int yfBot = getHeight();
      int yRange = fillBitmap.getHeight() + 6;
      // Integer division sets the step per level; a 96-pixel fill gives yRange 102 and 6 pixels
      // per level, so level 17 lifts it 102 pixels.
      int yf = yfBot-(yRange/17)*level;            
      float scale = (float)getHeight()/micBitmap.getHeight();
      
      // The separate layer makes SRC_IN keep only the fill pixels that fall inside the mic shape
      // drawn just before.
      int sc = c.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
      int newW = (int)(micBitmap.getWidth()*scale);
      int newX = (getWidth()-newW)/2;      
      Rect r = new Rect(newX, 0, newX+newW, getHeight());
      c.drawBitmap(micBitmap, null, r, p);
      p.setXfermode(mode);
      c.drawBitmap(fillBitmap, xf, yf, p);
      c.restoreToCount(sc);
    }
  }
}
