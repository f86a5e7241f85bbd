package app.brarizo.Manager;

import app.brarizo.CallBack.CallbackConncation;
import app.brarizo.Models.Install.User;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Part;

/**
 * Every call returns void, so any result reaches the caller only through the CallbackConncation
 * passed as the last argument.
 */
public interface RetrofitManager   {

    /* Settings */
    void GetInstall(CallbackConncation callback);

    /* Auth */
    void createRegistration(User user, CallbackConncation callback);

    void logout(CallbackConncation callback);

    void createLogin(User user, CallbackConncation callback);

    /**
     * In this multipart variant, the fields go as a name-to-part map and the avatar as a separate
     * file part. The User overload above takes no file.
     */
    void createRegistration(
            HashMap<String, RequestBody> registerData,
            MultipartBody.Part avatar, CallbackConncation callback);

    void ForgetPassword(String email,
            CallbackConncation callback);

    void ResetPassword(String code,
            String password,
            String password_confirmation,
            String email, CallbackConncation callback);

    void Verify(int userId,
                String verify_token, CallbackConncation callback);

    /* Profiles */
    void GetProfile(CallbackConncation callback);

    void editProfile(User user, CallbackConncation callback);

    void UpdateUserPassword(String old_password
            , String new_password
            , String password_confirmation
            , CallbackConncation callback);

    void ResendVerify(int userId, CallbackConncation callback);

    void editLanguageProfile(String language, CallbackConncation callback);

    void editProfile(
            HashMap<String, RequestBody> registerData, CallbackConncation callback);

    /**
     * This has the same parameter list as the single-part editProfile overload below, so only the
     * method name picks between them.
     */
    void UpdateAvatar(
            MultipartBody.Part avatar, CallbackConncation callback);

    void editProfile(
            @Part MultipartBody.Part avatar, CallbackConncation callback);

    /* Service */
    void CreateNewService(
            String title
            ,String description
            ,int category_id
            ,int sub_category_id
            ,Double price
            ,int duration
            ,List<MultipartBody.Part> files
            , CallbackConncation callback);

    void CreateNewService(
            HashMap<String, RequestBody> registerData
            ,List<MultipartBody.Part> files
            , CallbackConncation callback);

    void UpdateServiceById(
            int service_id
            ,String title
            ,String description
            ,int category_id
            ,int sub_category_id
            ,Double price
            ,int duration
            ,List<MultipartBody.Part> files
            , CallbackConncation callback);

    void DeleteServiceById(
            int service_id
            , CallbackConncation callback);

    void DeleteMediaById(
            int media_id
            , CallbackConncation callback);

    /* Products */
    void getProductsList(
            int per_page,
            int page,
            int category_id,
            int sub_category_id,
            CallbackConncation callback);

    /**
     * This overload has no sub_category_id. Arguments keep the order per_page then page, unlike
     * the list calls that take page first.
     */
    void getProductsList(
            int per_page,
            int page,
            int category_id,
            CallbackConncation callback);

    void getMyProductsList(
            int per_page,
            int page,
            int status,
            CallbackConncation callback);

    /* portfolio */
    void GetPortfoliosList(int user_id,
            int page,
            int per_page,
            CallbackConncation callback);

    void DeletePortfolios(int id,
            CallbackConncation callback);

    void CreatePortfolios(
            String title,
            int category_id,
            MultipartBody.Part image,
            CallbackConncation callback);

    void CreatePortfolios(
            HashMap<String, RequestBody> registerData,
            MultipartBody.Part avatar,
            CallbackConncation callback);

    /**
     * This is the only portfolio overload with a description and without an image part.
     */
    void CreatePortfolios(
            String title,
            int category_id,
            String description,
            CallbackConncation callback);

    /* Transaction */
    void GetMyBalance(CallbackConncation callback);

    /**
     * page comes before per_page here, the reverse of getProductsList. Both are int, so a swapped
     * call still compiles.
     */
    void GetTransactions(int page,
            int per_page,
            CallbackConncation callback);

    /**
     * All seven fields are Strings in a fixed order, so swapping account_number and iban_number
     * still compiles.
     */
    void CreateRequestWithdraw(
            String amount,
            String bank_name,
            String account_name,
            String account_number,
            String iban_number,
            String swift_code,
            String note,
            CallbackConncation callback);

    void CreateTransaction(String amount,
            String source, CallbackConncation callback);

    void RequestRefund(CallbackConncation callback);

    /* FAQS */
    void GetMyFaqs(int page,
                   int per_page,
                   CallbackConncation callback);

    /* Notifications */
    void GetNotifications(int page,
            int per_page,
            CallbackConncation callback);

    void ReadAllNotifications(CallbackConncation callback);

    /* Chats */
    void CreateOpenChat(int user_id,
            CallbackConncation callback);

    void GetListRoomsChats(int page,
                         int per_page,
                         CallbackConncation callback);

    void GetListMessagesByRoomId(int room_id,
            int page,
            int per_page,
            CallbackConncation callback);

    void SendNewMessage(
            int room_id,
            int order_id,
            String message,
            CallbackConncation callback);

    /**
     * This is the attachment variant of the text message above. Both name the room and the order.
     */
    void SendNewMessage(
            int room_id,
            int order_id,
            @Part MultipartBody.Part attachment,
            CallbackConncation callback);

    /* Orders */
    void CreateNewOrder(
            int service_id
            ,String order_date
            ,String order_time
            ,int payment_type
            ,String location_text
            , CallbackConncation callback);

    void CreateOrder(
            HashMap<String, RequestBody> registerData
            , CallbackConncation callback);

    void GetOrdersList(int page,
                      int per_page,
                      CallbackConncation callback);

    /**
     * This overload filters by my_service_order and status and takes no per_page, unlike the
     * page-and-size overload above.
     */
    void GetOrdersList(
            boolean my_service_order,
            int status,
            int page,
            CallbackConncation callback);

    /**
     * service_id is a String here, while order_id and status are ints.
     */
    void UpdateOrderStatusById(int order_id,
                               int status,
                               String refund_reason,
                               String service_id,
                               CallbackConncation callback);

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

    void AddTickets(String subject,
                String message,
                CallbackConncation callback);

    void GetShowTicket(int id,
                    CallbackConncation callback);

    void AddResponseTickets(int id,
                               String message,
                               CallbackConncation callback);

    /* Payments */
    void CheckPayment(int order,
            CallbackConncation callback);

}
