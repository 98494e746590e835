package com.valvalio.liblotto.utils;

/**
 * One game's fixed facts: its history key (also the name of its odds page) and its quick-pick rule.
 */
public class GameFullData {
    private final String historyUrl;
    private final QpInfo qpInfo;

    public GameFullData(String historyUrl, String qpRule) {
        this.historyUrl = historyUrl;
        this.qpInfo = new QpInfo(qpRule);
    }

    public String getHistoryUrl() {
        return historyUrl;
    }

    public QpInfo getQpInfo() {
        return qpInfo;
    }

    /**
     * A quick-pick rule, written as "count low high unique bonusLow bonusHi", for example
     * "5 1 69 true 1 26". A bonusHi of 0 means the game has no bonus ball.
     */
    public static class QpInfo {
        private final int count, regLow, regHi, bonusLow, bonusHi;
        private final boolean unique;

        QpInfo(String rule) {
            String[] parts = rule.trim().split("\\s+");
            count = Integer.parseInt(parts[0]);
            regLow = Integer.parseInt(parts[1]);
            regHi = Integer.parseInt(parts[2]);
            unique = Boolean.parseBoolean(parts[3]);
            bonusLow = Integer.parseInt(parts[4]);
            bonusHi = Integer.parseInt(parts[5]);
        }

        public int getCount() {
            return count;
        }

        public int getRegLow() {
            return regLow;
        }

        public int getRegHi() {
            return regHi;
        }

        public boolean isUnique() {
            return unique;
        }

        public int getBonusLow() {
            return bonusLow;
        }

        public int getBonusHi() {
            return bonusHi;
        }
    }
}
