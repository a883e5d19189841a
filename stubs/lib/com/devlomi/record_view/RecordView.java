// Stand-in for record-view's RecordView, which can't be had here (not served): it records nothing itself, it times the press and reports it.
package com.devlomi.record_view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RecordView extends LinearLayout {
    private final Chronometer counter;
    private final TextView slideText;
    private OnRecordListener listener;
    private OnBasketAnimationEnd basketListener;
    private float cancelBounds;
    private boolean lessThanSecondAllowed;
    private int startSound, finishSound, errorSound;
    private long startTime = -1;

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(counter = new Chronometer(context));
        addView(slideText = new TextView(context));
    }

    public void setCancelBounds(float dp) { cancelBounds = dp; }
    /**
     * This stub tints the timer text, while the library tints its small microphone icon.
     */
    public void setSmallMicColor(int color) { counter.setTextColor(color); }
    public void setLessThanSecondAllowed(boolean allowed) { lessThanSecondAllowed = allowed; }
    public void setSlideToCancelText(String text) { slideText.setText(text); }
    public void setCustomSounds(int start, int finish, int error) { startSound = start; finishSound = finish; errorSound = error; }
    public void setOnRecordListener(OnRecordListener l) { listener = l; }
    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd l) { basketListener = l; }

    void start() {
        startTime = SystemClock.elapsedRealtime();
        counter.setBase(startTime);
        counter.start();
        play(startSound);
        if (listener != null) listener.onStart();
    }

    void slide(float rawX) {
        int[] at = new int[2];
        getLocationOnScreen(at);
        if (startTime >= 0 && rawX <= at[0] + cancelBounds * getResources().getDisplayMetrics().density) cancel();
    }

    void cancel() {
        if (stop() < 0) return;
        play(errorSound);
        if (listener != null) listener.onCancel();
        // No basket animation plays here; the end callback is posted at once, where the library
        // calls it after its animation.
        if (basketListener != null) post(basketListener::onAnimationEnd);
    }

    void finish() {
        long time = stop();
        if (time < 0) return;
        boolean tooShort = time < 1000 && !lessThanSecondAllowed;
        play(tooShort ? errorSound : finishSound);
        if (listener == null) return;
        if (tooShort) listener.onLessThanSecond();
        else listener.onFinish(time);
    }

    private long stop() {
        if (startTime < 0) return -1;
        counter.stop();
        long time = SystemClock.elapsedRealtime() - startTime;
        startTime = -1;
        return time;
    }

    private void play(int sound) {
        MediaPlayer p = sound == 0 ? null : MediaPlayer.create(getContext(), sound);
        if (p == null) return;
        p.setOnCompletionListener(MediaPlayer::release);
        p.start();
    }
}
