/*
 * Lets a signed-in user change the saved credentials. The fields are pre-filled from the stored
 * "user" entry, and signing in with both fields non-empty replaces that entry and opens
 * PlayerActivity.
 */
package com.draterio.tv.box;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class EditRegActivity extends AppCompatActivity {

    EditText user_txt;
    EditText pass_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_reg);

        user_txt = (EditText) findViewById(R.id.edit_name);
        pass_txt = (EditText) findViewById(R.id.edit_password);

        findViewById(R.id.btn_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The username is checked first, so when both fields are empty only the username
                // prompt appears.
                if(user_txt.getText().toString().isEmpty()) {
                    Toast.makeText(EditRegActivity.this, "please enter username", Toast.LENGTH_SHORT).show();
                }
                else if(pass_txt.getText().toString().isEmpty()) {
                    Toast.makeText(EditRegActivity.this, "please enter password", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    UserModel userModel = new UserModel(user_txt.getText().toString(), pass_txt.getText().toString());
                    BoxApp.instance.preference.put("user", userModel);

                    // finish removes this screen, so pressing back from the player does not return
                    // here.
                    startActivity(new Intent(EditRegActivity.this, PlayerActivity.class));
                    finish();
                }
            }
        });
        // The cast assumes that whatever is stored under "user" is a UserModel, which is what both
        // sign-in screens store.
        if (BoxApp.instance.preference.get("user")!=null)
        {
            UserModel userModel = (UserModel)BoxApp.instance.preference.get("user");
            user_txt.setText(userModel.getUsername());
            pass_txt.setText(userModel.getPassword());

        }


    }
}
