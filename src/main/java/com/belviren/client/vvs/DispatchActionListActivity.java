/*
 * Shows a long toast that joins the dispatch string resource with the intent's
 * "intent_extra_data_key" extra, then finishes at once, so the activity never stays on screen.
 */
package com.belviren.client.vvs;

import android.os.Bundle;
import android.widget.Toast;

import com.belviren.client.R;
import com.belviren.client.ui.VLActivityBase;

public class DispatchActionListActivity extends VLActivityBase {

    public static final String ACTION_DISPATCH = "com.belviren.client.vvs.DISPATCH_ACTION_LIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VVSDispatcher dispatcher = new VVSDispatcher();

        // A missing extra makes getStringExtra return null, which string concatenation renders as
        // "null".
        Toast.makeText(getApplicationContext(),
                getString(R.string.vvs_dispatch) + getIntent().getStringExtra("intent_extra_data_key"),
                Toast.LENGTH_LONG).show();
        finish();
    }

}
