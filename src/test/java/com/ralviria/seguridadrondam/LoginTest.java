package com.ralviria.seguridadrondam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.RondaServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    RondaServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void supervisorLogsInAndLandsOnUsersList() throws Exception {
        final MactyLogin login = Robolectric.buildActivity(MactyLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.txtEmpleado)).setText("1001");
        ((EditText) login.findViewById(R.id.txtContraseña)).setText("super123");
        login.findViewById(R.id.btnIngreso).performClick();
        TestSupport.waitFor("home screen", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MactyPrincipal.class.getName(), next.getComponent().getClassName());
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).getString("idrol", ""));
    }
}
