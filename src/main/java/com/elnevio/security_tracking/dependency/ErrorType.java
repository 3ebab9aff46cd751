/*
 * Log kinds; AppLog stores the chosen constant's name() in logType.
 */
package com.elnevio.security_tracking.dependency;

public enum ErrorType {
    ERROR,
    INFO
}
