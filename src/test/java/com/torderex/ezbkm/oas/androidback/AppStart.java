/*
 * Runs one launch-to-game pass of the app against a MimeBexServer. The output is two PNG
 * screenshots and printed lines, not assertions. The server's URL goes into the mimebex.server.url
 * property before the game activity launches. After the login activity finishes, the test marks
 * the WebView page as fully loaded by hand and draws the game screen.
 */
package com.torderex.ezbkm.oas.androidback;

import static com.torderex.ezbkm.oas.androidback.TestHost.id;
import static com.torderex.ezbkm.oas.androidback.TestHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.mimebex.sdk.activity.MimeBexSdkLoginActivity;
import com.torderex.ezbkm.oas.androidback.activity.GameShellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.MimeBexServer;

/**
 * Starts the app in Robolectric, its host here, against the SDK server's stand-in: launch, the
 * login screen, a login with an account registered on the stand-in, the game screen. Screenshots
 * go to target/. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        MimeBexServer server = new MimeBexServer();
        // Set before the game is launched; the uid returned next is only printed.
        System.setProperty("mimebex.server.url", server.url());
        String uid = server.addAccount("player1", "secret1");

        GameShellActivity game = TestHost.launchGame().get();
        final MimeBexSdkLoginActivity login = TestHost.loginScreen(game);
        ((EditText) login.findViewById(id("mimebex_login_account"))).setText("player1");
        ((EditText) login.findViewById(id("mimebex_login_password"))).setText("secret1");
        // The login screen is captured with both fields already filled.
        screenshot(login, "target/screen-login.png");
        TestHost.submit(login, "player1", "secret1");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The login counts as done once its activity is finishing.
                return login.isFinishing();
            }
        });

        // No page loads here: the test plays the page's part and reports the load as complete.
        WebView webView = (WebView) game.findViewById(R.id.x5_webview);
        System.out.println("Logged in as player1 (uid " + uid + "); the game page: " + shadowOf(webView).getLastLoadedUrl());
        // Progress 100 goes straight to the WebView's chrome client as if the page had loaded
        // fully, and the idle lets the game screen react before it is captured.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(game, "target/screen-game.png");
        // Reached only when nothing above throws.
        server.stop();
    }

    static void screenshot(Activity activity, String file) throws Exception {
        // Runs pending main-looper work so the decor view has its final layout before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, set by the w400dp-h700dp qualifiers.
        // NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument of 100 has no effect. The target/ directory
        // must already exist for the stream to open.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file);
    }
}
