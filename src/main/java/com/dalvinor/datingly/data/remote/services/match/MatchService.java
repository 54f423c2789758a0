/*
 * Wraps the match and promo-code endpoints in one shared Retrofit client, created on the first
 * getClient call via BaseService.createService.
 */
package com.dalvinor.datingly.data.remote.services.match;

import com.dalvinor.datingly.data.remote.requests.AddMatchRequest;
import com.dalvinor.datingly.data.remote.requests.PromotionCodeRequest;
import com.dalvinor.datingly.data.remote.responses.CoincidenceResponse;
import com.dalvinor.datingly.data.remote.responses.PromotionCodeResponse;
import com.dalvinor.datingly.data.remote.services.BaseService;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

public class MatchService {

    /**
     * Null until getClient first runs; afterwards every caller shares this proxy.
     */
    private static ApiClientInterface sApiClientInterface;

    public static ApiClientInterface getClient() {
        if (sApiClientInterface == null) {
            sApiClientInterface = BaseService.createService(ApiClientInterface.class);
        }
        return sApiClientInterface;
    }

    public interface ApiClientInterface {

        /**
         * Returns an Observable rather than a Single, but with Retrofit's RxJava adapter it still
         * emits the one decoded response and then completes.
         */
        @POST("add_match")
        Observable<CoincidenceResponse> addMatch(@Body AddMatchRequest addMatchRequest);

        @POST("check_promo_code")
        Single<PromotionCodeResponse> checkPromotionCode(@Body PromotionCodeRequest checkPromotionCodeRequest);

    }
}
