/*
 * Robolectric tests for the simplex activity that drive its real lifecycle and check four things:
 * which localized page the WebView loads, the loading overlay, the options menu, and where each
 * menu item leads. JUnit makes a new test instance per test, so the field initializers start a
 * fresh activity every time. The shadow records started intents and menus, and these are read back
 * in the order the clicks happened. The only shared state is the JVM default locale, which one
 * test changes and the After method restores.
 */
package com.dormero.simplex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.util.ArrayList;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SimplexAlgorithmActivityTest {
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Starts the activity under whatever default locale is current when the instance is built.
     */
    private final SimplexAlgorithmActivity activity = start();
    private final WebView webView = activity.findViewById(R.id.webview);
    private final ShadowActivity shadow = shadowOf(activity);

    private static SimplexAlgorithmActivity start() {
        return Robolectric.buildActivity(SimplexAlgorithmActivity.class).setup().get();
    }

    /**
     * Runs after every test, so a Spanish default set in one test cannot change which page later
     * activities load.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(DEFAULT_LOCALE);
    }

    /**
     * The five loading views must all share the given visibility.
     */
    private void assertOverlay(int visibility) {
        for (int id : new int[] {R.id.imageLoading2, R.id.progressBar1, R.id.textLoading1, R.id.textLoading2,
                R.id.textLoading3}) {
            assertEquals(visibility, activity.findViewById(id).getVisibility());
        }
    }

    /**
     * Takes the oldest intent not yet read, so calls must follow the order of the clicks.
     */
    private void assertOpens(String url) {
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void startLoadsThePageOfTheLocale() {
        WebSettings settings = webView.getSettings();
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertTrue(settings.getAllowFileAccessFromFileURLs() && settings.getAllowUniversalAccessFromFileURLs());

        // Both the es_ES and es_MX locales must resolve to the same index_es page, which shows the
        // choice depends on the language and not the country.
        for (Locale spanish : new Locale[] {new Locale("es", "ES"), new Locale("es", "MX")}) {
            Locale.setDefault(spanish);
            WebView page = start().findViewById(R.id.webview);
            assertEquals("file:///android_asset/www/index_es.html", shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void overlayShowsUntilTheFirstPageFinishes() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The WebView stays hidden until the first page finishes, so only the overlay is on screen
        // at first.
        assertEquals(View.GONE, webView.getVisibility());
        client.onPageStarted(webView, "file:///android_asset/www/index.html", null);
        assertOverlay(View.VISIBLE);
        client.onPageFinished(webView, "file:///android_asset/www/index.html");
        assertOverlay(View.GONE);
        assertEquals(View.VISIBLE, webView.getVisibility());
        // A later page start must leave the overlay hidden, which shows the overlay is shown only
        // for the first load.
        client.onPageStarted(webView, "file:///android_asset/www/index_es.html", null);
        assertOverlay(View.GONE);
    }

    @Test
    public void menuButtonOpensTheSixItemsInOrder() {
        ArrayList<View> buttons = new ArrayList<>();
        // The menu is opened through an on-screen button labelled Menu and not through the
        // hardware key.
        activity.getWindow().getDecorView().findViewsWithText(buttons, "Menu", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        Menu menu = shadow.getOptionsMenu();
        String[] titles = {"Integral Calculator", "3D Functions", "Matrix Studio", "Runge Kutta Methods",
            "Rate this App", "www.calc-suite.example"};
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
            // Each item's id must equal its position, because the other tests click items by these
            // ids.
            assertEquals(i, menu.getItem(i).getItemId());
            assertNotNull(menu.getItem(i).getIcon());
        }
    }

    @Test
    public void siblingItemsStartTheirAppsOrOfferTheStorePage() {
        // With checking on, starting an activity that nothing resolves fails, so each recorded
        // start proves the sibling component was found.
        shadowOf(activity.getApplication()).checkActivities(true);
        String[] apps = {"integrals/.IntegratorActivity", "grapher3d/.MainActivity",
            "matrix/.MatrixStudioActivity", "rungekutta/.RungeKuttaActivity"};
        for (int id = 0; id < apps.length; id++) {
            ComponentName app = ComponentName.unflattenFromString("com.dormero." + apps[id]);
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
            shadow.clickMenuItem(id);
            assertEquals(app, shadow.getNextStartedActivity().getComponent());
        }

        // Removing the matrix component makes item 2 offer an install dialog instead of launching.
        shadowOf(activity.getPackageManager()).removeActivity(
            ComponentName.unflattenFromString("com.dormero." + apps[2]));
        shadow.clickMenuItem(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("App Matrix Studio is not instaled yet. Install it now?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the queued dismissal before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        shadow.clickMenuItem(2);
        // Checking is switched off before the positive click, because nothing resolves the store
        // intent and the click would otherwise fail instead of being recorded.
        shadowOf(activity.getApplication()).checkActivities(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(STORE + "com.dormero.matrix");
    }

    @Test
    public void rateAndWebsiteItemsOpenTheirPages() {
        shadow.clickMenuItem(4);
        assertOpens(STORE + "com.dormero.simplex");
        shadow.clickMenuItem(5);
        assertOpens("http://www.calc-suite.example");
    }
}
