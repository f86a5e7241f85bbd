/*
 * Hands a raw Retrofit Response, of any body type, to a listener.
 */
package app.brarizo.CallBack;

import retrofit2.Response;

public interface CallbackConncation {
    void onResponse(Response response);
}
