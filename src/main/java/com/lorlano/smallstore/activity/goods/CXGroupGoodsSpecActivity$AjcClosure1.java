/*
 * AspectJ around-closure: when the permission aspect proceeds, it runs requestCameraPermission's
 * body with the activity, the unboxed int type and the join point held in its state array.
 */
package com.lorlano.smallstore.activity.goods;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CXGroupGoodsSpecActivity$AjcClosure1 extends AroundClosure {
   public CXGroupGoodsSpecActivity$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      CXGroupGoodsSpecActivity.requestCameraPermission_aroundBody0((CXGroupGoodsSpecActivity)state[0], Conversions.intValue(state[1]), (JoinPoint)state[2]);
      return null;
   }
}
