/*
 * Subclasses the imported PushService without overriding anything, so all of its behaviour comes
 * from the push SDK.
 */
package com.jalmerio.ansquestion.view

import com.igexin.sdk.PushService

class QbtPushService : PushService() {

}
