/*
 * Static helpers for user feedback: they play a bundled sound or the system notification sound,
 * run a view animation loaded from a resource, vibrate the device for one second, and stop the
 * runtime's finalizer watchdog daemon by reflection. They share no state and can be called in any
 * order. The two ringtone paths get their Context from FacebookSdk.getApplicationContext() rather
 * than from a parameter.
 */
package com.dalvinor.datingly.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.facebook.FacebookSdk;
import com.dalvinor.datingly.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UtilMultimedia {

    public static void addSoundNotification(Context context){

        // The bundled fireworks sound is started here through a MediaPlayer and again below as a
        // Ringtone from an android.resource URI.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.fireworks);
        // Releasing on completion frees the native player once playback ends, since no reference
        // survives the method.
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start();

        String packageName = context.getPackageName();
        // Raw resource id of the notification sound
        Uri uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.fireworks);
        // Any exception from the Ringtone lookup or playback is printed and swallowed, and the
        // MediaPlayer sound has already started by then.
        try {
            Ringtone tone = RingtoneManager.getRingtone(FacebookSdk.getApplicationContext(), uri);
            tone.play();

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void addDefaultNotificationSound(){
        // Any exception from looking up or playing the default notification ringtone is printed
        // and swallowed, so callers never see a failure.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(FacebookSdk.getApplicationContext(), notification);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addAnimation(Context context ,View view, long startOffset, int animationId){
        final Animation animation = AnimationUtils.loadAnimation(context, animationId); // Load the animation resource

        animation.setFillAfter(true); // After running the animation, leave it as is
        // A duration of 500 ms and a linear interpolator replace whatever the animation resource
        // set. With startOffset 200, the animation runs from 200 ms to 700 ms after the start
        // call.
        animation.setDuration(500);

        animation.setStartOffset(startOffset); // Set delay time
        animation.setInterpolator(new LinearInterpolator());
        view.startAnimation(animation);
    }

    public static void addVibration(Context context){

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Either branch vibrates for 1000 ms, and API 26 and above pass the device's default
        // amplitude.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
        else //deprecated in API 26
            vibrator.vibrate(1000);
    }

    // Stops java.lang.Daemons.FinalizerWatchdogDaemon through reflection
    public static void stopFinalizerWatchdog(){

        // Catching Throwable keeps a missing class, method or field, or a refused access on a
        // given runtime, from escaping. Any failure only prints a stack trace.
        try {
            // Get the FinalizerWatchdogDaemon class
            Class<?> daemonClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");

            // Find the superclass' stop() method
            Method stopMethod = daemonClass.getSuperclass().getDeclaredMethod("stop");
            stopMethod.setAccessible(true);

            // Get the FinalizerWatchdogDaemon.INSTANCE static field
            Field instanceField = daemonClass.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);

            // Get the instance of FinalizerWatchdogDaemon from the field
            Object finalizerWatchdogDaemon = instanceField.get(null);

            // Invoke FinalizerWatchdogDaemon.stop()
            stopMethod.invoke(finalizerWatchdogDaemon);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }


}
