/*
 * Sends every app API call as a POST through one shared OkHttp client and delivers the parsed
 * ApiResponse to an ApiObserver. A call runs from request or upload through requestObservable or
 * uploadObservable into JsonRequest or MultipartRequest, whose subscribe builds the body, executes
 * the call on the subscribing thread and passes the reply text to parseResponse. JSON requests
 * carry the action, device id, channel and build data encrypted with AesCipher, and replies may
 * come back wrapped in en_data. The singleton holds the client, Gson, device id and channel, and
 * its in-memory cookie jar is what syncSessionCookie reads to copy PHPSESSID into LoanApp for the
 * WebView.
 */
package com.by.loan.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.by.loan.BuildConfig;
import com.by.loan.LoanApp;
import com.by.loan.config.ApiUrls;
import com.by.loan.config.PrefKeys;
import com.by.loan.util.AesCipher;
import com.by.loan.util.Logger;
import com.by.loan.util.PrefsUtil;
import com.by.loan.util.TimeUtils;

import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http api client to send  api request.
 */
public final class ApiClient {

    /**
     * Applied separately to connect, read and write, so each stage of a call can wait up to 15
     * seconds.
     */
    private static final int TIMEOUT_SECONDS = 15;

    // Singleton instance

    private static ApiClient INSTANCE = new ApiClient();

    // Common components

