/*
 * Declares the Retrofit endpoints the app calls for patron accounts, item lookups and checkout
 * transactions; Retrofit builds the implementation, and each method returns a Call that the caller
 * runs with execute() or enqueue(). Methods marked FormUrlEncoded send their Field arguments as a
 * form body. getItems, completeCheckout and returnItems send a request object as the body through
 * the configured converter, and GET methods send Query parameters. A Void result carries only the
 * status code. verifyToken is the call that TokenAuthenticator and TokenRefreshInterceptor make to
 * renew the session after a refused request.
 */
package com.priralia.blast.WebService;

import com.priralia.blast.models.req.CheckoutReq;
import com.priralia.blast.models.req.GetItems;
import com.priralia.blast.models.req.ReturnReq;
import com.priralia.blast.models.res.History;
import com.priralia.blast.models.res.Item;
import com.priralia.blast.models.res.Items;
import com.priralia.blast.models.res.Patron;
import com.priralia.blast.models.res.PatronFavourite;
import com.priralia.blast.models.res.PostScanCheck;
import com.priralia.blast.models.res.Privacy;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {
    @FormUrlEncoded
    @POST("patron/login-auth.php")
    Call<Patron> login(@Field("orgId") String orgId,
                       @Field("ptrnIdOrEmail") String ptrnIdOrEmail, @Field("ptrnPassword") String ptrnPassword,
                       @Field("shouldRemember") boolean shouldRemember);

    /**
     * Both token classes call this synchronously: TokenAuthenticator with the issuer BLAST-APP and
     * TokenRefreshInterceptor with AppData.ISSUER. On a SUCCESS response it carries the Patron
     * they store.
     */
    @GET("verification/verify-token.php")
    Call<Patron> verifyToken(@Query("issuer") String issuer);

    @GET("patron/logout.php")
    Call<Void> logout(@Query("shouldLogoutOthers") boolean shouldLogoutOthers);

    @FormUrlEncoded
    @POST("patron/history.php")
    Call<History> getHistory(@Field("daysOld") int daysOld);

    @FormUrlEncoded
    @POST("patron/password-reset.php")
    Call<Void> passwordReset(@Field("orgId") String orgId,
                             @Field("ptrnIdOrEmail") String ptrnIdOrEmail, @Field("ptrnOldPassword") String ptrnOldPassword,
                             @Field("ptrnNewPassword") String ptrnNewPassword,
                             @Field("ptrnConfirmPassword") String ptrnConfirmPassword);

    @FormUrlEncoded
    @POST("transaction/renew.php")
    Call<Void> renewItem(@Field("trdeId") long trdeId);

    @FormUrlEncoded
    @POST("patron/email-reset.php")
    Call<Void> emailReset(@Field("orgId") String orgId,
                          @Field("ptrnId") String ptrnId, @Field("newEmail") String newEmail);

    @FormUrlEncoded
    @POST("patron/transfer-request.php")
    Call<Void> sendTransferRequest(@Field("orgId") String orgId,
            @Field("ptrnId") String ptrnId, @Field("recipientEmail") String recipientEmail,
            @Field("itdeId") long itdeId);

    /**
     * Shares its path with postForgotPasswordChange. This GET asks for a code for the email, and
     * the POST then submits that code with the new password.
     */
    @GET("patron/forgot-password.php")
    Call<Void> getForgotPasswordCode(@Query("orgId") String orgId,
                                     @Query("ptrnEmail") String ptrnEmail,
                                     @Query("resetCode") boolean resetCode);

    @FormUrlEncoded
    @POST("patron/forgot-password.php")
    Call<Void> postForgotPasswordChange(@Field("orgId") String orgId,
                                        @Field("ptrnEmail") String ptrnEmail,
                                        @Field("ptrnPassword") String ptrnPassword,
                                        @Field("code") String code);

    @FormUrlEncoded
    @POST("item/get-item-details.php")
    Call<Item> getItemDetails(@Field("itemId") long itemId);


    /**
     * Unlike the form calls, the request object is serialized whole as the body.
     */
    @POST("item/get-items.php")
    Call<Items> getItems(@Body GetItems getItemsReq);

    @POST("transaction/v2/checkout.php")
    Call<Void> completeCheckout(@Body CheckoutReq checkoutReq);

    @FormUrlEncoded
    @POST("transaction/v2/post-scan-check.php")
    Call<PostScanCheck> postScanCheck(@Field("itdeBarcode") String barcode);

    /**
     * Same body style as completeCheckout; the ReturnReq object is the whole body.
     */
    @POST("transaction/v2/checkin.php")
    Call<Void> returnItems(@Body ReturnReq returnReq);

    @FormUrlEncoded
    @POST("patron/add-to-favourite.php")
    Call<PatronFavourite> toggleFavourite(@Field("itemId") long itemId);

    @FormUrlEncoded
    @POST("patron/contact-librarian.php")
    Call<Void> contactLibrarian(@Field("message") String message);

    /**
     * Shares its path with getAnonymous: POST writes the flag, and GET reads it back as a Privacy
     * object.
     */
    @FormUrlEncoded
    @POST("patron/privacy-setting.php")
    Call<Void> setAnonymous(@Field("isAnonymous") boolean isAnonymous);

    @GET("patron/privacy-setting.php")
    Call<Privacy> getAnonymous();
}
