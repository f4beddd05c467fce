package nl.fenrato.tefilot;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Its values are stored in the default shared preferences, where
 * ServiceActivity reads them.
 */
public class MyPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys defined in R.xml.preferences must match the ones the tests set, such as
        // text_size, font_type and is_man.
        addPreferencesFromResource(R.xml.preferences);
    }
}
