/*
 * Runs LoginActivity.requestAllBody with the activity and join point held in state when the
 * permission aspect proceeds; run ignores args and returns null.
 */
package com.lorlano.smallstore.activity.login;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestAllClosure extends AroundClosure
{
    public RequestAllClosure(Object[] state)
    {
        super(state);
    }

    @Override
    public Object run(Object[] args)
    {
        LoginActivity.requestAllBody((LoginActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
