/*
 * Serves as a launcher and not as a check. It resolves the activity class from the activity system
 * property under the app package, lets Robolectric build it and drain the main looper, then prints
 * the visible texts and renders the decor view into a PNG. print walks the view tree depth first
 * and prints only TextViews that have text, are visible and have an on-screen area.
 */
package br.com.jalvotix.protector;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start under Robolectric: builds the activity named by -Dactivity (default
 * activity.MainActivity), prints the texts it shows and writes the screen to target/screen.png.
 * Run: mvn -q test -Dtest=Launch [-Dactivity=ui.AVLSDKSingleActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        // The name is relative to br.com.jalvotix.protector, so ui.AVLSDKSingleActivity resolves
        // to br.com.jalvotix.protector.ui.AVLSDKSingleActivity; an unknown name fails with
        // ClassNotFoundException.
        String name = System.getProperty("activity", "activity.MainActivity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName("br.com.jalvotix.protector." + name);
        Activity activity = Robolectric.setupActivity(type);
        // Runs posted work such as fragment transactions, so that the printed tree is the settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        print(root);

        // The bitmap is sized from the laid-out decor view, and NATIVE graphics mode makes draw
        // paint real pixels into it.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality of 100 has no effect for PNG, which is lossless.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // Views off the screen, such as a pager's next page, are left out.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            // A hidden view is skipped together with its whole subtree, because the walk below is
            // never reached.
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
