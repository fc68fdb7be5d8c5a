/*
 * Shows the Google Play in-app review dialog and tells the game's JavaScript side, through
 * UtilManager.callbackRateApi, when the attempt ends. initActivity must run before init, because
 * init creates the Play review manager only once an Activity is stored. showReview then requests
 * review info and, on success, launches the flow on that stored Activity. Success, failure and a
 * manager that was never created each end with callbackRateApi, so the game is not left waiting.
 */
package com.cocos.game.util;

import android.app.Activity;
import android.util.Log;

import com.cocos.game.ad.ADManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;

public class ReviewManager {

    private static ReviewManager mInstance;
    private static com.google.android.play.core.review.ReviewManager reviewManager = null;
    private static final String TAG = "ReviewMgr";
    public static ReviewManager getInstance() {
        if(mInstance == null){
            mInstance = new ReviewManager();

        }
        return mInstance;
    }
    private static Activity activity;

    public static void initActivity(Activity activity1) {
        Log.d(TAG, "init");

        // Keeps the first Activity given; later calls do not replace it.
        if(activity == null){
            activity = activity1;
        }
    }
    public static void init() {
        Log.d(TAG, "init");

        if(activity == null){
            return;
        }


        if (reviewManager == null) {
            // Built from ADManager's main Activity rather than the stored one, and only once per
            // process.
            reviewManager = ReviewManagerFactory.create(ADManager.getInstance().getMainActive());
        }

    }

    public static void showReview() {
        try {
            if(reviewManager == null){
                // Without a manager the game is told at once, as if the review had finished.
                UtilManager.callbackRateApi();
                return;
            }
            Log.d(TAG, "showReview");
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "We can get the ReviewInfo object");

                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();
                        // The dialog is launched on the Activity kept by initActivity.
                        Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);

                        Log.d(TAG, "ReviewInfo result:" + task.getResult());
                        Log.d(TAG, "ReviewInfo getException:" + task.getException());
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // Runs before the logging below, which reads the task's result and
                                // exception.
                                UtilManager.callbackRateApi();

                                Log.d(TAG, "onComplete result:" + task.getResult());
                                Log.d(TAG, "onComplete getException:" + task.getException());

                                // The flow has finished. The API does not indicate whether the user
                                // reviewed or not, or even whether the review dialog was shown. Thus, no
                                // matter the result, we continue our app flow.
                                Log.d(TAG, "showReview.onComplete");

                            }
                        });

                    } else {
                        // A failed request still tells the game, so it does not wait for an answer.
                        UtilManager.callbackRateApi();
                        Log.d(TAG, "There was some problem, continue regardless of the result." + task);
                    }
                }
            });
        }catch (Exception ex){
            // Errors thrown while starting the request are only logged; the game gets no callback
            // in that case.
            Log.e("showReview error", ex.getMessage());
        }
    }
}
