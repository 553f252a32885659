package com.VELROTIA.bpsim.Utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.VELROTIA.bpsim.DataTypes.Device;

/**
 * Asks for the password of a cuff that rejected the last command. OK gives it to the Device, so
 * the next send carries it, and saves the active cuffs, so the next start has it too.
 */
public class PasswordPrompt {

    public void prompt(final Context context, final Device device) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Password Prompt");
        builder.setMessage("The cuff " + device.getName() + " rejected the password. Please enter its password.");
        final EditText input = new EditText(context);

        // Masks the text, as ActivityConfigure.enter_password does
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                device.setPassword(input.getText().toString());
                Storage.saveActiveCuffs(context.getSharedPreferences("com.VELROTIA.bpsim", Context.MODE_PRIVATE));
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
