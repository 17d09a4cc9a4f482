/*
 * Closure passed to the permission aspect; run forwards the activity and join point stored in
 * state to MainActivity.requestLocPermissionBody and returns null.
 */
package com.lorlano.smallstore.activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * 拦截方法，请求授权
 *
 */

public class RequestLocPermissionClosure extends AroundClosure {

    public RequestLocPermissionClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        MainActivity.requestLocPermissionBody((MainActivity) state[0],(JoinPoint) state[1]);
        return null;
    }
}
