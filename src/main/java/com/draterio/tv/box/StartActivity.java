/*
 * Routes each launch: with no saved "user" entry it opens LoginActivity, and otherwise
 * PlayerActivity. It finishes itself either way, so it leaves no screen in the back stack.
 */
package com.draterio.tv.box;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_main);

        if (BoxApp.instance.preference.get("user")==null)
        {
            startActivity(new Intent(StartActivity.this, LoginActivity.class));
        }
        else
        {
            startActivity(new Intent(StartActivity.this, PlayerActivity.class));
        }

        finish();
    }
}
