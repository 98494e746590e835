package com.valvalio.liblotto.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One game's results: one GameSet per draw shown, for example one per draw time of the day.
 */
public class GameData {
    private String game;
    private final List<GameSet> gameSets = new ArrayList<>();

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public List<GameSet> getGameSets() {
        return gameSets;
    }

    /**
     * One draw. results holds the numbers separated by single spaces; a null field is not shown.
     */
    public static class GameSet {
        private final String date, multiplier, results, bonus, next, prize, history;

        public GameSet(String date, String multiplier, String results, String bonus, String next,
                       String prize, String history) {
            this.date = date;
            this.multiplier = multiplier;
            this.results = results;
            this.bonus = bonus;
            this.next = next;
            this.prize = prize;
            this.history = history;
        }

        public String getDate() {
            return date;
        }

        public String getMultiplier() {
            return multiplier;
        }

        public String getResults() {
            return results;
        }

        public String getBonus() {
            return bonus;
        }

        public String getNext() {
            return next;
        }

        public String getPrize() {
            return prize;
        }

        public String getHistory() {
            return history;
        }
    }
}
