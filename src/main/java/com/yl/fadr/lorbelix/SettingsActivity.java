package com.yl.fadr.lorbelix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.ui.web.LicenseFragment;
import app.ui.web.SettingsFragment;
import app.webutil.CrashHandler;

import b.b.k.j;
import b.k.d.r;
import b.k.d.z;

public class SettingsActivity extends j {
    @Override
    public void onBackPressed() {
        // A null d is counted as 0.
        int count = m().d != null ? m().d.size() : 0;
        if (count == 0) {
            ResourceHelper.release();
        } else {
            r fragmentManager = m();

            fragmentManager.A(fragmentManager.new f(null, -1, 0), false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (CrashHandler.instance == null) {
            CrashHandler.instance = new CrashHandler();
        }
        // Same shared crash handler as MainActivity, installed under this activity's name.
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

        r fragmentManager = m();
        z fragmentTransaction = new b.k.d.a_2(fragmentManager);
        fragmentTransaction.f(R.id.settings_container, fragment, fragTag);
        fragmentTransaction.d();

        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        u(toolbar);

        b.b.k.a_2 actionBar = r();
        if (actionBar != null) {
            actionBar.n(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void finish(){
        // The "change" flag is turned into "isChanged" for MainActivity, which then keeps its
        // current fragment instead of running the fresh-start logic. "change" is reset, so a later
        // finish without new changes writes isChanged false.
        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if(prefs.getBoolean("change", false)){
            editor.putBoolean("isChanged", true);
            editor.putBoolean("change", false);
        }else{
            editor.putBoolean("isChanged", false);
        }
        editor.apply();
        editor.commit();
        super.finish();
    }
}
