package ixdanor;

/**
 * Mode used to handle touch events.
 */
public enum TouchMode {

    /**
     * Single touch enabled.
     */
    SingleTouch,
    /**
     * Multitouch enabled, but only click events are handled.
     */
    MultiTouchClick
}
