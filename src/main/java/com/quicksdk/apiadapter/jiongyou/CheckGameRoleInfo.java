package com.quicksdk.apiadapter.jiongyou;

import com.quicksdk.entity.GameRoleInfo;

/**
 * Keeps the game's last role info; a missing one is refused.
 */
public class CheckGameRoleInfo {
    private static GameRoleInfo gameRoleInfo;

    public static void setGameRoleInfo(GameRoleInfo roleInfo) {
        // Refusing null means that once info is set, it is never cleared back to null.
        if (roleInfo == null) {
            throw new IllegalArgumentException("gameRoleInfo is null");
        }
        gameRoleInfo = roleInfo;
    }
}
