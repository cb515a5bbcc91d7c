// Stand-in for the Android host's start of the app's process, which Robolectric does only in part: a test runner
// that gives each test a new process (the app's singletons and HTTP calls gone, as after a restart), with the store stand-in
// serving before Robolectric creates the Application, and the merged manifest's content providers created after.
package standin;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

public class AndroidHost extends RobolectricTestRunner {

    public AndroidHost(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** AppProcess as the running test's sandbox loads it. */
    private Class<?> process;

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        process = sandbox.bootstrappedClass(AppProcess.class);
        process.getMethod("beforeApplication").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        process.getMethod("afterApplication").invoke(null);
    }

    /**
     * The process ends with the test: its API calls are answered on the main looper, and its other HTTP calls finish
     * (at most 10 s), before Robolectric clears the main looper, so that no answer of this test reaches the next one's
     * main thread.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            process.getMethod("callsAnswered").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end
                && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"))) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
