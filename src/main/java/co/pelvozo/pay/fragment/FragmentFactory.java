/*
 * Builds the screen fragment for a numeric index carried in an Action. The switch maps each known
 * index to a newly created fragment; index 1000 goes through MainFragment.newInstance() and every
 * other match uses a plain constructor. After creation, the same Action is attached to the
 * fragment as its argument, so the fragment can read its inputs from it later. An index with no
 * case yields null and nothing is attached. Indices 1013 and 1040 both lead to
 * PaymentAnalyzeFragment.
 */
package co.pelvozo.pay.fragment;

import co.pelvozo.pay.bean.Action;

public class FragmentFactory {
    /**
     * Shortcut for callers that have only an index. It wraps the index in a new Action and passes
     * it to create, so the fragment's argument is that fresh Action, e.g. createByIndex(1016)
     * gives a WithdrawFragment whose Action has fragIndex 1016.
     */
    public static BaseFragment createByIndex( int frag ){
        return create( new Action(frag) );
    }

    /**
     * Returns a new fragment on every call, never a shared one, with the given Action attached as
     * its argument. It returns null when action.fragIndex matches no case. Callers must check for
     * null before showing the result.
     */
    public static BaseFragment create(Action action) {
        // Only fragIndex selects the fragment. Any other data in the Action is passed along
        // untouched for the fragment to use.
        int index = action.fragIndex;
        BaseFragment fragment = null;
        switch( index ){
            case 1005:
                fragment = new LoginNewFragment();
                break;
            // Index 1000 is the only case that uses a factory method rather than a constructor.
            // Whatever setup newInstance does still runs before the Action is attached below.
            case 1000:
                fragment = MainFragment.newInstance();
                break;
            case 1007:
                fragment = new ReceiptFragment();
                break;
            case 1008:
                fragment = new GenCodeFragment();
                break;
            case 1012:
                fragment = new PartnerQrCodeFragment();
                break;
            case 1013:
                fragment = new PaymentAnalyzeFragment();
                break;
            case 1035:
                fragment = new TransactionFilterFragment();
                break;
            case 1010:
                fragment = new TransactionUKFragment();
                break;
            case 1011:
                fragment = new PayDetailFragment();
                break;
            case 3003:
                fragment = new RefundPasswordVerifyFragment();
                break;
            case 3004:
                fragment = new RefundPasswordResetFragment();
                break;
            case 2020:
                fragment = new SettlementFilterFragment();
                break;
            case 1017:
                fragment = new SettlementListUKFragment();
                break;
            case 1034:
                fragment = new SettlementDetailFragment();
                break;
            case 1014:
                fragment = new StatisticCustomerFragment();
                break;
            case 1015:
                fragment = new AccountRecordFragment();
                break;
            case 1016:
                fragment = new WithdrawFragment();
                break;
            case 1018:
                fragment = new CouponFragment();
                break;
            case 1038:
                fragment = new CouponInfoFragment();
                break;
            case 1019:
                fragment = new CouponWriteOffFragment();
                break;
            case 1020:
                fragment = new CouponListFragment();
                break;
            case 1006:
                fragment = new ActivityInfoFragment();
                break;
            case 1002:
                fragment = new PromotionFragment();
                break;
            case 1003:
                fragment = new MessageFragment();
                break;
            case 1021:
                fragment = new MessageInfoFragment();
                break;
            case 1004:
                fragment = new MyFragment();
                break;
            case 1022:
                fragment = new MyPartnerNewFragment();
                break;
            case 1023:
                fragment = new MyPartnerModifyFragment();
                break;
            case 1024:
                fragment = new MySurchargeFragment();
                break;
            case 1025:
                fragment = new MyBankNewFragment();
                break;
            // Five-digit indices such as 10251 are separate cases, not sub-ranges of 1025. The
            // switch matches the exact value only, so 10251 never reaches the 1025 case.
            case 10251:
                fragment = new MyBankUpdateFragment();
                break;
            case 1026:
                fragment = new MySettingsFragment();
                break;
            case 2010:
                fragment = new MyUpdateFragment();
                break;
            case 1027:
                fragment = new MyPasswordModifyFragment();
                break;
            case 1028:
                fragment = new MyLanguageFragment();
                break;
            case 1029:
                fragment = new MySettingsAboutFragment();
                break;
            case 1030:
                fragment = new MySettingsInformationFragment();
                break;
            // The 10301 to 10307 indices all map to distinct settings fragments. Their order in
            // the switch has no effect, because each case ends in break and the values do not
            // overlap.
            case 10301:
                fragment = new MySettingsLoginFragment();
                break;
            case 10307:
                fragment = new MySettingsLegalDocFragment();
                break;
            case 10302:
                fragment = new MySettingsChangeEmailFragment();
                break;
            case 10303:
                fragment = new MySettingsVerifyCodeFragment();
                break;
            case 10304:
                fragment = new MySettingsChangePhoneFragment();
                break;
            case 10305:
                fragment = new MySettingsResetPinOneFragment();
                break;
            case 10306:
                fragment = new MySettingsResetPinTwoFragment();
                break;
            // Indices 10400 to 10403 each select one step of the password change screens by exact
            // match.
            case 10400:
                fragment = new MyPasswordModifyByPhoneFragment();
                break;
            case 10401:
                fragment = new MyPasswordModifyByEmailFragment();
                break;
            case 10402:
                fragment = new MyPasswordModifyVerityCodeFragment();
                break;
            case 10403:
                fragment = new MyPasswordModifyNewFragment();
                break;
            case 1031:
                fragment = new CustomH5Fragment();
                break;
            case 1032:
                fragment = new PDFViewFragment();
                break;
            case 4000:
                fragment = new VerifySelectFragment();
                break;
            case 4001:
                fragment = new VerifyCodeFragment();
                break;
            case 4002:
                fragment = new VerifySetPinFragment();
                break;
            case 4003:
                fragment = new VerifyPinLoginFragment();
                break;
            case 3000:
                fragment = new InvoiceAssistantFragment();
                break;
            case 3001:
                fragment = new AboutUsFragment();
                break;
            case 2011:
                fragment = new HomeUKFragment();
                break;
            // Maps to the same fragment class as index 1013. The two indices differ only in the
            // fragIndex stored in the attached Action, which the fragment can read.
            case 1040:
                fragment = new PaymentAnalyzeFragment();
                break;
            case 1041:
                fragment = new CustomerProfileFragment();
                break;
            case 1042:
                fragment = new CustomerProfileDetailFragment();
                break;
            case 1043:
                fragment = new CustomerProfileSearchFragment();
                break;
            case 1044:
                fragment = new GroupBillListFragment();
                break;
            case 1045:
                fragment = new GroupBillOrdersFragment();
                break;
            case 1046:
                fragment = new GroupBillOrdersMoreFragment();
                break;
            case 1047:
                fragment = new StatisticTrendsFragment();
                break;
            case 1048:
                fragment = new UnionBillFragment();
                break;
            case 1036:
                fragment = new FingerPrintFragment();
                break;
            case 3006:
                fragment = new CustomerServiceFragment();
                break;
            case 3005:
                fragment = new MyPaySettingFragment();
                break;
            case 1033:
                fragment = new RPBillFragment();
                break;
            case 1039:
                fragment = new QRCodeLoginFragment();
                break;
            // Any index not listed, including 0 or a negative value, ends here and leaves fragment
            // null.
            default:
                fragment = null;
                break;
        }
        if( fragment != null ){
            // Nothing is attached when no fragment was created.
            fragment.putArgument( action );
        }
        // Null here means the index was unknown. No argument was set in that case.
        return fragment;
    }
}
