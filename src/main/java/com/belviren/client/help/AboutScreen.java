/*
 * Shows the about screen: two buttons open the terms-of-service and privacy-policy addresses, read
 * from string resources, in whatever app handles ACTION_VIEW, and two text views show the version
 * with advertising status suffixes and the device id.
 */
package com.belviren.client.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.ads.AdvertisingManager;
import com.belviren.client.recognizer.ClientMeta;
import com.belviren.client.ui.VLActivityBase;

/**
 * About screen: version, device id and links to the terms of service and privacy policy.
 */
public class AboutScreen extends VLActivityBase {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.help_about);
    setTitle(getString(R.string.help_about_belviren));
    
    Button btn = (Button) this.findViewById(R.id.btn_tos);
    btn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The address is read from resources at click time and parsed into a Uri for a view
        // intent.
        String uri = BelvirenApplication.getInstance().getResources().getString(R.string.help_btn_tos_uri);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
      }
    });
    
    Button btn1 = (Button) this.findViewById(R.id.btn_privacy);
    btn1.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        String uri = BelvirenApplication.getInstance().getResources().getString(R.string.help_btn_privacy_uri);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
      }
    });

    // Each suffix is added independently in this fixed order, so a user in the opt-out group who
    // has also paid sees the version followed by "-aog-p".
    String aboutString = getString(R.string.help_version) + BelvirenApplication.getAppVersion();
    if (AdvertisingManager.isUserInAdOptOutGroup())
    {
        aboutString += "-aog";
    }        
    if (AdvertisingManager.hasUserPaidToRemoveAds())
    {
        aboutString += "-p";
    }
    if (AdvertisingManager.isUserInApprovedGroup())
    {
        aboutString += "-ag";
    }
    
    TextView ver = (TextView)findViewById(R.id.text_version);
    ver.setText(aboutString);
    
    TextView id = (TextView)findViewById(R.id.text_id);
    // The device_id resource is used as a format string with the id as its single argument.
    id.setText(String.format(getString(R.string.device_id), ClientMeta.getInstance().getDeviceID()));
  }
  
}
