/*
 * Stand-in for the host's part that Android and the game's own manifest do on a phone, under
 * Robolectric: the app's meta-data and signing certificate, the device's ANDROID_ID, a clock that
 * has run since boot, and FloatService's binder handed to bindService as Android would hand it.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.dradania.game.servicetools.FloatService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.concurrent.Callable;

public final class GameHost {

    private GameHost() {
    }

    /**
     * @param metaData the game manifest's meta-data, as name and value pairs; a null value is left out
     */
    public static void install(Application app, String androidId, String... metaData) {
        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The certificate bytes are the hex of the package name's hash code, not a real signing
        // certificate as Android would report.
        packageInfo.signatures = new Signature[]{new Signature(Integer.toHexString(app.getPackageName().hashCode()))};
        ApplicationInfo info = packageInfo.applicationInfo;
        info.metaData = new Bundle();
        for (int i = 0; i < metaData.length; i += 2) {
            if (metaData[i + 1] != null) {
                info.metaData.putString(metaData[i], metaData[i + 1]);
            }
        }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        Intent intent = new Intent(app, FloatService.class);
        // bindService to FloatService gets this binder at once, from a service Robolectric sets up
        // here rather than one Android starts.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatService.class),
                Robolectric.setupService(FloatService.class).onBind(intent));
    }

    /** Runs the main looper, as the phone's main thread would, until done says so (10 s at most). */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
