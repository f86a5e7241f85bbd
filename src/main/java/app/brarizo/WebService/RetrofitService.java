/*
 * Declares the app's HTTP endpoints for Retrofit, each path relative to the base URL of the client
 * that builds it. Calling a method only creates a Call, which the caller executes or enqueues to
 * get the named response type. Requests cover sign-in and profile, tickets, notifications, balance
 * and payments, orders, chat rooms, freelancer search, products and portfolios. Arguments travel
 * as a @Body object through the client's converter, as URL query values, as form-encoded fields or
 * as multipart parts. List calls page with page and per_page query values.
 */
package app.brarizo.WebService;

import app.brarizo.Models.Install.User;
import app.brarizo.WebService.model.response.ChatRoomMessageResponse;
import app.brarizo.WebService.model.response.ChatRoomMessagesResponse;
import app.brarizo.WebService.model.response.FaqsResponse;
import app.brarizo.WebService.model.response.InstallResponse;
import app.brarizo.WebService.model.response.LoginResponse;
import app.brarizo.WebService.model.response.MyBalanceResponse;
import app.brarizo.WebService.model.response.NotificationsResponse;
import app.brarizo.WebService.model.response.OrderResponse;
import app.brarizo.WebService.model.response.OrdersResponse;
import app.brarizo.WebService.model.response.PartnersResponse;
import app.brarizo.WebService.model.response.PortfolioResponse;
import app.brarizo.WebService.model.response.PortfoliosResponse;
import app.brarizo.WebService.model.response.ProductsResponse;
import app.brarizo.WebService.model.response.RoomChatResponse;
import app.brarizo.WebService.model.response.RoomChatsResponse;
import app.brarizo.WebService.model.response.RootResponse;
import app.brarizo.WebService.model.response.TicketResponse;
import app.brarizo.WebService.model.response.TicketsResponse;
import app.brarizo.WebService.model.response.TransactionResponse;
import app.brarizo.WebService.model.response.TransactionsResponse;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * Retrofit interface for the server requests of the app
 */

public interface RetrofitService {


    /**
     * The whole User object becomes the request body through the client's converter.
     */
    @POST("auth/login")
    Call<LoginResponse> createLogin(@Body User user);

    @Multipart
    @POST("auth/register")
    Call<LoginResponse> createRegistration(@PartMap HashMap<String, RequestBody> partMap, @Part MultipartBody.Part file);

    /**
     * Same path as the multipart overload. Java picks the overload from the argument types at
     * compile time.
     */
    @POST("auth/register")
    Call<LoginResponse> createRegistration(@Body User user);

    @FormUrlEncoded
    @POST("auth/forget_password")
    Call<RootResponse> ForgetPassword(@Field("mobile") String mobile);

    /**
     * The int type is sent as its decimal text alongside the code.
     */
    @FormUrlEncoded
    @POST("auth/verify")
    Call<LoginResponse> Verify(@Field("type") int type, @Field("code") String code);

    @FormUrlEncoded
    @POST("auth/reset_password")
    Call<RootResponse> ResetPassword(@Field("mobile") String mobile, @Field("password") String password, @Field("password_confirmation") String password_confirmation, @Field("code") String code);

    /**
     * The editProfile overloads all post to auth/update and differ only in encoding: object body,
     * map plus file, file alone, map alone, or the is_notifiable form field.
     */
    @POST("auth/update")
    Call<LoginResponse> editProfile(@Body User user);

    @Multipart
    @POST("auth/update")
    Call<LoginResponse> editProfile(@PartMap HashMap<String, RequestBody> partMap, @Part MultipartBody.Part file);

    @Multipart
    @POST("auth/update")
    Call<LoginResponse> editProfile(@Part MultipartBody.Part file);

    @Multipart
    @POST("auth/update")
    Call<LoginResponse> editProfile(@PartMap HashMap<String, RequestBody> partMap);

    /**
     * Posts to the same auth/update path, carrying only the app_locale field.
     */
    @FormUrlEncoded
    @POST("auth/update")
    Call<LoginResponse> editLanguageProfile(@Field("app_locale") String local);

    @GET("auth/resend_verify")
    Call<RootResponse> ResendVerify(@Query("type") int type);

    @FormUrlEncoded
    @POST("auth/update")
    Call<LoginResponse> editProfile(@Field("is_notifiable") String is_notifiable);

    /**
     * A POST with no parameters sends an empty body.
     */
    @POST("auth/logout")
    Call<RootResponse> logout();

    @FormUrlEncoded
    @POST("auth/change_password")
    Call<RootResponse> UpdateUserPassword(@Field("old_password") String old_password, @Field("password") String password, @Field("password_confirmation") String password_confirmation);

    @GET("auth/me")
    Call<LoginResponse> GetProfile();


    @GET("transactions/my_balance")
    Call<MyBalanceResponse> GetMyBalance();


    @GET("home/faqs")
    Call<FaqsResponse> GetMyFaqs();


    /**
     * Pages through tickets; page and per_page go in the query string.
     */
    @GET("tickets")
    Call<TicketsResponse> GetListTickets(@Query("page") int page, @Query("per_page") int perpage);


