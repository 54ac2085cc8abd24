// Stand-in for the Firebase SDK class, for this build only (no Google Play services here).
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private FirebaseApp() {
    }

    /**
     * Context ignored; no options are loaded.
     */
    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
