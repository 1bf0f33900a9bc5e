/*
 * Static helpers for Android views: converting dips to pixels, putting the system wallpaper behind
 * an activity, measuring text widths, cloning layout parameters, walking view trees, and feeding
 * speech recognition into an EditText. The tree walkers descend depth-first through nested
 * ViewGroups and act only on leaf views. insertSpeech fills the SRContext held by
 * RecognitionManager, installs a result dispatcher, then starts recognition. The dispatcher later
 * inserts the recognized text at the cursor position that was captured when insertSpeech was
 * called.
 */
package com.belviren.client.ui;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.asr.ResultDispatcher;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.recognizer.results.TaggedResults;

public abstract class UIUtils 
{
	/**
	 * Intentionally empty; no pattern is applied.
	 */
	public static void addFiberPatternToShapeDrawable(ShapeDrawable d, Resources resources) 
	{
	 
	}
	
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel for non-negative input. At density
	 * 1.5, 10 dips gives 15.5 and returns 15, and 3 dips gives 5.0 and returns 5.
	 */
	public static int convertDipsToPixels(Resources resources, int dips)
	{
		float scale = resources.getDisplayMetrics().density;
		return (int) (dips * scale + 0.5f);
	}

    public static void setActivityBackgroundToSystemWallpaper(Activity activity){
    	// When the wallpaper manager returns no drawable, nothing changes and the window keeps its
    	// current background.
    	final Drawable wallPaperDrawable = WallpaperManager.getInstance(activity).getDrawable();
		if(wallPaperDrawable != null){
		   	activity.getWindow().setBackgroundDrawable(wallPaperDrawable);
		}
    }
    
	/**
	 * Measures with unspecified specs, so the result is the width the current text wants rather
	 * than one bounded by a parent. It calls measure on the view directly, outside a layout pass.
	 */
	public static int getWidthOfPromptInTextView(TextView textView){
		textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return textView.getMeasuredWidth();
	}
	
