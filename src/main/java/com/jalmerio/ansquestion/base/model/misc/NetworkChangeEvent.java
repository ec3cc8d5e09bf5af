/*
 * Holds a single NetworkType value, set only by the constructor; no other code in the class
 * changes it.
 */
package com.jalmerio.ansquestion.base.model.misc;

public class NetworkChangeEvent
{

    private NetworkType networkType;

    public NetworkChangeEvent(NetworkType networkType)
    {
        this.networkType = networkType;
    }

    public enum NetworkType
    {
        wifi, mobile, unnetwork, _2g, _3g, _4g, unknown;
    }

}
