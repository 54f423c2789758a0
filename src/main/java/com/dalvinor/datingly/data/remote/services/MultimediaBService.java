package com.dalvinor.datingly.data.remote.services;

import com.dalvinor.datingly.data.entities.Post;

import io.reactivex.Single;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Multipart uploads: new posts and chat media. The part bodies are built with createRequestBody.
 */
public class MultimediaBService extends BaseService {

    /**
     * A text part, e.g. access_token or mime_type.
     */
    public static RequestBody createRequestBody(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    /**
     * A file part. Its type is always image/*; the server reads the kind of media from the
     * mime_type part where one is sent.
     */
    public static RequestBody createRequestBody(File file) {
        return RequestBody.create(MediaType.parse("image/*"), file);
    }

    /**
     * Holds one lazily created client, like the other services.
     */
    public static class MultimediaService {

        private static ApiClientInterface sApiClientInterface;

        public static ApiClientInterface getClient() {
            if (sApiClientInterface == null) {
                sApiClientInterface = createService(ApiClientInterface.class);
            }
            return sApiClientInterface;
        }
    }

    public interface ApiClientInterface {

        /**
         * Parts access_token and description, plus the photos as img_1..img_n. Answers the created
         * post.
         */
        @Multipart
        @POST("add_post")
        Single<Post> addPost(@PartMap Map<String, RequestBody> params,
                             @Part MultipartBody.Part[] files);

        /**
         * Parts sender_user_id, receiver_user_id and mime_type, plus the media as part file. The
         * answer body is not read.
         */
        @Multipart
        @POST("upload_media_message")
        Single<ResponseBody> uploadMediaMessage(@PartMap Map<String, RequestBody> params,
                                                @Part MultipartBody.Part filePart);
    }
}
