package com.jalmerio.ansquestion.base.model.misc;

public class NetworkInfo2
{

    private NetworkType networkType;

    public NetworkInfo2(NetworkType networkType)
    {
        this.networkType = networkType;
    }

    public enum NetworkType
    {
        wifi, mobile, unnetwork, _2g, _3g, _4g, unknown;
    }

}
