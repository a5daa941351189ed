package fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.telritix.tinis.SharedPrefManagerNew;

import java.util.ArrayList;
import java.util.List;

import recyclerads.RecyclerViewAdapter;

/**
 * The free plan's posted list: FragmentPosts' list, empty text and tap to PostAnalyticActivity,
 * with an ad in every ITEMS_PER_AD-th row as in FragmentSchedulesWithAds.
 */
public class FragmentPostsWithAds extends FragmentPosts {

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    List<Object> list_items;

    public static FragmentPostsWithAds newInstance(String param1, String param2) {
        FragmentPostsWithAds fragment = new FragmentPostsWithAds();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentPostsWithAds() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        set_adapter_with_ads();
        return view;
    }

    /**
     * FragmentPosts reloads its list and clears the posted flag, so the flag is read first to know
     * whether the ads must be put in again.
     */
    @Override
    public void onResume() {
        boolean reloaded = SharedPrefManagerNew.getInstance(getActivity()).getPosted()
                && SharedPrefManagerNew.getInstance(getActivity()).getPostIdentType().contains("now");
        super.onResume();
        if (reloaded) {
            set_adapter_with_ads();
        }
    }

    /**
     * Puts FragmentPosts' loaded posts and an ad at 0, ITEMS_PER_AD, 2 * ITEMS_PER_AD, ... in one
     * list, the spacing RecyclerViewAdapter reads.
     */
    private void set_adapter_with_ads() {
        if (allProducts.size() > 0) {
            list_items = new ArrayList<Object>(allProducts);
            for (int i = 0; i <= list_items.size(); i += FragmentSchedulesWithAds.ITEMS_PER_AD) {
                NativeExpressAdView adView = new NativeExpressAdView(getActivity());
                adView.setAdUnitId(AD_UNIT_ID);
                list_items.add(i, adView);
            }
            productView.setAdapter(new RecyclerViewAdapter(getActivity(), list_items));
            load_ads();
        }
    }

    /**
     * Sized once the list is laid out, so its width is known.
     */
    private void load_ads() {
        final List<Object> items = list_items;
        productView.post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());

                for (int i = 0; i < items.size(); i += FragmentSchedulesWithAds.ITEMS_PER_AD) {
                    NativeExpressAdView adView = (NativeExpressAdView) items.get(i);
                    if (adView.getAdSize() == null) {
                        adView.setAdSize(new AdSize((int) (productView.getWidth() / density), (int) height));
                        adView.loadAd(new AdRequest.Builder().build());
                    }
                }
            }
        });
    }
}
