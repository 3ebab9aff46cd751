package com.elnevio.security_tracking.dependency;

/**
 * Screens MainViewModel can navigate to.
 */
public enum Screen {
    ADD_LANDMARKS,
    PATROL_ACTIVITY,
    CHANGE_PASSWORD
}
