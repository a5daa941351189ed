/*
 * Shows the three VIP plan prices stored in shared preferences, each followed by the stored
 * currency code. A tap on a plan button becomes a local intent_billing broadcast carrying that
 * plan's product id under key_sku_id. Nothing here carries out a purchase; that is left to
 * whichever local receiver is registered for that action.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telritix.tinis.R;
import com.telritix.tinis.SharedPrefManagerNew;

public class FragmentVIPPlan extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    TextView tv_vip_1,tv_vip_3,tv_vip_12;

    /**
     * Factory that stores both strings in the arguments Bundle, and onCreate reads them back from
     * it.
     */
    public static FragmentVIPPlan newInstance(String param1, String param2) {
        FragmentVIPPlan fragment = new FragmentVIPPlan();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vip_plan, container, false);

            // Each price is shown as a space, the price, a space and the code. With price 4.99 and
            // code EUR the text becomes " 4.99 EUR".
            String currency_code=SharedPrefManagerNew.getInstance(getActivity()).get_price_currency();


            tv_vip_1= (TextView) view.findViewById(R.id.tv_price_1_month);
            tv_vip_1.setText(" "+ SharedPrefManagerNew.getInstance(getActivity()).get_vip_1month()+" "+currency_code);

            tv_vip_3= (TextView) view.findViewById(R.id.tv_price_3_months);
            tv_vip_3.setText(" "+SharedPrefManagerNew.getInstance(getActivity()).get_vip_3month()+" "+currency_code);


            tv_vip_12= (TextView) view.findViewById(R.id.tv_price_12_months);
            tv_vip_12.setText(" "+ SharedPrefManagerNew.getInstance(getActivity()).get_vip_12month()+" "+currency_code);


            //12 months
            Button btn_plan_12_months = (Button) view.findViewById(R.id.btn_vip_12);
            // The three product ids are sent exactly as written and differ in shape (12months,
            // 3_months, 1month), so a receiver has to match these exact strings.
            btn_plan_12_months.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendIntentToActivity("com.vip.12months");
                }
            });

            //3 months
            Button btn_plan_3_months= (Button) view.findViewById(R.id.btn_vip_3);
            btn_plan_3_months.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendIntentToActivity("com.vip.3_months");
                }
            });

            //1 months
            Button btn_plan_1_months= (Button) view.findViewById(R.id.btn_vip_1);
            btn_plan_1_months.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendIntentToActivity("com.vip.1month");
                }
            });

        return view;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app process see it. If
     * none is registered at that moment, the tap has no effect.
     */
    private void sendIntentToActivity(final String sku_id_purchase){
        Intent intent = new Intent("intent_billing");
        intent.putExtra("key_sku_id",sku_id_purchase);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

}
