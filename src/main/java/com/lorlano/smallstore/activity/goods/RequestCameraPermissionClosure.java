/*
 * Holds the activity, the boxed type and the join point packed by requestCameraPermission; when
 * the permission aspect runs the closure, it unboxes them and calls requestCameraPermissionBody.
 */
package com.lorlano.smallstore.activity.goods;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RequestCameraPermissionClosure extends AroundClosure {
    public RequestCameraPermissionClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] closureState = this.state;
        CXStoreAddGroupActivity.requestCameraPermissionBody((CXStoreAddGroupActivity) closureState[0], Conversions.intValue(closureState[1]), (JoinPoint) closureState[2]);
        return null;
    }
}
