/*
 * Stands in for LinkedIn's sign-in screen (the LinkedIn app that the SDK's LISessionManager opens for
 * a result). Not an SDK class: the one local member consents at once; the screen returns a token for
 * the requested scope from networks.LinkedInNetwork and closes.
 */
package networks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LinkedInSignInActivity extends Activity {

    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_EXPIRES_ON = "expires_on";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinkedInNetwork.Grant_info grant = LinkedInNetwork.get().sign_in(getIntent().getStringExtra(EXTRA_SCOPE));
        Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, grant.token);
        data.putExtra(EXTRA_EXPIRES_ON, grant.expires_on);
        setResult(RESULT_OK, data);
        finish();
    }
}
