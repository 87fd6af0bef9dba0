package app.showcase;

/**
 * Owner of a showcase that is being shown or hidden by an animation.
 */
public interface HideListener {
}
