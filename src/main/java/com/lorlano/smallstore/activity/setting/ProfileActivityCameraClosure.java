package com.lorlano.smallstore.activity.setting;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProfileActivityCameraClosure extends AroundClosure {
    public ProfileActivityCameraClosure(Object[] state) {
        super(state);
    }

   @Override
   public Object run(Object[] state) {
        Object[] state2 = this.state;
        ProfileActivity.requestCameraPermissionBody((ProfileActivity) state2[0], Conversions.intValue(state2[1]), (JoinPoint) state2[2]);
        return null;
    }
}
