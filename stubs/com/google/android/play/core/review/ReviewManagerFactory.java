package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play in-app review: a review flow is granted at once while the Play Store app is
 * installed, else refused, and "shown" by a log line under the tag "Review"; like the real one, it
 * tells nothing of the rating.
 */
public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                try {
                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                    return new Task<>(new ReviewInfo(), null);
                } catch (PackageManager.NameNotFoundException e) {
                    return new Task<>(null, e);
                }
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                // Only logs; the real call may show no card, and its task succeeds either way.
                Log.i("Review", "review flow shown over " + activity.getClass().getSimpleName());
                return new Task<>(null, null);
            }
        };
    }
}
