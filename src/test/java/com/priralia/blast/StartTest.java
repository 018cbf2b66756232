/*
 * Boots the app under Robolectric, finds the one launcher activity the manifest declares, starts
 * it through setup() and checks that it is the login screen with its form shown and its loading
 * view hidden.
 */
package com.priralia.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.priralia.blast.application.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsOnTheLoginForm() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());

        // Resolving the class from the manifest entry makes the test follow whatever the manifest
        // names as the launcher.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() drives the activity from create through resume and makes it visible, so the
        // visibility checks see the state after startup.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, main).setup().get();

        assertTrue(activity instanceof LoginActivity);
        assertEquals("Login", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actLogin_mainLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.actLogin_loadingLayout).getVisibility());
        for (int id : new int[]{R.id.editTextOrgId, R.id.editTextIdOrEmail, R.id.editTextPassword, R.id.checkboxRememberMe, R.id.buttonLogin}) {
            // isShown also requires every ancestor to be visible, so each field must sit inside a
            // displayed layout.
            assertTrue(activity.findViewById(id).isShown());
        }
    }
}
