/*
 * Tests the uncaught exception path end to end. CrashHandler writes a report, backs up a database
 * file into the app's files folder, starts CrashActivity with the report and exits with status 1.
 * CrashActivity then shows the report and version and mails the report. A temporary security
 * manager turns exits into SecurityExceptions so the test can continue, and restore removes it and
 * puts the previous default handler back after each test. The second test checks which intent
 * extra the screen shows, and that cancel finishes the activity, kills the process and exits.
 */
package com.yl.fadr.lorbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import app.webutil.CrashHandler;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("removal")
public class CrashTest {

  /**
   * Saved when the test object is built, since install replaces the JVM-wide default handler.
   */
  private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

  // Java 17 still lets a test install a SecurityManager: it turns System.exit into an exception.
  private static void stopExit() {
    System.setSecurityManager(new SecurityManager() {
      // Allows every other permission so that only exit is stopped.
      @Override public void checkPermission(Permission perm) {}
      @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
    });
  }

  @After
  public void restore() {
    System.setSecurityManager(null);
    Thread.setDefaultUncaughtExceptionHandler(previous);
  }

  @Test
  public void uncaughtExceptionOpensCrashScreenThatMailsTheReport() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // A database file under the data directory that the handler is expected to copy as a backup.
    File database = new File(Environment.getDataDirectory(), "data/com.example.datestamp/databases/Stamp.db");
    database.getParentFile().mkdirs();
    Files.write(database.toPath(), "rows".getBytes());
    CrashHandler handler = new CrashHandler();
    handler.install(app, "TAG1");
    // Identity check: install registers this very instance as the default handler.
    assertTrue(Thread.getDefaultUncaughtExceptionHandler() == handler);
    stopExit();
    try {
      handler.uncaughtException(Thread.currentThread(),
          new RuntimeException("boom", new IllegalStateException("root cause")));
      fail("process should exit");
    } catch (SecurityException e) {
      assertEquals("exit 1", e.getMessage());
    }
    Intent crash = shadowOf(app).getNextStartedActivity();
    assertEquals(CrashActivity.class.getName(), crash.getComponent().getClassName());
    String report = crash.getStringExtra("crash_report");
    assertTrue(report.startsWith("java.lang.RuntimeException: boom"));
    assertTrue(report.contains("root cause"));
    // The separator line comes before the device fields. The tag closes the report after a blank
    // line.
    assertTrue(report.indexOf("----------") < report.indexOf("MODEL="));
    assertTrue(report.endsWith("\n\n|->TAG1"));
    // the database backup stays in the app's own files, out of shared storage
    assertFalse(new File(Environment.getExternalStorageDirectory(), "Datestamp").exists());
    // A single backup is expected, so the first listed file holds the copied bytes.
    File[] backups = new File(app.getFilesDir(), "Datestamp").listFiles();
    assertEquals("rows", new String(Files.readAllBytes(backups[0].toPath())));

    CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, crash).setup().get();
    assertEquals("2.2.5 (23)", ((TextView) activity.findViewById(R.id.crash_version)).getText().toString());
    assertEquals(report, ((TextView) activity.findViewById(R.id.crash_description)).getText().toString());
    // Send builds an email intent with the rfc822 type. It carries the report as the body and a
    // subject containing the version name.
    activity.findViewById(R.id.crash_send).performClick();
    Intent mail = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertEquals("Web Saver - Crash Log (v2.2.5)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals(report, mail.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals("message/rfc822", mail.getType());
  }

  @Test
  public void detailIsPreferredAndCancelEndsTheProcess() {
    // A non-empty detail extra wins over the short report. An empty detail falls back to the short
    // report.
    Intent both = new Intent().putExtra("crash_report_detail", "detail").putExtra("crash_report", "short");
    assertEquals("detail", Robolectric.buildActivity(CrashActivity.class, both).setup().get().reportText);
    Intent emptyDetail = new Intent().putExtra("crash_report_detail", "").putExtra("crash_report", "short");
    CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, emptyDetail).setup().get();
    assertEquals("short", activity.reportText);

    // The process must not be marked killed before cancel, so the later assert proves that the
    // click did it.
    assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    stopExit();
    try {
      // Cancel finishes the activity, kills its own pid and then exits with status 1, which the
      // security manager turns into the exception.
      activity.findViewById(R.id.crash_cancel).performClick();
      fail("process should exit");
    } catch (SecurityException e) {
      assertEquals("exit 1", e.getMessage());
    }
    assertTrue(activity.isFinishing());
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }
}
