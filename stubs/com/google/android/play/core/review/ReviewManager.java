// Stand-in for Play Core 1.x ReviewManager, which no registry here serves and whose Play Store no
// machine here can reach. Asking for a review flow fails, as on a device without the Play Store,
// so the caller's own fallback (rating through the store link) runs. Launching a flow shows
// nothing and completes.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public final class ReviewManager {

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forException(new IllegalStateException("No Play Store to review the app in."));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.forResult(null);
    }
}
