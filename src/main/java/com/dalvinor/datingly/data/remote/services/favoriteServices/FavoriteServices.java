/*
 * Exposes add and remove calls for favorites through a lazily created, shared Retrofit client.
 * Both endpoints take the same request type and reply with a DetailResponse Single.
 */
package com.dalvinor.datingly.data.remote.services.favoriteServices;

import com.dalvinor.datingly.data.remote.requests.AddDeleteFavoriteRequest;
import com.dalvinor.datingly.data.remote.responses.DetailResponse;
import com.dalvinor.datingly.data.remote.services.BaseService;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.POST;

public class FavoriteServices extends BaseService {

    private static ApiClientInterface sApiClientInterface;

    public static ApiClientInterface getClient() {
        if (sApiClientInterface == null) {
            sApiClientInterface = createService(ApiClientInterface.class);
        }
        return sApiClientInterface;
    }

    public interface ApiClientInterface {

        @POST("add_favorite")
        Single<DetailResponse> addFavorite(@Body AddDeleteFavoriteRequest addDeleteFavoriteRequest);

        @HTTP(method = "DELETE", path = "delete_favorite", hasBody = true)
        Single<DetailResponse> deleteFavorite(@Body AddDeleteFavoriteRequest addDeleteFavoriteRequest);
    }
}
