/*
 * Two-step guard picker. Branches load from the user repository on start. Tapping a branch stores
 * its id and loads that branch's guards into the second list. Tapping a guard starts LoginActivity
 * with the guard's security id, the branch id and the login name as extras. A failed server call
 * shows the Result's error message as a toast instead of filling a list.
 */
package com.elnevio.security_tracking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.elnevio.security_tracking.dependency.FactoryMethods;
import com.elnevio.security_tracking.dependency.Result;
import com.elnevio.security_tracking.dependency.UtilityMethods;
import com.elnevio.security_tracking.models.Branch;
import com.elnevio.security_tracking.models.Employee;

import java.util.List;

/**
 * Launcher: lists the branches and, for the chosen branch, its guards. Choosing a guard opens
 * LoginActivity for that guard.
 */
public class MultiLoginActivity extends AppCompatActivity {

    ListView branchList;
    ListView guardList;
    /**
     * Stays -1 until a branch is tapped. The guard list can only fill after that, so
     * navigateToLogin sends the tapped branch's id.
     */
    int branchId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_login);
        // Views are looked up first because setData and setListener both use the two lists.
        viewReferFields();
        setData();
        setListener();
    }

    private void setData() {
        // Observed with this activity as owner, so the callback stops when the activity is
        // destroyed.
        FactoryMethods.getUserRepository().getBranch().observe(this, new Observer<Result<List<Branch>>>() {
            @Override
            public void onChanged(Result<List<Branch>> result) {
                if (result.isSuccess()) {
                    // ArrayAdapter shows each Branch through its toString, and the click handler
                    // relies on the items being Branch objects.
                    branchList.setAdapter(new ArrayAdapter<>(MultiLoginActivity.this, android.R.layout.simple_list_item_1, result.getData()));
                } else {
                    UtilityMethods.showToast(getApplicationContext(), result.getErrorMessage());
                }
            }
        });
    }

    private void loadGuards() {
        // Level 2 is the guards' level.
        FactoryMethods.getUserRepository().getEmployee(branchId, 2).observe(this, new Observer<Result<List<Employee>>>() {
            @Override
            public void onChanged(Result<List<Employee>> result) {
                if (result.isSuccess()) {
                    guardList.setAdapter(new ArrayAdapter<>(MultiLoginActivity.this, android.R.layout.simple_list_item_1, result.getData()));
                } else {
                    UtilityMethods.showToast(getApplicationContext(), result.getErrorMessage());
                }
            }
        });
    }

    private void setListener() {
        branchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap replaces branchId and fetches again, so the guard list is refilled for
                // the newly tapped branch.
                branchId = ((Branch) parent.getItemAtPosition(position)).branchId;
                loadGuards();
            }
        });
        guardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                navigateToLogin((Employee) parent.getItemAtPosition(position));
            }
        });
    }

    private void navigateToLogin(Employee employee) {
        Intent intent = new Intent(this, LoginActivity.class);
        // Integer.valueOf boxes the id, so overload resolution puts it as a Serializable extra
        // rather than an int one; the same applies on the next line.
        intent.putExtra("securityId", Integer.valueOf(employee.securityId));
        intent.putExtra("branchId", Integer.valueOf(branchId));
        intent.putExtra("loginName", employee.loginName);
        startActivity(intent);
    }

    private void viewReferFields() {
        branchList = findViewById(R.id.multi_login_branch_list);
        guardList = findViewById(R.id.multi_login_guard_list);
    }
}
