/*
 * Shows a fullscreen page with the app name from string resources and the installed version name
 * looked up in the package manager under this app's own package name. The back control returns
 * through onBackPressed, and fonts come from the Calligraphy wrapper attached to the base context.
 */
package com.melbetor.chargecapture;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * About us: the app's name and installed version.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting them after content
        // is set throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_about_us);

        LinearLayout back_button = (LinearLayout) findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView app_name = (TextView) findViewById(R.id.app_name);
        TextView app_version = (TextView) findViewById(R.id.app_version);
        app_name.setText(getString(R.string.app_name));
        try {
            // Flag 0 asks for no extra package details. If the lookup fails, the trace is printed
            // and the version view keeps whatever text its layout gives it.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            app_version.setText("Version " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so wrapping the context here lets every view
        // inflated by setContentView pick up Calligraphy fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
