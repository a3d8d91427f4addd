/*
 * Robolectric tests of the user and privacy agreement pages. Each test reads the expected HTML
 * from shop "1" in the backend's mall data, starts the activity and waits for its WebView to be
 * loaded. webView and shown locate the WebView under R.id.mLinearLayout and recover the loaded
 * HTML from either load call the page may use. The failure test routes the mall service's requests
 * through a replaced JVM-wide ProxySelector and restores the old one in a finally block.
 */
package com.rennolix.tjp.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennolix.tjp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    private static String agreement(String type) throws Exception {
        JsonObject shop = TestSupport.backend().data("mall").getAsJsonObject("shops").getAsJsonObject("1");
        return shop.getAsJsonObject("agreements").get(type).getAsString();
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null if none is found.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The HTML the page shows: loadDataWithBaseURL's data as given; loadData's as a data URL, cut at a '#' and
     * percent-decoded unless base64.
     */
    private static String shown(Activity activity) {
        ShadowWebView web = shadowOf(webView(activity.findViewById(R.id.mLinearLayout)));
        // loadDataWithBaseURL is checked first, so if a page used both load calls, its data is
        // what counts.
        if (web.getLastLoadDataWithBaseURL() != null) {
            return web.getLastLoadDataWithBaseURL().data;
        }
        ShadowWebView.LoadData data = web.getLastLoadData();
        return data == null ? null : "base64".equals(data.encoding)
                ? new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8) : Uri.decode(data.data.split("#")[0]);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    /**
     * The user agreement from the mall service (Chinese text, a '%' and a '#' link) fills the page intact; the back
     * button and the back key close it.
     */
    @Test
    public void userAgreementLoadsAndCloses() throws Exception {
        String html = agreement("user");
        UserAgreementActivity activity = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        // The agreement arrives asynchronously, and shown stays null until the page loads
        // something.
        TestSupport.waitFor(() -> shown(activity) != null);
        // Exact equality shows the Chinese text, the '%' and the '#' passed through unchanged.
        assertEquals(html, shown(activity));
        assertEquals("text/html", shadowOf(webView(activity.findViewById(R.id.mLinearLayout))).getLastLoadDataWithBaseURL().mimeType);
        assertEquals("用户条款", title(activity));

        activity.findViewById(R.id.title_left1_btn).performClick();
        assertTrue(activity.isFinishing());
        // Closing with the title bar's back button also sets slide_right_in as the enter
        // transition.
        assertEquals(R.anim.slide_right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        // A fresh instance is used because the first is already finishing; onKeyDown is called
        // directly, without dispatching the event.
        UserAgreementActivity second = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(second.isFinishing());
    }

    /** The privacy page asks for the privacy text and titles itself 隐私协议. */
    @Test
    public void privacyAgreementLoadsPrivacyText() throws Exception {
        String html = agreement("privacy");
        PrivacyAgreementActivity activity = Robolectric.buildActivity(PrivacyAgreementActivity.class).setup().get();
        TestSupport.waitFor(() -> shown(activity) != null);
        assertEquals(html, shown(activity));
        assertEquals("隐私协议", title(activity));
    }

    /** When the mall service cannot be reached the page stays empty under its title. */
    @Test
    public void failingRequestLeavesPageEmpty() throws Exception {
        TestSupport.backend();
        // The default selector is JVM-wide, so it is saved and restored; otherwise later tests
        // would also have their /mall/ requests refused.
        ProxySelector saved = ProxySelector.getDefault();
        // An array, so the anonymous selector can set the flag that the waiting lambda reads.
        boolean[] failed = new boolean[1];
        // Connections to the mall service go through a proxy that refuses them.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only paths under /mall/ are proxied; every other request connects directly.
                return Collections.singletonList(uri.getPath().startsWith("/mall/")
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                // HttpURLConnection calls connectFailed when it cannot reach the chosen proxy,
                // which marks that the request has failed.
                failed[0] = true;
            }
        });
        try {
            UserAgreementActivity activity = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
            TestSupport.waitFor(() -> failed[0]);
            // The pause and main-looper idle let any result posted after the failure run before
            // checking that nothing was loaded.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shown(activity));
            assertEquals("用户条款", title(activity));
        } finally {
            ProxySelector.setDefault(saved);
        }
    }
}
