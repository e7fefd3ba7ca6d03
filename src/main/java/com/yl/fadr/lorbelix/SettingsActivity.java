/*
 * Settings screen that hosts SettingsFragment in settings_container. On finish it turns the
 * "change" preference into the "isChanged" flag, which MainActivity.onCreate reads to skip intent
 * routing on its next create. Back pops back stack entries while any remain, and otherwise
 * releases resources and finishes.
 */
package com.yl.fadr.lorbelix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.web.LicenseFragment;
import app.ui.web.SettingsFragment;
import app.webutil.CrashHandler;

public class SettingsActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // The first fragment is committed without addToBackStack, so on the settings page itself
        // the count is 0 and Back exits. Any entries on the stack are popped one at a time, and
        // the title is reset to Settings.
        if (count == 0) {
            ResourceHelper.release();
            finish();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();

            fragmentManager.popBackStack();
            setTitle(R.string.settings);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (CrashHandler.instance == null) {
            CrashHandler.instance = new CrashHandler();
        }
        CrashHandler.instance.install(this.getApplicationContext(), "SettingsActivity");

        setContentView(R.layout.settings_activity);

        String fragTag;
        Fragment fragment = new SettingsFragment();

        if (fragment instanceof LicenseFragment) {
            setTitle(R.string.licences);
            fragTag = "LicenseFragment";
        } else {
            setTitle(R.string.settings);
            fragTag = "SettingsFragment";
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.settings_container, fragment, fragTag);
        fragmentTransaction.commit();

        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // A toolbar holds one navigation listener, so this replaces the one set above: the up
        // arrow runs onBackPressed, popping a fragment if any before finishing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void finish(){
        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A pending "change" is turned into isChanged = true exactly once, because change is
        // cleared in the same edit; with no change, isChanged is forced to false.
        if(prefs.getBoolean("change", false)){
            editor.putBoolean("isChanged", true);
            editor.putBoolean("change", false);
        }else{
            editor.putBoolean("isChanged", false);
        }
        // apply writes in the background; commit on the same editor then blocks until the values
        // are written, before the activity finishes.
        editor.apply();
        editor.commit();
        super.finish();
    }
}
