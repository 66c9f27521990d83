/*
 * Turns SMS broadcasts into callbacks. Each PDU is decoded into a message, every "+" is removed
 * from the sender address, and the body and sender go to all registered listeners when the sender
 * matches senderPattern case-insensitively. senderPattern defaults to ".+", which accepts any
 * non-empty sender.
 */
package com.qualera.gen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {
    public interface SmsCallback {
        public void onSmsReceived(String content, String sender);
    }
    public interface ReceiverControl {
        void start();
    }
    private List<SmsCallback> listeners = new ArrayList();
    public String senderPattern = ".+";
    public void addListener(SmsCallback smsCallback) {
        listeners.add(smsCallback);
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if ( ! intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // Any exception is swallowed, including a missing pdus extra or an exception thrown by a
        // listener, and it ends processing of the remaining messages.
        try {
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] messages = new SmsMessage[pdus.length];
            for (int i = 0; i < messages.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                String sender = messages[i].getOriginatingAddress();
                sender = sender.replace("+","");
                String content = messages[i].getMessageBody();
                Pattern pattern = Pattern.compile(senderPattern, Pattern.CASE_INSENSITIVE);
                // find() accepts a match anywhere in the sender, not only across the whole
                // address.
                if(pattern.matcher(sender).find()) {
                    for (SmsCallback cb : listeners) {
                        if (cb != null) {
                            cb.onSmsReceived(content, sender);
                        }
                    }
                }
            }
        }
        catch(Exception e) {}
    }
}
