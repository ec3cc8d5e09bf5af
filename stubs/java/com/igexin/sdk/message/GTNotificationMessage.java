// Stand-in for the push SDK's notification message (push SDK not served by any registry): ids, title, text.
package com.igexin.sdk.message;

public class GTNotificationMessage extends GTPushMessage {
    private final String title, content;

    public GTNotificationMessage(String appid, String taskId, String messageId, String pkgName, String clientId,
                                 String title, String content) {
        super(appid, taskId, messageId, pkgName, clientId);
        this.title = title;
        this.content = content;
    }

    public String getTitle() { return title; }

    public String getContent() { return content; }
}
