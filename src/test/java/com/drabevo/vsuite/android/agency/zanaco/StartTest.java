package com.drabevo.vsuite.android.agency.zanaco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabevo.vsuite.android.agency.zanaco.activity.ZanacoLoginActivity;
import com.drabevo.vsuite.android.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way Android does (the manifest's Application, then its launcher activity) and
 * prints what the login screen shows. Run: mvn -B -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsToTheLoginScreen() throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(application.getPackageName());
        ResolveInfo resolved = application.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> launcherClass = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();

        TextView version = activity.findViewById(R.id.textview_login_version);
        PrefixEditText msisdn = activity.findViewById(R.id.textview_login_msisdn);
        EditText pin = activity.findViewById(R.id.textview_login_pin);
        TextView button = activity.findViewById(R.id.button_login);
        System.out.println("Application:     " + application.getClass().getSuperclass().getName());
        System.out.println("Launcher:        " + activity.getClass().getName());
        System.out.println("Title:           " + activity.getTitle());
        System.out.println("Version label:   " + version.getText());
        System.out.println("MSISDN field:    prefix +" + msisdn.getTag() + ", hint \"" + msisdn.getHint() + "\", text \"" + msisdn.getText() + "\"");
        System.out.println("PIN field:       " + (pin.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("Login button:    " + button.getText());

        assertTrue(application instanceof Application);
        assertEquals(ZanacoLoginActivity.class, activity.getClass());
        assertEquals("Version: 1.2.0-RELEASE", version.getText().toString());
        assertEquals("260", msisdn.getTag());
        assertEquals("", msisdn.getText().toString());
        assertEquals(View.GONE, pin.getVisibility());
        assertEquals("Login", button.getText().toString());
    }
}
