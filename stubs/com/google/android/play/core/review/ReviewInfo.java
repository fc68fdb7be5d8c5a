package com.google.android.play.core.review;

/**
 * Stand-in for Play in-app review's token for one review flow.
 */
public class ReviewInfo {
}
