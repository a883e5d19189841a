// Stand-in for record-view's OnBasketAnimationEnd, which can't be had here (not served).
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
