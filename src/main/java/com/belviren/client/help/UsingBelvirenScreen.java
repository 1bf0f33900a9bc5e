package com.belviren.client.help;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.belviren.client.R;

public class UsingBelvirenScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_using_belviren);

        setTitle("Using Belviren");

        // Must come after setContentView so example_1 exists; its plain text is treated as markup
        // and replaced by the rendered result.
        applyHtml(R.id.example_1);
    }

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

} // end UsingBelvirenScreen.
