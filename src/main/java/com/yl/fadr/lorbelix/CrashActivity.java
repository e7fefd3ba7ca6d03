/*
 * Screen shown with a crash report. It reads the report text from the launching intent and shows
 * it in a scrollable text view beside a fixed version string. It offers two buttons: one ends the
 * process and one hands the report to an email app. reportText is the state that onCreate fills
 * and the send button reads.
 */
package com.yl.fadr.lorbelix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class CrashActivity extends AppCompatActivity {

    public String reportText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash);

        Bundle bundle = getIntent().getExtras();
        // Get the crash report detail in the bundle
        if(bundle != null) {
            // The detailed report is preferred; only when that extra is missing or empty is the
            // shorter crash_report extra used. With no extras at all, reportText keeps its empty
            // default.
            reportText = bundle.getString("crash_report_detail", "");
            if(reportText == null || reportText.equals("")){
                reportText = bundle.getString("crash_report");
            }
        }

        // Set the version and crash report detail
        TextView editText = findViewById(R.id.crash_version);
        editText.setText("2.2.5 (23)");
        editText = findViewById(R.id.crash_description);
        editText.setMovementMethod(new ScrollingMovementMethod()); // Make it scrollable
        editText.setText(reportText);

        // OnClick Listener for cancel button
        // Exit the application
        Button button = findViewById(R.id.crash_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calling finish alone would leave the process alive. Killing it and exiting with
                // status 1 means the next launch starts in a new process.
                finish();
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
        });

        // OnClick Listener for send button
        // Will call the email application to report. already fill it with the crash information
        button = findViewById(R.id.crash_send);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"crashreports@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Web Saver - Crash Log (v2.2.5)");
                emailIntent.putExtra(Intent.EXTRA_TEXT, reportText);
                // message/rfc822 asks for apps that handle email messages. If none is installed,
                // startActivity throws ActivityNotFoundException, which is only logged, so the tap
                // has no visible effect.
                emailIntent.setType("message/rfc822");
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e("CrashActivity", "send: ", e);
                }
            }
        });
    }
}
