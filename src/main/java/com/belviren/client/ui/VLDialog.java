/*
 * Base Dialog that adds one to the application's foreground reference count when it starts and
 * removes one when it stops, so showing subclassed dialogs counts toward the app being in the
 * foreground. The constructors only pass their arguments on to Dialog.
 */
package com.belviren.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belviren.client.BelvirenApplication;

/**
 * Base dialog class 
 */
public class VLDialog extends Dialog {

    public VLDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public VLDialog(Context context, int theme) {
        super(context, theme);
    }

    public VLDialog(Context context) {
        super(context);
    }
    
    @Override
    public void onStart() {
    		BelvirenApplication.foregroundAddRef();
    		super.onStart();
    }

    @Override
    public void onStop() {
    		BelvirenApplication.foregroundRemoveRef();
    		super.onStop();
    }
}
