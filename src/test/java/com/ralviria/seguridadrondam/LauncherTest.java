/*
 * Checks that the app declares exactly one launcher activity in its own package and that it is
 * MactyLogin. It then starts MactyLogin with that same launcher intent and checks that the
 * employee field, the password field and the login button are inflated.
 */
package com.ralviria.seguridadrondam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherEntryStartsLoginWithItsFields() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The query resolves against the manifest Robolectric loads, so a missing or second
        // launcher entry fails the size check before the class name is compared.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        String name = found.get(0).activityInfo.name;
        assertEquals(MactyLogin.class.getName(), name);
        MactyLogin login = Robolectric.buildActivity(MactyLogin.class, main).setup().get();
        assertNotNull((EditText) login.findViewById(R.id.txtEmpleado));
        assertNotNull((EditText) login.findViewById(R.id.txtContraseña));
        assertNotNull((Button) login.findViewById(R.id.btnIngreso));
    }
}
