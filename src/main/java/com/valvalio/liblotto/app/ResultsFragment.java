package com.valvalio.liblotto.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvalio.liblotto.utils.GameData;
import com.valvalio.liblotto.utils.GameInfo;
import com.valvalio.liblotto.utils.LottoFragmentWeb;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * The latest-results tab. The results page holds one "game" block per game, named in its gameName
 * element by the app's own game name, with one table row per draw time of the day. History pages
 * use the same row markup, which getRes, getMul and getMb read.
 */
public class ResultsFragment extends LottoFragmentWeb {
    /**
     * The game whose rows are being read; it decides the multiplier's label.
     */
    public static String mGame;

    private static String textOf(Element row, String className, String label) {
        String text = row.getElementsByClass(className).text();
        return text.isEmpty() ? null : label + text;
    }

    /**
     * The numbers of a row, separated by single spaces.
     */
    public String getRes(Element row) {
        return String.join(" ", row.getElementsByClass("resultsNums").select("li").eachText());
    }

    public String getMul(Element row) {
        return textOf(row, "resultsMultiplier", "Mega Millions".equals(mGame) ? "Megaplier X" : "Power Play X");
    }

    public String getMb(Element row) {
        return textOf(row, "resultsBonus", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mUrl = GameInfo.getUrl();
        refreshFeed();
        return v;
    }

    @Override
    protected void buildData() {
        List<GameData> games = new ArrayList<>();
        for (Element block : Jsoup.parse(webContent.mFeed).getElementsByClass("game")) {
            GameData gameData = new GameData();
            mGame = block.getElementsByClass("gameName").text();
            gameData.setGame(mGame);
            for (Element row : block.select(".resultsGrid tr")) {
                gameData.getGameSets().add(new GameData.GameSet(HistoryFragment.getDateWithYear(row),
                        getMul(row), getRes(row), getMb(row),
                        textOf(row, "resultsNextDraw", "Next Draw: "), textOf(row, "resultsJackpot", "Jackpot: "),
                        row.getElementsByClass("resultsHistory").attr("href")));
            }
            games.add(gameData);
        }
        GameInfo.setLatestResults(games);
        adapterClear();
        adapterUpdate(games);
    }
}
