/*
 * Shows a bundled HTML page from the app's assets in a full-screen WebView, choosing the Spanish
 * or English page from the default locale. onCreate first sets uriFile through initApp. It then
 * configures the WebView: JavaScript, DOM storage, a private database directory and, where
 * available, file-URL access. It shows loading views until the first page finishes. The options
 * menu lists companion apps and web links. A chosen item starts another app's activity by explicit
 * class name or opens a URL in a browser. When the app is missing, a dialog offers its store page.
 */
package com.dormero.simplex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.util.Locale;

public class SimplexAlgorithmActivity extends Activity {
    private WebView mWebView;
    /**
     * Empty until initApp or config runs, so initApp must come before the loadUrl call in
     * onCreate.
     */
    private String uriFile = "";

    public void showMenu(View v)
    {
       this.openOptionsMenu();
    }

	/**
	 * config and the lines after it apply the same locale rule, so uriFile ends as index_es.html
	 * when getIdiom returns "es" and index.html otherwise.
	 */
	public void initApp()
	{
		config();
		uriFile = "file:///android_asset/www/index.html";
		if ( getIdiom().equals("es")){
			uriFile = "file:///android_asset/www/index_es.html";
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    initApp();
        setContentView(R.layout.main);

        // Only works after setContentView, because the lookup searches the inflated main layout.
        mWebView = findViewById(R.id.webview);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// The web database lives in an app-private directory named "database".
		String databasePath = getApplicationContext().getDir("database",Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(databasePath);
        allowFileUrlAccess(webSettings);

	    mWebView.setWebViewClient(new WebViewClient() {
		    // Per-client flag, so the loading views are shown and hidden only around the first
		    // page load; later navigations inside the page skip them.
		    private boolean inited = false;
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			    super.onPageStarted(view,url,favicon);
			    if ( !inited){
				    findViewById(R.id.imageLoading2).setVisibility(View.VISIBLE);
				    findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
				    findViewById(R.id.textLoading1).setVisibility(View.VISIBLE);
				    findViewById(R.id.textLoading3).setVisibility(View.VISIBLE);
				    findViewById(R.id.textLoading2).setVisibility(View.VISIBLE);
			    }
		    }
		    public void onPageFinished(WebView view, String url) {
			    if ( !inited){
				    findViewById(R.id.imageLoading2).setVisibility(View.GONE);
				    findViewById(R.id.progressBar1).setVisibility(View.GONE);
				    findViewById(R.id.textLoading1).setVisibility(View.GONE);
				    findViewById(R.id.textLoading3).setVisibility(View.GONE);
				    findViewById(R.id.textLoading2).setVisibility(View.GONE);
			    }
			    // Runs on every finished load, and inited is set only afterwards so the first call
			    // still hides the loading views.
			    findViewById(R.id.webview).setVisibility(View.VISIBLE);
			    inited = true;
		    }
	    });

        mWebView.loadUrl(uriFile);

    }

    // Only enables the file URL settings if this WebSettings implementation has them
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void allowFileUrlAccess(WebSettings webSettings){
        // Reflection guards each call so it runs only when the runtime WebSettings class exposes
        // the method; the TargetApi annotation just suppresses the lint API-level check.
        if  ( methodExists("setAllowFileAccessFromFileURLs",webSettings)) {
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        if  ( methodExists("setAllowUniversalAccessFromFileURLs",webSettings)) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        createMenu(menu);
        // Returning true is what makes the menu display.
        return true;
    }
    
    private void createMenu(Menu menu){
        // Item IDs 0 to 5 are the values menuChoice switches on; every item has order 0, so they
        // appear in insertion order.
        MenuItem mnu1 = menu.add(0, 0, 0, "Integral Calculator");
        {
            mnu1.setAlphabeticShortcut('a');
            mnu1.setIcon(R.drawable.integrals);
        }
        MenuItem mnu2 = menu.add(0, 1, 0, "3D Functions");
        {
            mnu2.setAlphabeticShortcut('b');
            mnu2.setIcon(R.drawable.d3);
        }
        MenuItem mnu3 = menu.add(0, 2, 0, "Matrix Studio");
        {
            mnu3.setAlphabeticShortcut('c');
            mnu3.setIcon(R.drawable.matrix);
        }
        MenuItem mnu4 = menu.add(0, 3, 0, "Runge Kutta Methods");
        {
            mnu4.setAlphabeticShortcut('d');
            mnu4.setIcon(R.drawable.rk);
        }
        MenuItem mnu5 = menu.add(0, 4,0,"Rate this App");
        {
            mnu5.setAlphabeticShortcut('f');
            mnu5.setIcon(R.drawable.check);
        }
        MenuItem mnu6 = menu.add(0, 5,0,"www.calc-suite.example");
        {
            mnu6.setAlphabeticShortcut('e');
            mnu6.setIcon(R.drawable.dormero1);
        }
    } 
    
    public void config(){
		uriFile = "file:///android_asset/www/index.html";
		if ( getIdiom().equals("es")){
			uriFile = "file:///android_asset/www/index_es.html";
		}
	}

    public String getIdiom(){
		// Matches "es" anywhere in the locale string, e.g. "es_ES" or "es_MX" give "es", while
		// "en_US" or "fr_FR" fall through to "en".
		String idiom= Locale.getDefault().toString();
		if ( idiom != null && idiom.indexOf("es")>=0){
			return "es";
		}
		return "en";
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    return menuChoice(item);
    }

	private void navigateTo( String url ){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url ));
		startActivity(browserIntent);
	}
	    
