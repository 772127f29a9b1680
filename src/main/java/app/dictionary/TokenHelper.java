package app.dictionary;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.util.ValueHolder;

/**
 * Fetches the Firebase messaging token, waiting at most 20 seconds for it.
 */

public abstract class TokenHelper {

    public static String fetchToken(){

        // One per call, so a permit released after an earlier call timed out can't answer this one.
        final Semaphore tokenLatch=new Semaphore(0);

        final ValueHolder<String> token=new ValueHolder<String>(null);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
            task -> {
                if (task.isSuccessful()) {
                    token.set(task.getResult());
                } else {
                    android.util.Log.w("ACME_DICO",
                            "getInstance().getToken() failed", task.getException());
                }
                // Released on failure too, so a failed fetch wakes the caller at once instead of
                // after 20 seconds.
                tokenLatch.release();
            }
        );

        try {
            // On timeout this returns false without taking a permit, and the method returns null
            // unless the result has already arrived.
            tokenLatch.tryAcquire(1,20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            android.util.Log.e("ACME_DICO","getInstanceId timeout");
        }

        return token.get();
    }
}
