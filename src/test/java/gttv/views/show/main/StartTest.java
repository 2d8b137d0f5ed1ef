/*
 * Exercises MainLogin and LoginWebViewActivity under Robolectric with the HTTP server of
 * AppTestBase. The sign-in pages are fetched over HttpURLConnection by the test itself, and
 * pageFinished imitates the page scripts: it pulls the strings the page's getImei, getToken and
 * getImsi functions return and hands them through reflection to the JavaScript interfaces the
 * screen registered. The login page's result is delivered to the launcher by hand. assertForwarded
 * then checks that the launcher's extras reach the MainNewActivity intent.
 */
package gttv.views.show.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import gttv.views.show.AppController;
import gttv.views.show.AppTestBase;
import gttv.views.show.MainLogin;
import gttv.views.show.MainNewActivity;
import gttv.views.show.util.Preferences.UserPrefs;
import gttv.views.show.util.ShowUtils;
import gttv.views.show.view.webview.LoginWebViewActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher: a logged-out user signs in on the SSO page, a logged-in one goes straight to the
 * main screen; either way the extras the launcher was opened with reach it.
 */
public class StartTest extends AppTestBase {

    /**
     * Built per test instance and aimed at MainLogin; both launch tests expect these three extras
     * unchanged on the main screen's intent.
     */
    private final Intent extras = new Intent(AppController.getInstance(), MainLogin.class)
            .putExtra("type", "alarm").putExtra("contentId", 102)
            .putStringArrayListExtra("parameter", new ArrayList<>(Arrays.asList("6")));

    @Test
    public void loggedOutLaunchSignsInOnTheSsoPageThenOpensMain() throws Exception {
        // No signIn first, so the launcher must start the login page, which is then built from
        // that very intent.
        ActivityController<MainLogin> launcher = Robolectric.buildActivity(MainLogin.class, extras).setup();
        Intent login = next(LoginWebViewActivity.class);
        LoginWebViewActivity page = Robolectric.buildActivity(LoginWebViewActivity.class, login).setup().get();
        WebView webView = findWebView(page.getWindow().getDecorView());

        // The page's part: the user submits the form of the sign-in page the screen loaded, and
        // the answer's scripts hand their values to the screen's bridge.
        String form = fetch(server.url() + new URI(shadowOf(webView).getLastLoadedUrl()).getPath(), null);
        pageFinished(webView, form);
        // The first double-quoted action attribute of the form gives the submit path, which is
        // posted with the account fields.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
        assertTrue(action.find());
        pageFinished(webView, fetch(server.url() + action.group(1), "account=user2%40example.com&password=pass1002"));
        waitFor(page::isFinishing);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("登入成功", ShadowToast.getTextOfLatestToast());

        // This result code is the one handed back to the launcher below together with the login
        // intent.
        assertEquals(1, shadowOf(page).getResultCode());
        assertTrue(ShowUtils.isLoggedIn());
        assertEquals("u-1002", UserPrefs.getUuid(page));
        assertEquals(2, UserPrefs.getType(page));
        shadowOf(launcher.get()).receiveResult(login, 1, null);
        assertForwarded(next(MainNewActivity.class));
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void ssoAnswerWithoutIdentityKeepsTheUserOnTheLoginPage() throws Exception {
        LoginWebViewActivity page = Robolectric.buildActivity(LoginWebViewActivity.class).setup().get();
        WebView webView = findWebView(page.getWindow().getDecorView());
        // A wrong password gets the sign-in page again, which calls no bridge
        pageFinished(webView, fetch(server.url() + "/sso_site_v5/login_submit", "account=user2%40example.com&password=wrong"));
        waitFor(() -> true);
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(page.isFinishing());
        assertFalse(ShowUtils.isLoggedIn());
        assertEquals("", UserPrefs.getUuid(page));
    }

    @Test
    public void loggedInLaunchOpensMainWithTheExtras() {
        signIn("111111");
        MainLogin launcher = Robolectric.buildActivity(MainLogin.class, extras).setup().get();
        assertForwarded(next(MainNewActivity.class));
        assertTrue(launcher.isFinishing());
    }

    private static void assertForwarded(Intent main) {
        assertEquals("alarm", main.getStringExtra("type"));
        assertEquals(102, main.getIntExtra("contentId", -1));
        assertEquals(Arrays.asList("6"), main.getStringArrayListExtra("parameter"));
    }

    private static Intent next(Class<?> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(AppController.getInstance()).getNextStartedActivity()) != null);
        // Fails when the next started activity is of another class, so the order of started
        // intents matters.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static WebView findWebView(android.view.View view) {
        // A depth-first search that returns the first WebView in child order, or null; the loop
        // condition ends at once for a view that is not a ViewGroup.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Calls responseResult on the object the screen registered under that name. */
    private static void bridge(WebView webView, String name, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        // One String parameter type per argument, so two arguments select responseResult(String,
        // String) and one selects responseResult(String).
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod("responseResult", types);
        // Lets invoke reach the method even where the registered object's class is not public.
        method.setAccessible(true);
        method.invoke(bridge, (Object[]) args);
    }

    /**
     * What the screen's onPageFinished scripts do on the page: each calls its bridge with what the
     * page's functions return, and fails in the page where one of them is not defined.
     */
    private static void pageFinished(WebView webView, String page) throws Exception {
        String imei = value(page, "getImei"), token = value(page, "getToken"), imsi = value(page, "getImsi");
        // callBackNotGt needs both values and callBackGt only the IMSI value; a page that defines
        // none of the three functions calls neither bridge.
        if (imei != null && token != null) {
            bridge(webView, "callBackNotGt", imei, token);
        }
        if (imsi != null) {
            bridge(webView, "callBackGt", imsi);
        }
    }

    /** The string a function of the page's script returns, or null where it has no such function. */
    private static String value(String page, String function) {
        // Matches only the compact form function name(){return "...";} with no spaces, and
        // captures the quoted string, which may be empty.
        Matcher m = Pattern.compile("function " + function + "\\(\\)\\{return \"([^\"]*)\";\\}").matcher(page);
        return m.find() ? m.group(1) : null;
    }

    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A non-null form makes this a POST with a URL-encoded body; otherwise the request is a
        // plain GET.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws on an error status of 400 or above, so such an answer fails the
        // test here; the body is read whole as UTF-8.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
