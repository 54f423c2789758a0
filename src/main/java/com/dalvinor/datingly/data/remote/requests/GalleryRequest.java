/*
 * Abstract holder grouping three static nested Gson bodies, one each for deleting, adding and
 * fetching gallery images. The outer class has no members of its own.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public abstract class GalleryRequest {

    public final static class DeleteGalleryRequest {

        @SerializedName("access_token")
        private String accessToken;

        /**
         * The id is sent as a JSON number, because the field is an Integer.
         */
        @SerializedName("gallery_id")
        private Integer galleryId;

        public DeleteGalleryRequest(String accessToken, Integer galleryId) {
            this.accessToken = accessToken;
            this.galleryId = galleryId;
        }
    }

    public final static class AddGalleryRequest {

        @SerializedName("access_token")
        private String accessToken;

        private String image;

        /**
         * Boxed, so an unset value is omitted from the JSON rather than sent as false.
         */
        @SerializedName("is_main")
        private Boolean isMain;

        public AddGalleryRequest(String accessToken, String image, Boolean isMain) {
            this.accessToken = accessToken;
            this.image = image;
            this.isMain = isMain;
        }

        /**
         * This form leaves isMain null, so the key is omitted from the body.
         */
        public AddGalleryRequest(String accessToken, String image) {
            this.accessToken = accessToken;
            this.image = image;
        }


    }

    /**
     * The only body here whose token is not passed to the constructor. It stays null until
     * setAccessToken runs, so callers set it before sending.
     */
    public final static class GetGalleryRequest {

        @SerializedName("access_token")
        private String accessToken;

        @SerializedName("user_id")
        private Integer userId;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public GetGalleryRequest(Integer userId) {
            this.userId = userId;
        }

    }
}
