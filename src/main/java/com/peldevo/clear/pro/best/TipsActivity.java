/*
 * Asks the user to grant a system access and opens the matching settings screen. The starting
 * intent's "source" extra decides which: "usage" opens the usage-access settings and "notificaion"
 * opens the notification listener settings. Any other value, or none, only closes the screen.
 */
package com.peldevo.clear.pro.best;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.peldevo.clear.pro.best.base.BaseActivity;

public class TipsActivity extends BaseActivity {

    private TextView disableButton;
    private TextView enableButton;

    private void bindViews() {
        disableButton = (TextView) findViewById(R.id.btn_disable);
        enableButton = (TextView) findViewById(R.id.btn_enable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        bindViews();
        disableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is read when the button is clicked; it must equal exactly the values
                // MainActivity and MyApplication put into the intent.
                if ("usage".equals(getIntent().getStringExtra("source"))) {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    startActivity(intent);

                } else if ("notificaion".equals(getIntent().getStringExtra("source"))) {
                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                }
                // finish runs after either settings screen is started, so returning from settings
                // does not come back to this screen.
                finish();
            }
        });
    }
}
