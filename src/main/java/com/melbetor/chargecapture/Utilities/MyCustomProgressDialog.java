package com.melbetor.chargecapture.Utilities;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog with a message that the user cannot cancel; returned unshown.
 */
public class MyCustomProgressDialog extends ProgressDialog {

    public MyCustomProgressDialog(Context context) {
        super(context);
    }

    public static ProgressDialog ctor(Context context, String message) {
        MyCustomProgressDialog dialog = new MyCustomProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
