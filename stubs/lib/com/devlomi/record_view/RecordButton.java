// Stand-in for record-view's RecordButton, which can't be had here (not served): press starts, sliding left cancels, release finishes.
package com.devlomi.record_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class RecordButton extends ImageView {
    private RecordView recordView;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // The icon is always the platform's speak-now image; the library takes it from the
        // layout's mic_icon attribute.
        setImageResource(android.R.drawable.ic_btn_speak_now);
    }

    public void setRecordView(RecordView v) { recordView = v; }

    public void setOnRecordClickListener(OnRecordClickListener l) { setOnClickListener(l::onClick); }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (recordView != null) switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: recordView.start(); break;
            case MotionEvent.ACTION_MOVE: recordView.slide(e.getRawX()); break;
            case MotionEvent.ACTION_UP: recordView.finish(); break;
            case MotionEvent.ACTION_CANCEL: recordView.cancel();
        }
        return super.onTouchEvent(e);
    }
}
