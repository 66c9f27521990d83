/*
 * Starts and stops an SmsReceiver that listens for an activation SMS. The registered listener acts
 * only when the sender matches the AppSettings pattern and the app is not yet activated. It then
 * extracts a code from the body, activates it through ActivationKey, shows the result and
 * unregisters the receiver. stop can also be called directly.
 */
package com.qualera.gen;

import android.content.Context;
import android.content.IntentFilter;

import com.qualera.license.ActivationKey;

import java.util.regex.Pattern;

public class SmsReceiverManager implements SmsReceiver.ReceiverControl {
    SmsReceiver receiver = null;
    Context context;

    public SmsReceiverManager(Context context) {
        this.context = context;
    }
    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
    @Override
    public void start() {

        // The null check keeps repeated start calls from registering a second receiver, and stop
        // clears the field so that start can register again.
        if (receiver == null) {
            receiver = new SmsReceiver();

            SmsReceiver.SmsCallback smsCallback = new SmsReceiver.SmsCallback() {
                @Override
                public void onSmsReceived(String message, String sender) {
                    Pattern pattern = Pattern.compile(AppSettings.buildSmsParserPattern(), Pattern.CASE_INSENSITIVE);
                    boolean isValidSender = pattern.matcher(sender).find();
                    if (isValidSender && !AppSettings.isActivated()) {
                        String key = AppUtils.extractCode(message);
                        if (key != null) {
                            ActivationKey activationKey = new ActivationKey(key);
                            activationKey.activate();
                            activationKey.showResult(context);
                            // Unregisters after the first extracted key, so later messages are not
                            // processed.
                            stop();
                        }
                        
                    }
                }
            };
            receiver.senderPattern = AppSettings.buildSmsParserPattern();
            receiver.addListener(smsCallback);
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            context.registerReceiver(receiver,filter);
        }
    }
}
