/*
 * Provides the feed calls: fetching posts and comments, deleting posts, liking and disliking, and
 * adding comments, all through one lazily created Retrofit proxy. Listing calls, reactions and
 * adding a comment return Observables, while deletion returns a Single. Each call sends its
 * request object as the body.
 */
package com.dalvinor.datingly.data.remote.services.post;

import com.dalvinor.datingly.data.entities.LastComment;
import com.dalvinor.datingly.data.entities.Post;
import com.dalvinor.datingly.data.remote.requests.CommentRequest;
import com.dalvinor.datingly.data.remote.requests.DeletePostRequest;
import com.dalvinor.datingly.data.remote.requests.GetPostsRequest;
import com.dalvinor.datingly.data.remote.requests.LikeDislikePostRequest;
import com.dalvinor.datingly.data.remote.responses.DetailResponse;
import com.dalvinor.datingly.data.remote.services.BaseService;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.POST;

public class PostService {

    private static ApiClientInterface sApiClientInterface;

    public static ApiClientInterface getClient() {
        if (sApiClientInterface == null) {
            sApiClientInterface = BaseService.createService(ApiClientInterface.class);
        }
        return sApiClientInterface;
    }

    public interface ApiClientInterface {

        /**
         * The same GetPostsRequest type also drives getComments, so changing its fields affects
         * both endpoints.
         */
        @POST("get_posts")
        Observable<ArrayList<Post>> getPosts(@Body GetPostsRequest getPostsRequest);

        @HTTP(method = "DELETE", path = "delete_post", hasBody = true)
        Single<DetailResponse> deletePost(@Body DeletePostRequest deletePostRequest);

        /**
         * Like and dislike share a request type and differ only in path, so the request alone does
         * not say which reaction is meant.
         */
        @POST("like_post")
        Observable<DetailResponse> likePost(@Body LikeDislikePostRequest likePostRequest);

        @POST("dislike_post")
        Observable<DetailResponse> dislikePost(@Body LikeDislikePostRequest likePostRequest);

        @POST("get_comments")
        Observable<ArrayList<LastComment>> getComments(@Body GetPostsRequest getPostsRequest);

        @POST("add_comment")
        Observable<LastComment> addComment(@Body CommentRequest commentRequest);

    }
}
