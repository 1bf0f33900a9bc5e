/*
 * Preference whose widget layout holds an ImageView. Visibility and bitmap are stored in fields
 * and pushed to the ImageView whenever a view is created or a setter is called, so values set
 * before the view exists are applied once it is built.
 */
package com.belviren.client.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belviren.client.R;

public class ImagePreference extends Preference {

    private ImageView imageView;
    /**
     * Defaults that are applied when the first view is created: visible, with no bitmap.
     */
    private int visibility = View.VISIBLE;
    private Bitmap bitmap = null;

    public ImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_with_image);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // Replaced on every onCreateView, so the setters always act on the most recently created
        // view.
        imageView = (ImageView) view.findViewById(R.id.preferenceImage);
        updateUI();
        return view;
    }

    @Deprecated
    public ImageView getImageView() {
        return imageView;
    }

    private void updateUI() {
        // Before any view exists the setters only store their values.
        if (imageView != null) {
            imageView.setVisibility(visibility);
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setImageViewVisibility(int visibility) {
        this.visibility = visibility;
        updateUI();
    }

    public void setImageViewBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        updateUI();
    }
}