    private boolean menuChoice( MenuItem item )
    {
	    // ID 3 has no case of its own and reaches default, which opens Runge Kutta; any other
	    // unexpected ID does too.
	    switch (item.getItemId()) {
	    case 0:
		    intentActivity("com.dormero.integrals","com.dormero.integrals.IntegratorActivity","Integral Calculator");
		    break;
	    case 1:
			intentActivity("com.dormero.grapher3d","com.dormero.grapher3d.MainActivity","Functions 3D plotter");
		    break;
	    case 2:
			intentActivity("com.dormero.matrix", "com.dormero.matrix.MatrixStudioActivity", "Matrix Studio");
		    break;
	    case 4:
			navigateTo( "https://play.google.com/store/apps/details?id=com.dormero.simplex");
		    break;
	    case 5:
		    navigateTo( "http://www.calc-suite.example");
			break;
	    default:
			intentActivity("com.dormero.rungekutta", "com.dormero.rungekutta.RungeKuttaActivity", "Runge Kutta Methods");
		    break;
	    }
	    return true;
    }

	/**
	 * An explicit component launch throws ActivityNotFoundException when the target package is not
	 * installed. That exception is the only trigger for the install dialog. packageName is final
	 * because the "Yes" listener uses it to build the store URL.
	 */
	private void intentActivity(final String packageName , String activityName, final String appName )
	{
		try {
			Intent i = new Intent();
			i.setClassName(packageName, activityName );
			startActivity(i);
		}catch (ActivityNotFoundException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SimplexAlgorithmActivity.this);
			builder.setMessage("App " + appName + " is not instaled yet. Install it now?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					navigateTo( "https://play.google.com/store/apps/details?id="+packageName);
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});

			AlertDialog alertDialog = builder.create();

			alertDialog.show();
		}
	}

    @Override
    public void onPause(){
        super.onPause();
    }
    
    
    @Override
    protected void onStop(){
       super.onStop();

    }

    @Override
    protected void onStart(){
       super.onStart();
       
    }
 
    
    public boolean methodExists(String methodName, WebSettings webSettings) {
        Class<?> sourceClass = webSettings.getClass();
        boolean methodFound = false;
 
        // getMethods includes inherited public methods. Matching is by name only, so any overload
        // counts, and the loop stops at the first hit.
        for (Method method : sourceClass.getMethods()) {
            if ( method.getName().equals(methodName) ) {
                methodFound = true;
                break;
            }
        }

        return methodFound;
    }
}
