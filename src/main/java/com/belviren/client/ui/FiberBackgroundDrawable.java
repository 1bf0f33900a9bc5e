/*
 * Draws a rounded panel with a dark vertical gradient, a gray outline and a faint tiled texture.
 * The panel is rendered once into a bitmap the size of the bounds, and later draws reuse that
 * bitmap. init builds the two rounded shapes and the tiled shader. draw rebuilds the cache while
 * cacheNeedsUpdate is set, and onBoundsChange sets it only when the size differs from the cached
 * bitmap.
 */
package com.belviren.client.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.belviren.client.R;

public class FiberBackgroundDrawable extends Drawable {

	private ShapeDrawable background;
	private Bitmap cache;
	private boolean cacheNeedsUpdate = true;
	private ShapeDrawable pattern;
	private BitmapDrawable cacheDrawable;
	
	public FiberBackgroundDrawable(Resources res) {
		super();
		init(res);
	}
		
	private void init(Resources res) {
		// Eight values give an x and y radius of 10 for each of the four outer corners; the null
		// arguments mean no inner cut-out.
		background = new ShapeDrawable( new RoundRectShape( new float[] {10,10,10,10,10,10,10,10}, null, null ));
		
		Bitmap bm = BitmapFactory.decodeResource( res, R.drawable.pattern_fiber );
		BitmapShader shader = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		pattern = new ShapeDrawable( new RoundRectShape( new float[] {10,10,10,10,10,10,10,10}, null, null ));
		pattern.getPaint().setShader(shader);
		// Alpha 70 of 255 keeps the texture faint over the gradient.
		pattern.setAlpha(70);
		
		cacheNeedsUpdate = true;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (cacheNeedsUpdate) {	
			// Bitmap.createBitmap throws for a zero width or height, so the bounds must have a
			// size before the first draw.
			cache = Bitmap.createBitmap( getBounds().width(), getBounds().height(), Bitmap.Config.ARGB_8888);
			Canvas cacheCanvas =new Canvas(cache);
			
	        background.setBounds(0, 0, getBounds().width(), getBounds().height());

			Shader gradient  = new LinearGradient( 0, 0, 0, getBounds().height(), 
					new int[]{0xFF3f3f3f, 0xFF000000}, null, Shader.TileMode.CLAMP);

	        background.getPaint().setShader(gradient);
	        background.getPaint().setStyle(Paint.Style.FILL);
	        background.draw(cacheCanvas);
	        
	        // The same shape is reused for the outline, so its shader is cleared first; otherwise
	        // the stroke would paint with the gradient.
	        background.getPaint().setShader(null);
	        background.getPaint().setStyle(Paint.Style.STROKE);
	        background.getPaint().setStrokeWidth(2);
	        background.getPaint().setColor(0xFF505050);
	        background.draw(cacheCanvas);
	        
			// Inset by the 2-pixel stroke width so the texture stays inside the outline.
			pattern.setBounds(new Rect(2, 2, getBounds().width() - 2, 
					getBounds().height() - 2));
	        pattern.draw(cacheCanvas);
	        cacheDrawable = new BitmapDrawable(cache);
	        cacheNeedsUpdate = false;
		}
		// The bitmap was drawn at 0,0, so it is placed at the current bounds, whose origin may
		// differ.
		cacheDrawable.setBounds(getBounds());
		cacheDrawable.draw(canvas);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		if (cache == null || cache.getWidth() != bounds.width() || cache.getHeight() != bounds.height()) {
			cacheNeedsUpdate = true;
		}
	}

}
