/*
 * Builds dynamic implementations of a service interface in which each interface call becomes a new
 * ApiRequest: the request class is instantiated, given the context, called method and arguments,
 * and then sent. The proxy returns that request object as the call's result, so service methods
 * need a return type the request can be assigned to. Calls to methods declared by Object are
 * handled separately.
 */
package com.obdeno.common.proxy;

import android.content.Context;

import com.obdeno.common.http.request.ApiRequest;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyFactory<C extends ApiRequest, S> {

    public S create(final Context context, final Class<C> apiClass, final Class<S> serviceClass) {

        return (S) Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class[] {serviceClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object...args) throws IllegalAccessException, InvocationTargetException {
                Object result = null;
                if (method.getDeclaringClass() == Object.class) {
                    // Object methods such as toString run against the handler itself instead of
                    // creating a request.
                    result = method.invoke(this, args);
                }
                else {
                    result = invokeCommand(context, apiClass, method, args);
                }
                return result;
            }
        });
    }

    private Object invokeCommand(Context context, Class<C> apiClass, Method method, Object... args) {
        ApiRequest apiRequest = null;
        try {
             apiRequest = apiClass.newInstance();
             apiRequest.execute(context, method, args);
             apiRequest.send();

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Null when instantiation fails.
        return apiRequest;
    }
}
