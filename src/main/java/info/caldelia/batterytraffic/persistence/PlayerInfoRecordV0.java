/*
 * A serializable copy of a PlayerInfo's high score and tutorial flag, passed to
 * GameStateLoader.savePlayerInfo and turned back into a new PlayerInfo after loading.
 */
package info.caldelia.batterytraffic.persistence;

import info.caldelia.batterytraffic.game.PlayerInfo;

import java.io.Serializable;

public class PlayerInfoRecordV0 implements Serializable {

    private static final long serialVersionUID = 0;

    private final int highScore;
    private final boolean tutorialCompleted;

    public PlayerInfoRecordV0(PlayerInfo playerInfo) {
        this.highScore = playerInfo.getHighScore();
        this.tutorialCompleted = playerInfo.getTutorialCompleted();
    }

    public PlayerInfo createPlayerInfo() {
        return new PlayerInfo(highScore, tutorialCompleted);
    }
}
