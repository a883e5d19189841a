// Stand-in for record-view's OnRecordClickListener, which can't be had here (not served).
package com.devlomi.record_view;

import android.view.View;

public interface OnRecordClickListener {
    void onClick(View v);
}
