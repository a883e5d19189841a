/*
 * Fragment base paired with AppBaseActivity. A subclass gives its layout id and sets up views in
 * initViews, which runs once the view exists. Most helpers forward to the host activity, which
 * must be an AppBaseActivity or the cast throws. Replies to executeTask go to the listener passed
 * in, usually the fragment itself.
 */
package com.app.activatelocate.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.app.activatelocate.model.signup.SignUpResponse;
import com.app.activatelocate.retrofitClient.ApiCallBackInterFace;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

public abstract class AppBaseFragment extends Fragment implements ApiCallBackInterFace {
    public abstract int getViewID();

    public abstract void initViews();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view to the container
        // itself.
        return inflater.inflate(getViewID(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Called only after inflation, so initViews can use requireView.
        initViews();
    }

    @Override
    public void onSuccess(int taskCode, ResponseBody response) {
    }

    private AppBaseActivity base() {
        return (AppBaseActivity) requireActivity();
    }

    public void executeTask(int taskCode, Object request, ApiCallBackInterFace listener) {
        base().executeTask(taskCode, request, listener);
    }

    /**
     * Uses its own Gson, so parsing works even without a host activity.
     */
    public Object parseJson(String json, Class<?> clazz) {
        return new Gson().fromJson(json, clazz);
    }

    public void showToast(String message) {
        base().showToast(message);
    }

    public void startNextActivity(Class<?> cls) {
        base().startNextActivity(cls);
    }

    public void startActivityWithSingleInstance(Class<?> cls, int requestCode) {
        base().startActivityWithSingleInstance(cls, requestCode);
    }

    public void startActivityWithClearStack(Class<?> cls) {
        base().startActivityWithClearStack(cls);
    }

    public void clearBackStackAndStartNextActivity(Class<?> cls) {
        base().clearBackStackAndStartNextActivity(cls);
    }

    public void saveLoginResponse(SignUpResponse response) {
        // response must not be null, since its data is read directly.
        base().saveLoginResponse(response.getResponseData());
    }

    /**
     * Passing null saves null under every login key, clearing the stored session.
     */
    public void setLogoutResponse() {
        base().saveLoginResponse(null);
    }
}
