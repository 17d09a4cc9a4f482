/*
 * Carries the activity, boxed position and join point as state; when the permission aspect
 * proceeds, run unboxes them and calls HairRingActivity.requestCameraPermissionBody, returning
 * null.
 */
package com.lorlano.smallstore.activity.hair;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RequestCameraPermissionClosure extends AroundClosure {
    public RequestCameraPermissionClosure(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        HairRingActivity.requestCameraPermissionBody((HairRingActivity) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
