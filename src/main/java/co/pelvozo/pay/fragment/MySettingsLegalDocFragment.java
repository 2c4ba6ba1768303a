/*
 * Lists legal documents, and opening one shows its PDF in another page. One shared listener opens
 * Action 1032 and passes the document's address in arg3. For the user agreement and the return
 * policy, the title goes in arg4. The privacy policy takes its title from a string resource
 * through openPageWithTitleRes instead.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.pelvozo.pay.R;
import co.pelvozo.pay.bean.Action;

public class MySettingsLegalDocFragment extends BaseFragment {

    RelativeLayout privacyPolicyRow;
    RelativeLayout userAgreementRow;
    RelativeLayout returnPolicyRow;

    /**
     * One listener serves all three rows and picks the document by the id of the tapped row. A
     * click on any other view does nothing.
     */
    View.OnClickListener legalLinkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Action action = null;
            switch (v.getId()) {
                case R.id.rlUserAgreement:
                    action = new Action(1032);
                    action.what = 1;
                    action.arg3 = "https://legal.example/files/Merchant%20Payment%20Processing%20Agreement.pdf";
                    action.arg4 = MySettingsLegalDocFragment.this.getString(R.string.my_settings_userAgreement);
                    openPage(action);
                    break;
                case R.id.rlPrivacyPolicy:
                    action = new Action(1032);
                    action.arg3 = "https://legal.example/files/Privacy%20Policy.pdf";
                    action.what = 1;
                    // The title comes from a resource here, while the other two rows set arg4
                    // themselves and call openPage.
                    openPageWithTitleRes(action, R.string.acct_privacy_policy);
                    break;
                case R.id.rlReturnAgreement:
                    action = new Action(1032);
                    action.what = 1;
                    action.arg3 = "https://legal.example/files/Return%20Policy.pdf";
                    action.arg4 = MySettingsLegalDocFragment.this.getString(R.string.my_settings_ReturnPolicy);
                    openPage(action);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_settings_legal, container, false);
        setupToolbar(view);
        // Each row must exist in the layout, since the listener is set on it directly.
        privacyPolicyRow = (RelativeLayout) view.findViewById(R.id.rlPrivacyPolicy);
        userAgreementRow = (RelativeLayout) view.findViewById(R.id.rlUserAgreement);
        returnPolicyRow = (RelativeLayout) view.findViewById(R.id.rlReturnAgreement);
        privacyPolicyRow.setOnClickListener(legalLinkListener);
        userAgreementRow.setOnClickListener(legalLinkListener);
        returnPolicyRow.setOnClickListener(legalLinkListener);
        return view;
    }
}
