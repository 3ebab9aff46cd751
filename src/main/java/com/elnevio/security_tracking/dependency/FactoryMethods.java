/*
 * Hands out single shared instances, each created on first request: a Retrofit WebService bound to
 * AppConstants.BASE_URL, and the user and patrol repositories built on it.
 */
package com.elnevio.security_tracking.dependency;

import com.elnevio.security_tracking.Sevice.WebService;
import com.elnevio.security_tracking.repository.PatrolRepository;
import com.elnevio.security_tracking.repository.UserRepository;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FactoryMethods {

    private static Retrofit retrofit;
    private static WebService webService;

    private static UserRepository userRepository;
    private static PatrolRepository patrolRepository;

    /**
     * Calling either repository getter first also creates the service, since each one calls this
     * method.
     */
    public static WebService getService(){
        if (retrofit==null){
            retrofit=new Retrofit.Builder()
                    .baseUrl(AppConstants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        if (webService==null){
            webService=retrofit.create(WebService.class);
        }

        return webService;
    }

    public static UserRepository getUserRepository(){
        if (userRepository==null){
            // Both repositories receive the same WebService, so they share one Retrofit client and
            // base URL.
            userRepository=new UserRepository(getService());
        }
        return userRepository;
    }

    public static PatrolRepository getPatrolRepository() {
        if (patrolRepository==null){
            patrolRepository=new PatrolRepository(getService());
        }
        return patrolRepository;
    }
}
