// Stand-in for the Facebook Android SDK's LoginManager: a sign-in service, so the user is signed in at once
// with a new token for the asked permissions, and the registered callback hears it on the main thread.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The SDK opens a login screen and waits for the user; here the fragment and the permissions
     * are ignored and a random token is set at once.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final AccessToken token = new AccessToken(UUID.randomUUID().toString());
        AccessToken.setCurrentAccessToken(token);
        final FacebookCallback<LoginResult> listener = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
