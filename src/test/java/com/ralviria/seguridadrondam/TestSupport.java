package com.ralviria.seguridadrondam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;

import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import server.RondaServer;

/** Shared test helpers: the web-service stand-in on this machine, waiting for AsyncTasks, a signed-in session. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts (or returns) the stand-in on the port AppConfig points at. */
    public static RondaServer server() throws Exception {
        return RondaServer.start(Integer.getInteger("ws.port", 8085));
    }

    /** Runs the main looper until the condition holds: AsyncTasks work on real threads and post back to it. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The session values MactyLogin sets after a login (seed users: see stubs/server/seed.txt). */
    public static void signIn(String usuario, String password, String idUsuario, String rol) {
        AppConfig session = AppConfig.getInstance();
        session.setUsuario(usuario);
        session.setIdentificacion(password);
        session.setIdUsuario(idUsuario);
        session.setIdRol(rol);
        session.setToken(new AppUtils().buildDateKey());
        session.setListedUserId("");
    }

    /** Host only: FileProvider keeps the roots it read first in a static cache, while every test gets a new storage folder. */
    public static void clearFileProviderRoots() throws Exception {
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** The back key, pressed and released on the screen. */
    public static void pressBack(android.app.Activity screen) {
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    /** The message of the latest dialog that is showing, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
