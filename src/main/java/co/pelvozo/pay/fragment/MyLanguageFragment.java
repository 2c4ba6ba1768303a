/*
 * Lets the user choose the app language, stored as a code in SecurePrefs under
 * "app_language_settings_": "0" for system, "1" for simplified Chinese and "2" for English.
 * onCreateView reads the stored code and marks the matching row. A tap applies the code's locale
 * to the app resources, saves it and moves the mark. If the code differs from the one read at
 * creation, MainActivity restarts in a fresh task with a reset-language extra.
 */
package co.pelvozo.pay.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.pelvozo.pay.MainActivity;
import co.pelvozo.pay.R;
import co.pelvozo.pay.util.SecurePrefs;

import java.util.Locale;

public class MyLanguageFragment extends BaseFragment implements View.OnClickListener {
    ImageView systemIcon;
    ImageView chineseIcon;
    ImageView englishIcon;

    /**
     * Read once in onCreateView and never updated afterwards, so every tap compares against the
     * code the page opened with.
     */
    String currentLanguage;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String language;
        switch (id) {
            case R.id.rlSystem:
                language = "0";
                break;
            case R.id.rlChinese:
                language = "1";
                break;
            case R.id.rlEnglish:
                language = "2";
                break;
            default:
                return;
        }

        // Runs even when the tapped row is already selected; the restart is skipped in that case
        // because the code matches currentLanguage.
        applyLanguage(language);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_settings_language, container, false);
        setupToolbar(rootView);
        rootView.findViewById(R.id.rlSystem).setOnClickListener(this);
        rootView.findViewById(R.id.rlChinese).setOnClickListener(this);
        rootView.findViewById(R.id.rlEnglish).setOnClickListener(this);

        systemIcon = (ImageView) rootView.findViewById(R.id.ivSystem);
        chineseIcon = (ImageView) rootView.findViewById(R.id.ivChinese);
        englishIcon = (ImageView) rootView.findViewById(R.id.ivEnglish);

        currentLanguage = SecurePrefs.getSecureValue(getContext(), "app_language_settings_");
        updateLanguageIcons(currentLanguage);
        return rootView;
    }

    private Locale getLocale(String language) {
        if ("1".equals(language)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if ("2".equals(language)) {
            return Locale.ENGLISH;
        } else { //SYSTEM
            // Any other code, including "0" or nothing stored, falls back to the device's system
            // locale.
            return Resources.getSystem().getConfiguration().locale;
        }
    }

    private void updateLanguageIcons(String language) {
        if ("1".equals(language)) {
            systemIcon.setVisibility(View.GONE);
            englishIcon.setVisibility(View.GONE);
            chineseIcon.setVisibility(View.VISIBLE);
        } else if ("2".equals(language)) {
            systemIcon.setVisibility(View.GONE);
            englishIcon.setVisibility(View.VISIBLE);
            chineseIcon.setVisibility(View.GONE);
        } else if ("3".equals(language)) {
            systemIcon.setVisibility(View.GONE);
            englishIcon.setVisibility(View.GONE);
            chineseIcon.setVisibility(View.GONE);
        } else {
            systemIcon.setVisibility(View.VISIBLE);
            englishIcon.setVisibility(View.GONE);
            chineseIcon.setVisibility(View.GONE);
        }
    }

    private void applyLanguage(String language) {
        Locale locale = getLocale(language);
        Resources resources = getContext().getResources();
        Configuration cfg = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Changes the resources' own configuration object, then pushes it back with
        // updateConfiguration so later string lookups use the new locale.
        cfg.locale = locale;
        resources.updateConfiguration(cfg, dm);
        // Saved before the restart so that the relaunched activity can read the new code.
        SecurePrefs.putSecureValue(getContext(), "app_language_settings_", language);
        updateLanguageIcons(language);
        // Example: opened with "0", tapping English ("2") restarts the app, but tapping system
        // again does not.
        if (!language.equals(currentLanguage)) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("EXTRA_ACTION_RESETLANG", "EXTRA_ACTION_RESETLANG");
            // Clearing the task drops existing screens, so every screen is rebuilt under the new
            // locale.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getActivity().startActivity(intent);
        }
    }
}
