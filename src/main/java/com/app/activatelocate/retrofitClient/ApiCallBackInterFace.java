/*
 * Callback given a task code and the raw OkHttp body when a call succeeds.
 */
package com.app.activatelocate.retrofitClient;

import okhttp3.ResponseBody;

public interface ApiCallBackInterFace {
    void onSuccess(int taskCode, ResponseBody response);
}
