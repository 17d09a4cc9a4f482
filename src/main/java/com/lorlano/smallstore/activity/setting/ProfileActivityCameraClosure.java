/*
 * Carries the permission advice back to the real work: run unpacks the activity, boxed type and
 * join point from state, calls requestCameraPermissionBody and returns null.
 */
package com.lorlano.smallstore.activity.setting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProfileActivityCameraClosure extends AroundClosure {
    public ProfileActivityCameraClosure(Object[] state) {
        super(state);
    }

   @Override
   public Object run(Object[] args) {
        ProfileActivity.requestCameraPermissionBody((ProfileActivity) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
