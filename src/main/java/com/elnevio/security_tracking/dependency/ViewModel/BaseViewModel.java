package com.elnevio.security_tracking.dependency.ViewModel;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.elnevio.security_tracking.dependency.FactoryMethods;
import com.elnevio.security_tracking.dependency.UtilityMethods;
import com.elnevio.security_tracking.models.User;
import com.elnevio.security_tracking.repository.UserRepository;

/**
 * Session handling shared by the screens' view models; the user itself lives in
 * UserRepository.currentUser.
 */
public class BaseViewModel extends ViewModel {

    public void setCurrentUser(Context context, User user) {
        UserRepository.currentUser = user;
        FactoryMethods.getUserRepository().saveSession(context);
    }

    /**
     * Loads the stored session first when no user is in memory.
     */
    public User getCurrentUser(Context context) {
        if (UserRepository.currentUser == null) {
            FactoryMethods.getUserRepository().loadSession(context);
        }
        return UserRepository.currentUser;
    }

    public void clearSession(Context context) {
        UtilityMethods.clearSession(context);
    }
}
