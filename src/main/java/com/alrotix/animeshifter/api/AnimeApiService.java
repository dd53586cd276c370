/*
 * Declares the backend's HTTP endpoints as a Retrofit interface: each method maps to a GET or POST
 * on a relative path and returns an unexecuted Call for its response model. Paths resolve against
 * the base URL of the Retrofit instance that creates the service. Callers run each Call with
 * execute or enqueue, and a single Call can run only once. User-specific reads pass the user as a
 * user_id query parameter, and the anime-list writes send it as a form field.
 */
package com.alrotix.animeshifter.api;

import com.alrotix.animeshifter.api.models.AdsSettingsResponse;
import com.alrotix.animeshifter.api.models.AnimeDetailsResponse;
import com.alrotix.animeshifter.api.models.AnimeListsResponse;
import com.alrotix.animeshifter.api.models.AnimesResponse;
import com.alrotix.animeshifter.api.models.BasicResponse;
import com.alrotix.animeshifter.api.models.EpisodeDetailsResponse;
import com.alrotix.animeshifter.api.models.FeaturedAnimesResponse;
import com.alrotix.animeshifter.api.models.LatestEpisodesResponse;
import com.alrotix.animeshifter.api.models.PopularAnimesResponse;
import com.alrotix.animeshifter.api.models.RecentlyWatchedResponse;
import com.alrotix.animeshifter.api.models.ReportRequest;
import com.alrotix.animeshifter.api.models.ReportResponse;
import com.alrotix.animeshifter.api.models.ScheduleResponse;
import com.alrotix.animeshifter.api.models.SubscriptionResponse;
import com.alrotix.animeshifter.api.models.UserDataResponse;
import com.alrotix.animeshifter.api.models.UserProfileResponse;
import com.alrotix.animeshifter.api.models.UserStatsResponse;
import com.alrotix.animeshifter.api.models.WatchProgressRequest;
import com.alrotix.animeshifter.api.models.WatchProgressResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AnimeApiService {
    
    /**
     * Retrofit leaves out a query parameter whose value is null, so passing null for search or
     * status drops that filter from the URL. page and limit are primitives and are always sent.
     */
    @GET("animes")
    Call<AnimesResponse> getAnimes(
        @Query("page") int page,
        @Query("limit") int limit,
        @Query("search") String search,
        @Query("status") String status
    );
    
    @GET("animes/{id}")
    Call<AnimeDetailsResponse> getAnimeDetails(@Path("id") int id);
    
    @GET("episodes/{id}")
    Call<EpisodeDetailsResponse> getEpisodeDetails(@Path("id") int id);
    
    /**
     * Uses the same path as getLatestEpisodesPaginated but sends only limit, with no page
     * parameter.
     */
    @GET("episodes/latest")
    Call<LatestEpisodesResponse> getLatestEpisodes(@Query("limit") int limit);
    
    @GET("episodes/latest")
    Call<LatestEpisodesResponse> getLatestEpisodesPaginated(
        @Query("page") int page,
        @Query("limit") int limit
    );
    
    @GET("daily-popular")
    Call<PopularAnimesResponse> getDailyPopular(@Query("limit") int limit);
    
    @GET("admin/featured/list")
    Call<FeaturedAnimesResponse> getFeaturedAnimes();
    
    @GET("user/stats")
    Call<UserStatsResponse> getUserStats(@Query("user_id") int userId);
    
    @GET("user/recently-watched")
    Call<RecentlyWatchedResponse> getRecentlyWatched(
        @Query("user_id") int userId,
        @Query("limit") int limit,
        @Query("offset") int offset
    );
    
    @GET("animes/random")
    Call<AnimesResponse> getRandomAnimes(@Query("limit") int limit);
    
    @GET("user/watch-progress")
    Call<WatchProgressResponse> getWatchProgress(@Query("user_id") int userId);
    
    /**
     * The request object becomes the body through the converter configured on the Retrofit
     * instance.
     */
    @POST("user/watch-progress")
    Call<BasicResponse> updateWatchProgress(@Body WatchProgressRequest request);
    
    @GET("user/subscription")
    Call<SubscriptionResponse> getSubscription(@Query("user_id") int userId);
    
    @POST("reports")
    Call<ReportResponse> submitReport(@Body ReportRequest request);
    
    @GET("user/profile")
    Call<UserProfileResponse> getUserProfile(@Query("user_id") int userId);
    
    /**
     * A boxed Integer, unlike the other user_id parameters, so a null userId leaves user_id out of
     * the query entirely.
     */
    @GET("user/data")
    Call<UserDataResponse> getUserData(@Query("user_id") Integer userId);
    
    @GET("admin/settings/ads")
    Call<AdsSettingsResponse> getAdsSettings();
    
    @GET("user/anime-lists")
    Call<AnimeListsResponse> getAnimeLists(@Query("user_id") int userId);
    
    /**
     * Same path as getAnimeLists with an added anime_id query parameter.
     */
    @GET("user/anime-lists")
    Call<AnimeListsResponse> getAnimeListStatus(@Query("user_id") int userId, @Query("anime_id") int animeId);
    
    @POST("user/anime-lists/update")
    @FormUrlEncoded
    Call<BasicResponse> updateAnimeList(
        @Field("user_id") int userId,
        @Field("anime_id") int animeId,
        @Field("status") String status
    );
    
    /**
     * Sends user_id and anime_id as form fields, in the same form-encoded way as updateAnimeList.
     */
    @POST("user/anime-lists/remove")
    @FormUrlEncoded
    Call<BasicResponse> removeFromAnimeList(
        @Field("user_id") int userId,
        @Field("anime_id") int animeId
    );

    /**
     * Takes no parameters; the whole schedule comes back in one response.
     */
    @GET("schedule")
    Call<ScheduleResponse> getSchedule();
}
