/*
 * Displays the signed-in patron's ID, full name, email and organization ID from LoginPreferences,
 * under a toolbar with an up arrow.
 */
package com.priralia.blast;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.priralia.blast.data.LoginPreferences;

public class Profile extends AppCompatActivity
{
    TextView username,userid,useremail,org;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.profile_page);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        username = findViewById(R.id.user_name);
        userid = findViewById(R.id.user_id);
        useremail = findViewById(R.id.user_email);
        org = findViewById(R.id.user_org);

        // Values are read only in onCreate, so changes made while this screen is open appear only
        // after it is recreated.
        userid.setText("User Id : " + LoginPreferences.getPtrnId());
        username.setText("User Name : " + LoginPreferences.getPtrnFirstname() + " " + LoginPreferences.getPtrnLastname());
        useremail.setText("User Email : " + LoginPreferences.getPtrnEmail());
        org.setText("Organization Id : " + LoginPreferences.getOrgId());


    }
}
