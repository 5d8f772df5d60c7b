/*
 * Receives the one result of an ApiClient call and maps it to onStart, onSuccess or onFailure and
 * then onFinish, dropping callbacks once the owning Activity or Fragment is gone. The owner is
 * read by reflection in onSubscribe from the enclosing-instance field of an inner or anonymous
 * subclass. Failed replies can have app-wide effects: urlCode 103 opens a kicked-out dialog, and
 * login-required replies clear IS_LOGIN and post event 1 on RxBus. getDataType tells ApiClient
 * which type the data should be parsed into.
 */
package com.by.loan.net;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.by.loan.config.ApiPaths;
import com.by.loan.config.PrefKeys;
import com.by.loan.ui.DialogActivity;
import com.by.loan.util.CommonUtil;
import com.by.loan.util.Logger;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.ToastUtils;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;

import io.reactivex.Observer;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;

/**
 * Observer for receiving response/error events from API request execution.
 */
public abstract class ApiObserver<T> implements Observer<Object> {

    /**
     * Negative local codes for exceptions, passed to onFailure alongside server codes such as 1000
     * in ApiResponse.
     */
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_PARSE = -2;
    public static final int ERROR_OTHER = -3;

    private Object hostRef; // hold a Activity/Fragment to check gone status.

    /**
     * Set by ApiClient before subscription; used for error logging and the LOGIN_OUT check.
     */
    String apiPath;
    /**
     * When set, parseResponse reads data from data.<dataKey> instead of data.
     */
    String dataKey;

    public ApiObserver() {
        this(null);
    }

    public ApiObserver(String dataKey) {
        this.dataKey = dataKey;
    }

    /**
     * Notify API request start.
     */
    public void onStart() {
    }

    /**
     * Notify API request error or exception.
     *
     * @param code    custom error code
     * @param message custom error message
     */
    public void onFailure(int code, String message) {
        // The default shows the message as a toast; SimpleApiObserver overrides this with an empty
        // method.
        ToastUtils.show(message);
    }

    /**
     * Notify API request network exception.
     */
    public void onNetworkError(Throwable throwable) {
        onFailure(ERROR_NETWORK, "网络请求出现异常");
    }

    /**
     * Notify API request success.
     */
    public abstract void onSuccess(T response);

    @Override
    public final void onSubscribe(io.reactivex.disposables.Disposable d) {
        // this$0 is the field javac gives inner and anonymous classes for their enclosing
        // instance; if the result is neither an Activity nor a Fragment, isHostGone always reports
        // false.
        hostRef = CommonUtil.getFieldValue(this, "this$0");
        onStart();
    }

    @Override
    public final void onNext(Object rsp) {
        // Responses arriving after the host is gone (a finishing or destroyed activity, a fragment
        // no longer added) are dropped, including onSuccess.
        if (isHostGone()) return;
        if (rsp instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) rsp;
            if (response.code == 1000) {
                onSuccess((T) response.data);
            } else {
                // 103 opens the kicked-out dialog instead of calling onFailure, and shows nothing
                // when the failing call is LOGIN_OUT itself.
                if (response.urlCode == 103) {
                    if (!ApiPaths.LOGIN_OUT.equals(apiPath)) {
                        DialogActivity.startDialog(DialogActivity.TYPE_KICKED_OUT);
                    }
                } else {
                    // Login-required replies clear the stored login flag and post event 1 before
                    // onFailure runs.
                    if (!isSessionValid(response)) {
                        PrefsUtil.putBoolean(PrefKeys.USER_INFO_FILE, PrefKeys.IS_LOGIN, false);
                        RxBus.getInstance().post(1, null);
                    }
                    onFailure(response.code, response.message);
                }
            }
        } else {
            // Items that are not ApiResponse go straight to onSuccess.
            onSuccess((T) rsp);
        }
    }

    /**
     * A reply counts as logged out when urlCode is 101 or msg equals one of three fixed texts; any
     * other failure leaves the login flag alone.
     */
    private boolean isSessionValid(ApiResponse<T> response) {
        return response.urlCode != 101
                && !"请登录".equals(response.message)
                && !"未登录".equals(response.message)
                && !"请先登录".equals(response.message);
    }

    @Override
    public final void onError(Throwable e) {
        // When the host is gone, the error is neither logged nor reported and onFinish is skipped.
        if (!isHostGone()) {
            Logger.error(apiPath, e);
            // The JSON checks come first; IOException includes the non-2xx error raised in
            // ApiClient.
            if (e instanceof JsonParseException || e instanceof JSONException) {
                onFailure(ERROR_PARSE, "网络数据解析错误");// Response parse exception.
            } else if (e instanceof IOException) {
                onNetworkError(e);// Network exception.
            } else {
                onFailure(ERROR_OTHER, "网络数据解析其他错误");// Other exception.
            }
            onFinish();
        } else {
            hostRef = null;
        }
    }

    @Override
    public final void onComplete() {
        if (!isHostGone()) {
            onFinish();
        }
        // Cleared so a finished observer stops keeping the Activity or Fragment reachable.
        hostRef = null;
    }

    /**
     * Notify API request finish.
     */
    public void onFinish() {
    }

    private boolean isHostGone() {
        // An Activity counts as gone when finishing or destroyed, a Fragment when not added; null
        // or any other object never does.
        return hostRef instanceof Activity ? ((Activity) hostRef).isFinishing() || ((Activity) hostRef).isDestroyed() :
                (hostRef instanceof Fragment ? !((Fragment) hostRef).isAdded() : false);
    }

    /**
     * For new ApiObserver<Foo>(){} the superclass is parameterized and Foo is returned; when the
     * superclass is a plain class, e.g. an anonymous subclass of a named subclass, String is
     * returned.
     */
    public final Type getDataType() {
        Type superclass = getClass().getGenericSuperclass();
        return superclass instanceof Class ? String.class :
                $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }
}
