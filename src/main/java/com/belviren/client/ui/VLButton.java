/*
 * Button that swaps its text shadow, and optionally its background, whenever its enabled state
 * changes. The enabled shadow is whatever was last passed to setShadowLayer. The disabled shadow
 * and background come from styled attributes read in the constructor.
 */
package com.belviren.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.belviren.client.R;

public class VLButton extends Button {

	/**
	 * The four enabled-shadow fields are written only by the setShadowLayer override, and they
	 * hold 0 until that is called.
	 */
	private float shadowDX;
	private float shadowDY;
	private float shadowRadius;
	private int shadowColor;
	/**
	 * Disabled-shadow values read from attributes; each read passes the field's current value as
	 * the default, so an absent attribute leaves 0.
	 */
	private int shadowColorDisabled;
	private float shadowRadiusDisabled;
	private float shadowDXDisabled;
	private float shadowDYDisabled;
	private boolean changeEnabledShadowState = true;
	
	private Drawable disabledBackgroundDrawable;
	/**
	 * Captured from the current background the first time the button is disabled, and restored
	 * when it is enabled again.
	 */
	private Drawable enabledBackgroundDrawable;

	public VLButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The numeric indices follow the attribute order of R.styleable.VLButton.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VLButton, 0, 0);
		
		shadowColorDisabled = ta.getColor(0, shadowColorDisabled);
		shadowRadiusDisabled = ta.getFloat(3, shadowRadiusDisabled);
		shadowDXDisabled = ta.getFloat(1, shadowDXDisabled);
		shadowDYDisabled = ta.getFloat(2, shadowDYDisabled);
		
		disabledBackgroundDrawable = ta.getDrawable(4);
		
		// A TypedArray must be recycled once read; the drawable has already been pulled out of it.
		ta.recycle();
	}
	
	/**
	 * @param doIt set to false to keep the shadow unchanged when the enabled state changes
	 */
	public void setChangeEnabledShadowState(boolean doIt){
		changeEnabledShadowState = doIt;
	}
	
	public boolean changeEnabledShadowState(){
		return changeEnabledShadowState;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		if (changeEnabledShadowState) {
			if (enabled){
				super.setShadowLayer(shadowRadius, shadowDX, shadowDY, shadowColor);
			}else{
				super.setShadowLayer(shadowRadiusDisabled, shadowDXDisabled, shadowDYDisabled, shadowColorDisabled);
			}
		}
		
		// The background swap happens only when a disabled drawable was supplied through
		// attributes.
		if (disabledBackgroundDrawable != null) {
			if (enabled) {
				if (enabledBackgroundDrawable != null) {
					setBackgroundDrawable(enabledBackgroundDrawable);
				}
			} else {
				if (enabledBackgroundDrawable == null) {
					enabledBackgroundDrawable = getBackground();
				}
				setBackgroundDrawable(disabledBackgroundDrawable);
			}
		}
	}
	
	@Override
	public void setShadowLayer(float radius, float dx, float dy, int color) {
		// The values are stored after being applied so a later setEnabled(true) can re-apply the
		// same shadow.
		super.setShadowLayer(radius, dx, dy, color);
		
		shadowRadius = radius;
		shadowDX = dx;
		shadowDY = dy;
		shadowColor = color;
	}
}
