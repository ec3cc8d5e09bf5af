// Stand-in for the push SDK's message base (push SDK not served by any registry): the ids the app reads.
package com.igexin.sdk.message;

public class GTPushMessage {
    private final String appid, taskId, messageId, pkgName, clientId;

    public GTPushMessage(String appid, String taskId, String messageId, String pkgName, String clientId) {
        this.appid = appid;
        this.taskId = taskId;
        this.messageId = messageId;
        this.pkgName = pkgName;
        this.clientId = clientId;
    }

    public String getAppid() { return appid; }

    public String getTaskId() { return taskId; }

    public String getMessageId() { return messageId; }

    public String getPkgName() { return pkgName; }

    public String getClientId() { return clientId; }
}
