/*
 * Builds a lottery results screen: a drawer, a toolbar and a ViewPager whose pages are chosen by
 * ResType, with an error text shown in place of the pager when there is no network. onCreate calls
 * showContent, which finds the views, wires the drawer and pager listeners through setupNav, then
 * attaches the adapter only if the network is up. Leaving the results page locks the drawer and
 * turns the toolbar button into a back arrow; back, the error text or refresh return to page 0
 * through resetPager. An update check downloads the store page with WebContent, and getFeed
 * compares the version read from it with the installed one.
 */
package com.valvalio.liblotto.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valvalio.liblotto.R;
import com.valvalio.liblotto.utils.AppRater;
import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.liblotto.utils.LottoFragment;
import com.valvalio.liblotto.utils.RecyclerAdapter;
import com.valvalio.liblotto.utils.ScreenSlidePagerAdapter;
import com.valvalio.liblotto.utils.WebContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public abstract class ResultsActivity extends AppCompatActivity implements  WebContent.FeedListener, RecyclerAdapter.GetViewHolder, ScreenSlidePagerAdapter.GetLottoFragment
{

    /**
     * Ordinals double as pager positions: resetPager uses RES_LATEST's ordinal as a page index,
     * and updateToolbarTitle maps the current index back to a constant.
     */
    public enum ResType
    {
        RES_LATEST,
        RES_QP,
        RES_HISTORY,
        RES_ODDS,
        RES_PAYOUTS,
        RES_FREQUENCY,
        RES_MAX
    }

    /**
     * Static, set in onCreate before showContent and checkForUpdate, and used to build both store
     * addresses.
     */
    private static String appPackageName;

    public ProgressBar progressBar;
    protected Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    protected ViewPager contentPager;
    protected PagerAdapter contentAdapter;
    public TextView navHdrCurGame;
    protected FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Kept so isUpdateAvailable can read the downloaded page from it after getFeed is called.
     */
    private WebContent webContent;
    /**
     * Set in showContent, so checkForUpdate must run after it.
     */
    private Boolean playStoreInstalled;
    private TextView errorView;
    private ActionBarDrawerToggle drawerToggle;
    private ActionBar actionBar;

    /**
     * With back true, the drawer is locked shut and the indicator hidden, so the toolbar button
     * shows an up arrow whose clicks setupNav sends to onBackPressed; with false, the drawer is
     * unlocked and the pager is shown with the progress bar hidden.
     */
    private void setDrawerMode(boolean back)
    {
       if(back)
       {
           drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
           drawerToggle.setDrawerIndicatorEnabled(false);
           actionBar.setDisplayHomeAsUpEnabled(true);
       }
       else
       {
           drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
           drawerToggle.setDrawerIndicatorEnabled(true);
           actionBar.setHomeButtonEnabled(true);
           setContentVisible(true);
           progressBar.setVisibility(View.GONE);
       }
    }

    private void resetPager()
    {
       // If the user is currently looking at the results pager, take them back to the results
       // page.
       ViewPager pager = contentPager != null ? contentPager : findViewById(R.id.content);

        // If the pager has no adapter, content never loaded (for example with no network), so the
        // whole showContent setup runs again as a retry.
        if (pager != null)
        {
            ScreenSlidePagerAdapter pagerAdapter = (ScreenSlidePagerAdapter)pager.getAdapter();
            if(pagerAdapter != null)
            {
                pager.setCurrentItem(ResType.RES_LATEST.ordinal(), true);
                pagerAdapter.notifyDataSetChanged();
                // Drawer mode and menu are reset after the move because onPageSelected only
                // switches into back mode, never out of it.
                setDrawerMode(false);
                invalidateOptionsMenu();
            }
            else
            {
                showContent();
            }
        }
    }

    private boolean isOnResultsPage()
    {
        ScreenSlidePagerAdapter pagerAdapter = (ScreenSlidePagerAdapter)contentAdapter;

        // A pager without an adapter counts as the results page, so back behaves normally while
        // content is missing.
        return (pagerAdapter.getRegisteredFragment(contentPager.getCurrentItem()) instanceof ResultsFragment) |
               (contentPager.getAdapter() == null);
    }

    /**
     * The quick-pick, history and odds pages have their own titles; the other pages show the app
     * name.
     */
    private void updateToolbarTitle()
    {
        String title;

        // The page index must be below the number of ResType constants; for example page 2 gives
        // RES_HISTORY and the history title.
        switch(ResType.values()[contentPager.getCurrentItem()])
        {
            case RES_QP:
                title = getResources().getString(R.string.qp);
                break;
            case RES_HISTORY:
                title = getResources().getString(R.string.history);
                break;
            case RES_ODDS:
                title = getResources().getString(R.string.odds);
                break;
            default:
                title = getResources().getString(R.string.app_name);
                break;
        }

        toolbar.setTitle(title);
    }

    public void alertUserOfUpdate(String latestVersion, String appVersion){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The version is appended right after the resource text, with no separator added here.
        builder.setTitle(getResources().getString(R.string.update_available) + latestVersion);
        builder.setMessage("Your version (" + appVersion + ") is out of date. Update for the latest " +
                "fixes and features!");

        builder.setPositiveButton(getResources().getString(R.string.get_udpate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResultsActivity.this.visitPlayStore();
            }

        });
        builder.setNegativeButton(getResources().getString(R.string.cancel_udpate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user doesn't want to update right now, no big deal
            }
        });
        // Back and outside taps do not close it; one of the two buttons must be chosen.
        builder.setCancelable(false);

        builder.show();
    }

    public void checkForUpdate()
    {
        // Runs at most once while GameInfo's flag is unset; WebContent reports back through
        // getFeed.
        if(playStoreInstalled && !GameInfo.isUpdateChecked()) {
            webContent = new WebContent(this, "https://play.google.com/store/apps/details?id=" + appPackageName);
            webContent.setContext(this);
            webContent.execute();
        }
    }

    /* Callback for webContent object. After we get the webpage, check the current app version against
       the latest version of the app posted on the play store.
       Preconditions: the webpage should have been downloaded and saved in the member variable mFeed.
    */
    @Override
    public void getFeed(boolean complete){
        // On a failed download the flag stays unset, so a later checkForUpdate tries again.
        if(complete)
        {
            isUpdateAvailable();
            GameInfo.setIsUpdateChecked(true);
        }
    }

    /**
     * Any package the package manager cannot find gives false instead of an exception.
     */
    protected final boolean isPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The return value only says whether the installed and store versions could be read, not
     * whether an update exists. Plain string inequality opens the dialog, so any difference
     * triggers it.
     */
    public boolean isUpdateAvailable(){
        //get version
        String storeVersion;
        String thisVersion;

        Document doc = Jsoup.parse(webContent.mFeed);
        // Jsoup's :contains tests the text of the element and all its descendants, so enclosing
        // divs match too, in document order.
        ArrayList<Element> list = doc.select("div:contains(Current Version)");

        try {
            thisVersion = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;

            // The store version is the text of the second child of the parent of the eleventh
            // matching div. A page without them has no version to read.
            storeVersion = list.get(10).parent().child(1).text().trim();
            // run a check to see if the version changed
            if(!storeVersion.equals(thisVersion))
            {
                alertUserOfUpdate(storeVersion, thisVersion);
            }
        } catch (PackageManager.NameNotFoundException | IndexOutOfBoundsException e) {

            // A missing installed version or too few matches ends here with false and no dialog.
            return false;
        }
        return true;
    }

    @Override
	public void onBackPressed()
    {
        // On the results page back does the default action; from any other page it returns to the
        // results page instead.
        if(isOnResultsPage())
        {
            super.onBackPressed();
        }
        else
        {
            resetPager();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the theme is in place before any view is inflated.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        errorView = findViewById(R.id.err_empty);

        // Setup runs only when err_empty cannot yet be found in the view tree; showContent (which
        // a subclass may override to set the layout) builds the views and sets the fields
        // checkForUpdate needs.
        if (errorView == null)
        {
            appPackageName = getApplicationContext().getPackageName();
            AppRater.app_launched(this);

            showContent();
            checkForUpdate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_play_store)
        {
            visitPlayStore();
            return true;
        }
        else if (item.getItemId() == R.id.action_refresh)
        {
            // A hidden pager means the error text is showing, so refresh becomes a retry of the
            // whole load.
            if (contentPager.getVisibility() == View.VISIBLE)
            {
                ScreenSlidePagerAdapter pagerAdapter = (ScreenSlidePagerAdapter)contentAdapter;
                Fragment frag = pagerAdapter.getRegisteredFragment(contentPager.getCurrentItem());

                // Pages that are not a LottoFragment ignore refresh, but the item still counts as
                // handled.
                if (frag instanceof LottoFragment)
                {
                    ((LottoFragment) frag).refreshFeed();
                }
                return true;
            }
            else
            {
                resetPager();
                return false;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        ScreenSlidePagerAdapter pagerAdapter = (ScreenSlidePagerAdapter)contentAdapter;
        Fragment frag = pagerAdapter.getRegisteredFragment(contentPager.getCurrentItem());
        // Web pages have no refresh action; the title is updated here so each
        // invalidateOptionsMenu also refreshes it.
        if(frag instanceof WebViewFragment)
        {
            menu.findItem(R.id.action_refresh).setVisible(false);
        }
        updateToolbarTitle();
        return super.onPrepareOptionsMenu(menu);
    }

    public void setContentVisible(boolean visible)
    {
        // Passes an empty message, so any earlier error text is cleared.
        setContentVisible(visible, "");
    }

    protected void setGameInfo(int gameNamesId, int historyId, int qpRulesId)
    {
        // Runs only while GameInfo has no games, so later activities reuse the first list.
        if(GameInfo.getGames().size() == 0)
        {
            List<String> gameNames = new ArrayList<String>();
            gameNames.add(getResources().getString(R.string.pb));
            gameNames.add(getResources().getString(R.string.mm));
            // The two shared game names come first, followed by the app-specific names from
            // gameNamesId.
            gameNames.addAll(Arrays.asList(getResources().getStringArray(gameNamesId)));
            // The shared rules array is likewise placed before the app-specific rules, matching
            // the order used for the names.
            List<String> qpRules = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.qpGen_pbmm)));
            qpRules.addAll(Arrays.asList(getResources().getStringArray(qpRulesId)));
            GameInfo gInfo = GameInfo.getInstance();

            String[] gameNamesArray = gameNames.toArray(new String[gameNames.size()]);
            String[] qpRulesArray = qpRules.toArray(new String[qpRules.size()]);

            gInfo.initGames(gameNamesArray, getResources().getStringArray(historyId), qpRulesArray);
        }
    }

    /**
     * Needs toolbar, drawerLayout, navHdrCurGame, contentPager and errorView already found, which
     * showContent does just before calling it.
     */
    protected void setupNav()
    {
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // A retry runs this again: the listeners of the run before are dropped first.
        if (drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }
        // Each run builds a new toggle and a new adapter; showContent attaches the adapter to the
        // pager only afterwards, and only when online.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,  R.string.navigation_drawer_open,  R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navHdrCurGame.setText(GameInfo.getCurrentGame());

        contentAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), this);
        // Cleared first so a retry does not stack a second page listener.
        contentPager.clearOnPageChangeListeners();
        contentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                if(!isOnResultsPage())
                {
                    setDrawerMode(true);
                    invalidateOptionsMenu();
                }
            }
        });

        // Tapping the error text retries the load through resetPager.
        errorView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                resetPager();
            }
        });

        // Only gets clicks while the drawer indicator is disabled, that is in back mode.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        // On a first run the pager has no adapter yet, so isOnResultsPage is true and the drawer
        // stays usable.
        if(!isOnResultsPage())
        {
            setDrawerMode(true);
        }

    }

    protected void showContent()
    {
        // Looks up the package name of the Play Store app.
        playStoreInstalled  = isPackageInstalled("com.android.vending");

        errorView =  findViewById(R.id.err_empty);
        toolbar = findViewById(R.id.app_bar);
        progressBar = findViewById(R.id.progress_bar);
        contentPager = findViewById(R.id.content);
        navigationView = findViewById(R.id.pager_menu);
        drawerLayout = findViewById(R.id.drawer_layout);
        // A retry runs this again: the header that the first run added is reused.
        View navHeader = navigationView.getHeaderCount() > 0 ? navigationView.getHeaderView(0)
                : navigationView.inflateHeaderView(R.layout.nav_header);
        navHdrCurGame = navHeader.findViewById(R.id.header_current_game);

        setupNav();

        if (WebContent.isNetworkAvailable(this))
        {
            // ViewPager raises limits below 1 to 1, so one page on each side is still kept.
            contentPager.setOffscreenPageLimit(0);
            contentPager.setAdapter(contentAdapter);
            setContentVisible(true);
        }
        else
        {
            progressBar.setVisibility(View.GONE);
            setContentVisible(false, getResources().getString(R.string.err_conn));
        }

    }

    public void showError(final CharSequence error)
    {
        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinatorLayout);
        Snackbar snackbar = Snackbar.make(coordinatorLayout, error, Snackbar.LENGTH_LONG);

        snackbar.show();
    }

    public void visitPlayStore()
    {
        try
        {
            // A market: address opens the store app; if starting it throws, for example because no
            // app handles it, a toast is shown instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        }
        catch (Exception e)
        {
            Toast.makeText(this, R.string.err_nostore, Toast.LENGTH_SHORT).show();
        }
    }

    // set the content invisible, and show an error with the given message
    public void setContentVisible(boolean visible, final CharSequence errMsg)
    {
        TextView errorTxt = findViewById(R.id.err_empty);
        // Falls back to a lookup when called before showContent has stored the pager.
        ViewGroup contentView = contentPager != null ? contentPager : findViewById(R.id.content);

        // The text is set even when the content is made visible, so passing an empty message
        // clears the error.
        errorTxt.setText(errMsg);
        if (visible)
        {
            errorTxt.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
        else
        {
            errorTxt.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }

    }

}
