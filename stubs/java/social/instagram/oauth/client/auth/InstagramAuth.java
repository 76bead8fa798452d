// Stand-in for the Instagram OAuth client (social.instagram.oauth.client.auth.InstagramAuth): a sign-in
// service, so authorize() signs the user in at once with a new token, kept in the app's preferences.
package social.instagram.oauth.client.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstagramAuth {

    public interface AuthCallback {
        void onSuccess();

        void onFailure(String error);
    }

    private final SharedPreferences preferences;
    private AuthCallback listener;

    public InstagramAuth(Context context, String clientId, String clientSecret, String callbackUrl) {
        preferences = context.getSharedPreferences("Instagram_" + clientId, Context.MODE_PRIVATE);
    }

    public void setListener(AuthCallback listener) {
        this.listener = listener;
    }

    public boolean hasAccessToken() {
        return getAccessToken() != null;
    }

    public String getAccessToken() {
        return preferences.getString("access_token", null);
    }

    public void authorize() {
        preferences.edit().putString("access_token", UUID.randomUUID().toString()).apply();
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
