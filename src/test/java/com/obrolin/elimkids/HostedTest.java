package com.obrolin.elimkids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import host.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app on the host, with the school server stand-in running on a copy of stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
    /**
     * TemporaryFolder gives each test its own directory and deletes it afterwards, so writes never
     * reach AndroidHost.DATA itself.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected Path data;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        data = folder.getRoot().toPath();
        try (Stream<Path> files = Files.walk(AndroidHost.DATA)) {
            // Files.walk lists each directory before its contents, so each directory is created
            // first (Files.copy of a directory makes an empty one) and its files are copied into
            // it after.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = data.resolve(AndroidHost.DATA.relativize(file).toString());
                // The root relativizes to an empty path, which resolves to the temporary folder
                // itself; since that folder already exists, it is skipped here.
                if (!Files.exists(copy)) {
                    Files.copy(file, copy);
                }
            }
        }
        AndroidHost.startServer(data);
        app = AndroidHost.boot();
    }

    @After
    public void stopHost() throws Exception {
        AndroidHost.stopServer();
    }

    protected void write(String file, String json) throws IOException {
        // Single quotes become double quotes, so tests can write JSON in Java strings without
        // escaping; an apostrophe inside a value is turned into a quote too.
        Files.write(data.resolve(file), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    protected String read(String file) throws IOException {
        return new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8);
    }

    /**
     * Types the login into the login screen and returns the screen the app goes to.
     */
    protected Activity login(Activity loginScreen, String username, String password) throws Exception {
        ((EditText) loginScreen.findViewById(R.id.username)).setText(username);
        ((EditText) loginScreen.findViewById(R.id.password)).setText(password);
        loginScreen.findViewById(R.id.button_login).performClick();
        // Waits until the app either starts another activity, as on success, or shows a toast, as
        // on failure.
        AndroidHost.until(() -> shadowOf(app).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return AndroidHost.follow(loginScreen);
    }

    protected Activity login(String username, String password) throws Exception {
        // Treats whatever AndroidHost.launch returns for SplashScreen as the login screen, so it
        // relies on the account table starting empty.
        return login(AndroidHost.launch(SplashScreen.class), username, password);
    }

    /**
     * The texts shown on the screen, snackbars included.
     */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Starts from the decor view, so text in any view attached to the window is collected, in
        // depth-first order.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown requires the view and each of its ancestors to be visible, so hidden text is
        // left out; EditText and Button are TextViews, so their text counts too.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
