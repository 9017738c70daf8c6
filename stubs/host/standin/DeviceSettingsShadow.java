package standin;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * Host part (Robolectric is the app's host here): a device has an ANDROID_ID, which
 * Settings.System hands on from Settings.Secure as the framework does. Robolectric's settings hold
 * none, so this device answers with its own fixed one.
 */
@Implements(Settings.System.class)
public class DeviceSettingsShadow extends ShadowSettings.ShadowSystem {
    public static final String ANDROID_ID = "5f3a9c2e7b1d4068";

    @Implementation
    protected static String getStringForUser(ContentResolver resolver, String name, int userHandle) {
        if (Settings.Secure.ANDROID_ID.equals(name)) return ANDROID_ID;
        return ShadowSettings.ShadowSystem.getStringForUser(resolver, name, userHandle);
    }
}
