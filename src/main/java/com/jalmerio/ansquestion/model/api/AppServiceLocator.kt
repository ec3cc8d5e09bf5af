/*
 * Creates the AnswerApi proxy from ApiRequest through ProxyFactory on the first getService call
 * and returns that cached instance afterward.
 */
package com.jalmerio.ansquestion.model.api

import com.obdeno.common.proxy.ProxyFactory
import com.jalmerio.ansquestion.base.view.App

/** Lazily builds the shared [AnswerApi] through [ProxyFactory]. */
object AppServiceLocator {

    private var service: AnswerApi? = null

    @JvmStatic
    fun getService(): AnswerApi? {
        if (service == null) {
            service = ProxyFactory<ApiRequest, AnswerApi>().create(App.getInstance(), ApiRequest::class.java, AnswerApi::class.java)
        }
        return service
    }
}
