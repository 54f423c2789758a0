/*
 * Fetches the privacy policy and terms texts with body-less GET requests through one lazily built
 * Retrofit client. Unlike the POST-based services, it does not extend BaseService and calls its
 * static createService directly.
 */
package com.dalvinor.datingly.data.remote.services.legal;

import com.dalvinor.datingly.data.remote.responses.DescriptionResponse;
import com.dalvinor.datingly.data.remote.services.BaseService;

import io.reactivex.Single;

import retrofit2.http.GET;

public class LegalService {

    private static ApiClientInterface sApiClientInterface;

    public static ApiClientInterface getClient() {
        if (sApiClientInterface == null) {
            sApiClientInterface = BaseService.createService(ApiClientInterface.class);
        }
        return sApiClientInterface;
    }

    public interface ApiClientInterface {

        @GET("get_privacy_policy")
        Single<DescriptionResponse> getPrivacyPolicy();

        @GET("get_terms_and_conditions")
        Single<DescriptionResponse> getTermsAndConditions();
    }
}
