// Stand-in for the push SDK's command-result message (push SDK not served by any registry); the app only
// logs it.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
