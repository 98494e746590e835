/*
 * Loads past draws for the current game over HTTPS, turns the JSON into GameData entries and hands
 * them to the base class's history screen. getHistory maps a menu choice to a period and lets the
 * base class set dateStart and dateEnd. fetchUrl then builds mUrl from those dates and the game's
 * history path. refreshFeed sends the request on a worker thread, stores the body in
 * webContent.mFeed and posts the outcome to the main thread, where getFeed takes over. addGameSet
 * reads the gameName field that fetchUrl sets, so fetchUrl must run first for the same game.
 */
package com.valvalio.galotto;

import android.os.Handler;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valvalio.liblotto.utils.GameData;
import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.liblotto.utils.WebContent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryFragment extends com.valvalio.liblotto.app.HistoryFragment {
	private String gameName;

	/**
	 * Week, month and year ids are mapped to string ids, and that string id is what both
	 * super.getHistory and setDates receive. The range branch gives the base class the menu id but
	 * gives setDates R.string.rg.
	 */
	public void getHistory(int nav_option, boolean show) {
		initView();
		savedUrl = "";
		dateEnd = "";
		if (nav_option == R.id.nav_week || nav_option == R.id.nav_month ||
				nav_option == R.id.nav_year) {
			switch (nav_option) {
				case R.id.nav_year:
					nav_option = R.string.yr;
					break;
				case R.id.nav_month:
					nav_option = R.string.mo;
					break;
				default:
					nav_option = R.string.wk;
			}
			// show is always passed as true here, whatever the caller gave.
			super.getHistory(nav_option, true);
			setDates(nav_option, false);
		} else if (nav_option == R.id.nav_range) {
			super.getHistory(nav_option, show);
			setDates(R.string.rg, show);
			// A range pick stops here without calling fetchUrl, so mUrl is not rebuilt on this
			// path.
			return;
		}
		// Any other id reaches here with dateStart untouched and dateEnd just cleared.
		// parseDateToMillis cannot parse the empty dateEnd, so date-to is sent empty.
		fetchUrl();
	}
	protected void fetchUrl() {
		// The current game must have an entry in getGames for the history path lookup below.
		gameName = GameInfo.getCurrentGame();
		mUrl = GameInfo.getHistoryBaseUrl() + GameInfo.getGames().get(gameName).getHistoryUrl() +
				"&date-from=" + parseDateToMillis(dateStart, true) +
				"&date-to=" + parseDateToMillis(dateEnd, false) +
				"&status=PAYABLE";
		super.fetchUrl();
	}
	public void refreshFeed() {
		// savedUrl is null until the first history pick.
		if (savedUrl != null && !savedUrl.isEmpty()) {
			mUrl = savedUrl;
		}
		SwipeRefreshLayout mSwipeRefreshLayout = getSwipeRefreshLayout();
		if (mSwipeRefreshLayout!= null) {
			mSwipeRefreshLayout.setRefreshing(true);
		}
		// A new WebContent is made on each refresh. Here it supplies the user-agent string and
		// holds the downloaded body in mFeed for buildData.
		webContent = new WebContent(this, mUrl);
		webContent.setContext(getActivity());

		try {
			URL url = new URL(mUrl);
			// The cast needs an https mUrl. openConnection does not contact the server; the
			// request goes out only when the worker thread calls getResponseCode.
			final HttpsURLConnection myURLConnection = (HttpsURLConnection)url.openConnection();
			Map<String, String> headerMap = new HashMap<>();
			// Build the header
			headerMap.put("Accept", "application/json, text/javascript, */*; q=0.01");
			headerMap.put("Accept-Language", "en-US,en;q=0.8");
			headerMap.put("Connection", "keep-alive");
			headerMap.put("Host", "www.galottery.com");
			headerMap.put("Referer", "https://www.galottery.com/en-us/winning-numbers.html");
			headerMap.put("X-Requested-With", "XMLHttpRequest");

			// HashMap gives no fixed header order. The user-agent from WebContent is set after the
			// loop.
			for (Map.Entry<String, String> entry : headerMap.entrySet()) {
				myURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
			}
			myURLConnection.setRequestProperty("user-agent", webContent.mAgent);
			myURLConnection.setRequestMethod("GET");
			new Thread(()->readFeedResponse(myURLConnection)).start();
		} catch (IOException e) {
			// A malformed URL or a failed openConnection reports failure to the base class at
			// once, on the calling thread.
			super.getFeed(false);
			e.printStackTrace();
		}
	}
	private void readFeedResponse(HttpsURLConnection conn) {
		try {
			int resp = conn.getResponseCode();
			StringBuilder content = new StringBuilder();
			// A non-200 status still goes through onFeedLoaded. The empty string then makes
			// buildData's JSONObject constructor throw, which shows the error.
			if (resp == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				while ((line = br.readLine()) != null) {
					content.append(line);
				}
			} // other response codes leave the feed empty
			webContent.mFeed = content.toString();
			// Posted to the main thread, as WebContent does: getFeed shows nothing once the user
			// has left the screen.
			new Handler(Looper.getMainLooper()).post(()->onFeedLoaded());
		} catch (IOException e) {
			new Handler(Looper.getMainLooper()).post(()->onFeedFailed());
			e.printStackTrace();
		} finally {
			// Closes the response stream and frees the socket, whatever the outcome.
			conn.disconnect();
		}
	}
	/**
	 * Both callbacks run on the main thread through the Handler posts. They pass true or false to
	 * getFeed for a read that succeeded or failed.
	 */
	private void onFeedLoaded() {
		super.getFeed(true);
	}
	private void onFeedFailed() {
		super.getFeed(false);
	}
	/**
	 * Turns an MM-dd-yyyy day into epoch millis as text. The start bound is 04:59:59.999 GMT, one
	 * millisecond before midnight at GMT-05:00. The end bound is 05:00:00.000 GMT, exactly that
	 * midnight. GMT-05:00 is the offset formatDate uses. A null or unparsable date returns an
	 * empty string.
	 */
	private String parseDateToMillis(String date, boolean isStart) {
		date += isStart ? " 04:59:59.999": " 05:00:00.000";
		date += " GMT";
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS z", Locale.US);
		try {
			return Long.toString(dateFormat.parse(date).getTime());
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * Uses a fixed GMT-05:00 offset with no daylight-saving shift. A close at 05:00 GMT shows that
	 * calendar day, and one at 04:59 GMT shows the day before.
	 */
	private String formatDate(long timeInMillis) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-0500"));
		return dateFormat.format(new Date(timeInMillis));
	}
	protected void buildData() {
		try {
			// The feed must be an object with a draws array; anything else lands in the catch.
			// Draws added before a failure stay in games.
			JSONArray nodes = new JSONObject(webContent.mFeed).getJSONArray("draws");
			for (int i = 0; i < nodes.length(); i++) {
				// A draw addGameSet cannot parse comes back as null and is left out.
				GameData game = addGameSet(nodes.getJSONObject(i));
				if (game != null)
					games.add(game);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// getActivity is cast to ResultsActivity, so the error path needs that activity as
			// host.
			contentError =  getResources().getString(R.string.err_maintenance);
			((ResultsActivity)getActivity()).showError(getResources().getString(R.string.err_proxy));
		}
	}
	//populate the GameData objects to store the resulting JSON object
	protected GameData addGameSet(JSONObject jsonGame) {
		// Each draw becomes a GameData with one GameSet. Primary numbers are joined with spaces
		// and the trailing space dropped, so ["3","14","27"] gives "3 14 27". An empty primary
		// array makes deleteCharAt(-1) throw, and that draw returns null.
		String gameSuffix = "";
		StringBuilder balls = new StringBuilder();
		try {
			JSONArray results = jsonGame.getJSONArray("results");
			JSONArray winningNums = results.getJSONObject(0).getJSONArray("primary");
			for (int i = 0; i < winningNums.length(); i++) {
				balls.append(winningNums.getString(i)).append(" ");
			}
			balls.deleteCharAt(balls.length() - 1);
			long epoch = jsonGame.getLong("closeTime");

			String drawDate = formatDate(epoch);
			String gameDescription;
			String bonusBall;
			// For the first three names the bonus is the first secondary number. The first two
			// also get their label followed by the multiplier, so multiplier "2" gives a label
			// ending in "X2".
			switch (gameName) {
				case "Powerball":
				case "Mega Millions":
				case "Cash4Life":
					bonusBall = results.getJSONObject(0).getJSONArray("secondary").getString(0);
					if (!gameName.equals("Cash4Life")) {
						String multiplier = results.getJSONObject(0).getString("multiplier");
						gameDescription = (gameName.equals("Powerball") ? "Power Play X" : "Megaplier X") + multiplier;
						break;
					}
					gameDescription = "";
					break;
				case "Cash 3":
				case "Cash 4":
				case "Georgia Five":
				case "Cash Pop":
					// The draw's name is capitalized into a suffix, so "midday" becomes ":
					// Midday". An empty name makes substring throw, and the draw is skipped.
					String gameType = jsonGame.getString("name");
					gameSuffix = ": " + gameType.substring(0, 1).toUpperCase() + gameType.substring(1);
					gameDescription = "";
					bonusBall = "";
					break;
				default:
					gameDescription = "";
					bonusBall = "";
					break;
			}
			GameData game = new GameData();
			// The title reads GameInfo.getCurrentGame() again rather than the gameName field, then
			// adds the suffix.
			game.setGame(GameInfo.getCurrentGame() + gameSuffix);
			game.getGameSets().add(new GameData.GameSet(drawDate, gameDescription,
					balls.toString(), bonusBall, null, null, null));
			return game;
		} catch (Exception e) {//skip failed json games
			return null;
		}
	}
}
