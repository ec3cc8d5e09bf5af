/*
 * Carries the values of a version-check reply on top of whatever APIReturn holds. Each is a plain
 * string field with a getter and setter pair, and no checks or conversion.
 */
package com.jalmerio.ansquestion.base.model.data;

public class CheckVersionReturn extends  APIReturn
{

    /**
     * Kept as a string, so any comparison of version codes is left to callers.
     */
    private String LowVerCode;
    private String LowMsg;
    private String VerCode;
    private String Feature; //新功能描述
    private String Url;     //新版本下载地址


    public String getLowVerCode()
    {
        return LowVerCode;
    }

    public void setLowVerCode(String lowVerCode)
    {
        LowVerCode = lowVerCode;
    }

    public String getLowMsg()
    {
        return LowMsg;
    }

    public void setLowMsg(String lowMsg)
    {
        LowMsg = lowMsg;
    }

    public String getVerCode()
    {
        return VerCode;
    }

    public void setVerCode(String verCode)
    {
        VerCode = verCode;
    }

    public String getFeature()
    {
        return Feature;
    }

    public void setFeature(String feature)
    {
        Feature = feature;
    }

    public String getUrl()
    {
        return Url;
    }

    public void setUrl(String url)
    {
        Url = url;
    }
}
