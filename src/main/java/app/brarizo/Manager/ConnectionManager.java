/*
 * Sends the app's server requests for one activity and routes their results back to it through the
 * RetrofitManager methods. Most calls show the activity's full-screen loading view, enqueue the
 * matching service call, and hand the result to the caller's CallbackConncation. Most results go
 * through getResponse first. It forwards only an HTTP 200 reply whose status reads "success" and
 * turns other replies into an error dialog; a few methods forward the raw response instead. Some
 * methods first ask InternetConnectionUtils whether the network is up; if it is not, they show a
 * dialog whose retry runs the same method again with the same arguments. Dialog work is posted to
 * the main looper through the shared handler, and the activity's layout must contain the loading
 * view.
 */
package app.brarizo.Manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.brarizo.CallBack.CallbackConncation;
import app.brarizo.CallBack.InstallCallback;
import app.brarizo.CallBack.InternetAvailableCallback;
import app.brarizo.Hellper.InternetConnectionUtils;
import app.brarizo.Models.Install.User;
import app.brarizo.R;
import app.brarizo.Ui.Activities.SplashActivity;
import app.brarizo.WebService.RetrofitWebService;
import app.brarizo.WebService.model.response.ChatRoomMessageResponse;
import app.brarizo.WebService.model.response.ChatRoomMessagesResponse;
import app.brarizo.WebService.model.response.FaqsResponse;
import app.brarizo.WebService.model.response.InstallResponse;
import app.brarizo.WebService.model.response.LoginResponse;
import app.brarizo.WebService.model.response.MyBalanceResponse;
import app.brarizo.WebService.model.response.NotificationsResponse;
import app.brarizo.WebService.model.response.OrderResponse;
import app.brarizo.WebService.model.response.OrdersResponse;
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
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Part;

/**
 * One instance is bound to a single activity. Every request method shares that activity's loading
 * view and error dialogs, so results and errors always appear on the screen that created the
 * manager.
 */
public class ConnectionManager implements RetrofitManager {
    /**
     * The activity that owns the loading views and the dialogs. It also supplies resources,
     * preferences and the context for RetrofitWebService.getService. For logout it is also the
     * activity that gets finished.
     */
    private Activity mContext;
    /**
     * Bound to the main looper, so any runnable posted through it runs on the UI thread, whichever
     * thread the network or connectivity callback arrived on.
     */
    private Handler handler;
    /**
     * The full-screen overlay looked up once in the constructor. Request methods set it to VISIBLE
     * before a call and to GONE when a result, failure or offline dialog arrives.
     */
    private FrameLayout layout_loading;
    /**
     * Compared with the status string inside a RootResponse body. Only an exact match, tested with
     * TextUtils.equals, lets a reply reach the caller through getResponse or GetInstall.
     */
    private String StatusSuccess = "success";
    /**
     * Status value that getResponse turns into a plain error dialog, and that GetInstall turns
     * into an error dialog with a retry action.
     */
    private String StausFail = "fail";
    /**
     * Status value that always leads to a plain error dialog showing the server's message list.
     * GetInstall does not offer a retry for this value.
     */
    private String StausError = "error";

    /**
     * The activity must already have its content view set. Its layout must include a view with id
     * layout_loading, because the constructor reads it at once.
     */
    public ConnectionManager(Activity mContext) {
        this.mContext = mContext;
        // Looked up once and kept for the manager's lifetime. If the id is missing, findViewById
        // returns null and the next line throws a NullPointerException.
        layout_loading = mContext.findViewById(R.id.layout_loading);
        // The empty listener makes the overlay clickable. While it is visible, it consumes taps,
        // so the views beneath it cannot be pressed during a request.
        layout_loading.setOnClickListener(v -> {
        });
        // Created here rather than taken from the activity, so posting works even when the
        // constructor runs off the main thread.
        this.handler = new Handler(Looper.getMainLooper());

    }

    /**
     * Shows a one-button error dialog titled with the localized error string and the given
     * message. It calls nothing back, so the caller's CallbackConncation is not invoked on this
     * path.
     */
    private void OpenDialogError(String message) {
        DialogManager.showCustomErrorDialog(mContext, mContext.getResources().getString(R.string.error), message);
    }

    /**
     * Shows an error dialog with a retry button. The parameter is named Callback, but it is only
     * handed to GetInstall when retry is chosen; it is not invoked directly here.
     */
    private void OpenDialogErrorAction(String message, CallbackConncation Callback) {
        DialogManager.showTwoActionDialog(mContext, mContext.getResources().getString(R.string.error), message, mContext.getResources().getString(R.string.retry), new InstallCallback() {
            @Override
            public void onStatusDone(String status) {
                // The retry action always restarts GetInstall with the original callback, whatever
                // the status string passed to onStatusDone.
                GetInstall(Callback);
            }
        });
    }

