/*
 * Checks ShareService's count of installed share apps and the send intents it builds.
 * Robolectric's package manager starts with none of the packages, so installing one through the
 * shadow moves the count from 0 to 1.
 */
package com.obdavik.tech.general.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareServiceTest {
    @Test
    public void tellsInstalledToolsAndBuildsTheirIntents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareService share = new ShareService(activity);
        assertEquals(0, share.GetAvailableShareTools());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        assertEquals(1, share.GetAvailableShareTools());
        assertTrue(share.IsWhatsappInstalled());
        assertFalse(share.IsFBInstalled());

        // Each builder makes an ACTION_SEND plain-text intent aimed at one package, with the
        // message as EXTRA_TEXT; for the other three builders only the package is checked.
        Intent intent = share.GetWhatsappIntent("hello");
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.whatsapp", intent.getPackage());
        assertEquals("text/plain", intent.getType());
        assertEquals("hello", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.vkontakte.android", share.GetVKIntent("x").getPackage());
        assertEquals("com.twitter.android", share.GetTwitterIntent("x").getPackage());
        assertEquals("com.facebook.katana", share.GetFBIntent("x").getPackage());
    }
}
