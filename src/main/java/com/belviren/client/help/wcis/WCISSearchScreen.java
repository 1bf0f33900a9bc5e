/*
 * Web-search detail page: sets the wcis_search layout and title, then calls initScreen, which
 * needs that layout in place.
 */
package com.belviren.client.help.wcis;

import android.os.Bundle;

import com.belviren.client.R;

public class WCISSearchScreen extends WCISDetailScreen {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wcis_search);

        setTitle("Web Search");
        
        initScreen();
    }

} // end WCISSearchScreen.
