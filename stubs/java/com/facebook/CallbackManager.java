// Stand-in for the Facebook Android SDK's CallbackManager. The stand-in sign-in answers at once, so no
// activity result ever belongs to it.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here, whereas the SDK's manager hands a login result to the
                    // registered callback.
                    return false;
                }
            };
        }
    }
}
