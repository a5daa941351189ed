package dataadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the main screen, in the order they are added.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * FragmentPagerAdapter finds an already added page by this id. MainActivity sets a new adapter
     * with other fragments after a purchase; an id per fragment makes the pager show those instead
     * of the previous adapter's pages kept in the FragmentManager.
     */
    @Override
    public long getItemId(int position) {
        return mFragmentList.get(position).hashCode();
    }
}
