/*
 * Withdrawal screen: the user enters an amount and it is sent as a withdrawal for one partner
 * account. On creation, the partner id comes either from the Action's arg3, with the partner
 * picker hidden, or from the first entry of a partner list in the Action's obj. Choosing another
 * partner reloads both the bank details and the balance for that id. The loaded balance fills the
 * input hint and the "cash all" value, and it caps the amount on submit. A successful withdrawal
 * posts an event on the default EventBus.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.api.AccountApi;
import co.pelvozo.pay.bean.AccountInfo;
import co.pelvozo.pay.bean.Action;
import co.pelvozo.pay.bean.BankInfo;
import co.pelvozo.pay.bean.SubPartner;
import co.pelvozo.pay.callback.ResultCallback;
import co.pelvozo.pay.event.Event;
import co.pelvozo.pay.util.Logger;
import co.pelvozo.pay.util.StatusBarUtils;
import co.pelvozo.pay.util.DialogHelper;
import co.pelvozo.pay.view.PartnerView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 账户提现
 */
public class WithdrawFragment extends BaseFragment {

    View rootView;

    /**
     * The id used by every request on this screen. It is set in onCreateView and replaced each
     * time a partner is picked, so later requests use the latest choice.
     */
    String partnerId;

    EditText amountInput;

    PartnerView partnerView;

    TextView withdrawToView;

    private Toolbar toolbar2;

    /**
     * Stays 0 until account info loads. While it is 0, "cash all" fills in "0.0" and submit skips
     * the maximum check.
     */
    private float balance = 0;