    @GET("home/install")
    Call<InstallResponse> GetInstall();


    @GET("tickets/show")
    Call<TicketResponse> GetShowTicket(@Query("ticket_id") int ticket_id);

    @FormUrlEncoded
    @POST("tickets/store")
    Call<RootResponse> AddTickets(@Field("title") String title, @Field("message") String message);

    /**
     * The server field is named response although the parameter is called message.
     */
    @FormUrlEncoded
    @POST("tickets/response")
    Call<RootResponse> AddResponseTickets(@Field("ticket_id") int ticket_id, @Field("response") String message);

    @GET("notifications")
    Call<NotificationsResponse> GetNotifications(@Query("page") int page, @Query("per_page") int perpage);

    /**
     * Bodiless POST, like the logout and refund calls.
     */
    @POST("notifications/read/all")
    Call<RootResponse> ReadAllNotifications();

    @GET("transactions")
    Call<TransactionsResponse> GetTransactions(@Query("page") int page, @Query("per_page") int perpage);



    @POST("transactions/request_refund")
    Call<RootResponse> RequestRefund();

    @GET("orders")
    Call<OrdersResponse> GetOrdersList(@Query("page") int page, @Query("per_page") int perpage);

    /**
     * Same path as the plain overload, adding is_completed, which is sent as "true" or "false".
     */
    @GET("orders")
    Call<OrdersResponse> GetOrdersList(@Query("is_completed") boolean is_completed, @Query("page") int page, @Query("per_page") int perpage);


    @GET("orders/show")
    Call<OrderResponse> GetOrderById(@Query("order_id") int order_id);

    /**
     * Retrofit omits form fields whose value is null, so a status change can leave out whichever
     * reason does not apply.
     */
    @FormUrlEncoded
    @POST("orders/update")
    Call<OrderResponse> UpdateOrderStatusById(@Field("order_id") int order_id, @Field("status") int status, @Field("cancel_reason") String cancel_reason, @Field("reject_reason") String reject_reason);

    /**
     * The amount is sent as text exactly as given.
     */
    @FormUrlEncoded
    @POST("transactions/generate_checkout")
    Call<TransactionResponse> CreateTransaction(@Field("value") String value, @Field("payment_type") String payment_type);

    /**
     * Looks up a transaction by id, e.g. to see whether a checkout from CreateTransaction was
     * paid.
     */
    @GET("transactions/check_payment")
    Call<TransactionResponse> CheckPayment(@Query("transaction_id") int transaction_id);




    @GET("chats/rooms")
    Call<RoomChatsResponse> GetListRoomsChats(@Query("page") int page, @Query("per_page") int perpage);

    /**
     * Returns the room for the given user_id.
     */
    @FormUrlEncoded
    @POST("chats/rooms/create")
    Call<RoomChatResponse> CreateOpenChat(@Field("user_id") int user_id);


    @GET("chats/rooms/messages")
    Call<ChatRoomMessagesResponse> GetListMessagesByRoomId(@Query("chat_room_id") int chat_room_id, @Query("page") int page, @Query("per_page") int perpage);

    /**
     * Text message as form fields. The multipart overload below sends an image part in its place.
     */
    @FormUrlEncoded
    @POST("chats/rooms/messages/create")
    Call<ChatRoomMessageResponse> SendNewMessage(@Field("chat_room_id") int chat_room_id, @Field("type") int type, @Field("message") String message);


    /**
     * The int parts go through the client's converter; the image part names itself.
     */
    @Multipart
    @POST("chats/rooms/messages/create")
    Call<ChatRoomMessageResponse> SendNewMessage(@Part("chat_room_id") int chat_room_id, @Part("type") int type, @Part MultipartBody.Part image);

    /**
     * Null String query values are left out of the URL, so city and rate filters are optional.
     */
    @GET("home/get_freelancers")
    Call<PartnersResponse> GetPartnerList(@Query("category_id") int category_id, @Query("q") String q, @Query("city_id") String city_id, @Query("rate") String rate, @Query("page") int page, @Query("per_page") int perpage);

    /**
     * Same search plus a sub_category_id filter.
     */
    @GET("home/get_freelancers")
    Call<PartnersResponse> GetPartnerList(@Query("category_id") int category_id, @Query("q") String q, @Query("city_id") String city_id, @Query("rate") String rate, @Query("sub_category_id") int sub_category_id, @Query("page") int page, @Query("per_page") int perpage);



    /**
     * Three overloads share the products path: by user_id, by type, or both.
     */
    @GET("products")
    Call<ProductsResponse> GetProductsList(@Query("user_id") int user_id, @Query("page") int page, @Query("per_page") int perpage);

    @GET("products")
    Call<ProductsResponse> GetMyProductsList(@Query("type") int type, @Query("page") int page, @Query("per_page") int perpage);

    @GET("products")
    Call<ProductsResponse> GetProductsList(@Query("user_id") int user_id, @Query("type") int type, @Query("page") int page, @Query("per_page") int perpage);

