// The program's start under its host here: Robolectric stands in for the Android device. It starts
// the stand-in ad server, points the SDK at it, launches MiApplication and AppActivity as Android
// would, lets them run for some seconds and prints what shows: the views (invisible ones marked
// hidden), the toasts and the scripts handed to the game.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import stubs.adserver.StubAdServer;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void run() throws Exception {
        StubAdServer server = StubAdServer.start();
        System.setProperty("mimo.server", server.fetchAdsUrl());
        System.out.println("Stand-in ad server: " + server.baseUrl());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        run(2);
        print("after 2 s", activity.getWindow().getDecorView());
        run(6);
        print("after 8 s", activity.getWindow().getDecorView());
        for (Toast toast : shadowOf(activity.getApplication()).getShownToasts()) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        System.out.println("handed to the game script: " + Cocos2dxJavascriptJavaBridge.EVALUATED);
        System.out.println("ad server requests: " + server.requests());
        server.stop();
    }

    /** Runs the app for the given seconds: the main looper's clock and the background threads. */
    private static void run(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String title, View root) {
        System.out.println("== what shows " + title + " ==");
        print(root, "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        String hidden = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String image = view instanceof ImageView && ((ImageView) view).getDrawable() != null ? " (image)" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + name + text + image + hidden);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
