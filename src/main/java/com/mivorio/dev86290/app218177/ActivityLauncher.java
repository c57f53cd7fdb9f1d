/*
 * Starts screens for a host activity, always through ActivityLifecycleTracker.execute with an
 * IntentStarter rather than directly. startIntent passes a ready Intent. launchActivityByName
 * resolves a class in the activity's package by its simple name and starts it when it is an
 * Activity, otherwise taking the reflective path below.
 */
package com.mivorio.dev86290.app218177;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void startIntent(Activity activity, Intent intent) {
        ActivityLifecycleTracker.getInstance();
        ActivityLifecycleTracker.execute(activity, new IntentStarter(activity, intent));
    }

    public static void launchActivityByName(Activity activity, String simpleActivityName, String title) {
        // The class name joins the package name and the simple name with a dot, e.g. package
        // com.example.app and name Settings give com.example.app.Settings.
        String name = activity.getPackageName() + "." + simpleActivityName;

        try {
            Class clazz = Class.forName(name);
            if (Activity.class.isAssignableFrom(clazz)) {
                Intent intent = new Intent(activity, clazz);
                // With CLEAR_TOP, if the target already runs in the task, the activities above it
                // are finished and it is brought forward instead of a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLifecycleTracker.getInstance();
                ActivityLifecycleTracker.execute(activity, new IntentStarter(activity, intent));
            } else {
                // A class that is not an Activity is instantiated, and every declared method named
                // runIntent is called with the activity. Analytics are recorded once for each call
                // that succeeds.
                Object target = clazz.newInstance();
                Method[] methods = clazz.getDeclaredMethods();
                int index = 0;

                for (int count = methods.length; index < count; ++index) {
                    Method method = methods[index];
                    if (method.getName().equals("runIntent")) {
                        try {
                            method.invoke(target, activity);
                            Analytics.trackActivity(title);
                        } catch (InvocationTargetException e) {
                            // An exception thrown inside runIntent skips the analytics call for
                            // that method only, and the loop goes on to the next declared method.
                            continue;
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // An unknown class name ends the call quietly: nothing is started and nothing reaches
            // the caller.
            String message = "Unknown class '" + name + "' for '" + title + "\' activity.";
        } catch (InstantiationException e) {
            ;
        } catch (IllegalAccessException e) {
            ;
        }

    }
}
