/*
 * Declares the app's server operations, grouped by area: settings, auth, profiles, services,
 * products, portfolios, transactions, FAQs, notifications, chats, orders, rates, tickets and
 * payments. Every method returns void and takes a CallbackConncation as its last parameter, so
 * results reach the caller through that callback and never as a return value. Several operations
 * come as overloads that differ in their inputs: either typed fields, or a map of RequestBody
 * values, sometimes with MultipartBody parts for uploads.
 */
package app.brarizo.Manager;

import app.brarizo.CallBack.CallbackConncation;
import app.brarizo.Models.Install.User;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Part;

/**
 * Changing a signature here means changing every implementation and every caller of it.
 */
public interface RetrofitManager   {

    /* Settings */
    void GetInstall(CallbackConncation callback);

    /* Auth */
    void createRegistration(User user, CallbackConncation callback);

    /**
     * Only the callback is passed, so nothing in these parameters identifies the session being
     * ended.
     */
    void logout(CallbackConncation callback);

    /**
     * Login takes the same User type as the User overload of createRegistration.
     */
    void createLogin(User user, CallbackConncation callback);

    /**
     * This overload sends fields as a map of RequestBody values plus one avatar part; Java picks
     * it over the User overload by argument types.
     */
    void createRegistration(
            HashMap<String, RequestBody> registerData,
            MultipartBody.Part avatar, CallbackConncation callback);

    /**
     * Only the mobile string is sent here; ResetPassword later takes the same mobile with a code.
     */
    void ForgetPassword(String mobile,
            CallbackConncation callback);

    /**
     * Four Strings in a row, so a call that swaps the password, its confirmation or the code still
     * compiles.
     */
    void ResetPassword(String mobile,
            String password,
            String password_confirmation,
            String code, CallbackConncation callback);

    /**
     * The int type is also the only argument of ResendVerify, which sends no code.
     */
    void Verify(int type,
                String code, CallbackConncation callback);

    /* Profiles */
    void GetProfile(CallbackConncation callback);

    /**
     * First of three editProfile overloads: a User, a RequestBody map, or a single part.
     */
    void editProfile(User user, CallbackConncation callback);

    /**
     * Like ResetPassword, all three password fields are Strings, so their order is not checked by
     * the compiler.
     */
    void UpdateUserPassword(String old_password
            , String new_password
            , String password_confirmation
            , CallbackConncation callback);

    /**
     * Takes the same int type as Verify, without a code.
     */
    void ResendVerify(int type, CallbackConncation callback);

    /**
     * The language is passed as a plain String with no fixed set of values here.
     */
    void editLanguageProfile(String language, CallbackConncation callback);

    /**
     * Map variant of editProfile, chosen when the argument is a HashMap of RequestBody.
     */
    void editProfile(
            HashMap<String, RequestBody> map, CallbackConncation callback);

    /**
     * Has the same parameter types as the editProfile part overload below, so only the method name
     * tells the two apart.
     */
    void UpdateAvatar(
            MultipartBody.Part avatar, CallbackConncation callback);

    /**
     * A bare part selects this overload over the User and map ones.
     */
    void editProfile(
            @Part MultipartBody.Part avatar, CallbackConncation callback);

    /* Service */
    void CreateNewService(
            String name
            ,String description
            ,int category_id
            ,int sub_category_id
            ,Double price
            ,int type
            ,List<MultipartBody.Part> files
            , CallbackConncation callback);

    /**
     * Map variant of CreateNewService; the file list is passed the same way in both.
     */
    void CreateNewService(
            HashMap<String, RequestBody> map
            ,List<MultipartBody.Part> files
            , CallbackConncation callback);

    /**
     * Takes the same fields as the typed CreateNewService, led by service_id, and has no map
     * variant.
     */
    void UpdateServiceById(
            int service_id
            ,String name
            ,String description
            ,int category_id
            ,int sub_category_id
            ,Double price
            ,int type
            ,List<MultipartBody.Part> files
            , CallbackConncation callback);

    /**
     * Deletion is by int id alone.
     */
    void DeleteServiceById(
            int service_id
            , CallbackConncation callback);

    /**
     * Removes one media item by its id, separate from deleting the whole service.
     */
    void DeleteMediaById(
            int media_id
            , CallbackConncation callback);

    /* Products */
    void getProductsList(
            int user_id,
            int type,
            int page,
            int per_page,
            CallbackConncation callback);

    /**
     * This overload sends no type.
     */
    void getProductsList(
            int user_id,
            int page,
            int per_page,
            CallbackConncation callback);

    /**
     * Unlike getProductsList, this takes no user_id.
     */
    void getMyProductsList(
            int type,
            int page,
            int per_page,
            CallbackConncation callback);

