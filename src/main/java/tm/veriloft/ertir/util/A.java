/*
 * Static helpers that send event hits to the app-level analytics tracker. Every helper funnels
 * into trackEvent; the wrappers fix the category and, in some cases, the action as well.
 */
package tm.veriloft.ertir.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import tm.veriloft.ertir.android.AnalyticsTrackers;

// Analytics helper
public class A {
  public static void trackEvent(String category, String action, String label) {
    // The tracker is looked up again on every call rather than kept in a field.
    Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    t.send(new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .setLabel(label)
        .build());
  }

  public static void trackUIEvent(String action, String label) {
    trackEvent("User Interface", action, label);
  }

  public static void trackClickEvent(String label) {
    trackUIEvent("Click", label);
  }

  public static void trackLongClickEvent(String label) {
    trackUIEvent("LongClick", label);
  }

  public static void trackSelectedEvent(String label) {
    trackUIEvent("ItemSelected", label);
  }

  public static void trackPullEvent(String label) {
    trackUIEvent("Pull", label);
  }

  public static void trackSuccessEvent(String action, String label) {
    trackEvent("Success", action, label);
  }

  public static void trackSuccessResponseEvent(String label) {
    trackSuccessEvent("Response", label);
  }

  public static void trackErrorEvent(String action, String label) {
    trackEvent("Error", action, label);
  }

  /**
   * Sends the same hit as trackErrorEvent("Response", label), but calls trackEvent directly.
   */
  public static void trackErrorResponseEvent(String label) {
    trackEvent("Error", "Response", label);
  }

  public static void trackExternalPhotoOpen(String url) {
    // The URL goes into the label with the prefix "url = ", under the action "ExternalPhoto.Open".
    trackUIEvent("ExternalPhoto.Open", ("url = " + url));
  }

  public static void trackUrlOpen(String url) {
    trackUIEvent("Url.Open", ("url = " + url));
  }

  /**
   * Recorded under the "User Interface" category with the action "Error", not under the "Error"
   * category that trackErrorEvent uses.
   */
  public static void trackError(String errorText) {
    trackUIEvent("Error", errorText);
  }
}
