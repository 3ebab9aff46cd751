/*
 * Two distinct int codes, PATROL 100 and LANDMARK 101, kept together.
 */
package com.elnevio.security_tracking.dependency;

public class AppConstance {
    public static final int PATROL = 100;
    public static final int LANDMARK = 101;
}
