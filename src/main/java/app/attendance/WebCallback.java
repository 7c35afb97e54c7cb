package app.attendance;

/** Marks a screen that calls the web service. */
public interface WebCallback {
}