    /**
     * Shows the no-internet dialog. Request methods pass an InstallCallback that runs their own
     * method again, so a retry repeats the exact request with the same arguments.
     */
    private void InternetUnAvailableDialog(String message, InstallCallback installCallback) {
        DialogManager.InternetUnAvailableDialog(mContext,
                mContext.getResources().getString(R.string.error),
                message, status -> {
                    // Runs for any button. The overlay is hidden before the status is checked, so
                    // dismissing the dialog without retrying still clears the loading view.
                    layout_loading.setVisibility(View.GONE);
                    // Only the literal status "retry" triggers the retry callback. Any other
                    // value, including null, closes the dialog with nothing else done and no
                    // result sent to the caller.
                    if (TextUtils.equals("retry", status)) {
                        installCallback.onStatusDone(status);
                    }
                });
    }

    /**
     * Shared result filter for most request methods. The callback sees the response only on the
     * success path; every other outcome ends in a dialog or in silence, and the caller is never
     * told. The body is cast to RootResponse, so each caller's body type must be RootResponse or a
     * subclass, or the cast throws ClassCastException.
     */
    private void getResponse(Response response, CallbackConncation Callback) {
        // Logged under the tag "response" at error level for every reply that reaches this method,
        // successful or not.
        Log.e("response", response.toString());
        // Only an exact 200 counts. For example, a 201 or 204 reply skips the body checks and
        // falls to the internal-server-error dialog below, even though HTTP treats it as success.
        if (200 == response.code()) {
            if (response.body() != null) {
                // Reads the nested status object twice on the way to the string. If either
                // getStatus() returns null, this line throws before any dialog or callback runs.
                Log.e("response", ((RootResponse) response.body()).getStatus().getStatus());
                // The one path that reaches the caller. The callback gets the whole Response and
                // must read the typed body itself.
                if (TextUtils.equals(((RootResponse) response.body()).getStatus().getStatus(), StatusSuccess)) {
                    Callback.onResponse(response);
                } else {
                    // A "fail" status shows the server's message list in a plain error dialog. The
                    // callback is not called, so the caller sees no result at all.
                    if (TextUtils.equals(((RootResponse) response.body()).getStatus().getStatus(), StausFail)) {
                        OpenDialogError(((RootResponse) response.body()).getStatus().getMessageList());
                    } else if (TextUtils.equals(((RootResponse) response.body()).getStatus().getStatus(), StausError)) {
                        // "error" is handled the same as "fail". Any other status string matches
                        // neither branch, so nothing is shown and the callback is not called; only
                        // the overlay is hidden.
                        OpenDialogError(((RootResponse) response.body()).getStatus().getMessageList());
                    }
                }
            } else {
                // A 200 reply whose body could not be turned into an object ends here, shown as an
                // internal server error.
                OpenDialogError(mContext.getResources().getString(R.string.InternalServerError));
            }
            // Hidden only inside the 200 branch. Callers also hide the overlay themselves after
            // posting, so a non-200 reply does not leave it on screen.
            layout_loading.setVisibility(View.GONE);
        } else {
            // Any code other than 200 (for example 401, 404 or 500) gets the same generic message.
            // The error body is not read.
            OpenDialogError(mContext.getResources().getString(R.string.InternalServerError));
        }
    }

