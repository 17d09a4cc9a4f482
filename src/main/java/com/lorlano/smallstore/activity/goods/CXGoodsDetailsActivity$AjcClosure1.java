/*
 * Holds the arguments of one requestCameraPermission call so the permission aspect can run that
 * method's body later; run reads the activity, the int type and the join point back out in that
 * order.
 */
package com.lorlano.smallstore.activity.goods;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CXGoodsDetailsActivity$AjcClosure1 extends AroundClosure {
    public CXGoodsDetailsActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        CXGoodsDetailsActivity.requestCameraPermission_aroundBody0((CXGoodsDetailsActivity) state[0], Conversions.intValue(state[1]), (JoinPoint) state[2]);
        return null;
    }
}
