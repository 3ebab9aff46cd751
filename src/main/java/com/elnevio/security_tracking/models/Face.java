/*
 * Pairs a user id with a face value held as a string, and the constructor sets both.
 */
package com.elnevio.security_tracking.models;

public class Face {
    public int userId;
    public String face;

    public Face(int userId,String face){
        this.userId = userId;
        this.face = face;
    }
}
