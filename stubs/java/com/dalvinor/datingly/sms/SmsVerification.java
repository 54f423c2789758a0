/*
 * Stand-in for the SMS service that sends a phone-verification code (the phone-auth provider of a
 * real build), used by start.PhoneAuthActivity. It sends nothing: the code that the "SMS" carries
 * is the system property datingly.sms.code when set, otherwise six random digits, and it is
 * written to the log (tag SMS) as the message the phone would receive. No library API is
 * imitated.
 */
package com.dalvinor.datingly.sms;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class SmsVerification {

    private static final Map<String, String> sentCodes = new HashMap<>();

    /**
     * "Sends" a new code to phoneNumber; a later code replaces an earlier one.
     */
    public static void sendCode(String phoneNumber) {
        String code = System.getProperty("datingly.sms.code",
                String.format(Locale.US, "%06d", new Random().nextInt(1000000)));
        sentCodes.put(phoneNumber, code);
        Log.i("SMS", "to " + phoneNumber + ": your verification code is " + code);
    }

    /**
     * True when code is the last one sent to phoneNumber.
     */
    public static boolean verify(String phoneNumber, String code) {
        String sent = sentCodes.get(phoneNumber);
        return sent != null && sent.equals(code);
    }
}
