/*
 * Part of the local replacements of the social networks (not an SDK class): the sign-in stand-ins
 * sign in at once, with no screen of their own, and hand their result to the asking activity's
 * onActivityResult as the platform would when a started sign-in activity returns.
 */
package networks;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SignInResult {

    private SignInResult() {
    }

    /**
     * Calls the activity's (protected) onActivityResult with RESULT_OK, unless it is destroyed. What
     * the app's own onActivityResult throws is rethrown as it is; a failure to call it is thrown.
     */
    public static void deliver(Activity activity, int request_code, Intent data) throws ReflectiveOperationException {
        if (activity.isDestroyed()) {
            return;
        }
        try {
            Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, request_code, Activity.RESULT_OK, data);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw e;
        }
    }
}
