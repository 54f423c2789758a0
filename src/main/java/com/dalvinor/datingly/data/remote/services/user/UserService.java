/*
 * Builds, on first use, one Retrofit client for the user, gallery, report and notification
 * endpoints, and hands back that same cached instance on later calls. Each interface method maps
 * one backend path to a typed RxJava stream. Most calls send a request object as the JSON body.
 * The two deletes send a body with an HTTP DELETE. The notification count posts a single form
 * field.
 */
package com.dalvinor.datingly.data.remote.services.user;

import com.dalvinor.datingly.data.entities.Gallery;
import com.dalvinor.datingly.data.entities.ProfileOption;
import com.dalvinor.datingly.data.remote.requests.AddReportRequest;
import com.dalvinor.datingly.data.remote.requests.DeleteUserRequest;
import com.dalvinor.datingly.data.remote.requests.EditUserRequest;
import com.dalvinor.datingly.data.remote.requests.GalleryRequest;
import com.dalvinor.datingly.data.remote.requests.GetProfileRequest;
import com.dalvinor.datingly.data.remote.requests.GetUsersRequest;
import com.dalvinor.datingly.data.remote.requests.ProfileOptionsRequest;
import com.dalvinor.datingly.data.remote.responses.DetailResponse;
import com.dalvinor.datingly.data.remote.responses.NotificationsQtyResponse;
import com.dalvinor.datingly.data.remote.responses.UserResponse;
import com.dalvinor.datingly.data.remote.services.BaseService;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HTTP;
import retrofit2.http.POST;

public class UserService extends BaseService {

    /**
     * Null until the first getClient call; it holds the one shared client after that.
     */
    private static ApiClientInterface sApiClientInterface;

    /**
     * Creates the client through the inherited createService only when none is cached yet, so
     * every caller shares one instance.
     */
    public static ApiClientInterface getClient() {
        if (sApiClientInterface == null) {
            sApiClientInterface = createService(ApiClientInterface.class);
        }
        return sApiClientInterface;
    }

    public interface ApiClientInterface {
        @POST("get_profile")
        Single<UserResponse> getProfile(@Body GetProfileRequest request);

        @POST("get_users")
        Observable<ArrayList<UserResponse>> getUsers(@Body GetUsersRequest request);

        /**
         * Hits the same get_users path with the same request type as getUsers; the two differ only
         * by method name.
         */
        @POST("get_users")
        Observable<ArrayList<UserResponse>> getGroupMembers(@Body GetUsersRequest request);

        @POST("get_gallery")
        Single<ArrayList<Gallery>> getGallery(@Body GalleryRequest.GetGalleryRequest request);

        @POST("add_gallery")
        Single<Gallery> addGallery(@Body GalleryRequest.AddGalleryRequest request);

        @HTTP(method = "DELETE", path = "delete_gallery", hasBody = true)
        Single<DetailResponse> deleteGallery(@Body GalleryRequest.DeleteGalleryRequest request);


        @POST("add_report")
        Single<DetailResponse> addReport(@Body AddReportRequest request);

        /**
         * Uses the same DELETE-with-body setup as deleteGallery.
         */
        @HTTP(method = "DELETE", path = "delete_user", hasBody = true)
        Single<DetailResponse> deleteUser(@Body DeleteUserRequest request);

        @POST("edit_user")
        Single<UserResponse> editUser(@Body EditUserRequest request);

        /**
         * Returns an Observable of a List, unlike the ArrayList results of the other list calls.
         */
        @POST("get_profile_options")
        Observable<List<ProfileOption>> getProfileOption(@Body ProfileOptionsRequest data);

        /**
         * The access token travels as an access_token form field in a URL-encoded body, not inside
         * a JSON request object.
         */
        @FormUrlEncoded
        @POST("get_notifications")
        Single<NotificationsQtyResponse> getNotifications(@Field("access_token") String request);
    }
}
