/*
 * Shows the menu layout and, when its play view is clicked, starts MainActivity on top of this
 * activity without finishing it.
 */
package com.zenlevan.cacapalavras;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Menu screen, the launcher: its Play button opens the game screen.
 */
public class MenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MenuActivity.this is the context, because inside the anonymous listener a plain
                // this is the listener.
                startActivity(new Intent(MenuActivity.this, MainActivity.class));
            }
        });
    }
}
