/*
 * Checks a password-change form locally: all four fields must be non-empty, and the new password
 * must match its confirmation. When the checks pass, it clears the field errors, shows a
 * confirmation toast and opens MainActivity.
 */
package com.priralia.blast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ResetPassword extends AppCompatActivity
{
    EditText new_pswd,user_id,old_pswd,cnfrm_pswd;
    String email;
    Button update;

    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);

        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.reset_pswd);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        new_pswd = findViewById(R.id.editTextNewpswd);
        user_id = findViewById(R.id.editTextUserId);
        old_pswd = findViewById(R.id.editTextOldpswd);
        cnfrm_pswd = findViewById(R.id.editTextCnfrmpswd);
        update = findViewById(R.id.buttonUpdate);

        email = getIntent().getStringExtra("email");

        update.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in order and stop at the first failure, so one click sets only one
                // error. For example, with user ID and old password both empty, only the user ID
                // is marked.
                if(user_id.getText().toString().equals("") || user_id.getText().toString()==null){
                    user_id.setError("Please Enter User Id");
                }
                else if(old_pswd.getText().toString().equals("") || old_pswd.getText().toString()==null){
                    old_pswd.setError("Please Enter Old Password");
                }
                else if(new_pswd.getText().toString().equals("") || new_pswd.getText().toString()==null){
                    new_pswd.setError("Please Enter New Password");
                }
                else if(cnfrm_pswd.getText().toString().equals("") || cnfrm_pswd.getText().toString()==null){
                    cnfrm_pswd.setError("Please Enter Confirm Password");
                }
                else if(!new_pswd.getText().toString().equals(cnfrm_pswd.getText().toString())){
                    cnfrm_pswd.setError("Password Does not match");
                }

                else{
                    // Clears errors left on the fields by earlier failed clicks.
                    user_id.setError(null);
                    old_pswd.setError(null);
                    new_pswd.setError(null);
                    cnfrm_pswd.setError(null);

                    Toast.makeText(getApplicationContext(),"Password Successfully Update",Toast.LENGTH_LONG).show();
                    Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                    // Opens MainActivity without finishing this screen.
                    startActivity(intent);
                }
            }
        });
    }
}
