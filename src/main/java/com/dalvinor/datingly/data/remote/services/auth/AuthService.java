/*
 * Declares the Retrofit endpoints for signing in, registering (by form, Google or Facebook),
 * logging out, password reset and device-token registration, and hands out one shared client for
 * them. getClient builds the proxy through BaseService.createService on its first call and returns
 * that same instance afterwards, so callers should go through it rather than create their own.
 * Each method posts its argument as the request body, serialized by whatever converter the base
 * service configures. Each returns an RxJava Single that performs the call when subscribed and
 * emits one decoded response or an error.
 */
package com.dalvinor.datingly.data.remote.services.auth;

import com.dalvinor.datingly.data.entities.GoogleSignInRequest;
import com.dalvinor.datingly.data.remote.requests.LoginRequest;
import com.dalvinor.datingly.data.remote.requests.LogoutRequest;
import com.dalvinor.datingly.data.remote.requests.RegisterDeviceTokenRequest;
import com.dalvinor.datingly.data.remote.requests.RegisterFbRequest;
import com.dalvinor.datingly.data.remote.requests.RegisterRequest;
import com.dalvinor.datingly.data.remote.responses.DetailResponse;
import com.dalvinor.datingly.data.remote.responses.UserResponse;
import com.dalvinor.datingly.data.remote.services.BaseService;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class AuthService extends BaseService {

    /**
     * Cached proxy; null until the first getClient call, then reused by every caller.
     */
    private static ApiClientInterface sApiClientInterface;

    public static ApiClientInterface getClient() {
        if (sApiClientInterface == null) {
            sApiClientInterface = createService(ApiClientInterface.class);
        }
        return sApiClientInterface;
    }

    public interface ApiClientInterface {

        /**
         * The body is a plain map, so the key names sent to the server come from the caller rather
         * than from a request class.
         */
        @POST("forgot_password")
        Single<UserResponse> forgotPassword(@Body Map<String, String> email);

        @POST("login")
        Single<UserResponse> login(@Body LoginRequest request);

        @POST("logout")
        Single<UserResponse> logout(@Body LogoutRequest logoutRequest);

        @POST("register")
        Single<UserResponse> register(@Body RegisterRequest registerRequest);

        @POST("register_device_token")
        Single<DetailResponse> registerDeviceToken(@Body RegisterDeviceTokenRequest request);

        @POST("register_google")
        Single<UserResponse> loginWithGoogle(@Body GoogleSignInRequest googleSignInRequest);

        @POST("register_fb")
        Single<UserResponse> registerFb(@Body RegisterFbRequest registerFbRequest);
    }
}
