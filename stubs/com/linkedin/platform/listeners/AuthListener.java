/*
 * Stands in for com.linkedin.platform.listeners.AuthListener of the LinkedIn Mobile SDK: told how a
 * sign-in started by LISessionManager.init ended.
 */
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIAuthError;

public interface AuthListener {

    void onAuthSuccess();

    void onAuthError(LIAuthError error);
}
