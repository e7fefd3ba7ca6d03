package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.yl.fadr.lorbelix.MainActivity;
import com.yl.fadr.lorbelix.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for the Android launcher (the host): Robolectric plays the device. It starts
 * MainActivity from a launcher intent, lets the splash run its 1.7 s, then prints what the
 * screen holds. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherHost {
    @Test
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        System.out.println("Title: " + activity.getTitle());
        System.out.println("main_frame: " + shown.getClass().getSimpleName() + " (" + shown.getTag() + ")");
    }
}
