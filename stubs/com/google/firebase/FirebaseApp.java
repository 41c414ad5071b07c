// Stand-in for Firebase's app setup (com.google.firebase.FirebaseApp): there is no Firebase project to set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static void initializeApp(Context context) {
    }
}
