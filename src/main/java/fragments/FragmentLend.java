package fragments;

import android.support.v4.app.Fragment;

/**
 * Page of MainActivity's alternative tab bar, which nothing opens: only newInstance is called.
 */
public class FragmentLend extends Fragment {

    public static FragmentLend newInstance(String param1, String param2) {
        return new FragmentLend();
    }
}
