package com.zenvinex.gestures;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start on its host here: Robolectric's sandbox is only set up by its JUnit runner, so
 * JUnitCore runs the AppStart scenario from a plain main().
 *   mvn -B test-compile exec:exec@start
 */
public final class RoboMain {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.aClass(AppStart.class));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
