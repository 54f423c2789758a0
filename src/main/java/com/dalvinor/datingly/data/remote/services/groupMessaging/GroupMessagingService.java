/*
 * Defines the server calls behind group chat: listing categories and groups, joining a group,
 * sending text or media messages, fetching and deleting messages, and setting the user's group.
 * getClient lazily builds one proxy via BaseService.createService and returns it on every later
 * call. Most calls post a request object as the body and yield a Single that emits one result or
 * an error. Message fetching returns an Observable instead, and the media upload goes out as
 * multipart form data rather than a serialized body.
 */
package com.dalvinor.datingly.data.remote.services.groupMessaging;

import com.dalvinor.datingly.data.entities.Category;
import com.dalvinor.datingly.data.entities.Group;
import com.dalvinor.datingly.data.entities.GroupMessage;
import com.dalvinor.datingly.data.remote.requests.DeleteGroupMessagingRequest;
import com.dalvinor.datingly.data.remote.requests.EmptyRequest;
import com.dalvinor.datingly.data.remote.requests.GetGroupMessagesRequest;
import com.dalvinor.datingly.data.remote.requests.GetGroupsRequest;
import com.dalvinor.datingly.data.remote.requests.JoinGroupRequest;
import com.dalvinor.datingly.data.remote.requests.SendGroupMessageRequest;
import com.dalvinor.datingly.data.remote.requests.SetUserGroupRequest;
import com.dalvinor.datingly.data.remote.responses.ConversationResponse;
import com.dalvinor.datingly.data.remote.responses.DetailResponse;
import com.dalvinor.datingly.data.remote.services.BaseService;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public class GroupMessagingService extends BaseService {

    private static GroupMessagingService.ApiClientInterface sApiClientInterface;

    public static GroupMessagingService.ApiClientInterface getClient() {
        if (sApiClientInterface == null) {
            sApiClientInterface = createService(GroupMessagingService.ApiClientInterface.class);
        }
        return sApiClientInterface;
    }

    public interface ApiClientInterface {

        /**
         * An EmptyRequest body is still posted, and the response is decoded straight into a list
         * of categories rather than a wrapper object.
         */
        @POST("get_categories")
        Single<ArrayList<Category>> getCategories(@Body EmptyRequest emptyRequest);

        @POST("get_groups")
        Single<ArrayList<Group>> getGroups(@Body GetGroupsRequest getGroupsRequest);

        @POST("join_group")
        Single<DetailResponse> joinGroup(@Body JoinGroupRequest joinGroupRequest);

        @Multipart
        @POST("upload_group_media_message")
        Single<ConversationResponse> uploadMediaMessage(@PartMap Map<String, RequestBody> params,
                                                        @Part MultipartBody.Part filePart);

        @POST("send_group_message")
        Single<DetailResponse> sendGroupMessage(@Body SendGroupMessageRequest sendGroupMessageRequest);

        @POST("get_group_messages")
        Observable<ArrayList<GroupMessage>> getGroupMessage(@Body GetGroupMessagesRequest getGroupMessagesRequest);

        @HTTP(method = "DELETE", path = "delete_group_messages", hasBody = true)
        Single<DetailResponse> deleteGroupMessage(@Body DeleteGroupMessagingRequest deleteGroupMessagingRequest);

        @POST("set_user_group")
        Single<DetailResponse> setUserGroup(@Body SetUserGroupRequest setUserGroupRequest);
    }
}
