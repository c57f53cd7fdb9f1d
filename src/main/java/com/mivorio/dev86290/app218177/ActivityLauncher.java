package com.mivorio.dev86290.app218177;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Starts activities through ActivityLifecycleTracker instead of calling startActivity directly.
 */
public final class ActivityLauncher {
    public static void startIntent(Activity tag, Intent intent) {
        ActivityLifecycleTracker.getInstance();
        ActivityLifecycleTracker.execute(tag, new IntentStarter(tag, intent));
    }

    public static void launchActivityByName(Activity ctx, String simpleActivityName, String instance) {
        // Names are resolved against the app package, so "Foo" becomes "<package>.Foo".
        String name = ctx.getPackageName() + "." + simpleActivityName;

        try {
            Class clazz = Class.forName(name);
            if (Activity.class.isAssignableFrom(clazz)) {
                Intent intent = new Intent(ctx, clazz);
                // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP.
                intent.addFlags(67108864);
                ActivityLifecycleTracker.getInstance();
                ActivityLifecycleTracker.execute(ctx, new IntentStarter(ctx, intent));
            } else {
                // A class that is not an Activity is instantiated, and every declared method named
                // runIntent is called with ctx. Analytics are recorded once for each call that
                // succeeds.
                Object target = clazz.newInstance();
                Method[] methods = clazz.getDeclaredMethods();
                int index = 0;

                for (int count = methods.length; index < count; ++index) {
                    Method method = methods[index];
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(target, ctx);
                            Analytics.trackActivity(instance);
                        } catch (InvocationTargetException e) {
                            // If one runIntent throws, it is skipped and the remaining matches
                            // still run.
                            continue;
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String message = "Unknown class '" + name + "' for '" + instance + "\' activity.";
        } catch (InstantiationException e) {
            ;
        } catch (IllegalAccessException e) {
            ;
        }

    }
}