    /* portfolio */
    void GetPortfoliosList(int user_id,
            int page,
            int per_page,
            CallbackConncation callback);

    /**
     * Deletion is by the portfolio's int id.
     */
    void DeletePortfolios(int id,
            CallbackConncation callback);

    /**
     * Typed-field portfolio upload carrying one media part.
     */
    void CreatePortfolios(
            String description,
            int type,
            MultipartBody.Part media,
            CallbackConncation callback);

    /**
     * Map variant with the same single media part.
     */
    void CreatePortfolios(
            HashMap<String, RequestBody> map,
            MultipartBody.Part media,
            CallbackConncation callback);

    /**
     * This is the only portfolio overload whose media is text, such as a video link, instead of
     * an image part.
     */
    void CreatePortfolios(
            String description,
            int type,
            String media,
            CallbackConncation callback);

    /* Transaction */
    void GetMyBalance(CallbackConncation callback);

    /**
     * page and per_page are both int, so a swapped call still compiles.
     */
    void GetTransactions(int page,
            int per_page,
            CallbackConncation callback);

    /**
     * All seven fields are Strings in a fixed order, so swapping swift_code and IBAN still
     * compiles.
     */
    void CreateRequestWithdraw(
            String amount,
            String recipient,
            String swift_code,
            String IBAN,
            String address1,
            String address2,
            String address3,
            CallbackConncation callback);

    /**
     * Amount and source are both Strings, so swapping them still compiles.
     */
    void CreateTransaction(String amount,
            String source, CallbackConncation callback);

    /**
     * No amount or id is passed; only the callback.
     */
    void RequestRefund(CallbackConncation callback);

    /* FAQS */
    void GetMyFaqs(int page,
                   int per_page,
                   CallbackConncation callback);

    /* Notifications */
    void GetNotifications(int page,
            int per_page,
            CallbackConncation callback);

    /**
     * No ids are passed; the call covers all notifications.
     */
    void ReadAllNotifications(CallbackConncation callback);

    /* Chats */
    void CreateOpenChat(int user_id,
            CallbackConncation callback);

    /**
     * Paged like the other list calls, by page and per_page.
     */
    void GetListRoomsChats(int page,
                         int per_page,
                         CallbackConncation callback);

    /**
     * Three ints in a row, so a swapped room id and page still compile.
     */
    void GetListMessagesByRoomId(int room_chat_id,
            int page,
            int per_page,
            CallbackConncation callback);

    /**
     * Names the room chat_room_id, while GetListMessagesByRoomId calls it room_chat_id.
     */
    void SendNewMessage(
            int chat_room_id,
            int message_type_id,
            String message,
            CallbackConncation callback);

    /**
     * This is the attachment variant of the text message above. Both name the room and the
     * message type.
     */
    void SendNewMessage(
            int chat_room_id,
            int message_type_id,
            @Part MultipartBody.Part attachment,
            CallbackConncation callback);

    /* Orders */
    void CreateNewOrder(
            int service_id
            ,String delivered_date
            ,String delivered_time
            ,int quantity
            ,String note
            , CallbackConncation callback);

    /**
     * Map variant of order creation, under a different name from CreateNewOrder, so it is not an
     * overload of it.
     */
    void CreateOrder(
            HashMap<String, RequestBody> map
            , CallbackConncation callback);

    /**
     * Paged list with no completion filter.
     */
    void GetOrdersList(int page,
                      int per_page,
                      CallbackConncation callback);

    /**
     * This overload also filters by is_completed, unlike the page-and-size overload above.
     */
    void GetOrdersList(
            boolean is_completed,
            int page,
            int per_page,
            CallbackConncation callback);

    /**
     * The two reasons are Strings, while order_id and status_id are ints.
     */
    void UpdateOrderStatusById(int order_id,
                               int status_id,
                               String cancel_reason,
                               String reject_reason,
                               CallbackConncation callback);

    /**
     * Fetches one order by its int id.
     */
    void GetOrderById(int id,
                    CallbackConncation callback);

    /* Rates */
    void CreateNewRateOrder(
            int order_id
            ,Double rate
            ,String comment
            , CallbackConncation callback);

    /* Tickets */
    void GetListTickets(int page,
                   int per_page,
                   CallbackConncation callback);

    /**
     * Subject and message are both Strings, so their order is not checked by the compiler.
     */
    void AddTickets(String subject,
                String message,
                CallbackConncation callback);

    /**
     * Fetches one ticket by its int id.
     */
    void GetShowTicket(int id,
                    CallbackConncation callback);

    /**
     * Adds a message to an existing ticket, named by ticket_id.
     */
    void AddResponseTickets(int ticket_id,
                               String message,
                               CallbackConncation callback);

    /* Payments */
    void CheckPayment(int transaction_id,
            CallbackConncation callback);

}
