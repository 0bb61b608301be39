/*
 * Starts the app as the launcher would and checks that, with no stored user, the screen that stays
 * up is the login screen. The launcher intent is resolved through the package manager, and each
 * screen that finishes on start is followed to the activity it started. The final screen's visible
 * texts are printed and its drawing is saved as a PNG, then the login fields are checked as shown.
 */
package com.melbetor.chargecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: launches the manifest's launcher activity as Android does, follows the
 * screens it hands on to, prints the screen that comes up and saves it as target/screen.png.
 * The README's start command runs this test alone.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupScreenTest extends AppTestBase {

    @Test
    public void startWithNoStoredUserShowsTheLoginScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one launcher activity must be declared; its class is loaded by name and launched
        // with the launcher intent aimed at it.
        assertEquals(1, found.size());
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity screen = launch(type, launcher.setClassName(found.get(0).activityInfo.packageName, type.getName()));
        // A screen that is finishing has handed on; getNextStartedActivity takes the intent it
        // started, and the loop stops at the first screen that stays.
        while (screen.isFinishing()) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        // The lambda needs an effectively final variable, and screen is reassigned in the loop.
        Activity shown = screen;
        // The wait also needs the username field's adapter, so the user list has loaded before the
        // texts are collected.
        waitUntil("user list", () -> shown instanceof LoginActivity
                && ((android.widget.AutoCompleteTextView) shown.findViewById(R.id.username)).getAdapter() != null);

        List<String> texts = new ArrayList<>();
        collectTexts(shown.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + shown.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        saveScreenshot(shown, new File("target/screen.png"));

        assertTrue(shown instanceof LoginActivity);
        assertTrue(shown.findViewById(R.id.username).isShown());
        assertTrue(shown.findViewById(R.id.password).isShown());
        assertTrue(shown.findViewById(R.id.login).isShown());
        assertTrue(shown.findViewById(R.id.forgot_password).isShown());
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView, such as an empty EditText, is listed by its hint in brackets, and
            // a missing hint prints as "[null]".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            texts.add(view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void saveScreenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each side is at least 1 pixel because createBitmap rejects a zero width or height, which
        // a view that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target folder if needed; the quality value 100 has no effect for PNG, which
        // is lossless.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
