/*
 * Lets a signed-in user change their password: three fields are checked locally, then the old and
 * new passwords go to the patrol repository, and the answer arrives as LiveData. A successful
 * change clears the stored session and sends the user to MultiLoginActivity to sign in again,
 * while the back button always leads to RootActivity. The user id comes from the static
 * UserRepository.currentUser, so a user must already be set there before the submit button is
 * pressed.
 */
package com.elnevio.security_tracking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.elnevio.security_tracking.dependency.FactoryMethods;
import com.elnevio.security_tracking.dependency.Result;
import com.elnevio.security_tracking.dependency.UtilityMethods;
import com.elnevio.security_tracking.dependency.ViewModel.MainViewModel;
import com.elnevio.security_tracking.models.ChangePassword;
import com.elnevio.security_tracking.repository.UserRepository;

public class ChangePasswordActivity extends AppCompatActivity {

    MainViewModel mainViewModel;

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button submitButton;
    /**
     * The order matters: referViewFields must bind the widgets before setListener attaches a
     * listener to submitButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        referViewFields();
        setListener();
    }

    private void setListener(){
        submitButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               // On the first failed check, validate marks a field or shows a toast and returns
               // false, so nothing is sent.
               if(!validate()){
                   return;
               }

                // Read from shared static state at click time, not when the screen opened.
                int userId = UserRepository.currentUser.userId;
                String oldPassword = oldPasswordEdit.getText().toString();
                // The confirm field is only used by validate; the request carries just the old and
                // new passwords.
                String newPassword = newPasswordEdit.getText().toString();

                // Observing with the activity as lifecycle owner means results are delivered only
                // while it is started, and the observer is dropped when it is destroyed.
                FactoryMethods.getPatrolRepository().getChangePassword(userId, oldPassword, newPassword).observe(ChangePasswordActivity.this, new Observer<Result<ChangePassword>>() {
                    @Override
                    public void onChanged(Result<ChangePassword> result) {
                        // A refusal shows the server's message, and the form keeps its input.
                        if(result.isSuccess()){
                            // The session is cleared before the login screen starts, so the next
                            // screen begins with no stored user and the new password must be
                            // entered.
                            UtilityMethods.clearSession(getApplicationContext());
                            Toast.makeText(getApplicationContext(), "Password changed successfully", Toast.LENGTH_LONG).show();
                            Intent i = new Intent(ChangePasswordActivity.this, MultiLoginActivity.class);
                            startActivity(i);
                            // Finishing removes this screen, so back from the login screen does
                            // not come here.
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });
    }

    /**
     * Checks that all password fields are filled and the new passwords match.
     * @return true when the input is valid
     */

    private boolean validate(){
        // Checks run in a fixed order and stop at the first failure, so only one error shows at a
        // time: old empty and new empty marks just the old field.
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        if(oldPassword.isEmpty()) {
            oldPasswordEdit.setError("Old password should not be empty");
            return false;
        }

        if(newPassword.isEmpty()) {
            newPasswordEdit.setError("New password should not be empty");
            return false;
        }

        if(confirmPassword.isEmpty()) {
            confirmPasswordEdit.setError("Confirm Password should not be empty");
            return false;
        }

        // compareTo returns 0 only for identical strings, so the test is case-sensitive: "Abc" and
        // "abc" count as different.
        if(newPassword.compareTo(confirmPassword) != 0){
            Toast.makeText(getApplicationContext(), "new password and confirm password not same",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void referViewFields(){
        oldPasswordEdit = findViewById(R.id.activity_change_password_old_password);
        newPasswordEdit = findViewById(R.id.activity_change_password_new_password);
        confirmPasswordEdit = findViewById(R.id.activity_change_password_confirm_password);
        submitButton = findViewById(R.id.activity_change_password_submit_button);
    }

    @Override
    public void onBackPressed(){
        // Replaces the default back behaviour; RootActivity is started and this screen finished
        // instead.
        navigateToRoot();
    }

    private void navigateToRoot(){
        Intent i = new Intent(this, RootActivity.class);
        startActivity(i);
        finish();
    }
}
