// Stand-in for record-view's OnRecordListener, which can't be had here (not served).
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();
    void onCancel();
    void onFinish(long recordTime);
    void onLessThanSecond();
}
