package com.talvinix.vvsdk.h.model;

/**
 * 礼包领取参数
 */
public class GameInfo {
    private String gameId; // userId
    private String gameName; // 礼包id

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }
}
