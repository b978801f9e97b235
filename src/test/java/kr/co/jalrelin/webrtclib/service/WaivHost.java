package kr.co.jalrelin.webrtclib.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host for the library's service: creates WaivService from the intent the app started, plays the
 * WebView's page-load callbacks and sends page events through the NexusWeb bridge, and records the bus.
 */
public final class WaivHost {
    private static final String[] KEYS = {"status", "desc", "dn", "result", "id", "content", "media", "flag", "Cid"};
    public final ServiceController<WaivService> service;
    public final List<Object> events = new ArrayList<>();
    private final Object recorder = new Object() {
        @Subscribe public void on(Object e) { events.add(e); }
    };

    private WaivHost(Intent started) {
        assertEquals(WaivService.class.getName(), started.getComponent().getClassName());
        BusProvider.getInstance().register(recorder);
        service = Robolectric.buildService(WaivService.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    /** Creates the service of the next intent passed to startService. */
    public static WaivHost start() {
        return new WaivHost(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    public WebView web() { return WaivService.getMainHandler().getWebView(); }

    public ShadowWebView shadow() { return shadowOf(web()); }

    /** The page finished loading, as Android's WebView reports it. */
    public void loadPage() {
        String url = shadow().getLastLoadedUrl();
        shadow().getWebViewClient().onPageStarted(web(), url, null);
        shadow().getWebViewClient().onPageFinished(web(), url);
    }

    /** The page reports a call event (JSON {Type, Data} with every key, as nxwebapi.js sends it); returns js(). */
    public List<String> page(String type, String... kv) {
        JsonObject d = new JsonObject();
        for (String k : KEYS) d.addProperty(k, "");
        for (int i = 0; i < kv.length; i += 2) d.addProperty(kv[i], kv[i + 1]);
        JsonObject o = new JsonObject();
        o.addProperty("Type", type);
        o.add("Data", d);
        ((AndroidBridge) shadow().getJavascriptInterface("NexusWeb")).procCallEvent(o.toString());
        return js();
    }

    /** Runs the due main-thread work one task at a time; returns the URLs it loaded in the WebView, in order. */
    public List<String> js() {
        List<String> urls = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        String last = shadow().getLastLoadedUrl();
        while (!main.isIdle()) {
            ReflectionHelpers.setField(shadow(), "lastUrl", null);
            main.runOneTask();
            String u = shadow().getLastLoadedUrl();
            if (u != null) urls.add(last = u);
        }
        ReflectionHelpers.setField(shadow(), "lastUrl", last);
        return urls;
    }

    public <T> List<T> events(Class<T> type) {
        List<T> l = new ArrayList<>();
        for (Object e : events) if (type.isInstance(e)) l.add(type.cast(e));
        return l;
    }

    public void stop() {
        BusProvider.getInstance().unregister(recorder);
        service.destroy();
    }
}
