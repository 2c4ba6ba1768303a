/*
 * Shows the about page. It builds the version line by putting Logger.getVersionName's result into
 * the placeholder of the my_settings_about_version string, and sets up no toolbar or listeners.
 */
package co.pelvozo.pay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.pelvozo.pay.R;
import co.pelvozo.pay.util.Logger;

/**
 * 我的-关于Fragment
 */
public class MySettingsAboutFragment extends BaseFragment {

    TextView versionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_settings_about, container, false);
        versionText = ((TextView)view.findViewById(R.id.txtVersion));
        versionText.setText(Logger.replacePlaceholders(getString(R.string.my_settings_about_version), new String[]{Logger.getVersionName(getContext())}));
        return view;
    }

}
