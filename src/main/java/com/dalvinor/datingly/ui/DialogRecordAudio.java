/*
 * A dialog that records microphone audio while a frame is held down and hands the finished file to
 * a listener. Pressing builds a fresh MediaRecorder aimed at a new timestamped file on external
 * storage and starts it, lifting stops it and enables the send button, and a cancelled gesture
 * stops it and deletes the file. While recording, an Rx observable on its own thread ticks once a
 * second and the mm:ss labels are advanced on the main thread. The shared recording flag guards
 * start, stop, cancel and send, so send passes the file on only when a recording has finished.
 */
package com.dalvinor.datingly.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.dalvinor.datingly.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class DialogRecordAudio extends DialogFragment {
    private Button mSendAudio;
    private ImageView mClose;
    private FrameLayout mRecord;
    private TextView mTextNumberSeconds;
    private TextView mTextNumberMinutes;

    OnClickRecordAudio onClickRecordAudio;
    /**
     * Target of the current recording; replaced, and the previous file deleted, on each press.
     */
    private File file = null;
    private MediaRecorder myAudioRecorder;
    /**
     * True from a successful start until stop or cancel.
     */
    private boolean recording = false;
    private Context context;
    /**
     * Ticking subscription; disposed on stop and cancel to end the counting thread.
     */
    private Disposable timer;
    private String outputFile;

    public interface OnClickRecordAudio {
        void receivedAudio(File AudioFile);
    }

    public void setOnClickRecordAudio(OnClickRecordAudio onClickRecordAudio) {
        this.onClickRecordAudio = onClickRecordAudio;
    }

    /**
     * Context used for the toasts shown by stop.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system recreates has neither listener nor context, so it is closed.
        if (onClickRecordAudio == null) dismiss();
    }

    /**
     * The listener and context are held only in fields, not in the fragment's arguments bundle,
     * so a recreated dialog closes in onCreate.
     */
    public static DialogRecordAudio newInstance(OnClickRecordAudio onClickRecordAudio,
                                                Context context) {
        DialogRecordAudio fragment = new DialogRecordAudio();
        fragment.setOnClickRecordAudio(onClickRecordAudio);
        fragment.setContext(context);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.record_audio, container, false);

        mRecord = (FrameLayout) root.findViewById(R.id.mRecord);
        mTextNumberSeconds = (TextView) root.findViewById(R.id.mTextNumberSeconds);
        mTextNumberMinutes = (TextView) root.findViewById(R.id.mTextNumberMinutes);
        mSendAudio = (Button) root.findViewById(R.id.mSendAudio);
        mClose = (ImageView) root.findViewById(R.id.mClose);

        mClose.setOnClickListener(view -> {
            dismiss();
        });
        mSendAudio.setOnClickListener(view -> {
            // Requires an existing file and no recording in progress, so a press that is still
            // held cannot be sent.
            if (file != null && file.isFile() && !recording) {
                onClickRecordAudio.receivedAudio(file);
                dismiss();
            }
        });

        // This recorder has no output file; newRecorder releases and replaces it on the first
        // press.
        initRecorder();


        // Send stays disabled until a press ends with ACTION_UP.
        mSendAudio.setEnabled(false);

        // Returning true for ACTION_DOWN is what makes Android deliver the later MOVE, UP and
        // CANCEL events of the same gesture to this listener.
        mRecord.setOnTouchListener((view, motionEvents) -> {
            int action = MotionEventCompat.getActionMasked(motionEvents);
            switch (action) {
                case (MotionEvent.ACTION_DOWN):
                    mSendAudio.setEnabled(false);
                    // A MediaRecorder cannot be started again after stop or release, so every
                    // press gets a new one and a new file.
                    newRecorder();
                    this.record();
                    Log.d("MOTION_EVENT", "Action was DOWN");
                    return true;

                case (MotionEvent.ACTION_CANCEL):
                    mSendAudio.setEnabled(false);
                    if (recording) {
                        timer.dispose();
                        // MediaRecorder.stop throws a RuntimeException when no valid audio was
                        // captured, as on a very short press; the file is deleted either way it
                        // ends.
                        try {
                            myAudioRecorder.stop();
                            myAudioRecorder.release();
                            file.delete();
                        } catch (Throwable t) {
                            Log.e("RECORD_AUDIO", "on CANCEL " + t.getMessage());
                        }
                        recording = false;
                    }
                    Log.d("MOTION_EVENT", "Action was CANCEL");
                    return true;

                case (MotionEvent.ACTION_OUTSIDE):
                    Log.d("MOTION_EVENT", "Movement occurred outside bounds " +
                            "of current screen element");
                    return true;

                case (MotionEvent.ACTION_MOVE):
                    Log.d("MOTION_EVENT", "Action was MOVE");
                    return true;

                // stop runs before send is enabled, so the send guard sees recording already
                // false.
                case (MotionEvent.ACTION_UP):
                    this.stop();
                    mSendAudio.setEnabled(true);
                    Log.d("MOTION_EVENT", "Action was UP");
                    return true;
                default:
                    return false;
            }
        });

        return root;
    }

    private void initTimer() {
        // Depends on record setting recording to true before calling it.
        if (recording) {
            mTextNumberSeconds.setText("00");
            mTextNumberMinutes.setText("00");
            // emits a tick every second until disposed; each tick advances the mm:ss display
            timer = Observable
                    .create(e -> {
                        // Disposing the subscription runs the cancellable, which clears the flag
                        // and ends the loop after its current sleep; index 0 is emitted at once,
                        // so the first tick comes right after start.
                        final AtomicBoolean running = new AtomicBoolean(true);
                        e.setCancellable(() -> running.set(false));
                        for (long i = 0; running.get(); i++) {
                            e.onNext(i);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                        e.onComplete();
                    }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            o -> {
                                // The labels themselves hold the count; the emitted index is not
                                // used.
                                int second = Integer.parseInt(mTextNumberSeconds.getText().toString());
                                int minute = Integer.parseInt(mTextNumberMinutes.getText().toString());
                                if (second == 59) {
                                    // The assignment resets seconds to 0, so the test reduces to
                                    // minute == 59: 00:59 becomes 01:00, and 59:59 wraps to 00:00.
                                    if ((second = 0) == 0 && minute == 59) {
                                        minute = 0;
                                    } else minute++;
                                } else second++;

                                // Pads to two digits, so 5 is shown as "05".
                                mTextNumberSeconds.setText(String.format("%s%s", second < 10 ? "0" : "", String.valueOf(second)));
                                mTextNumberMinutes.setText(String.format("%s%s", minute < 10 ? "0" : "", String.valueOf(minute)));

                                // Seconds reach 1 on the first tick, so the toast appears as
                                // recording begins, and again at each mm:01.
                                if (second == 1) {
                                    Toast.makeText(FacebookSdk.getApplicationContext(),
                                            "Recording started", Toast.LENGTH_LONG).show();
                                }

                            }
                    );
        }
    }

    private void record() {
        try {
            if (!recording) {
                // recording is set only after start returns, so a failing prepare or start leaves
                // it false and starts no timer.
                myAudioRecorder.prepare();
                myAudioRecorder.start();
                recording = true;
                initTimer();
            }
        } catch (final IllegalStateException ex) {
            Log.e("RECORD_AUDIO", "ASDF recording:: " + ex.getMessage());
        } catch (IOException ignore) {
        }
    }

    private void stop() {
        if (recording) {
            // The timer is disposed first so the labels freeze at the recorded length.
            timer.dispose();
            if (myAudioRecorder != null) {
                try {
                    myAudioRecorder.stop();
                    myAudioRecorder.release();
                    // Nulling lets stop's null check and newRecorder's release skip a recorder
                    // that has already been released.
                    myAudioRecorder = null;
                    Toast.makeText(context, "Audio recording completed", Toast.LENGTH_LONG).show();
                } catch (Throwable tr) {
                    Log.e("RECORD_AUDIO", "ASDF " + tr.getMessage());
                    Toast.makeText(context, "Audio Recorder was canceled", Toast.LENGTH_SHORT).show();
                    // A failed stop leaves an unusable file, so it is removed; recording is reset
                    // on both paths.
                    if (file != null && file.isFile())
                        file.delete();
                }
                recording = false;
            }
        }
    }

    private void initRecorder() {
        // MediaRecorder needs the source before the output format and the format before the
        // encoder; the output file is set later in newRecorder, before prepare.
        myAudioRecorder = new MediaRecorder();
        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Mono AAC in an MPEG-4 container at 44.1 kHz and 96 kbit/s.
        myAudioRecorder.setAudioChannels(1);
        myAudioRecorder.setAudioSamplingRate(44100);
        myAudioRecorder.setAudioEncodingBitRate(96000);
    }

    private void newRecorder() {
        // Only the latest press's file is kept on disk.
        if (file != null)
            file.delete();
        // The millisecond timestamp gives each press its own file name, ending in .m4a to match
        // the MPEG-4 format.
        outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/recording" + Calendar.getInstance().getTimeInMillis() + ".m4a";

        // The previous recorder, such as the one built when the dialog opened, is released before
        // it is replaced.
        if (myAudioRecorder != null) myAudioRecorder.release();
        initRecorder();
        myAudioRecorder.setOutputFile(outputFile);
        file = new File(outputFile);
    }

    /**
     * Same name as the layout inflated in onCreateView.
     */
    public static String getXmlLayout() {
        return "record_audio";
    }
}
