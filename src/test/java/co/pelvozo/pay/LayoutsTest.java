/*
 * Inflates every layout defined by the app's own resources inside an activity with the app's
 * theme, and collects each failure so that one run lists every broken layout.
 */
package co.pelvozo.pay;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of the app (not the libraries') inflates in an activity of the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            // The path is relative to the working directory, which must be the module folder for
            // app layouts to be found.
            if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
                continue; // a library's layout
            }
            try {
                // Attaching to a FrameLayout gives the root real layout params, as in an actual
                // screen.
                inflater.inflate(field.getInt(null), new FrameLayout(activity), true);
            } catch (RuntimeException e) {
                failed.add(field.getName() + ": " + e);
            }
        }
        // Comparing with an empty list makes the failure message print every broken layout at
        // once.
        assertEquals(new ArrayList<String>(), failed);
    }
}
