/*
 * Builds the payment-choice buttons and sends their clicks back to the host activity, which must
 * be a PaySelectActivity because every handler casts getActivity() to it. Before wiring the WeChat
 * button, it registers the app with the WeChat API. If the WeChat app is not installed, it shows a
 * toast and greys out and disables that button. Cancel finishes the host activity without starting
 * any payment.
 */
package com.pritevo.anycam.v12.wxapi;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pritevo.anycam.v12.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PaySelectActivityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_pay_select, container,
                false);
        
        view.findViewById(R.id.btn_stripe_pay).setOnClickListener(
        		new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((PaySelectActivity)getActivity()).stripePay();
					}
				});
        
        IWXAPI wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        
        if (!wxApi.isWXAppInstalled()) {
        	Toast.makeText(getActivity(), R.string.promt_wechat_install, Toast.LENGTH_SHORT).show();
        	
        	// A disabled button delivers no clicks, so the listener set below never fires when
        	// WeChat is absent.
        	view.findViewById(R.id.btn_wechat_pay).setEnabled(false);
        	view.findViewById(R.id.btn_wechat_pay).setBackgroundColor(getResources().getColor(R.color.line_gray));
        }
        
        view.findViewById(R.id.btn_wechat_pay).setOnClickListener(
        		new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((PaySelectActivity)getActivity()).wechatPay();
					}
				});
        
        view.findViewById(R.id.btn_cancel_pay).setOnClickListener(
        		new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
        
        return view;
    }//end onCreateView
}
