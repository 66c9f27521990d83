/*
 * Checks a typed activation key and reports the outcome in a dialog. A caller constructs the
 * object with the key and calls activate, which checks length and allowed characters through
 * isWellFormed and then compares the key with ProductKeyGenerator.activationKey. The result goes
 * into the message and activated fields, which showResult passes to the static showDialog. Only a
 * successful check stores the key through Preferences.setActKey.
 */
package com.qualera.license;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.gen.ProductKeyGenerator;
import com.qualera.gen.Preferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("all")
public class ActivationKey {

    public String activationKey;
    /**
     * Result of the last activate call; stays empty and false until activate runs.
     */
    public String message = "";
    public boolean activated = false;

    public ActivationKey(String key) {

        this.activationKey = key;
    }

    public static void showDialog(Context context, String message, boolean activated){

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(activated ? "Successful Activation" : "Oops...");
        alertDialogBuilder.setMessage(message);

        if (activated){

            // On success the dialog cannot be dismissed by back or an outside tap, so the only way
            // out is Restart, which ends the process with System.exit(0).
            alertDialogBuilder.setCancelable(false)
                    .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            System.exit(0);
                        }
                    });
        }
        else {

            alertDialogBuilder.setPositiveButton("Okay", null);
        }
        alertDialogBuilder.show();
    }

    public static boolean isWellFormed(String input){

        input = input.toUpperCase();
        // The allowed characters are spliced into a negated character class below, so upper-casing
        // both the input and this set is what makes the check ignore case.
        String pchar = AppController.getInstance().getString(R.string.pchar).toUpperCase(); //allowed characters

        Resources resources = AppController.getInstance().getApplicationContext().getResources();
        int akSize = resources.getInteger(R.integer.ak_size);
        
        // Length is checked before the pattern; e.g. if ak_size held 8, a 9-character input
        // returns false without any regex work.
        if (input.length() != akSize) return false;

        // find() succeeds on any run of characters outside pchar, so the key counts as well-formed
        // only when no such run exists.
        Pattern pattern = Pattern.compile("[^" + pchar + "]+");
        Matcher matcher = pattern.matcher(input);
        return !matcher.find();
    }

    public void showResult(Context context){

        showDialog(context, message, activated);
    }

    public boolean activate(){

        // Two checks share one message: format first, then an exact match with
        // ProductKeyGenerator.activationKey. The match uses the key as entered, because only
        // isWellFormed upper-cases its own copy.
        if (!isWellFormed(activationKey)){

            message = "You provided an invalid activation key.";
            activated = false;

        }
        else if (!activationKey.equals(ProductKeyGenerator.activationKey)){

            message = "You provided an invalid activation key.";
            activated = false;
        }
        else {

            message = AppSettings.fillTemplate("[ProductName] is successfully activated!\n\n Transaction Details\nProduct Name: [ProductName]\nProduct Key: [ProductKey]\nActivation Key: [ActivationKey] \r\n\r\nYou need to restart the app for it to take full effect.\r\n\r\nYou are now set to learn differently!");
            // [ActivationKey] is filled with the entered key after fillTemplate has processed the
            // rest of the template.
            message = AppUtils.replace(message, "[ActivationKey]", activationKey);

            activated = true;

            Preferences prefs = Preferences.getInstance();
            // The key is persisted only on this branch, so failed attempts leave stored
            // preferences unchanged.
            prefs.setActKey(activationKey);
        }

        return activated;
    }
}
