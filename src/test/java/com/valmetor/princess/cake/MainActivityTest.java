/*
 * Launches MainActivity as the launcher would and follows its consent flow. The flow shows a panel
 * with a title, two links and permission text, and its OK button requests permissions. BabyPuzzles
 * then starts 500 ms later. A later launch, with permissions already granted, skips the panel and
 * goes straight to loading.
 */
package com.valmetor.princess.cake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.obdavik.tech.babypuzzles_edu.lib.BabyPuzzles;
import com.rainbow.puzzle.R;
import com.rainbow.puzzle.TestHost;
import com.valmetor.princess.cake.ad.provider.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h768dp-land-mdpi")
public class MainActivityTest {
    @Before
    public void setUp() {
        TestHost.reset();
    }

    private MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void firstLaunchAsksConsentThenStartsTheGame() {
        MainActivity activity = launch();
        TextView title = activity.findViewById(R.id.title);
        assertEquals("欢迎您使用Baby Puzzles", title.getText().toString());
        TextView privacy = activity.findViewById(R.id.privancy);
        // The privacy text carries two URL spans, privacy first and licence second, matched
        // against AdConfig's values.
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class);
        assertEquals(2, links.length);
        assertEquals(AdConfig.GetPrivancy(), links[0].getURL());
        assertEquals(AdConfig.GetUserLicence(), links[1].getURL());
        assertTrue(((TextView) activity.findViewById(R.id.permission_txt)).getText().toString().contains("存储空间"));

        activity.findViewById(R.id.ok).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The request uses code 1024 and asks for two permissions; only the first is checked by
        // name.
        assertEquals(1024, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // Both permissions are denied, and the flow still goes on to the game.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // Idling 499 ms and then 1 ms pins the delay at exactly 500 ms: nothing starts before it,
        // and at 500 BabyPuzzles starts and this activity finishes.
        TestHost.idle(499);
        assertTrue(!activity.isFinishing());
        TestHost.idle(1);
        assertEquals(BabyPuzzles.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelCloses() {
        MainActivity activity = launch();
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchSkipsTheConsentPanel() {
        // OK on the first launch, then permissions granted on the application, so the second
        // launch finds them, hides the panel and shows the loading view.
        launch().findViewById(R.id.ok).performClick();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity again = launch();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.permission).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.loading).getVisibility());
        TestHost.idle(500);
        assertEquals(BabyPuzzles.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
