package com.valvalio.liblotto.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared by the screens: the games and their facts, the current game, the source URLs and
 * the latest results.
 */
public class GameInfo {
    private static final GameInfo instance = new GameInfo();
    private static final Map<String, GameFullData> games = new LinkedHashMap<>();
    private static List<GameData> latestResults = new ArrayList<>();
    private static String currentGame;
    private static String url;
    private static String historyBaseUrl;
    private static boolean updateChecked;

    public static GameInfo getInstance() {
        return instance;
    }

    /**
     * The three arrays run in the same order; the first game becomes the current one.
     */
    public void initGames(String[] names, String[] historyKeys, String[] qpRules) {
        for (int i = 0; i < names.length; i++) {
            games.put(names[i], new GameFullData(historyKeys[i], qpRules[i]));
        }
        currentGame = names[0];
    }

    public static Map<String, GameFullData> getGames() {
        return games;
    }

    public static String getCurrentGame() {
        return currentGame;
    }

    public static void setCurrentGame(String game) {
        currentGame = game;
    }

    public static String getUrl() {
        return url;
    }

    public static void setUrl(String resultsUrl) {
        url = resultsUrl;
    }

    public static String getHistoryBaseUrl() {
        return historyBaseUrl;
    }

    public static void setHistoryBaseUrl(String baseUrl) {
        historyBaseUrl = baseUrl;
    }

    public static boolean isUpdateChecked() {
        return updateChecked;
    }

    public static void setIsUpdateChecked(boolean checked) {
        updateChecked = checked;
    }

    public static void setLatestResults(List<GameData> results) {
        latestResults = results;
    }

    public static GameData getGame(int index) {
        return latestResults.get(index);
    }

    /**
     * The position of the named game in the latest results, or -1.
     */
    public static int getIndexOfGame(String name) {
        for (int i = 0; i < latestResults.size(); i++) {
            if (latestResults.get(i).getGame().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