    /**
     * Shared by the submit button and the "cash all" text. Any other view id does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txtCashAll:
                    // Fills in the last loaded balance as text, e.g. a balance of 12.5f gives
                    // "12.5", so the user can withdraw it all.
                    amountInput.setText(String.valueOf(balance));
                    break;
                case R.id.btnSubmit:
                    submitWithdraw();
                    break;
            }
        }
    };

    /**
     * Fetches the balance for the current partnerId. On success it stores the balance and puts it
     * into the hint text; on failure it shows a generic amount hint and leaves balance as it was.
     * This request shows no loading indicator of its own.
     */
    private void loadAccountInfo() {
        AccountApi api = AccountApi.getInstance(getContext());
        api.getAccountInfo(partnerId, new ResultCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo item) {
                // The balance arrives as a string and is parsed here. submitWithdraw later
                // compares the typed amount with it.
                balance = Float.valueOf(item.getBalanceAmount());
                String text = getString(R.string.account_withdraw_hint);
                text = Logger.replacePlaceholders(text, new String[]{item.getBalanceAmount()});
                amountInput.setHint(text);
            }
            @Override
            public void onFailure(String code, String message) {
                amountInput.setHint(R.string.account_withdraw_amount_input);
            }
        });
    }

    /**
     * Loads the bank account linked to partnerId and shows a masked form of it in the "withdraw
     * to" line. The loading dialog opened here is closed in both callbacks.
     */
    private void loadBankInfo() {
        showDefaultLoading();
        AccountApi api = AccountApi.getInstance(getContext());
        api.getBankInfo(partnerId, "", new ResultCallback<BankInfo>() {
            @Override
            public void onSuccess(BankInfo item) {
                dismissLoading();
                String number = item.getAccount_no();
                // Without an account number, both placeholders get empty strings and a toast tells
                // the user no account is set. The screen is still shown.
                if( TextUtils.isEmpty(number) ){
                    number = Logger.replacePlaceholders(getString(R.string.account_withdraw_to), new String[]{"",""});
                    withdrawToView.setText( number );
                    DialogHelper.showToastById(getContext(), R.string.account_withdraw_no_account);
                } else {
                    // Replaces the first four characters with asterisks, e.g. "12345678" becomes
                    // "****5678" and "1234" becomes "****". A number shorter than four characters
                    // keeps all its characters behind "****".
                    if( number.length()>=4 ){
                        number = "****" + number.substring(4);
                    } else {
                        number = "****" + number;
                    }
                    number = Logger.replacePlaceholders(getString(R.string.account_withdraw_to), new String[]{item.getBank(), number});
                    withdrawToView.setText( number );
                }
            }

            @Override
            public void onFailure(String code, String message) {
                dismissLoading();
                DialogHelper.showToast(getContext(), message);
            }
        });
    }

    /**
     * Checks the typed amount, then sends it. Empty, non-numeric or non-positive input stops with a
     * toast before any request is made.
     */
    private void submitWithdraw() {
        String amount = amountInput.getText().toString();
        if( TextUtils.isEmpty(amount) ){
            DialogHelper.showToastById(getContext(), R.string.account_withdraw_amount_input);
            return;
        }
        Float f;
        try {
            f = Float.valueOf(amount);
        } catch (NumberFormatException e) {
            // A lone "." or other text that is no number.
            DialogHelper.showToastById(getContext(), R.string.account_withdraw_amount_input);
            return;
        }
        if( f<=0 ){
            DialogHelper.showToastById(getContext(), R.string.account_withdraw_amount_input);
            return;
        }

        // The upper bound applies only once a positive balance is known. With balance 100, an
        // input of 150 is refused, while with balance still 0 any positive amount passes on to the
        // request.
        if( balance > 0 && f > balance ){
            DialogHelper.showToastById(getContext(), R.string.account_withdraw_max);
            return;
        }

        showDefaultLoading();
        AccountApi api = AccountApi.getInstance(getContext());
        // The amount is sent as the text the user typed, not as the parsed Float. For example,
        // "10.50" is sent as "10.50".
        api.drawDeposits(partnerId, amount, new ResultCallback<String>() {
            @Override
            public void onSuccess(String item) {
                dismissLoading();
                DialogHelper.showToastById(getContext(), R.string.account_withdraw_success);
                // Posts Event 1005 on the default EventBus so subscribers elsewhere can react to
                // the completed withdrawal. This screen does not reload its own balance.
                EventBus.getDefault().post(new Event(1005));
            }

            @Override
            public void onFailure(String code, String message) {
                dismissLoading();
                DialogHelper.showToast(getContext(), message);
            }
        });
    }


    /**
     * Inflates the layout, picks the partner id from the Action, wires the click handlers and then
     * starts both loads. The views must be found before the loads start, because their callbacks
     * write to amountInput and withdrawToView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_withdraw, container, false);
        toolbar2 = (Toolbar) rootView.findViewById(R.id.toolbar);
        StatusBarUtils.initStatusBar(getActivity());
        StatusBarUtils.adjustToolbar(getContext(), toolbar2);
        // The Action comes from FragmentFactory.create, which attaches it as this fragment's
        // argument.
        Action action = (Action)getActionArg();
        amountInput = (EditText) rootView.findViewById(R.id.edtAmount);
        withdrawToView = (TextView) rootView.findViewById(R.id.txtWithdrawTo);
        partnerView = (PartnerView) rootView.findViewById(R.id.partner);

        // A null obj means a single fixed partner given by arg3. Otherwise obj must be a non-empty
        // List of SubPartner.
        if( action.obj == null) {
            partnerId = action.arg3;
            partnerView.setVisibility(View.GONE);
        } else {
            partnerView.setVisibility(View.VISIBLE);
            List<SubPartner> list = (List<SubPartner>)action.obj;
            partnerView.setData(list, null, new PartnerView.OnPartnerSelectListener() {
                @Override
                public void onSelected(String id) {
                    partnerId = id;
                    loadBankInfo();
                    loadAccountInfo();
                }
            });
            // Starts with the first partner in the list. The select listener only updates
            // partnerId and reloads when the user makes a choice.
            partnerId = list.get(0).getClientId();
        }
        rootView.findViewById(R.id.btnSubmit).setOnClickListener( clickListener );
        rootView.findViewById(R.id.txtCashAll).setOnClickListener( clickListener );
        toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back on the toolbar closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        // Both loads run right away for the initial partnerId. Their callbacks may arrive in
        // either order.
        loadBankInfo();
        loadAccountInfo();
        return rootView;
    }

}