    /**
     * Every element of imagesFile is added as its own part next to the map entries.
     */
    @Multipart
    @POST("products/store")
    Call<RootResponse> CreateNewService(@PartMap() HashMap<String, RequestBody> partMap, @Part List<MultipartBody.Part> imagesFile);


    /**
     * Each argument is a named part. A null price is skipped rather than sent.
     */
    @Multipart
    @POST("products/store")
    Call<RootResponse> CreateNewService(@Part("name") String name, @Part("description") String description, @Part("category_id") int category_id, @Part("sub_category_id") int sub_category_id, @Part("price") Double price, @Part("type") int type, @Part List<MultipartBody.Part> imagesFile);

    /**
     * Form-encoded update without images.
     */
    @FormUrlEncoded
    @POST("products/update")
    Call<RootResponse> UpdateServiceById(@Field("product_id") int product_id, @Field("name") String name, @Field("description") String description, @Field("category_id") int category_id, @Field("sub_category_id") int sub_category_id, @Field("price") Double price, @Field("type") int type);




    /**
     * These two multipart overloads post to products/store, with product_id as its own part beside
     * the map and optional images.
     */
    @Multipart
    @POST("products/store")
    Call<RootResponse> UpdateServiceById(@Part("product_id") int product_id, @PartMap() HashMap<String, RequestBody> partMap);

    @Multipart
    @POST("products/store")
    Call<RootResponse> UpdateServiceById(@Part("product_id") int product_id,@PartMap() HashMap<String, RequestBody> partMap, @Part List<MultipartBody.Part> imagesFile);


    /**
     * Multipart post to products/update where the text values ride in the query string and only
     * the images go in the body.
     */
    @Multipart
    @POST("products/update")
    Call<RootResponse> UpdateServiceById(@Query("product_id") int product_id,
                                         @Query("name") String name,
                                         @Query("description") String description,
                                         @Query("category_id") int category_id,
                                         @Query("sub_category_id") int sub_category_id,
                                         @Query("price") Double price, @Query("type") int type,
                                         @Part List<MultipartBody.Part> imagesFile);


    @FormUrlEncoded
    @POST("products/media/destroy")
    Call<RootResponse> DeleteMediaById(@Field("media_id") int media_id);


    /**
     * Multipart body holding the single product_id part.
     */
    @Multipart
    @POST("products/destroy")
    Call<RootResponse> DeleteServiceById(@Part("product_id") int product_id);

    /**
     * Form-encoded order; date and time are sent as the caller's strings.
     */
    @FormUrlEncoded
    @POST("orders/store")
    Call<RootResponse> CreateNewOrder(@Field("product_id") int product_id, @Field("delivered_date") String delivered_date, @Field("delivered_time") String delivered_time, @Field("quantity") int quantity, @Field("note") String note);


    @FormUrlEncoded
    @POST("orders/send_notification")
    Call<RootResponse> SendNotification(@Field("order_id") String order_id, @Field("message") String message);


    /**
     * Same request shape as editProfile with a file alone.
     */
    @Multipart
    @POST("auth/update")
    Call<LoginResponse> UpdateAvatar(@Part MultipartBody.Part file);


    /**
     * Multipart order creation on the same path as CreateNewOrder, with every value in the map.
     */
    @Multipart
    @POST("orders/store")
    Call<RootResponse> CreateOrder(@PartMap() HashMap<String, RequestBody> partMap);

    /**
     * Same path as RequestRefund but with bank and address fields, and it returns a
     * TransactionResponse.
     */
    @FormUrlEncoded
    @POST("transactions/request_refund")
    Call<TransactionResponse> CreateRequestWithdraw(@Field("amount") String amount, @Field("name") String name, @Field("swift_code") String swift_code, @Field("iban") String iban, @Field("address_1") String address_1, @Field("address_2") String address_2, @Field("address_3") String address_3);

    /**
     * Rate is sent as a decimal value.
     */
    @FormUrlEncoded
    @POST("orders/review")
    Call<OrderResponse> CreateNewRateOrder(@Field("order_id") int order_id, @Field("rate") Double rate, @Field("review") String review);

    /**
     * Form-encoded portfolio with media given as text. The overloads below send it as a file part.
     */
    @FormUrlEncoded
    @POST("portfolios/store")
    Call<PortfolioResponse> CreatePortfolios(@Field("description") String description, @Field("type") int type, @Field("media") String media);

    @GET("portfolios")
    Call<PortfoliosResponse> GetPortfoliosList(@Query("user_id") int user_id, @Query("page") int page, @Query("per_page") int perpage);

    /**
     * Description goes in the query string while type and media travel as parts.
     */
    @Multipart
    @POST("portfolios/store")
    Call<PortfolioResponse> CreatePortfolios(@Query("description") String description, @Part("type") int type, @Part MultipartBody.Part media);


    @Multipart
    @POST("portfolios/store")
    Call<PortfolioResponse> CreatePortfolios(@PartMap() HashMap<String, RequestBody> partMap, @Part MultipartBody.Part media);


    /**
     * Multipart body holding only the portfolio_id part.
     */
    @Multipart
    @POST("portfolios/destroy")
    Call<RootResponse> DeletePortfolios(@Part("portfolio_id") int portfolio_id);
}
