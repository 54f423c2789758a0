/*
 * Covers one-to-one messaging: sending a message, loading conversation lists and message threads,
 * and deleting single messages or whole conversations. getClient creates the Retrofit proxy once
 * through BaseService.createService and reuses it. Reads return Observables of lists, while send
 * and delete return Singles. Every request, including the two deletes, travels as a body.
 */
package com.dalvinor.datingly.data.remote.services.messaging;

import com.dalvinor.datingly.data.remote.requests.DeleteMessagingRequest;
import com.dalvinor.datingly.data.remote.requests.GetConversationRequest;
import com.dalvinor.datingly.data.remote.requests.GetMessageRequest;
import com.dalvinor.datingly.data.remote.requests.SendMessageRequest;
import com.dalvinor.datingly.data.remote.responses.ConversationResponse;
import com.dalvinor.datingly.data.remote.responses.DetailResponse;
import com.dalvinor.datingly.data.remote.responses.GetMessageResponse;
import com.dalvinor.datingly.data.remote.responses.SendMessageResponse;
import com.dalvinor.datingly.data.remote.services.BaseService;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.POST;

public class MessagingService {

    private static ApiClientInterface sApiClientInterface;

    public static ApiClientInterface getClient() {
        if (sApiClientInterface == null) {
            sApiClientInterface = BaseService.createService(ApiClientInterface.class);
        }
        return sApiClientInterface;
    }

    public interface ApiClientInterface {

        @POST("send_message")
        Single<SendMessageResponse> sendMessage(@Body SendMessageRequest sendMessageRequest);

        /**
         * The response body is decoded into a list of ConversationResponse; with Retrofit's RxJava
         * adapter the Observable emits that list once and completes.
         */
        @POST("get_conversation")
        Observable<ArrayList<ConversationResponse>> getConversation(@Body GetConversationRequest getConversationRequest);

        @POST("get_message")
        Observable<ArrayList<GetMessageResponse>> getMessage(@Body GetMessageRequest getMessageRequest);

        @HTTP(method = "DELETE", path = "delete_message", hasBody = true)
        Single<DetailResponse> deleteMessage(@Body DeleteMessagingRequest deleteMessagingRequest);

        @HTTP(method = "DELETE", path = "delete_conversation", hasBody = true)
        Single<DetailResponse> deleteConversation(@Body DeleteMessagingRequest deleteMessagingRequest);
    }
}
