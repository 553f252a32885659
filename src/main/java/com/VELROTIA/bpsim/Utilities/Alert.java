/*
 * Shows a modal message dialog with one button. The two public overloads supply the default
 * "Close" label, and the first also passes a null title, before delegating to the package-private
 * version that builds and shows the dialog.
 */
package com.VELROTIA.bpsim.Utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Alert {
    public void Show(Context context, String message) {
        Show(context, null, message, "Close");
    }

    public void Show(Context context, String title, String message) {
        Show(context, title, message, "Close");
    }

    void Show(Context context, String title, String message, String buttonText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);


        // The empty listener still closes the dialog, because AlertDialog dismisses itself after
        // any button click.
        builder.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog= builder.create();
        dialog.show();
    }

}
