package com.belviren.client.help;

import android.app.Activity;
import android.os.Bundle;

import com.belviren.client.R;

/**
 * Static help page; all of its content comes from the help_belviren_secrets layout.
 */
public class BelvirenSecretsScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_belviren_secrets);

        setTitle("Belviren Secrets");
    }

} // end BelvirenSecretsScreen.
