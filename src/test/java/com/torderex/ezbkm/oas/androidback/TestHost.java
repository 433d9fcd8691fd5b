package com.torderex.ezbkm.oas.androidback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import com.mimebex.sdk.base.utils.ResourceUtils;
import com.torderex.ezbkm.oas.androidback.activity.GameShellActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * What the device gives the app and tests wait on: the app's signing certificate, which
 * Robolectric's package manager lacks, and the main looper run while worker threads answer.
 */
public class TestHost {

    public static GameShellActivity launchGame() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100")};
        return Robolectric.buildActivity(GameShellActivity.class).setup().get();
    }

    public static int id(String name) {
        return ResourceUtils.getResourceId("id", name);
    }

    public static String string(String name) {
        return ResourceUtils.getAppContext().getString(ResourceUtils.getResourceId("string", name));
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
