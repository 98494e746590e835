/*
 * Shows a game's past draw results by scraping a results page loaded in a web view, with paging
 * and date-range selection. When a page arrives, onContentDownloaded clears the shared static
 * games list on page one, buildData turns each resultsGrid row into a GameData entry and reads the
 * highest page link once, and the adapter is refilled. Scrolling to the bottom runs the page's own
 * Results.getResults script, then fetchPageHtml polls the DOM until the first draw date changes
 * and feeds the new HTML back through onContentDownloaded. Date ranges come from a spinner preset
 * in calculateDates or from two picker rounds in onDateSet, held in static fields.
 */
package com.valvalio.liblotto.app;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.valvalio.liblotto.R;
import com.valvalio.liblotto.utils.DatePickerFragment;
import com.valvalio.liblotto.utils.GameData;
import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.liblotto.utils.LottoFragmentWeb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class HistoryFragment extends LottoFragmentWeb implements DatePickerDialog.OnDateSetListener {

    /**
     * Static, so every instance shares it and it outlives the view; onCreateView shows it again
     * without refetching.
     */
    protected static final List<GameData> games = new ArrayList<>();
    /**
     * Set when a date picker was requested but not shown yet; onResume shows it and resets the
     * flag.
     */
    private boolean pendingPicker = false;
    String historyUrl;
    protected static String savedUrl;
    /**
     * Counts pages already shown; lastPage stays -1 until buildData reads the paging links.
     */
    int pageNumber = 1;
    int lastPage = -1;
    public int mTod = 0;
    protected static String dateStart;
    protected static String dateEnd;

    /**
     * Rewrites full weekday and month names in short form, e.g. "Monday, January 5, 2015" becomes
     * "Mon, Jan 5, 2015"; the same formatter is reused with a new pattern, and a parse failure
     * returns null.
     */
    static String formatDrawDate(String dateString) {
        String cleanDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
        try {
            Date date = sdf.parse(dateString);
            sdf.applyPattern("EEE, MMM d, yyyy");
            cleanDate = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cleanDate;
    }

    /**
     * evaluateJavascript delivers its result as an escaped string literal, so backslash escapes
     * are undone before Jsoup sees it. Line breaks and tabs are dropped and &nbsp; becomes a plain
     * space.
     */
    private String cleanHtml(String htmlContent) {
        String unescapedHtml = StringEscapeUtils.unescapeJava(htmlContent);
        unescapedHtml = unescapedHtml.replace("\n", "");
        unescapedHtml = unescapedHtml.replace("\t", "");
        unescapedHtml = unescapedHtml.replace("&nbsp;", " ");
        return unescapedHtml;
    }

    /**
     * Assumes at least one resultsGrid with a row; otherwise first() yields null and this throws.
     */
    private String getFirstDrawDate(String html) {
        Document doc = Jsoup.parse(html);
        Elements resultsGrids = doc.getElementsByClass("resultsGrid");
        Elements results = resultsGrids.first().child(0).child(0).getElementsByClass("resultsDrawDate");
        return results.first().text();
    }

    private void loadNextPage() {
        // Asks the page's script for page pageNumber + 1 (page 2 while on page 1); pageNumber only
        // advances once handlePageHtml sees new content.
        webContent.mWebview.getWebView().evaluateJavascript("(function() {Results.getResults(" + (pageNumber + 1) + ");return false;})();", this::pollFirstPage);
    }

    private boolean isLotteryPostSource() {
        return GameInfo.getHistoryBaseUrl().equals("https://www.lotterypost.com");
    }

    /**
     * If the first draw date still matches the one taken before the request, the DOM has not
     * updated, so it waits 10 ms and reads again. It accepts the content once the date changes or
     * after 100 retries.
     */
    private void handlePageHtml(String origDrawDate, int count, String content) {
        content = cleanHtml(content);

        if (origDrawDate.equals(getFirstDrawDate(content)) && count < 100) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            fetchPageHtml(count + 1, origDrawDate);
        } else {
            webContent.mFeed = content;
            pageNumber++;
            onContentDownloaded();
        }
    }

    private void pollFirstPage(String value) {
        // The script's return value is ignored; the current feed's first draw date becomes the
        // baseline for detecting the new page.
        fetchPageHtml(0, getFirstDrawDate(webContent.mFeed));
    }

    @Override
    protected void buildData() {
        Element doc;
        GameData gameData;
        try {
            if (webContent != null && webContent.mFeed != null) {
                doc = Jsoup.parse(webContent.mFeed);
                Elements resultsGrids = doc.getElementsByClass("resultsGrid");
                // Each child of the first grid's first child is one draw row.
                Elements results = resultsGrids.first().child(0).children();
                ResultsFragment resultsFragment = new ResultsFragment();

                for (Element result : results) {
                    gameData = new GameData();
                    gameData.setGame(GameInfo.getCurrentGame());
                    ResultsFragment.mGame = GameInfo.getCurrentGame();
                    gameData.getGameSets().add(new GameData.GameSet(getDateWithYear(result), resultsFragment.getMul(result), resultsFragment.getRes(result), resultsFragment.getMb(result), null, null, null));
                    games.add(gameData);
                }

                // Read only once: each paging link's href, minus its first character, must parse
                // as an integer, and the largest becomes lastPage; a non-numeric href throws into
                // the catch below and ends the loop.
                if (-1 == lastPage) {
                    Elements pages = doc.getElementsByClass("CSR-Paging").select("a");
                    String page;
                    for (Element elem : pages) {
                        page = elem.attr("href").substring(1);
                        lastPage = Math.max(lastPage, Integer.parseInt(page));
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure keeps the rows already added to games.
            e.printStackTrace();
        }
    }

    /**
     * dateEnd is today, and dateStart is today minus a week, month or year by spinner resource id;
     * any other id leaves dateStart equal to today. Calendar months are zero-based, hence month +
     * 1, so January prints as 01 in MM-dd-yyyy.
     */
    protected void calculateDates(int mSpinnerSelection) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        dateEnd = String.format(Locale.US, "%02d", month+1) + "-" + String.format(Locale.US, "%02d", day) + "-" + year;

        if (R.string.wk == mSpinnerSelection) {
            now.add(Calendar.DATE, -7);
        } else if (R.string.mo == mSpinnerSelection) {
            now.add(Calendar.MONTH, -1);
        } else if (R.string.yr == mSpinnerSelection) {
            now.add(Calendar.YEAR, -1);
        }

        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH);
        day = now.get(Calendar.DAY_OF_MONTH);
        dateStart = String.format(Locale.US, "%02d", month+1) + "-" + String.format(Locale.US, "%02d", day) + "-" + year;
    }

    protected void fetchUrl() {
        if (isLotteryPostSource()){
            // Joins the base URL with the history path of game set mTod of the current game; for
            // other sources mUrl is left as it is.
            historyUrl = GameInfo.getHistoryBaseUrl() + GameInfo.getGame(GameInfo.getIndexOfGame(GameInfo.getCurrentGame())).getGameSets().get(mTod).getHistory();
            mUrl = historyUrl;
        }

        // Kept static so refreshFeed can restore it into mUrl.
        savedUrl = mUrl;
        refreshFeed();
    }

    /**
     * Prefixes the row's time-of-day text when present, so a TOD of X gives "X: " before the short
     * date; if formatDrawDate returns null, the string ends in "null".
     */
    public static String getDateWithYear(Element result) {
        String drawDate;

        if (result.getElementsByClass("resultsTOD").isEmpty()) {
            drawDate = "";
        } else {
            drawDate = result.getElementsByClass("resultsTOD").first().text() + ": ";
        }

        drawDate += formatDrawDate(result.getElementsByClass("resultsDrawDate").text());

        return drawDate;
    }

    /**
     * navOption is not used; this only records that the picker must appear at the next onResume.
     */
    public void getHistory(int navOption, boolean show) {
        pendingPicker = !show;
    }

    protected void initView() {
        // The host must be a ResultsActivity, or this cast throws.
        ResultsActivity activity = (ResultsActivity) getActivity();
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.setContentVisible(false);
        adapterClear();
        if (isLotteryPostSource()) {
            getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // If it is scrolled to bottom
                    if (!getRecyclerView().canScrollVertically(1)) {
                        // canScrollVertically(1) being false means the list is at its bottom;
                        // while lastPage is -1 or the last page is shown, nothing loads.
                        if (pageNumber < lastPage) {
                            try {
                                loadNextPage();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    void fetchPageHtml(int count, String origDrawDate) {
        // Reads the whole current DOM, wrapped in html tags, since innerHTML leaves out the root
        // element.
        webContent.mWebview.getWebView().evaluateJavascript("(function() {return ('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); })();",
                html -> handlePageHtml(origDrawDate, count, html));
    }

    @Override
    protected void onContentDownloaded() {
        if (pageNumber == 1) { // Create new list when this is first page (for Refresh)
            games.clear();
        }

        buildData();
        // The adapter is refilled with the whole list, so appended pages show below earlier ones.
        adapterClear();
        adapterUpdate(games);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (games.size() > 0) {
            adapterUpdate(games);
        }

        return v;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The first pick fills an empty dateStart, and later picks fill dateEnd. The request runs
        // only when start is strictly before end, so equal dates are rejected. Otherwise end is
        // cleared and a snackbar is shown, and the picker reopens only if the snackbar times out.
        String date = String.format(Locale.US, "%02d", month+1) + "-" + String.format(Locale.US, "%02d", day) + "-" + year;

        if (dateStart.isEmpty()) {
            dateStart = date;
        } else {
            dateEnd = date;
        }

        if (!dateEnd.isEmpty()) {
            SimpleDateFormat inFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
            Date dateEndDt;
            try {
                dateEndDt = inFormat.parse(dateEnd);
                Date dateStartDt = inFormat.parse(dateStart);
                if (dateStartDt.before(dateEndDt)) {
                    fetchUrl();
                } else {
                    dateEnd = "";
                    Snackbar.make(getActivity().findViewById(R.id.coordinatorLayout), "End date must be after start date", Snackbar.LENGTH_SHORT)
                            .addCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar snackbar, int event) {
                                    if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                                        showDatePickerDialog(true);
                                    }
                                    super.onDismissed(snackbar, event);
                                }
                            }).show();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            showDatePickerDialog(true);
        }
    }

    @Override
    public void onResume() {
        // The deferred picker is shown before the superclass resumes.
        showDatePickerDialog(pendingPicker);
        pendingPicker = false;
        super.onResume();
    }

    @Override
    public void refreshFeed() {
        // Back to page one, so onContentDownloaded clears the old list.
        pageNumber = 1;
        if (savedUrl != null && !savedUrl.isEmpty()){
            mUrl = savedUrl;
        }
        super.refreshFeed();
    }

    protected void setDates(int mSpinnerSelection, boolean pendingPicker) {
        if (R.string.rg == mSpinnerSelection){
            // An empty start makes the picker title and onDateSet ask for the start date first,
            // and an empty end makes onDateSet ask for the end date after it.
            dateStart = "";
            dateEnd = "";
            showDatePickerDialog(pendingPicker);
        } else {
            calculateDates(mSpinnerSelection);
        }
    }

    public void showDatePickerDialog(boolean show) {

        if (show) {
            // dateStart must not be null here; an empty start asks for the start date, otherwise
            // the end date.
            String dateType = dateStart.isEmpty() ? "start" : "end";
            Bundle bundle = new Bundle();
            bundle.putString("title", "Choose " + dateType + " date");
            DatePickerFragment frag = new DatePickerFragment();
            frag.setArguments(bundle);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Skipped when the fragment is detached.
                frag.show(activity.getSupportFragmentManager().beginTransaction(), "datePicker");
            }
        }
    }


}
