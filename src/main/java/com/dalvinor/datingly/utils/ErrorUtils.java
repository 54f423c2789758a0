/*
 * Turns a failed Retrofit call's Throwable into a MessageResponse with an error code and a
 * localized detail for display. For HTTP errors, a 500 gets a fixed internal-server message. Any
 * other status has its error body parsed as JSON, and two known codes get localized text. Anything
 * that is not an HttpException is treated as a connection failure.
 */
package com.dalvinor.datingly.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.remote.responses.MessageResponse;
import com.dalvinor.datingly.data.remote.services.BaseService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.net.HttpURLConnection;

import retrofit2.HttpException;
import retrofit2.Response;

public class ErrorUtils {

    /**
     * Codes compared against the code the server returns. INTERNET_ERROR and INTERNAL_SERVER_ERROR
     * are also produced locally by parseError when no usable server code exists.
     */
    public interface ErrorCodes {
        String INTERNET_ERROR = "ERROR_CONNECTION_INTERNET";
        String INTERNAL_SERVER_ERROR = "INTERNAL_SERVER_ERROR";
        String USER_EXISTS = "USER_EXISTS";
        String WRONG_CREDENTIALS = "WRONG_CREDENTIALS";
        String USER_NOT_FOUND = "USER_NOT_FOUND";
        String LOGIN_UNSUCCESFUL = "LOGIN_UNSUCCESSFUL";
        String PAGE_ERROR = "PAGE_ERROR";
    }

    public static MessageResponse parseError(Throwable throwable, Context context) {
        BaseService.getsRestAdapter()
                .responseBodyConverter(MessageResponse.class, new Annotation[0]);

        StringBuilder sb = new StringBuilder();
        String errorCode;

        if (throwable instanceof HttpException) {
            Response<?> response = ((HttpException) throwable).response();

            try {
                // A 500 returns before the body is read, so any code the server put in it is
                // ignored.
                if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    return new MessageResponse(context.getString(R.string.error_internal_server_error),
                            ErrorCodes.INTERNAL_SERVER_ERROR);
                } else {
                    // For other statuses the whole error body is read as text and parsed as
                    // MessageResponse JSON. An empty body, or one that is not JSON such as an HTML
                    // error page, is reported like a 500.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.errorBody().byteStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    MessageResponse messageResponse = new Gson().fromJson(sb.toString(), MessageResponse.class);
                    if (messageResponse == null) {
                        return new MessageResponse(context.getString(R.string.error_internal_server_error), ErrorCodes.INTERNAL_SERVER_ERROR);
                    }

                    // A parsed body without a code is returned as is. For example, a 404 whose
                    // body carries code USER_NOT_FOUND keeps that code, but its detail is replaced
                    // by the error_user_not_found string. An unlisted code keeps the server's own
                    // detail.
                    if (messageResponse.getCode() != null) {
                        errorCode = messageResponse.getCode();

                        switch (errorCode) {
                            case ErrorCodes.WRONG_CREDENTIALS:
                                messageResponse.setDetail(context.getString(R.string.error_wrong_credentials));
                                break;
                            case ErrorCodes.USER_NOT_FOUND:
                                messageResponse.setDetail(context.getString(R.string.error_user_not_found));
                                break;
                            default:
                                return messageResponse;

                        }
                    }
                    return messageResponse;
                }
            } catch (IOException e) {
                // A read failure on the error body is reported as a connection error, with the
                // literal text IOException as detail instead of a localized string.
                return new MessageResponse("IOException", ErrorCodes.INTERNET_ERROR);
            } catch (JsonParseException e) {
                return new MessageResponse(context.getString(R.string.error_internal_server_error), ErrorCodes.INTERNAL_SERVER_ERROR);
            }
        } else {

            // Covers transport failures such as no network or timeouts, and also any other
            // non-HTTP Throwable passed in.
            return new MessageResponse(context.getString(R.string.error_internet_connection), ErrorCodes.INTERNET_ERROR);
        }
    }

}
