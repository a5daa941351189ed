/*
 * Stands in for com.linkedin.platform.listeners.ApiListener of the LinkedIn Mobile SDK: receives the
 * answer of one APIHelper request.
 */
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIApiError;

public interface ApiListener {

    void onApiSuccess(ApiResponse apiResponse);

    void onApiError(LIApiError liApiError);
}
