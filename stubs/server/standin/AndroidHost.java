// Stand-in for the Android host's start of the app's process, which Robolectric does only in part: a test runner
// that gives each test a new process (the app's singletons gone, as after a restart), with the store stand-in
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

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Class<?> process = sandbox.bootstrappedClass(AppProcess.class);
        process.getMethod("beforeApplication").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        process.getMethod("afterApplication").invoke(null);
    }
}