    private ObservableTransformer schedulerTransformer = new ObservableTransformer() {
        // One transformer instance serves every element type; ioToMainTransformer returns it under
        // the caller's type parameter.
        @Override
        public ObservableSource apply(@io.reactivex.annotations.NonNull Observable upstream) {
            // subscribeOn moves the blocking execute() in BaseRequest.subscribe onto an io thread,
            // and observeOn delivers callbacks on the Android main thread, where ApiObserver shows
            // toasts.
            return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
    };

    private OkHttpClient okHttpClient;
    /**
     * Used by parseResponse only for data types other than String and JSONObject.
     */
    private com.google.gson.Gson gson;

    /**
     * Persisted in COMMON_FILE so the value stays the same across launches; sent as imei.
     */
    private String uuid;
    /**
     * Read from the UMENG_CHANNEL manifest meta-data and sent as source on every request.
     */
    private String channel;

    /**
     * Runs while the class initialises INSTANCE, so LoanApp.getInstance() and PrefsUtil must
     * already be usable when ApiClient is first touched.
     */
    private ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        // Cookies live in memory only and are keyed by the full HttpUrl, so a cookie list saved
        // for one URL is returned only to requests for that same URL.
        builder.cookieJar(new CookieJar() {

            private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // Replaces any list already stored for the URL instead of merging with it.
                cookieStore.put(url, cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = cookieStore.get(url);
                // Returns an empty list rather than null when nothing is stored, which OkHttp
                // treats as sending no Cookie header.
                return cookies == null ? new ArrayList<Cookie>() : cookies;
            }
        });

        okHttpClient = builder.build();
        gson = new com.google.gson.Gson();

        // 随机生成标识
        uuid = PrefsUtil.getString(PrefKeys.COMMON_FILE, PrefKeys.UUID_KEY);
        // A new id is made only when none is stored; the 36-character UUID text becomes 32
        // characters once its four dashes are removed.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
            PrefsUtil.putString(PrefKeys.COMMON_FILE, PrefKeys.UUID_KEY, uuid);
        }
        //获取打包渠道
        if (TextUtils.isEmpty(channel)) {
            Context mContext = LoanApp.getInstance();
            try {
                ApplicationInfo appInfo = mContext.getPackageManager()
                        .getApplicationInfo(mContext.getPackageName(),
                                PackageManager.GET_META_DATA);
                channel = appInfo.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // The website fallback applies only when the package lookup itself fails.
                channel = "website";
            }
        }
    }

    /**
     * Create a new string params.
     */
    public static Map<String, String> newStringParams() {
        // Each call returns a fresh mutable map, to which addCommonParams later adds the shared
        // fields.
        return new android.support.v4.util.ArrayMap<>();
    }

    /**
     * Create a new object params.
     */
    public static Map<String, Object> newObjectParams() {
        return new android.support.v4.util.ArrayMap<>();
    }

    /**
     * Works for any T because it only changes threads, never element types.
     */
    public static <T> ObservableTransformer<T, T> ioToMainTransformer() {
        return INSTANCE.schedulerTransformer;
    }

    /**
     * Nothing is sent until subscription, and each new subscription performs a separate HTTP call.
     */
    public static <T> Observable<ApiResponse<T>> requestObservable(String action, Map<String, ?> params,
                                                          String dataKey, Type type) {
        return Observable.create(new JsonRequest<T>(action, type, dataKey, params));
    }

    /**
     * Like requestObservable, but the body is multipart with the file as image, which
     * BaseRequest.subscribe sends to UPLOAD_URL.
     */
    public static <T> Observable<ApiResponse<T>> uploadObservable(String action, File file,
                                                         String dataKey, Type type) {
        return Observable.create(new MultipartRequest<T>(action, type, dataKey, file));
    }

    /**
     * Async http api request.
     *
     * @param apiPath  http api paths
     * @param observer receive response/error events from api request execution
     * @param params   http request params
     */
    @UiThread
    public static void request(String apiPath, @io.reactivex.annotations.NonNull ApiObserver observer,
                               Pair<String, ?>... params) {
        // params is null only when the caller passes null explicitly; with no pairs the varargs
        // array is empty and only the common fields are sent.
        Map<String, Object> map = null;
        if (params != null) {
            map = newObjectParams();
            for (Pair<String, ?> entry : params) {
                // A repeated key keeps the value of the last pair.
                map.put(entry.first, entry.second);
            }
        }
        request(apiPath, observer, map);
    }

    /**
     * Async http api request.
     *
     * @param apiPath  http api paths
     * @param observer receive response/error events from api request execution
     * @param params   http request params
     */
    @UiThread
    public static void request(String apiPath, @io.reactivex.annotations.NonNull ApiObserver observer,
                               Map<String, ?> params) {
        // Resolved from the observer subclass's type argument; an anonymous
        // ApiObserver<List<String>> yields List<String>, which parseResponse hands to Gson.
        Type type = observer.getDataType();
        // Kept so ApiObserver can log errors under it and skip the kicked-out dialog for
        // LOGIN_OUT.
        observer.apiPath = apiPath;
        requestObservable(apiPath, params, observer.dataKey, type)
                .compose(ioToMainTransformer())
                .subscribe(observer);
    }

    /**
     * Async http api request.
     *
     * @param apiPath  http api paths
     * @param observer receive response/error events from api request execution
     * @param params   http request params
     */
    @WorkerThread
    public static void requestSimple(String apiPath, @io.reactivex.annotations.NonNull SimpleApiObserver observer,
                                     Pair<String, ?>... params) {
        Map<String, Object> map = null;
        if (params != null) {
            map = newObjectParams();
            for (Pair<String, ?> entry : params) {
                map.put(entry.first, entry.second);
            }
        }
        requestSimple(apiPath, observer, map);
    }

    /**
     * Async http api request.
     *
     * @param apiPath  http api paths
     * @param observer receive response/error events from api request execution
     * @param params   http request params
     */
    @WorkerThread
    public static void requestSimple(String apiPath, @io.reactivex.annotations.NonNull SimpleApiObserver observer,
                                     Map<String, ?> params) {
        // Unlike request, the call and its callbacks both stay on io threads, so these observers
        // must not touch views; SimpleApiObserver's empty onFailure also suppresses the toast.
        Type type = observer.getDataType();
        observer.apiPath = apiPath;
        requestObservable(apiPath, params, observer.dataKey, type)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(observer);
    }

    /**
     * Async http upload file request.
     *
     * @param apiPath  http api paths
     * @param observer receive response/error events from api request execution
     * @param file     http upload file
     */
    public static void upload(String apiPath, File file, ApiObserver observer) {
        Type type = observer.getDataType();
        observer.apiPath = apiPath;
        // Runs on io and delivers on the main thread like request; the observer's dataKey and type
        // shape parsing of the upload reply the same way.
        uploadObservable(apiPath, file, observer.dataKey, type)
                .compose(ioToMainTransformer())
                .subscribe(observer);
    }

    /**
     * 同步session至全局.
     */
    public static void syncSessionCookie() {
        // Only cookies stored under exactly BASE_URL are seen. The first PHPSESSID whose domain()
        // equals DOMAIN becomes sessionId.
        List<Cookie> cookies = INSTANCE.okHttpClient.cookieJar()
                .loadForRequest(HttpUrl.get(ApiUrls.BASE_URL));
        if (cookies != null && !cookies.isEmpty()) {
            for (Cookie cookie : cookies) {
                if ("PHPSESSID".equals(cookie.name()) && ApiUrls.DOMAIN.equals(cookie.domain())) {
                    // Stored on the application object for syncCookieToWebView; left unchanged
                    // when no matching cookie is found.
                    LoanApp.getInstance().sessionId = cookie.value();
                    Logger.info("cookie", cookie.name());
                    break;
                }
            }
        }
    }

    /**
     * 同步session至webview加载使用.
     */
    public static void syncCookieToWebView(Context context, String url) {
        String session = LoanApp.getInstance().sessionId;
        // A null sessionId leaves the WebView's cookies untouched and only logs.
        if (session != null) {
            // 清除会话cookie
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Clears every session cookie in the WebView store, not just those for url, before the
            // new PHPSESSID is set.
            cookieManager.removeSessionCookie();
            // 设置新的cookie
            String cookieValue = "PHPSESSID=" + session + "; domain=" + ApiUrls.DOMAIN;
            // Set for url but with domain=DOMAIN, e.g. PHPSESSID=abc; domain=loanapp.example, so
            // the WebView sends it to pages across that domain.
            cookieManager.setCookie(url, cookieValue);
            Logger.info("session", url);
            // Flushes the cookie change through CookieSyncManager so the WebView sees it.
            CookieSyncManager.getInstance().sync();
        } else {
            Logger.info("session", "session is null");
        }
    }

    // Debug print request logic.

    private static void debugLog(String text) {
    }

    // Http request implementation in 'Observable' OnSubscribe.

    private abstract static class BaseRequest<T> implements io.reactivex.ObservableOnSubscribe<ApiResponse<T>> {

        /**
         * action also prefixes the error text for non-2xx replies; dataKey and dataType decide how
         * parseResponse extracts data.
         */
        String action;
        String dataKey;
        Type dataType;

        /**
         * Plain JSON before encryption, set by JsonRequest.buildRequest and passed only to
         * debugLog; uploads leave it empty.
         */
        String requestBody = "";

        BaseRequest(String action, Type dataType, String dataKey) {
            this.action = action;
            this.dataKey = dataKey;
            this.dataType = dataType;
        }

        /**
         * Called at subscription time on the io thread, so every call gets freshly built common
         * fields, including a new tms.
         */
        public abstract okhttp3.RequestBody buildRequest();

        /**
         * Writes into the caller's own map, replacing any caller value stored under the same keys;
         * a null map gets a new one.
         */
        @SuppressWarnings(value = {"unchecked"})
        protected final Map<String, ?> addCommonParams(Map<String, Object> params) {
            if (params == null) {
                params = ApiClient.newObjectParams();
            }
            params.put("opact", action);
            params.put("version", BuildConfig.CODE_TAG);
            params.put("tms", new TimeUtils().getTimestamp());
            // imei carries the stored random id from the constructor, not a hardware identifier.
            params.put("imei", INSTANCE.uuid);
            params.put("source", INSTANCE.channel);
            params.put("device_type", ApiUrls.DEVICE_TYPE);
            params.put("appid", BuildConfig.APPLICATION_ID);
            params.put("out_ver", BuildConfig.VERSION_NAME);
            return params;
        }

        @Override
        public void subscribe(ObservableEmitter<ApiResponse<T>> e) throws Exception {
            okhttp3.RequestBody body = buildRequest();
            // The endpoint follows the body type: a MultipartBody goes to UPLOAD_URL, any other
            // body to BASE_URL.
            String url = body instanceof okhttp3.MultipartBody ?
                    ApiUrls.UPLOAD_URL : ApiUrls.BASE_URL;
            okhttp3.Request request = new okhttp3.Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            // A blocking call on the subscribing thread. When isSuccessful() is false, an IOException is
            // thrown, which ApiObserver reports through onNetworkError.
            Response response = INSTANCE.okHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                // For example, User/loginOut answered with status 500 gives User/loginOut 500
                // followed by the reply body.
                throw new IOException(action + " "
                        + response.code() + " "
                        + (response.body() != null ? response.body().string() : response));
            }
            // Exceptions thrown from subscribe are caught by Observable.create and delivered as
            // onError, which is how JSONException reaches ApiObserver.
            e.onNext(parseResponse(response.body().string()));
            e.onComplete();
        }

        private ApiResponse parseResponse(String response) throws Exception {
            debugLog(ApiUrls.BASE_URL + " : " + action + " : " + requestBody);
            debugLog(action + " : " + response);

            // The reply is parsed twice: first to detect an en_data wrapper, then again on the
            // decrypted or original text as the real envelope.
            JSONObject root = new JSONObject(response);
            if (root.has("en_data")) {
                response = AesCipher.decrypt(root.getString("en_data"), ApiUrls.ENCRYPT_KEY);
            }
            debugLog(action + " : " + response);

            root = new JSONObject(response);
            // optInt gives 0 when code is missing, and 0 is not treated as success.
            int code = root.optInt("code");

            ApiResponse<T> apiResponse = new ApiResponse<>();
            apiResponse.code = code;
            // getString throws when msg is absent, which fails the whole call with JSONException
            // even when code is 1000.
            apiResponse.message = root.getString("msg");
            apiResponse.urlCode = root.optInt("url_code");

            // Only code 1000 fills data; any other code returns the envelope with data null, and
            // ApiObserver handles it as a failure.
            if (code == 1000) {
                // Without a type, data is returned as its raw text.
                Type type = dataType == null ? String.class : dataType;
                // With dataKey list the value is read from root.data.list; with no dataKey it is
                // read from root.data.
                String key = TextUtils.isEmpty(dataKey) ? "data" : dataKey;
                if (!TextUtils.isEmpty(dataKey)) {
                    root = root.getJSONObject("data");// to nested pass data.
                }

                // A JSONObject type returns the org.json object itself without Gson; a String type
                // returns the value's text.
                if (type == JSONObject.class) {
                    apiResponse.data = (T) root.getJSONObject(key);
                } else if (type == String.class) {
                    apiResponse.data = (T) root.getString(key);
                } else {
                    // The value is taken as text, its JSON form for objects and arrays, and Gson
                    // parses that into type.
                    String data = root.getString(key);
                    apiResponse.data = (T) INSTANCE.gson.fromJson(data, type);
                }
            }
            return apiResponse;
        }
    }

    private static class JsonRequest<T> extends BaseRequest<T> {

        /**
         * May be null; addCommonParams fills it in place.
         */
        Map params;

        JsonRequest(String action, Type dataType, String dataKey, Map<String, ?> params) {
            super(action, dataType, dataKey);
            this.params = params;
        }

        @Override
        public okhttp3.RequestBody buildRequest() {
            // The caller's params and the common fields are serialised together and encrypted as
            // one string.
            requestBody = toJson(addCommonParams(params));

            String en_data = AesCipher.encrypt(requestBody, ApiUrls.ENCRYPT_KEY);
            debugLog(ApiUrls.BASE_URL + " : " + action + " : " + requestBody);
            debugLog(action + " : " + en_data);

            // opact, version and device_type are repeated outside the ciphertext, so they stay
            // readable without the key.
            return new FormBody.Builder()
                    .add("en_data", en_data)
                    .add("opact", action)
                    .add("version", BuildConfig.CODE_TAG)
                    .add("en_key", "anidok")
                    .add("device_type", ApiUrls.DEVICE_TYPE)
                    .build();
        }

        /**
         * Entries that JSONObject.put rejects, such as a NaN double, are skipped after the stack
         * trace is printed, and a null value leaves its key out; the rest are still sent.
         */
        private String toJson(Map<String, ?> params) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonObject.toString();
        }
    }

    private static class MultipartRequest<T> extends BaseRequest<T> {

        File file;

        MultipartRequest(String action, Type dataType, String dataKey, File file) {
            super(action, dataType, dataKey);
            this.file = file;
        }

        @Override
        public okhttp3.RequestBody buildRequest() {
            // Used as the part's filename; the file content is read when OkHttp writes the body.
            String name = file.getName();
            debugLog(ApiUrls.BASE_URL + " : " + action + " : " + name);

            okhttp3.MultipartBody.Builder bodyBuilder = new okhttp3.MultipartBody.Builder()
                    .setType(okhttp3.MultipartBody.FORM);// set "multipart/form-data"

            // Common fields go as unencrypted text parts, each through String.valueOf, so a
            // numeric value is sent as its decimal text.
            for (Map.Entry<String, ?> entry : addCommonParams(null).entrySet()) {
                bodyBuilder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
            // opact, version and device_type were already added by addCommonParams, so each of
            // these names appears twice in the form.
            bodyBuilder.addFormDataPart("en_key", "anidok");
            bodyBuilder.addFormDataPart("opact", action);
            bodyBuilder.addFormDataPart("device_type", ApiUrls.DEVICE_TYPE);
            bodyBuilder.addFormDataPart("version", BuildConfig.CODE_TAG);
            // Sent under the field name image and labelled image/png.
            bodyBuilder.addFormDataPart("image", name,
                    okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/png"), file));

            return bodyBuilder.build();
        }
    }
}
