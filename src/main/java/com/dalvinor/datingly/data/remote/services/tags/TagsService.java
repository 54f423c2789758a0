/*
 * Reads, creates, removes and assigns tags for the user through one Retrofit proxy built lazily by
 * BaseService.createService. All four calls send the same TagsRequest type as the body.
 */
package com.dalvinor.datingly.data.remote.services.tags;

import com.dalvinor.datingly.data.entities.Tag;
import com.dalvinor.datingly.data.remote.requests.TagsRequest;
import com.dalvinor.datingly.data.remote.responses.DetailResponse;
import com.dalvinor.datingly.data.remote.services.BaseService;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.POST;

public class TagsService {

    private static ApiClientInterface sApiClientInterface;

    public static ApiClientInterface getClient() {
        if (sApiClientInterface == null) {
            sApiClientInterface = BaseService.createService(ApiClientInterface.class);
        }
        return sApiClientInterface;
    }

    public interface ApiClientInterface {

        @POST("get_tags")
        Observable<List<Tag>> getTags(@Body TagsRequest getTagsRequest);

        /**
         * Creating a tag and setting user tags are both decoded into a List<Tag>, unlike
         * deleteUserTags, which returns only a DetailResponse.
         */
        @POST("create_new_tag")
        Single<List<Tag>> createNewTag(@Body TagsRequest createNewTagRequest);

        @HTTP(method = "DELETE", path = "delete_user_tags", hasBody = true)
        Single<DetailResponse> deleteUserTags(@Body TagsRequest deleteUserTagsRequest);

        @POST("set_user_tags")
        Single<List<Tag>> setUserTags(@Body TagsRequest setUserTagsRequest);
    }
}
