package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import cn.jiguang.junion.ui.video.VideoActivity;
import support.TestSupport;

/**
 * Starts the app the way its host does: the stand-in backend, then the launcher activity (or -Dactivity=name, or with
 * -Dvideo=id the video page VideoActivity.start opens) under Robolectric; writes the screen to a PNG (-Dpng, target/screen.png) and prints the screen's text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** Robolectric runs this before it creates the application, whose onCreate asks the backend for its configs. */
    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.backend();
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (!name.isEmpty()) {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        }
        String video = System.getProperty("video", "");
        if (!video.isEmpty()) {
            // The library's entry call (README); the stand-in serves no media, so the player is told a 60 s video.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
            VideoActivity.start(RuntimeEnvironment.getApplication(), video);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        for (int i = 0; i < 40; i++) {
            // Lets the background requests' answers land.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activityClass.getName() + " -> " + png);
        print(screen);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            System.out.println(web.getLastLoadDataWithBaseURL() != null
                    ? "[web] " + web.getLastLoadDataWithBaseURL().data.replaceAll("<title>.*?</title>|<[^>]+>", " ").trim()
                    : "[web] " + web.getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
