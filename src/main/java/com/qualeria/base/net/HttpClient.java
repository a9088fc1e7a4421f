/*
 * Runs HttpRequest objects over OkHttp, either asynchronously on the shared cached thread pool
 * with callbacks posted through the main handler, or synchronously on the caller's thread,
 * returning a Response. Both paths build a new OkHttpClient for each attempt and treat only status
 * 200 as a reply. They optionally decrypt the body with Crypto, parse it with Gson into the
 * request's Type or Class, and map failures to the codes 600 to 606. Failed attempts are retried
 * with a delay of 2^count seconds until the request's retry maximum, and after an unknown-host
 * error switchHost rewrites the URL. Retry state lives on the HttpRequest itself and changes
 * between attempts.
 */
package com.qualeria.base.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.BaseApplication;
import com.qualeria.base.compont.LoggingInterceptor;
import com.qualeria.base.stats.Crypto;
import com.qualeria.base.stats.Logger;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * HTTP网络请求类
 */
public class HttpClient implements X509TrustManager{

    private final static String           tag                  = StringDecryptor.decrypt("");
    private final        String           logTag               = StringDecryptor.decrypt("");
    private static volatile HttpClient instance;
    private LoggingInterceptor loggingInterceptor;
    /**
     * Null when creation failed; buildClient then leaves OkHttp's default factory in place.
     */
    private              SSLSocketFactory sslSocketFactory;

