/*
 * Runs a @Permission method right away when nothing is missing. Otherwise it starts
 * PermissionRequestActivity and decides in its callback whether to run the method or a refusal
 * handler. The outcome therefore arrives after the woven call has already returned.
 */
package com.lorlano.permission.core;

import android.content.Context;

import com.lorlano.permission.annotation.Permission;
import com.lorlano.permission.annotation.PermissionCanceled;
import com.lorlano.permission.annotation.PermissionDenied;

import org.aspectj.lang.ProceedingJoinPoint;

import java.lang.reflect.Method;

/**
 * Around advice for @Permission methods (the call sites are woven by hand): proceeds once every
 * permission is granted, else calls the target's @PermissionCanceled / @PermissionDenied method.
 */
public class TimPermissionAspect {
    /**
     * One shared instance, handed out by aspectOf.
     */
    private static final TimPermissionAspect instance = new TimPermissionAspect();

    public static TimPermissionAspect aspectOf() {
        return instance;
    }

    public void aroundJointPoint(final ProceedingJoinPoint joinPoint, final Permission permission) throws Throwable {
        final Object target = joinPoint.getThis();
        // The advised object must be a Context such as an Activity, otherwise this cast throws.
        Context context = (Context) target;
        // Only the permissions not yet granted are asked for.
        String[] missing = PermissionRequestActivity.missing(context, permission.value());
        if (missing.length == 0) {
            joinPoint.proceed();
            return;
        }
        // The woven call returns here at once, and the method body runs later only if the user
        // grants.
        PermissionRequestActivity.request(context, missing, permission.requestCode(),
                new PermissionRequestActivity.OnResult() {
                    @Override
                    public void onResult(boolean granted, boolean denied) {
                        try {
                            if (granted) {
                                joinPoint.proceed();
                            } else {
                                // The flag picks the handler kind; the annotation's requestCode
                                // picks which handlers run.
                                callHandler(target, denied, permission.requestCode());
                            }
                        } catch (Throwable t) {
                            // Wraps any Throwable from the method or a handler, because onResult
                            // cannot throw checked exceptions.
                            throw new RuntimeException(t);
                        }
                    }
                });
    }

    private static void callHandler(Object target, boolean denied, int requestCode) throws Exception {
        // getDeclaredMethods sees only the target's own class, not inherited handlers.
        for (Method method : target.getClass().getDeclaredMethods()) {
            int code;
            if (denied && method.isAnnotationPresent(PermissionDenied.class)) {
                code = method.getAnnotation(PermissionDenied.class).requestCode();
            } else if (!denied && method.isAnnotationPresent(PermissionCanceled.class)) {
                code = method.getAnnotation(PermissionCanceled.class).requestCode();
            } else {
                continue;
            }
            // Every matching method is invoked with no arguments.
            if (code == requestCode) {
                // setAccessible lets private handlers be called.
                method.setAccessible(true);
                method.invoke(target);
            }
        }
    }
}
