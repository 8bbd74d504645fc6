/*
 * Appends each AdCallback call as a word followed by a space, so a test compares the whole call
 * order with one assertEquals, for example "shown clicked ".
 */
package com.valdelin;

/** An AdCallback that writes down what it is told, in order. */
class RecordingCallback implements AdCallback {
    final StringBuilder calls = new StringBuilder();

    public void onAdShown() { calls.append("shown "); }

    public void onAdNotShown() { calls.append("notShown "); }

    public void onAdClose() { calls.append("close "); }

    public void onAdClicked() { calls.append("clicked "); }
}