    /**
     * A single logging interceptor at level ALL is shared by every client that buildClient
     * creates.
     */
    private HttpClient() {
        loggingInterceptor = new LoggingInterceptor();
        loggingInterceptor.setLevel(LoggingInterceptor.Level.ALL);
        try {
            sslSocketFactory = createSslSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 604 means unknown host, 605 a socket timeout, 606 a TLS handshake failure, 602 a Gson syntax
     * error, and 603 any other exception. With 600 and 601 from the body checks, these codes lie
     * outside the HTTP status range, so callers can tell local failures apart from server replies.
     */
    private int toErrorCode(Exception e) {
        int errorCode = 603;
        if (e instanceof UnknownHostException) {
            errorCode = 604;
        } else if (e instanceof SocketTimeoutException) {
            errorCode = 605;
        } else if (e instanceof SSLHandshakeException) {
            errorCode = 606;
        } else if (e instanceof com.google.gson.JsonSyntaxException) {
            errorCode = 602;
        }
        return errorCode;
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a new client on every call, with timeouts of 10 s to connect, 20 s to write and 30 s
     * to read.
     */
    private OkHttpClient buildClient(boolean isHttps) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor);
        // The custom socket factory is installed only for HTTPS URLs and only when it was created.
        if (isHttps) {
            if (sslSocketFactory != null) {
                builder.sslSocketFactory(sslSocketFactory);
            }
        }
        return builder.build();
    }

    /**
     * 异步执行http请求
     */
    void executeAsync(final HttpRequest request) {
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                okhttp3.Response response;
                boolean isSuccess = false;
                String errorText = "";
                int errorCode = -1;
                try {
                    // Blocks this pool thread until the whole response arrives.
                    response = buildClient(request.isHttps()).newCall(request.getRequest()).execute();
                    errorCode = response.code();
                    if (errorCode == 200) {
                        String result = response.body().string();
                        Object data = result;
                        Type type = request.getType();
                        Class clazz = request.getClazz();
                        boolean encryptSuccess = true;
                        // A body that decrypts to an empty or null string marks the attempt as
                        // failed, so it goes down the retry path below.
                        if (request.isEncrypted()) {
                            result = Crypto.decrypt(result);
                            data = result;
                            encryptSuccess = !TextUtils.isEmpty(result);
                        }
                        if (encryptSuccess) {
                            // A Type takes priority over a Class. A Class whose name equals the
                            // decrypted constant leaves data as the decrypted string.
                            if (type != null) {
                                data = new Gson().fromJson(result, type);
                            } else if (clazz != null &&
                                    !clazz.getName().equals(StringDecryptor.decrypt(""))) {
                                data = new Gson().fromJson(result, clazz);
                            }
                            // After a successful decrypt the call counts as a success, and
                            // onSuccess receives whatever Gson returned, including null.
                            isSuccess = true;
                            final Object finalData = data;
                            BaseApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    request.getCallback().onSuccess(finalData);
                                }
                            });
                        }
                        // Code 600 marks a body that decrypted to nothing, and the failure path
                        // below reports it to onError when retries run out.
                        if (encryptSuccess && data != null) {
                            errorCode = response.code();
                        } else if (!encryptSuccess) {
                            errorCode = 600;
                        } else {
                            errorCode = 601;
                        }
                    } else {
                        errorText = response.message();
                        response.close();
                        // For a status below 500, maxRetry becomes -1, so retryCount + 1 exceeds
                        // it and onError fires immediately. The change stays on the request, so a
                        // reused request no longer retries.
                        if (errorCode < 500) {
                            request.setMaxRetry(-1);
                            errorText = StringDecryptor.decrypt("");
                        }
                    }
                } catch (Exception e) {
                    errorCode = toErrorCode(e);
                    errorText = e.toString();
                    e.printStackTrace();
                } finally {
                    // Example: with maxRetry 3 and retryCount 0, failures schedule retries after 2
                    // s, 4 s and 8 s. On the fourth failure retryCount + 1 is 4, which is above 3,
                    // so onError is posted.
                    if (!isSuccess) {
                        int retryCount = request.getRetryCount() + 1;
                        if (retryCount <= request.getMaxRetry()) {
                            request.setRetryCount(retryCount);
                            switchHost(errorCode, request);
                            int delay = (int) (Math.pow(2, retryCount)) * 1000;
                            Logger.debug(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + errorText);
                            Logger.debug(StringDecryptor.decrypt(""), StringDecryptor.decrypt("") + delay);
                            // The delay runs on the main handler, and executeAsync then moves the
                            // next attempt back onto the thread pool.
                            BaseApplication.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    executeAsync(request);
                                }
                            }, delay);
                        } else {
                            final int finalErrorCode = errorCode;
                            final String finalErrorText = errorText;
                            BaseApplication.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    request.getCallback().onError(finalErrorCode, finalErrorText);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * 同步执行http请求
     */
    Response executeSync(HttpRequest request) {
        // Blocks the calling thread for every network call and every backoff sleep.
        okhttp3.Response response;
        int retryCount = request.getRetryCount();
        int maxRetryCount = request.getMaxRetry();
        Object data = null;
        int errorCode = 0;
        String errorText = null;
        Exception exception = null;
        boolean isSuccess = false;
        boolean encryptSuccess = true;
        // Counting starts from the request's current retryCount. Each failed attempt raises the
        // count, stores it on the request, may switch host, and sleeps 2^count seconds before the
        // loop test runs again.
        while (retryCount <= maxRetryCount) {
            try {
                response = buildClient(request.isHttps()).newCall(request.getRequest()).execute();
                errorCode = response.code();
                if (errorCode == 200) {
                    // Any 200 reply stops the loop. A failed decrypt or null parsed data is
                    // reported as 600 or 601 without retrying.
                    isSuccess = true;
                    String result = response.body().string();
                    data = result;
                    Type type = request.getType();
                    Class clazz = request.getClazz();
                    if (request.isEncrypted()) {
                        encryptSuccess = true;
                        result = Crypto.decrypt(result);
                        encryptSuccess = !TextUtils.isEmpty(result);
                    }
                    if (encryptSuccess) {
                        if (type != null) {
                            data = new Gson().fromJson(result, type);
                        } else if (clazz != null &&
                                !clazz.getName().equals(StringDecryptor.decrypt(""))) {
                            data = new Gson().fromJson(result, clazz);
                        }
                    }
                    if (encryptSuccess && data != null) {
                        errorCode = response.code();
                    } else if (!encryptSuccess) {
                        errorCode = 600;
                    } else {
                        errorCode = 601;
                    }
                    // Clears the text and exception left by earlier failed attempts, so the
                    // Response describes only this reply.
                    errorText = "";
                    exception = null;
                } else {
                    data = null;
                    errorText = response.message();
                    response.close();
                    if (errorCode < 500) {
                        // Pushes the count past the maximum to end the loop without touching the
                        // request's maxRetry, unlike the asynchronous path.
                        retryCount = maxRetryCount + 1;
                        errorText = StringDecryptor.decrypt("");
                    }
                }
            } catch (Exception e) {
                // The exception is kept so the returned Response can carry it to the caller.
                exception = e;
                errorCode = toErrorCode(e);
                errorText = e.toString();
                e.printStackTrace();
                data = null;
            }
            // stop on success or when retrying was cancelled for a client error
            if (isSuccess || retryCount > maxRetryCount) {
                break;
            }
            retryCount++;
            request.setRetryCount(retryCount);
            switchHost(errorCode, request);
            long delay = (long) (Math.pow(2, retryCount)) * 1000;
            Logger.debug(logTag, StringDecryptor.decrypt("") + errorText);
            Logger.debug(logTag, StringDecryptor.decrypt("") + delay);
            try {
                // An interrupt restores the thread's interrupt flag and stops retrying; the last
                // failure is then returned.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
        }
        return new Response(errorCode, errorText, data, exception);
    }

    /**
     * Passing null key and trust managers to init makes JSSE use its default ones. The protocol
     * name comes from a decrypted constant, and the method returns null if the context cannot be
     * created.
     */
    public SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance(StringDecryptor.decrypt(""));
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

    /**
     * Acts only on code 604, and only when the URL contains a given substring. HTTPS URLs always
     * get the same replacement, while plain HTTP alternates between two replacements by the parity
     * of the retry count. Because getUrl returns the subclass's base URL, each switch starts from
     * the original address, and setUrl rebuilds the request from it.
     */
    private void switchHost(int errorCode,HttpRequest request) {
        // 604: unknown host
        if (request != null && errorCode == 604) {
            if (request.getUrl().contains(StringDecryptor.decrypt(""))) {
                if (request.isHttps()) {
                    request.setUrl(request.getUrl()
                            .replace(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")));
                } else {
                    request.setUrl(request.getUrl()
                            .replace(StringDecryptor.decrypt(""),
                                    request.getRetryCount() % 2 == 0 ? StringDecryptor.decrypt("") : StringDecryptor.decrypt(
                                            "")));
                }
            }
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
