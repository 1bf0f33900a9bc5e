package com.belviren.client.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.belviren.client.R;

public class SetupKeyboardScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must define button_open_settings and button_change_keyboard, or findViewById
        // returns null and setting the listener throws.
        setContentView(R.layout.help_setup_keyboard);

        setTitle("Keyboard Setup");

        /*
         * Wire up the button click handlers.
         */
        findViewById(R.id.button_open_settings).setOnClickListener(new View.OnClickListener() {
            /*
             * (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            public void onClick(View v) {
                // Opens the system input method settings, where a keyboard has to be enabled
                // before the picker will list it.
                startActivity(new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS));
            }
        });
        findViewById(R.id.button_change_keyboard).setOnClickListener(new View.OnClickListener() {
            /*
             * (non-Javadoc)
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            public void onClick(View v) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getSystemService can return null; the tap then does nothing instead of crashing.
                if (im != null) {
                    im.showInputMethodPicker();
                }
            }
        });
    } // end onCreate.

    /**
     * Does a default conversion of the source textview text to html
     * and applies it to the given resource id textview.
     *
     * @param id Resource id of the textview
     */
    void applyHtml(int id) {
        TextView tv = (TextView)findViewById(id);
        tv.setText(Html.fromHtml(tv.getText().toString()));
    }

} // end SetupKeyboardScreen.