    /**
     * Runs the install request with its own status handling instead of getResponse. A "fail"
     * status, an empty body or a non-200 code offer a retry that restarts this method. An "error"
     * status shows a plain dialog with no retry.
     */
    @Override
    public void GetInstall(CallbackConncation Callback) {
        // Shown before the connectivity check. The overlay therefore stays up while
        // InternetConnectionUtils decides, not only while the request is in flight.
        layout_loading.setVisibility(View.VISIBLE);
        // Given the application context rather than the activity. The result arrives through
        // onInternetAvailable, and the request is enqueued only when it is true.
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {
                    // Enqueued without waiting for a result. The outcome comes back through
                    // onResponse or onFailure below.
                    RetrofitWebService.getService(mContext).GetInstall().enqueue(new retrofit2.Callback<InstallResponse>() {
                        @Override
                        public void onResponse(Call<InstallResponse> call, Response<InstallResponse> response) {
                            // Status checks and dialogs run inside this posted runnable on the
                            // main thread. The overlay line after it runs without waiting for the
                            // runnable.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Same outer shape as getResponse, but "fail", a null body and
                                    // non-200 codes here open the retry dialog instead of the
                                    // plain one.
                                    if (200 == response.code()) {
                                        if (response.body() != null) {
                                            Log.e("response", response.body().toString());
                                            if (TextUtils.equals(response.body().getStatus().getStatus(), StatusSuccess)) {
                                                // Success goes to the caller with the full Response.
                                                // No status other than "success" reaches the
                                                // callback on this path.
                                                Callback.onResponse(response);
                                            } else {
                                                if (TextUtils.equals(response.body().getStatus().getStatus(), StausFail)) {
                                                    // Offers a retry with the server's message list.
                                                    // Choosing retry calls GetInstall again with the
                                                    // same callback through OpenDialogErrorAction.
                                                    OpenDialogErrorAction(response.body().getStatus().getMessageList(), Callback);
                                                } else if (TextUtils.equals(response.body().getStatus().getStatus(), StausError)) {
                                                    // An "error" status gets no retry, unlike "fail". A
                                                    // status matching none of the three values shows
                                                    // nothing.
                                                    OpenDialogError(response.body().getStatus().getMessageList());
                                                }
                                            }
                                        } else {
                                            // An empty 200 body is treated as a server error but
                                            // still offers retry, unlike getResponse, which shows
                                            // a plain dialog in this case.
                                            OpenDialogErrorAction(mContext.getResources().getString(R.string.InternalServerError), Callback);
                                        }
                                    } else {
                                        // Example: a 500 reply shows the internal-server-error
                                        // text with a retry button, and retry restarts the install
                                        // request.
                                        OpenDialogErrorAction(mContext.getResources().getString(R.string.InternalServerError), Callback);
                                    }
                                }
                            });
                            // Runs right after the post, without waiting for the posted checks, so
                            // the overlay is hidden while the dialog or callback is still pending.
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<InstallResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // String concatenation turns a null message into the text
                                    // "null". For example, a failure whose Throwable has no
                                    // message shows "null" in the retry dialog.
                                    OpenDialogErrorAction("" + t.getMessage(), Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    // Offline path. The dialog is posted to the main thread because the
                    // connectivity callback may not run there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Retrying here calls GetInstall again, which repeats the connectivity
                            // check before any request is sent.
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    // Restarts the whole method. GetInstall sets the overlay to
                                    // VISIBLE at once, and then the next line runs.
                                    GetInstall(Callback);
                                    // Runs after the restarted GetInstall has set the overlay to
                                    // VISIBLE, so the overlay ends up hidden while the new
                                    // connectivity check runs.
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the profile after a connectivity check. Unlike most methods, a reply of any code or
     * status goes straight to the callback, which must itself handle non-200 codes, a null body
     * and a non-success status.
     */
    @Override
    public void GetProfile(CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {
                    RetrofitWebService.getService(mContext).GetProfile().enqueue(new retrofit2.Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Forwarded raw. getResponse is skipped, so no error dialog
                                    // appears for a failed status; the caller decides what to
                                    // show.
                                    Callback.onResponse(response);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Network-level failures still show a plain dialog here, and
                                    // the callback is not invoked for them.
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    // The retry reuses the original callback. After the retry, the
                                    // same caller receives the profile result.
                                    GetProfile(Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the given User to the login endpoint after a connectivity check. The caller is called
     * back only for a 200 reply whose status is "success".
     */
    @Override
    public void createLogin(User user, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {
                    RetrofitWebService.getService(mContext).createLogin(user).enqueue(new retrofit2.Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // All reply checks are delegated to getResponse, so a failed
                                    // login shows the server's message list and the caller hears
                                    // nothing.
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    // The same User object is sent again on retry. Changes made to
                                    // it after the first call show up in the retried request.
                                    createLogin(user, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Registers from a User object. Apart from the endpoint argument, it runs the same
     * connectivity, retry and getResponse path as createLogin.
     */
    @Override
    public void createRegistration(User user, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {
                    RetrofitWebService.getService(mContext).createRegistration(user).enqueue(new retrofit2.Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    createRegistration(user, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Multipart registration: form fields go in as a name-to-RequestBody map and the image as one
     * part. Both are passed to the service call unchanged.
     */
    @Override
    public void createRegistration(HashMap<String, RequestBody> map, MultipartBody.Part image_File, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {
                    // The map and the image part are handed over together. This method does not
                    // check whether the map has entries or whether the part is null.
                    RetrofitWebService.getService(mContext).createRegistration(map, image_File).enqueue(new retrofit2.Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    // The retry resends the same map and part objects that were
                                    // given to the first call.
                                    createRegistration(map, image_File, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Uploads a new avatar image part. Results go through getResponse, so only a successful reply
     * reaches the caller.
     */
    @Override
    public void UpdateAvatar(MultipartBody.Part image_File, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        // Reaches the application context through getApplication(). Other methods call
        // mContext.getApplicationContext() directly for the same purpose.
        InternetConnectionUtils.isInternetAvailable(mContext.getApplication().getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                // Logs the connectivity result at error level under the tag "isAvailable", as
                // "true" or "false".
                Log.e("isAvailable", "" + isAvailable);
                if (isAvailable) {
                    RetrofitWebService.getService(mContext).UpdateAvatar(image_File).enqueue(new retrofit2.Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    UpdateAvatar(image_File, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Changes the profile language after a connectivity check. Replies go to the callback raw. On
     * a network failure the callback gets null, so callers must accept a null Response.
     */
    @Override
    public void editLanguageProfile(String lang, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        // Passes the activity itself to the connectivity check, where most methods pass the
        // application context.
        InternetConnectionUtils.isInternetAvailable(mContext, new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {
                    RetrofitWebService.getService(mContext).editLanguageProfile(lang).enqueue(new retrofit2.Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            // Logged on the callback thread before posting, so it appears in the
                            // log before the caller runs.
                            Log.e("response", response.toString());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Forwarded raw, so the caller sees non-200 codes and failed
                                    // statuses as well as success.
                                    Callback.onResponse(response);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The only method that reports a network failure to the
                                    // caller, by passing null instead of showing an error dialog.
                                    Callback.onResponse(null);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    editLanguageProfile(lang, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Edits the profile from a multipart field map. After a connectivity check, the map goes to
     * the service unchanged, and results are filtered by getResponse.
     */
    @Override
    public void editProfile(HashMap<String, RequestBody> map, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {
                    RetrofitWebService.getService(mContext).editProfile(map).enqueue(new retrofit2.Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    // The retry sends the same map object again, so the retried
                                    // request carries the same field entries as the first.
                                    editProfile(map, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Edits the profile from a User object, using the same connectivity, retry and getResponse
     * path as the map overload.
     */
    @Override
    public void editProfile(User user, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {
                    RetrofitWebService.getService(mContext).editProfile(user).enqueue(new retrofit2.Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    editProfile(user, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    public void editProfile(@Part MultipartBody.Part file, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {
                    RetrofitWebService.getService(mContext).editProfile(file).enqueue(new retrofit2.Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    // On retry, the same part instance is passed to the service
                                    // again.
                                    editProfile(file, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests a password reset for the given mobile number. It does not check connectivity, so
     * being offline only shows up through onFailure.
     */
    @Override
    public void ForgetPassword(String mobile, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        // Enqueued straight away, with no offline retry dialog in this method.
        RetrofitWebService.getService(mContext).ForgetPassword(mobile).enqueue(new retrofit2.Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                // Hidden right after the result is posted, even if getResponse then finds a failed
                // status and shows a dialog.
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Sends mobile, password, confirmation and code unchanged; the password and its confirmation
     * are not compared here. The result rules are those of getResponse, and the offline retry
     * re-sends all four values.
     */
    @Override
    public void ResetPassword(String mobile, String password, String password_confirmation, String code, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {

                    RetrofitWebService.getService(mContext).ResetPassword(mobile, password, password_confirmation, code).enqueue(new retrofit2.Callback<RootResponse>() {
                        @Override
                        public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            // Same order as the other methods: the result is posted first, then
                            // the overlay is hidden without waiting for it.
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<RootResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    ResetPassword(mobile, password, password_confirmation, code, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });

    }

    /**
     * Logs the user out. The loading overlay is not shown at the start, and a result of any code
     * or status goes to the callback unfiltered.
     */
    @Override
    public void logout(CallbackConncation Callback) {

        // There is no connectivity check and no handler post in this method. Both outcomes run on
        // whatever thread Retrofit delivers its callbacks on.
        RetrofitWebService.getService(mContext).logout().enqueue(new retrofit2.Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                // Logged under the tag "resp_logout". The "" prefix guards against a null string
                // in the log call.
                Log.e("resp_logout", "" + response.toString());
                // Called directly, not through the handler. The callback must itself clear the
                // session on success, because only the failure branch below does that.
                Callback.onResponse(response);
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, Throwable t) {
                Log.e("resp_logout", "" + t.toString());
                layout_loading.setVisibility(View.GONE);
                // On a failed logout request, the stored "userJson" preference is overwritten with
                // the string "0". The device is then logged out locally even though the server was
                // not reached.
                AppPreferences.saveString(mContext, "userJson", "0");
                Intent intent = new Intent(mContext, SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK starts SplashActivity in a fresh task with
                // every earlier activity removed. Back navigation then cannot return to a
                // logged-in screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
                // Finishes the owning activity after the start request. The activity also falls
                // out of the cleared task either way.
                mContext.finish();

            }
        });
    }

    /**
     * Changes the password from the old password, the new one and its confirmation. After a
     * connectivity check, all three are sent unchanged, and results go through getResponse.
     */
    @Override
    public void UpdateUserPassword(String old_password, String password, String password_confirmation, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {

                    RetrofitWebService.getService(mContext).UpdateUserPassword(old_password, password, password_confirmation).enqueue(new retrofit2.Callback<RootResponse>() {
                        @Override
                        public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<RootResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    // The retry repeats all three password values exactly as
                                    // given, together with the original callback.
                                    UpdateUserPassword(old_password, password, password_confirmation, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches one page of notifications. page and per_page go to the service unchanged, with no
     * range checks, and results are filtered by getResponse.
     */
    @Override
    public void GetNotifications(int page, int per_page, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {

                    RetrofitWebService.getService(mContext).GetNotifications(page, per_page).enqueue(new retrofit2.Callback<NotificationsResponse>() {
                        @Override
                        public void onResponse(Call<NotificationsResponse> call, Response<NotificationsResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<NotificationsResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    // The retry asks for the same page with the same size. For
                                    // example, a failed request for page 2 of 10 is retried as
                                    // page 2 of 10.
                                    GetNotifications(page, per_page, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Marks all notifications as read. It takes no arguments beyond the callback, and a reply is
     * reported only when the status is "success".
     */
    @Override
    public void ReadAllNotifications(CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {

                    RetrofitWebService.getService(mContext).ReadAllNotifications().enqueue(new retrofit2.Callback<RootResponse>() {
                        @Override
                        public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<RootResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    ReadAllNotifications(Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a verification code along with an integer type to the Verify endpoint. Both values are
     * passed unchanged after a connectivity check, and results go through getResponse.
     */
    @Override
    public void Verify(int type, String code, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {

                    RetrofitWebService.getService(mContext).Verify(type, code).enqueue(new retrofit2.Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    // The retry sends the same type and code again.
                                    Verify(type, code, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks for the verification code to be sent again for the given type. Like
     * editLanguageProfile, it hands the activity itself to the connectivity check.
     */
    @Override
    public void ResendVerify(int type, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext, new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {

                    RetrofitWebService.getService(mContext).ResendVerify(type).enqueue(new retrofit2.Callback<RootResponse>() {
                        @Override
                        public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                            // Logs the raw response at error level before posting, so the log
                            // shows failed replies too, even though getResponse may hide them from
                            // the caller.
                            Log.e("response", response.toString());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<RootResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    ResendVerify(type, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Creates an order from a multipart field map after a connectivity check. Only a "success"
     * reply reaches the caller.
     */
    @Override
    public void CreateOrder(HashMap<String, RequestBody> map, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {

                    RetrofitWebService.getService(mContext).CreateOrder(map).enqueue(new retrofit2.Callback<RootResponse>() {
                        @Override
                        public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<RootResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    // The same map instance is sent again on retry.
                                    CreateOrder(map, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the FAQs after a connectivity check, with results filtered by getResponse.
     */
    @Override
    public void GetMyFaqs(int page, int per_page, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {

                    // The service call takes no arguments. page and per_page are not sent with the
                    // request; they only travel into the offline retry call.
                    RetrofitWebService.getService(mContext).GetMyFaqs().enqueue(new retrofit2.Callback<FaqsResponse>() {
                        @Override
                        public void onResponse(Call<FaqsResponse> call, Response<FaqsResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<FaqsResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    GetMyFaqs(page, per_page, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens a support ticket with a title and a message after a connectivity check. Only a
     * "success" reply is passed on.
     */
    @Override
    public void AddTickets(String title, String message, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {

                    RetrofitWebService.getService(mContext).AddTickets(title, message).enqueue(new retrofit2.Callback<RootResponse>() {
                        @Override
                        public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                            // Logged before the post, so every ticket reply is visible in the log
                            // whatever its status.
                            Log.e("response", response.toString());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<RootResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    AddTickets(title, message, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches one page of tickets. page and per_page go through unchanged after the connectivity
     * check, and getResponse filters the reply.
     */
    @Override
    public void GetListTickets(int page, int per_page, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext.getApplicationContext(), new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {

                    RetrofitWebService.getService(mContext).GetListTickets(page, per_page).enqueue(new retrofit2.Callback<TicketsResponse>() {
                        @Override
                        public void onResponse(Call<TicketsResponse> call, Response<TicketsResponse> response) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getResponse(response, Callback);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<TicketsResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    // Retries the same page and page size with the original
                                    // callback.
                                    GetListTickets(page, per_page, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads one ticket by id. After a connectivity check, the reply is logged and forwarded raw,
     * so the caller must handle non-200 codes and failed statuses itself.
     */
    @Override
    public void GetShowTicket(int ticket_id, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        InternetConnectionUtils.isInternetAvailable(mContext, new InternetAvailableCallback() {
            @Override
            public void onInternetAvailable(boolean isAvailable) {
                if (isAvailable) {

                    RetrofitWebService.getService(mContext).GetShowTicket(ticket_id).enqueue(new retrofit2.Callback<TicketResponse>() {
                        @Override
                        public void onResponse(Call<TicketResponse> call, Response<TicketResponse> response) {
                            Log.e("response", response.toString());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // getResponse is bypassed here, so no error dialog appears for
                                    // a failed status.
                                    Callback.onResponse(response);
                                }
                            });
                            layout_loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<TicketResponse> call, Throwable t) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OpenDialogError("" + t.getMessage());
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            InternetUnAvailableDialog(mContext.getString(R.string.no_internet_connection), new InstallCallback() {
                                @Override
                                public void onStatusDone(String status) {
                                    GetShowTicket(ticket_id, Callback);
                                    layout_loading.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * There is no connectivity check; being offline shows up as onFailure. The ticket_id is
     * passed unchanged as the first argument of AddResponseTickets.
     */
    @Override
    public void AddResponseTickets(int ticket_id, String message, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).AddResponseTickets(ticket_id, message).enqueue(new retrofit2.Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                // Hidden right after posting. If getResponse then shows an error, the dialog
                // appears over a screen without the overlay.
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);
                    }
                });
            }
        });

    }

    /**
     * Sends a refund request that carries no arguments. There is no connectivity check, and the
     * reply goes through getResponse.
     */
    @Override
    public void RequestRefund(CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).RequestRefund().enqueue(new retrofit2.Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);
                    }
                });
            }
        });

    }

    /**
     * Creates a service from a field map and a list of image parts. Both are passed unchanged, and
     * the method does not check connectivity.
     */
    @Override
    public void CreateNewService(HashMap<String, RequestBody> map, List<MultipartBody.Part> list_image, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        // The list goes to the service as given. This method does not check for an empty or null
        // list.
        RetrofitWebService.getService(mContext).CreateNewService(map, list_image).enqueue(new retrofit2.Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });

    }

    /**
     * Creates a service from separate fields and a gallery list of parts. price is a boxed Double,
     * and this method does not check it for null before the call.
     */
    @Override
    public void CreateNewService(String name, String description, int category_id, int sub_category_id, Double price, int type, List<MultipartBody.Part> gallary, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).CreateNewService(name, description, category_id, sub_category_id, price, type, gallary).enqueue(new retrofit2.Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });

    }

    /**
     * Updates a service by id. The call is chosen by the gallery: an empty list uses the overload
     * without images, and a non-empty list sends the images. gallary must not be null, because its
     * size is read.
     */
    @Override
    public void UpdateServiceById(int service_id, String name, String description, int category_id, int sub_category_id, Double price, int type, List<MultipartBody.Part> gallary, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);
        // Built first with the gallery. A Retrofit Call does nothing until it is enqueued, so
        // replacing it on the next lines sends no request for this one.
        Call<RootResponse> call = RetrofitWebService.getService(mContext).UpdateServiceById(service_id, name, description, category_id, sub_category_id, price, type, gallary);
        // Example: with zero image parts the text fields go through the seven-argument overload;
        // with two parts the eight-argument form carries both images.
        if (gallary.size() == 0) {
            call = RetrofitWebService.getService(mContext).UpdateServiceById(service_id, name, description, category_id, sub_category_id, price, type);
        }
        // Whichever call was chosen above is the only one that gets enqueued.
        call.enqueue(new retrofit2.Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Deletes a service by id, with no connectivity check. Success is reported only through
     * getResponse.
     */
    @Override
    public void DeleteServiceById(int service_id, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).DeleteServiceById(service_id).enqueue(new retrofit2.Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * type, page and per_page are passed straight through to GetMyProductsList. There is no
     * connectivity check, and the result rules are those of getResponse.
     */
    @Override
    public void getMyProductsList(int type, int page, int per_page, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).GetMyProductsList(type, page, per_page).enqueue(new retrofit2.Callback<ProductsResponse>() {
            @Override
            public void onResponse(Call<ProductsResponse> call, Response<ProductsResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                // Same result path as the other list methods: the reply is posted to getResponse,
                // then the overlay is hidden.
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ProductsResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Lists another user's products one page at a time. user_id, page and per_page are sent
     * unchanged, with no connectivity check.
     */
    @Override
    public void getProductsList(int user_id, int page, int per_page, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).GetProductsList(user_id, page, per_page).enqueue(new retrofit2.Callback<ProductsResponse>() {
            @Override
            public void onResponse(Call<ProductsResponse> call, Response<ProductsResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ProductsResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Same as the overload above, with type added. The values are passed unchanged, and
     * there is no connectivity check.
     */
    @Override
    public void getProductsList(int user_id, int type, int page, int per_page, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).GetProductsList(user_id, type, page, per_page).enqueue(new retrofit2.Callback<ProductsResponse>() {
            @Override
            public void onResponse(Call<ProductsResponse> call, Response<ProductsResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ProductsResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Deletes a media item by id. The reply goes through getResponse, and there is no offline
     * retry.
     */
    @Override
    public void DeleteMediaById(int media_id, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).DeleteMediaById(media_id).enqueue(new retrofit2.Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Creates a portfolio entry whose media is given as a String. It is sent with the description
     * and type unchanged.
     */
    @Override
    public void CreatePortfolios(String description, int type, String media, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).CreatePortfolios(description, type, media).enqueue(new retrofit2.Callback<PortfolioResponse>() {
            @Override
            public void onResponse(Call<PortfolioResponse> call, Response<PortfolioResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<PortfolioResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Same as the String overload, but the media goes as a multipart file part.
     */
    @Override
    public void CreatePortfolios(String description, int type, MultipartBody.Part media, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).CreatePortfolios(description, type, media).enqueue(new retrofit2.Callback<PortfolioResponse>() {
            @Override
            public void onResponse(Call<PortfolioResponse> call, Response<PortfolioResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<PortfolioResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Creates a portfolio entry from a field map plus one media part. Results go through
     * getResponse like the other overloads.
     */
    @Override
    public void CreatePortfolios(HashMap<String, RequestBody> map, MultipartBody.Part media, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).CreatePortfolios(map, media).enqueue(new retrofit2.Callback<PortfolioResponse>() {
            @Override
            public void onResponse(Call<PortfolioResponse> call, Response<PortfolioResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<PortfolioResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Lists a user's portfolio entries page by page, passing user_id, page and per_page unchanged.
     */
    @Override
    public void GetPortfoliosList(int user_id, int page, int per_page, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).GetPortfoliosList(user_id, page, per_page).enqueue(new retrofit2.Callback<PortfoliosResponse>() {
            @Override
            public void onResponse(Call<PortfoliosResponse> call, Response<PortfoliosResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<PortfoliosResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Deletes a portfolio entry by id. Only a "success" reply reaches the callback.
     */
    @Override
    public void DeletePortfolios(int portfolios_id, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).DeletePortfolios(portfolios_id).enqueue(new retrofit2.Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Places an order for a service. The date and time strings are sent exactly as given; their
     * format is not checked here.
     */
    @Override
    public void CreateNewOrder(int service_id, String delivered_date, String delivered_time, int quantity, String note, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).CreateNewOrder(service_id, delivered_date, delivered_time, quantity, note).enqueue(new retrofit2.Callback<RootResponse>() {
            @Override
            public void onResponse(Call<RootResponse> call, Response<RootResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RootResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Lists orders one page at a time. This method does not check connectivity, and the reply goes
     * to the callback raw.
     */
    @Override
    public void GetOrdersList(int page, int per_page, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).GetOrdersList(page, per_page).enqueue(new retrofit2.Callback<OrdersResponse>() {
            @Override
            public void onResponse(Call<OrdersResponse> call, Response<OrdersResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Forwarded without getResponse, so the caller must check the code and
                        // status; only network failures show a dialog here.
                        Callback.onResponse(response);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<OrdersResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Filters the order list by completion state. Like the other overload, it forwards the reply
     * raw to the callback.
     */
    @Override
    public void GetOrdersList(boolean is_completed, int page, int per_page, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).GetOrdersList(is_completed, page, per_page).enqueue(new retrofit2.Callback<OrdersResponse>() {
            @Override
            public void onResponse(Call<OrdersResponse> call, Response<OrdersResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Raw forwarding again. A failed status reaches the caller instead of
                        // producing an error dialog.
                        Callback.onResponse(response);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<OrdersResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Loads one order by id. Only a 200 reply with status "success" reaches the caller.
     */
    @Override
    public void GetOrderById(int order_id, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).GetOrderById(order_id).enqueue(new retrofit2.Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Sends a rating and feedback text for an order. rate is a boxed Double passed unchanged, and
     * the reply is filtered by getResponse.
     */
    @Override
    public void CreateNewRateOrder(int order_id, Double rate, String feedback, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).CreateNewRateOrder(order_id, rate, feedback).enqueue(new retrofit2.Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Changes an order's status. Both reason strings are sent together whatever status_id is
     * chosen, so callers pass a value, possibly null, for each.
     */
    @Override
    public void UpdateOrderStatusById(int order_id, int status_id, String cancel_reason, String reject_reason, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).UpdateOrderStatusById(order_id, status_id, cancel_reason, reject_reason).enqueue(new retrofit2.Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Starts a transaction. amount and type are sent as strings, unparsed, and the reply goes
     * through getResponse.
     */
    @Override
    public void CreateTransaction(String amount, String type, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).CreateTransaction(amount, type).enqueue(new retrofit2.Callback<TransactionResponse>() {
            @Override
            public void onResponse(Call<TransactionResponse> call, Response<TransactionResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<TransactionResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Asks the server about the payment state of a transaction by id. Only a successful reply is
     * passed on.
     */
    @Override
    public void CheckPayment(int transaction_id, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).CheckPayment(transaction_id).enqueue(new retrofit2.Callback<TransactionResponse>() {
            @Override
            public void onResponse(Call<TransactionResponse> call, Response<TransactionResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<TransactionResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Sends a withdrawal request with the recipient, bank code and three address lines. All seven
     * strings are passed unchanged, with no connectivity check.
     */
    @Override
    public void CreateRequestWithdraw(String amount, String recipient, String swift_code, String IBAN, String address1, String address2, String address3, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).CreateRequestWithdraw(amount, recipient, swift_code, IBAN, address1, address2, address3).enqueue(new retrofit2.Callback<TransactionResponse>() {
            @Override
            public void onResponse(Call<TransactionResponse> call, Response<TransactionResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<TransactionResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Lists transactions one page at a time, passing page and per_page unchanged.
     */
    @Override
    public void GetTransactions(int page, int per_page, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).GetTransactions(page, per_page).enqueue(new retrofit2.Callback<TransactionsResponse>() {
            @Override
            public void onResponse(Call<TransactionsResponse> call, Response<TransactionsResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<TransactionsResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Fetches the current balance. There are no arguments, and the reply goes through getResponse.
     */
    @Override
    public void GetMyBalance(CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).GetMyBalance().enqueue(new retrofit2.Callback<MyBalanceResponse>() {
            @Override
            public void onResponse(Call<MyBalanceResponse> call, Response<MyBalanceResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<MyBalanceResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Opens or creates a chat room with the given user. The room reply is passed on only on
     * success.
     */
    @Override
    public void CreateOpenChat(int user_id, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).CreateOpenChat(user_id).enqueue(new retrofit2.Callback<RoomChatResponse>() {
            @Override
            public void onResponse(Call<RoomChatResponse> call, Response<RoomChatResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RoomChatResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Sends a text message into a chat room. It swaps the full-screen overlay for a second loading
     * view, layout_loading_, so a chat screen can show its own indicator instead.
     */
    @Override
    public void SendNewMessage(int chat_room_id, int message_type_id, String message, CallbackConncation Callback) {
        // Hides the main overlay first, so only the chat indicator is visible while the message is
        // sent.
        layout_loading.setVisibility(View.GONE);
        // Looked up on every call rather than kept in a field. The activity's layout must contain
        // layout_loading_, or the next line throws a NullPointerException.
        RelativeLayout layout_loading_ = mContext.findViewById(R.id.layout_loading_);
        layout_loading_.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).SendNewMessage(chat_room_id, message_type_id, message).enqueue(new retrofit2.Callback<ChatRoomMessageResponse>() {
            @Override
            public void onResponse(Call<ChatRoomMessageResponse> call, Response<ChatRoomMessageResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                // Both indicators are cleared, because either may be visible on a chat screen at
                // this point.
                layout_loading.setVisibility(View.GONE);
                layout_loading_.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ChatRoomMessageResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);
                        // Cleared inside the posted runnable together with the main overlay, after
                        // the error dialog has been requested.
                        layout_loading_.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Same as the text overload, but the message travels as a multipart part, such as an attached
     * file.
     */
    @Override
    public void SendNewMessage(int chat_room_id, int message_type_id, MultipartBody.Part message, CallbackConncation Callback) {
        layout_loading.setVisibility(View.GONE);
        RelativeLayout layout_loading_ = mContext.findViewById(R.id.layout_loading_);
        layout_loading_.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).SendNewMessage(chat_room_id, message_type_id, message).enqueue(new retrofit2.Callback<ChatRoomMessageResponse>() {
            @Override
            public void onResponse(Call<ChatRoomMessageResponse> call, Response<ChatRoomMessageResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
                // Hides the chat indicator right after posting the result, so it does not wait for
                // getResponse to run.
                layout_loading_.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ChatRoomMessageResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);
                        layout_loading_.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Loads one page of messages for a chat room, passing the room id, page and per_page
     * unchanged. It uses the full-screen overlay, not the chat indicator.
     */
    @Override
    public void GetListMessagesByRoomId(int room_chat_id, int page, int per_page, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).GetListMessagesByRoomId(room_chat_id, page, per_page).enqueue(new retrofit2.Callback<ChatRoomMessagesResponse>() {
            @Override
            public void onResponse(Call<ChatRoomMessagesResponse> call, Response<ChatRoomMessagesResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ChatRoomMessagesResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    /**
     * Lists the chat rooms one page at a time. Like the other chat calls, it does not check
     * connectivity first.
     */
    @Override
    public void GetListRoomsChats(int page, int per_page, CallbackConncation Callback) {
        layout_loading.setVisibility(View.VISIBLE);

        RetrofitWebService.getService(mContext).GetListRoomsChats(page, per_page).enqueue(new retrofit2.Callback<RoomChatsResponse>() {
            @Override
            public void onResponse(Call<RoomChatsResponse> call, Response<RoomChatsResponse> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getResponse(response, Callback);
                    }
                });
                layout_loading.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RoomChatsResponse> call, Throwable t) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OpenDialogError("" + t.getMessage());
                        layout_loading.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

}
