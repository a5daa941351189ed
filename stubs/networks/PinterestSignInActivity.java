/*
 * Stands in for Pinterest's authorisation screen (the Pinterest app or web page that the PDK's
 * PDKClient.login opens for a result). Not an SDK class: the one local user authorises the app at
 * once; the screen returns a new access token from networks.PinterestNetwork and closes.
 */
package networks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PinterestSignInActivity extends Activity {

    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_TOKEN = "access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = PinterestNetwork.get().sign_in(getIntent().getStringExtra(EXTRA_SCOPE));
        Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, token);
        setResult(RESULT_OK, data);
        finish();
    }
}
