/*
 * Declares the server's HTTP endpoints for Retrofit. Each one is a POST whose path is resolved
 * against the base URL the client was built with, and whose reply is decoded into a Result.
 * Form-encoded methods send their @Field values as a URL-encoded body. Multipart methods send each
 * argument as its own part, which callers build as RequestBody objects, using ApiHelper.partString
 * for text. Several endpoints share one script and choose the operation by a query string in the
 * path or by the fields sent, and every call comes back unstarted so the caller decides when to
 * enqueue or cancel it.
 */
package tm.veriloft.ertir.rest;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import tm.veriloft.ertir.model.Result;

public interface ApiClient {

    /**
     * Retrofit writes the part header as name="<value>", so the escaped quotes inside the name
     * close it early and add a filename parameter. The header then reads name="image";
     * filename="picture.jpg", and the server sees a file part rather than a plain field.
     */
    @Multipart
    @POST("image_upload.php")
    Call<Result> imageUpload(@Part("token") RequestBody token,
                             @Part("image\"; filename=\"picture.jpg") RequestBody image);

    /**
     * Plain form fields, and Retrofit URL-encodes each value.
     */
    @FormUrlEncoded
    @POST("login.php")
    Call<Result> login(
            @Field("username") String username,
            @Field("password") String password
    );

    /**
     * The avatar part uses the same quoted-name technique as imageUpload to attach a file name to
     * the part header.
     */
    @Multipart
    @POST("register.php")
    Call<Result> register(
            @Part("username") RequestBody username,
            @Part("fullname") RequestBody fullname,
            @Part("gender") RequestBody gender,
            @Part("email") RequestBody email,
            @Part("birthdate") RequestBody birthdate,
            @Part("avatar\"; filename=\"picture.jpg\" ") RequestBody avatar);

    @FormUrlEncoded
    @POST("forget.php")
    Call<Result> forgot(@Field("username") String username);

    /**
     * page is sent as its decimal text. A null String field is left out of the body entirely.
     */
    @FormUrlEncoded
    @POST("get_blogs.php")
    Call<Result> getBlogs(
            @Field("token") String token,
            @Field("filterType") String filterType,
            @Field("value") String value,
            @Field("type") String type,
            @Field("page") int page);

    @FormUrlEncoded
    @POST("get_notifications.php")
    Call<Result> getNotifications(
            @Field("token") String token,
            @Field("results") int results);

    /**
     * This shares the pikirler script with the calls below, with the operation fixed by type=new
     * in the path. Each map entry becomes one more part named by its key, so callers choose the
     * image part names themselves.
     */
    @Multipart
    @POST("pikirler.php?type=new")
    Call<Result> pikirlerPost(@Part("token") RequestBody token,
                              @Part("text") RequestBody text,
                              @PartMap Map<String, RequestBody> images);

    @FormUrlEncoded
    @POST("pikirler.php?type=get")
    Call<Result> pikirlerGet(
            @Field("token") String token,
            @Field("filterType") String filterType,
            @Field("filterValue") String filterValue,
            @Field("contentType") String contentType,
            @Field("switch") String switch_,
            @Field("page") int page);

    /**
     * Overload of the paged query that sends only three fields, with filterValue sent as a number.
     */
    @FormUrlEncoded
    @POST("pikirler.php?type=get")
    Call<Result> pikirlerGet(
            @Field("token") String token,
            @Field("filterType") String filterType,
            @Field("filterValue") long filterValue);

    @FormUrlEncoded
    @POST("pikirler.php?type=delete")
    Call<Result> pikirlerDelete(@Field("token") String token, @Field("id") long id);

    @FormUrlEncoded
    @POST("pikirler.php?type=delete_comment")
    Call<Result> pikirlerDeleteComment(@Field("token") String token, @Field("id") long id);

    @FormUrlEncoded
    @POST("pikirler.php?type=comment")
    Call<Result> pikirlerComment(@Field("token") String token, @Field("id") long id,
                                 @Field("comment") String comment);

    @FormUrlEncoded
    @POST("get_user.php")
    Call<Result> getUser(@Field("token") String token);

    /**
     * Same script as the one-argument overload, with uid added to the form.
     */
    @FormUrlEncoded
    @POST("get_user.php")
    Call<Result> getUser(@Field("token") String token, @Field("uid") long uid);

    @FormUrlEncoded
    @POST("get_users.php")
    Call<Result> getUsers(
            @Field("token") String token,
            @Field("listType") String listType,
            @Field("value") String value,
            @Field("page") int page
    );

    /**
     * Sends the avatar file as multipart to the same script that saveUser posts form fields to.
     */
    @Multipart
    @POST("save_user.php")
    Call<Result> uploadAvatar(@Part("token") RequestBody token,
                              @Part("avatar\"; filename=\"picture.jpg\" ") RequestBody avatar);

    /**
     * Each map entry becomes one form field beside token. Retrofit rejects a null key or value in
     * the map.
     */
    @FormUrlEncoded
    @POST("save_user.php")
    Call<Result> saveUser(@Field("token") String token, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("get_status.php")
    Call<Result> getBlog(@Field("token") String token, @Field("blog_id") long blog_id);

    @FormUrlEncoded
    @POST("get_comments.php")
    Call<Result> getComments(@Field("token") String token,
                             @Field("type") String type,
                             @Field("id") long comment_id);

    /**
     * reply_id is always sent, because a long cannot be null.
     */
    @FormUrlEncoded
    @POST("post_comment.php")
    Call<Result> postComment(@Field("token") String token, @Field("blog_id") long blog_id, @Field("comment_body")
            String comment_body, @Field("reply_id") long reply_id);

    @FormUrlEncoded
    @POST("post_blog.php")
    Call<Result> postBlog(@Field("token") String token, @Field("cid") int cid, @Field("title") String title, @Field("body")
            String body);

    /**
     * ApiHelper.doApiAction drives this endpoint, with action_type taking values such as the
     * ApiHelper.ACTION_* strings. A null extra_value is dropped from the body.
     */
    @FormUrlEncoded
    @POST("action.php")
    Call<Result> action(@Field("token") String token,
                        @Field("action_type") String action_type,
                        @Field("value") String value,
                        @Field("extra_value") String extra_value);

}
