package com.quadera;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * Robolectric with the app's httpclient: org.apache.http is taken from the class path, not from
 * android-all. Each test starts as a new app process does: the app's static state (the shared
 * database helper, the signed-in account, the shown tab) back at its first values.
 */
public class KexTestRunner extends RobolectricTestRunner {
    private Set<Thread> threadsBefore;

    public KexTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        threadsBefore = Thread.getAllStackTraces().keySet();
        ClassLoader app = bootstrappedMethod.getDeclaringClass().getClassLoader();
        reset(app, "com.quadera.sqlite.KEXDatabase", "db", null);
        reset(app, "com.quadera.MainActivity", "currFragTag", "");
        reset(app, "com.quadera.MainActivity", "mTraAccount", null);
        reset(app, "com.quadera.MainActivity", "mCode", "");
        reset(app, "com.quadera.MainActivity", "mTradeFlag", "");
        reset(app, "com.quadera.ui.stock.TradeActivity", "mCode", "");
        reset(app, "com.quadera.ui.stock.TradeActivity", "mTradeFlag", "");
    }

    /**
     * Waits up to 10 s for the worker threads that the test's screens started, so that none posts
     * its answer into the next test's start, where the app is not yet set up.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        super.afterTest(method, bootstrappedMethod);
        long end = System.currentTimeMillis() + 10000;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!threadsBefore.contains(t) && t.getName().startsWith("Thread-"))
                try {
                    t.join(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
    }

    private static void reset(ClassLoader app, String className, String field, Object value) throws Exception {
        Field f = app.loadClass(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
