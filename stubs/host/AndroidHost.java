package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.obrolin.elimkids.R;
import com.obrolin.elimkids.database_classes.nBulletinDatabase;
import com.obrolin.elimkids.fcm.FirebaseMessagingService;
import com.obrolin.elimkids.helper.VolleyManager;
import com.obrolin.elimkids.widget.IconWidget;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for what an Android device does for the app and Robolectric doesn't: it runs the
 * school server stand-in (stubs/school_server.py) where Config.BASE_URL points, initialises
 * Firebase, binds the home screen widget id 0, starts each activity the app asks for, issues a
 * push token and delivers push messages as Firebase would. The README's start and the tests use it.
 */
public final class AndroidHost {
    public static final Path DATA = Paths.get("stubs/data");
    /** What the server printed: each request it served. */
    public static final File LOG = new File("target/school-server.log");
    private static final int PORT = 8080;
    private static Process server;
    /** The app's server requests not yet answered. */
    private static final AtomicInteger pending = new AtomicInteger();

    private AndroidHost() {
    }

    public static void startServer(Path data) throws Exception {
        stopServer();
        server = new ProcessBuilder("python3", "stubs/school_server.py", data.toString(), String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(LOG)).start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("localhost", PORT)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the school server stand-in did not start");
    }

    public static void stopServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /**
     * A device just booted: Firebase initialised and widget id 0 bound. Robolectric keeps static
     * fields between tests, so the app's singletons start anew.
     */
    public static Application boot() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(nBulletinDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(VolleyManager.class, "instance", null);
        // Firebase's instance id keeps its token store in a static field, tied to the old context.
        ReflectionHelpers.setStaticField(FirebaseInstanceId.class, "zzb", null);
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        RequestQueue queue = ReflectionHelpers.getField(VolleyManager.getInstance(app), "requestQueue");
        pending.set(0);
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.decrementAndGet();
            }
        });
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).setAllowedToBindAppWidgets(true);
        widgets.bindAppWidgetIdIfAllowed(0, new ComponentName(app, IconWidget.class));
        return app;
    }

    /**
     * Firebase's answer to the app's token request, which needs Google's push server: the token
     * the instance id store then holds.
     */
    public static void issuePushToken(String token) {
        Application app = RuntimeEnvironment.getApplication();
        String sender = app.getString(R.string.gcm_defaultSenderId);
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|" + sender + "|*", token).commit();
    }

    public static void deliverPush(Map<String, String> data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("host");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            message.addData(entry.getKey(), entry.getValue());
        }
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    public static Activity launch(Class<? extends Activity> activity) {
        return follow(Robolectric.buildActivity(activity).setup().get());
    }

    /**
     * Starts each activity the app asked for, in turn, and returns the last one (or current).
     * An intent for another app (the store page) is left for the caller to see.
     */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity current) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
                && next.getComponent() != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            try {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    /**
     * Runs the main looper until each request the app sent has been answered.
     */
    public static boolean settle() throws InterruptedException {
        return until(() -> pending.get() == 0);
    }

    /**
     * Runs the main looper until done holds (the app's requests answer on it), ten seconds at most.
     */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
