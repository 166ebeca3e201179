/*
 * Store type, game code and player id are fixed at construction. Item id, mode flag and world id
 * start as null and are set later, and any extra parameters go into a map.
 */
package net.zalvovan.m.billing.raven.refer;

import java.util.HashMap;
import java.util.Map;

/**
 * What the billing service needs to start one purchase.
 */
public class TransactionData
{
    private final String mStoreType;
    private final String mGameCode;
    private final String mPlayerId;
    private String mItemId = null;
    private String mModeFlag = null;
    private String mWorldId = null;
    private final Map<String, String> mParams = new HashMap<String, String>();

    public TransactionData(String storeType, String gameCode, String playerId)
    {
        mStoreType = storeType;
        mGameCode = gameCode;
        mPlayerId = playerId;
    }

    public void setItemId(String itemId)
    {
        mItemId = itemId;
    }

    public void setModeFlag(String modeFlag)
    {
        mModeFlag = modeFlag;
    }

    public void setWorldId(String worldId)
    {
        mWorldId = worldId;
    }

    public void addParam(String key, String value)
    {
        // A repeated key replaces its earlier value, and the HashMap keeps no insertion order.
        mParams.put(key, value);
    }
}
