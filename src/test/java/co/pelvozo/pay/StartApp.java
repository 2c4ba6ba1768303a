/*
 * Launches the app once, waits until its first window is laid out, prints all its texts and writes
 * a PNG of it under target. The decor view is drawn into a bitmap of its own size, so the layout
 * wait must come first: before layout the width and height are 0, and createBitmap would throw.
 */
package co.pelvozo.pay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): the backend stand-in starts with the app
 * (TestPelvoZoApplication, on -Dpelvozo.port), then MainActivity starts from its launcher intent in
 * Robolectric, the host. Prints the texts of the first screen and saves its picture.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp extends AppTestCase {
    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        waitFor("the first screen", () -> main.getWindow().getDecorView().isLaidOut());
        View screen = main.getWindow().getDecorView();
        System.out.println("---- first screen ----\n" + texts(screen) + "----------------------");
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Areas no view paints come out white instead of transparent.
        bitmap.eraseColor(Color.WHITE);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/start-screen.png");
    }
}
