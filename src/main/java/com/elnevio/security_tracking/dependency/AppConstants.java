package com.elnevio.security_tracking.dependency;

public class AppConstants {
    public static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Retrofit requires a base URL whose path ends with "/"; without it Retrofit.Builder.baseUrl
     * throws. The system property patrol.base_url points it elsewhere (the stand-in in stubs/).
     */
    public static final String BASE_URL = System.getProperty("patrol.base_url", "https://patrol.example/app/");
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String USER_TITLE = "user_title";
    public static final String USER_BRANCH = "branch_name";
    public static final String USER_BRANCH_ID = "branch_id";
    public static final String USER_LOGIN_NAME = "login_name";
    public static final String USER_LEVEL = "level";
    /**
     * Plain string constants; changing any value changes whatever is stored or sent under it.
     */
    public static final String APP_NAME="admin-patrol";
    public static final String YES_STRING = "YES";

}
