package layout;

/**
 * Marker type for the app's custom views. It declares no members.
 */
public interface ViewInterface {
}
