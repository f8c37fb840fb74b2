package com.netease.nim.uikit.cache;

/** Stand-in for the NIM UI kit's team cache; the stand-in has no teams, so no team nick. */
public class TeamDataCache {
    private static final TeamDataCache instance = new TeamDataCache();

    public static TeamDataCache getInstance() {
        return instance;
    }

    public String getTeamNick(String teamId, String account) {
        return null;
    }
}
