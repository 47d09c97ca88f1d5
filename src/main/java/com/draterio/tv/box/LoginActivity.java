/*
 * First sign-in screen: once both fields are filled, it stores the username and password as a
 * UserModel under "user", which StartActivity checks on later launches, and then opens
 * PlayerActivity. On Android 6.0 and later it also requests permission to write external storage,
 * which DownloadAsync needs to write its file.
 */
package com.draterio.tv.box;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity  {


    EditText user_txt;
    EditText pass_txt;


    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        user_txt = (EditText) findViewById(R.id.user_name);
        pass_txt = (EditText) findViewById(R.id.password);

        findViewById(R.id.btn_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(user_txt.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "please enter username", Toast.LENGTH_SHORT).show();
                }
                else if(pass_txt.getText().toString().isEmpty()) {
                    Toast.makeText(LoginActivity.this, "please enter password", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    UserModel userModel = new UserModel(user_txt.getText().toString(), pass_txt.getText().toString());
                    BoxApp.instance.preference.put("user", userModel);

                    startActivity(new Intent(LoginActivity.this, PlayerActivity.class));
                    finish();
                }
            }
        });

        // An SDK_INT above LOLLIPOP_MR1 means API 23 or later, the first level with runtime
        // permission requests.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            CheckSDK23Permission();
        }

    }

    /**********************check permission sdk 23*********************/
    @TargetApi(Build.VERSION_CODES.M)
    private void CheckSDK23Permission() {

        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();
        // addPermission fills permissionsList as a side effect, and that list, not the return
        // value, decides whether a request is made.
        if(!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) permissionsNeeded.add("READ / WRITE SD CARD");

        if(permissionsList.size() > 0) {
            // The result comes back through onRequestPermissionsResult with code 124; sign-in does
            // not wait for it.
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {

        // Adds the permission whenever it is not yet granted. It returns false only when the
        // permission is missing and no rationale should be shown, for example on the first request
        // or after the user chose not to be asked again.
        if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);

            if(!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

}
