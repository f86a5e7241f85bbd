/*
 * Builds a RetrofitService whose requests pass through an OkHttp interceptor. The interceptor adds
 * its headers at send time, not when the service is built.
 */
package app.brarizo.WebService;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.brarizo.Hellper.PreferenceUser;
import app.brarizo.Manager.AppLanguage;
import app.brarizo.Models.Install.User;
import app.brarizo.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitWebService {

    /**
     * One shared client; newBuilder in getService reuses its connection pool and threads while
     * adding a per-service interceptor.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * A service on the base URL of R.string.base_url. Each request carries the stored user's token
     * and the app language; callbacks run on the main thread. Scalars comes before Gson so that
     * named String and number parts go out as plain text.
     */
    public static RetrofitService getService(Activity activity) {
        // Only the application context is captured by the interceptor, so a service kept beyond
        // the activity does not hold the activity.
        Context context = activity.getApplicationContext();
        OkHttpClient httpClient = client.newBuilder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            User user = PreferenceUser.User(context);
            // With no stored user or an empty token, the request goes out without Authorization. A
            // token saved later is picked up on the next request, because the user is read again
            // each time.
            if (user != null && !TextUtils.isEmpty(user.getToken())) {
                request.header("Authorization", "Bearer " + user.getToken());
            }
            request.header("Accept-Language", AppLanguage.getLanguage(context));
            return chain.proceed(request.build());
        }).build();
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .client(httpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .build()
                .create(RetrofitService.class);
    }
}
