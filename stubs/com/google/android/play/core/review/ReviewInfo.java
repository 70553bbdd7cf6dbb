// Stand-in for Play Core 1.x ReviewInfo: the ticket for one in-app review flow. The review
// stand-in (ReviewManager) has no Play Store to get one from, so it makes none.
package com.google.android.play.core.review;

public final class ReviewInfo {

    private ReviewInfo() {
    }
}