	// Grows a blank string until it is wider than the given width (at most 15 characters), then adds one more space
	public static String getBlankTextStringWithMinWidth(int width, TextView textView){
		String ret = " ";
		while(true){
			// Each pass overwrites the view's text, and the last blank string stays in the view
			// afterwards, so a caller that needs the old text has to set it again.
			textView.setText(ret);
			textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int currentWidth = textView.getMeasuredWidth();
			// The returned length runs from 2 to 16. If one space is already wider than width, the
			// loop stops at once and the final append adds a second space. At most the loop
			// reaches 15 characters and the append makes 16.
			if(currentWidth <= width && ret.length() < 15){
				ret += " ";
			}else{
				break;
			}
		}
		ret += " ";
		return ret;
	}
	
	
	/**
	 * Builds a new params object of the same layout type and copies its fields across, so one
	 * view's settings can be given to another without both holding the same instance.
	 */
	public static LayoutParams copyLayoutParams(LayoutParams origLP)
	{
		LayoutParams copyLP;
		if (origLP instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams origRelativeLP = (RelativeLayout.LayoutParams)origLP;
			// origLP is typed as the base class, so the base-type constructor is used here; it
			// brings width and height, while the alignment flag and rules are copied by hand.
			copyLP = new RelativeLayout.LayoutParams(origLP);
			RelativeLayout.LayoutParams copyRelativeLP = (RelativeLayout.LayoutParams)copyLP;
			copyRelativeLP.alignWithParent = origRelativeLP.alignWithParent;
			copyRelativeLP.layoutAnimationParameters = origRelativeLP.layoutAnimationParameters;
			int[] rules = origRelativeLP.getRules();
			// The rules array is indexed by verb, so re-adding each index with its stored value
			// rebuilds the same rule set on the copy.
			for (int i = 0; i < rules.length; i++) {
				copyRelativeLP.addRule(i, rules[i]);
			}
		} else if (origLP instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams origLinearLP = (LinearLayout.LayoutParams)origLP;
			// As in the RelativeLayout branch, the base-type constructor gives only width and
			// height, so gravity and weight are set afterwards.
			copyLP = new LinearLayout.LayoutParams(origLP);
			LinearLayout.LayoutParams copyLinearLP = (LinearLayout.LayoutParams)copyLP;
			copyLinearLP.gravity = origLinearLP.gravity;
			copyLinearLP.layoutAnimationParameters = origLinearLP.layoutAnimationParameters;
			copyLinearLP.weight = origLinearLP.weight;
		} else if (origLP instanceof FrameLayout.LayoutParams) {
			//FrameLayout does not implement a copy constructor!
			FrameLayout.LayoutParams origFrameLP = (FrameLayout.LayoutParams)origLP;
			// The cast selects the MarginLayoutParams constructor; gravity is then copied by hand.
			copyLP = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams)origFrameLP);
			FrameLayout.LayoutParams copyFrameLP = (FrameLayout.LayoutParams)copyLP;
			copyFrameLP.gravity = origFrameLP.gravity;
			copyFrameLP.layoutAnimationParameters = origFrameLP.layoutAnimationParameters;
		} else {
			copyLP = new LayoutParams(origLP);
		}
		
		// The three subclass branches each produce margin-capable copies, and the four margins are
		// written into them here, after the type-specific fields.
		if (origLP instanceof MarginLayoutParams) {
			MarginLayoutParams origMarginLP = (MarginLayoutParams)origLP;
			MarginLayoutParams copyMarginLP = (MarginLayoutParams)copyLP;
			copyMarginLP.bottomMargin = origMarginLP.bottomMargin;
			copyMarginLP.topMargin = origMarginLP.topMargin;
			copyMarginLP.leftMargin = origMarginLP.leftMargin;
			copyMarginLP.rightMargin = origMarginLP.rightMargin;
		}
		
		return copyLP;
	}
	
	/**
	 * A RelativeLayout that has no params yet is treated as filling its parent in both directions.
	 * Any other view without params passes null on to copyLayoutParams.
	 */
	public static LayoutParams copyLayoutParamsFromView(View v)
	{
		LayoutParams lp = v.getLayoutParams();
		if ((lp == null) && (v instanceof RelativeLayout)) {
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		return copyLayoutParams(lp);
	}
	
	/**
     * Special Helper Function for taking care of speech insertion into text views
     *
     * @param fieldID
     *            ID of the text field
     * @param ctxt
     *            The context of the destination activity where the results should be displayed
     * @param textView
     *            The text field the recognized text is inserted into, at the current cursor position
     */
    public static void  insertSpeech (final String fieldID, final Activity ctxt, final EditText textView)
    
    {
    
    	RecognitionManager target = RecognitionManager.getInstance();
		
		// The field ID, cursor position and current text written here describe to the recognizer
		// where the result will be placed.
		SRContext srContext = target.getSRContext();        
                srContext.setFieldContext("Belviren");
                srContext.setFieldID(fieldID);
               
                // Captured once and kept final, so the handler inserts at this position even if
                // the user moves the cursor while recognition runs.
                final int currentCursorPosition = textView.getSelectionStart();
                    
            	srContext.setCursorPos(currentCursorPosition);
                    
                srContext.setCurText(textView.getText().toString());
                // Installed before resetDialogs and initiateRecognition, so the response to this
                // recognition reaches this dispatcher.
                RecognitionManager.setResultDispatcher(new ResultDispatcher() {
                	
                    @Override
					public boolean resultHandler(final SRRecognitionResponse response) {
                    	
                    		// Android views may only be changed on the UI thread, so the insertion
                    		// is posted to ctxt. resultHandler returns true without waiting for
                    		// that work.
                    		ctxt.runOnUiThread(new Runnable() {
                    			
                                @Override
                                public void run() {
                               
                                        // Null or error responses, and null or empty results,
                                        // leave the text untouched.
                                        if (response == null || response.isError()) {
                                        	
                                        } else {
                                        	TaggedResults tg = response.getResults();
                                            if (tg == null || tg.isEmpty()) {
                                            	
                                            }
                                            else
                                            {
                                                String resultString = tg.getUttResults().getString();
                                                if (currentCursorPosition > 0) {
               	                            }
                                            // Example: with the cursor at 4 and the result
                                            // "hello", the text goes in at 4 and the cursor moves
                                            // to 9, just after the inserted word.
                                            textView.getText().insert(currentCursorPosition,
                                                          resultString);
                                           textView.setSelection(currentCursorPosition + resultString.length()); 	
                                            }
                                        }
                                    }
                                     
                            });
                            return true;
                            }
                       

                });
                RecognitionManager.resetDialogs();

                
                RecognitionManager.initiateRecognition(ctxt);
       
    }
    
    /**
     * Re-parses the view's current string as HTML; calling toString first drops any spans the text
     * already had. EditText and Button are TextViews and so are included, while other views are
     * ignored.
     */
    public static void setHTMLForView(View view)
    {
    	if (view instanceof TextView) {
    		TextView tv = (TextView) view;
    		tv.setText(Html.fromHtml(tv.getText().toString()));
    	}
    }
    
    public static void setHTMLForViewsInGroup(ViewGroup viewGroup)
    {
    	final int childCount = viewGroup.getChildCount();
        // Recurses into nested groups, and the group views themselves are never passed to
        // setHTMLForView.
        for (int i = 0; i < childCount; i++) {
            final View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                setHTMLForViewsInGroup((ViewGroup)v);
            } else {
            	setHTMLForView(v);
            }
        }
    }
    
    /**
     * Only Button leaves receive the listener, and they all share the same listener instance.
     */
    public static void setClickListenerOnButtonsInGroup(OnClickListener listener, ViewGroup viewGroup)
    {
    	final int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
            	setClickListenerOnButtonsInGroup(listener, (ViewGroup)v);
            } else {
            	if (v instanceof Button) {
            		((Button)v).setOnClickListener(listener);
            	}
            }
        }
    }
    
    /**
     * Clickability is read at call time, so views made clickable later get no listener. ViewGroups
     * are descended into but are never given the listener themselves.
     */
    public static void setClickListenerOnClickableViewsInGroup(OnClickListener listener, ViewGroup viewGroup)
    {
    	final int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
            	setClickListenerOnClickableViewsInGroup(listener, (ViewGroup)v);
            } else {
            	if (v.isClickable()) {
            		v.setOnClickListener(listener);
            	}
            }
        }
    }
    
}
