package tm.veriloft.ertir.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import tm.veriloft.ertir.R;
import tm.veriloft.ertir.android.Hoard;

/**
 * The preference screen. It writes the default SharedPreferences file, which Hoard reads too (App
 * starts Remember on it); the ringtone, picked outside the screen, is stored through Hoard here.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    private static final int RINGTONE_PICKER = 4100;

    private Preference ringtonePreference;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        ringtonePreference = findPreference(Hoard.NOTIFICATIONS_RINGTONE);
        ringtonePreference.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, preference.getTitle());
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            String current = getRingtone();
            // An empty value means silent, which the picker shows as no selection.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, current.length() == 0 ? null : Uri.parse(current));
            startActivityForResult(intent, RINGTONE_PICKER);
            return true;
        });
        setRingtoneSummary(getRingtone());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RINGTONE_PICKER && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null pick is "silent", stored as an empty string.
            String ringtone = uri == null ? "" : uri.toString();

            Hoard.setString(Hoard.NOTIFICATIONS_RINGTONE, ringtone);
            setRingtoneSummary(ringtone);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String getRingtone() {
        return Hoard.getString(Hoard.NOTIFICATIONS_RINGTONE, Hoard.NOTIFICATIONS_RINGTONE_DEFAULT);
    }

    private void setRingtoneSummary(String ringtone) {
        if (ringtone.length() == 0) {
            ringtonePreference.setSummary(R.string.preferences_ringtone_silent);
            return;
        }
        // The title lookup asks the media provider; if it cannot answer, the uri itself is shown.
        String title = null;
        try {
            Ringtone tone = RingtoneManager.getRingtone(getActivity(), Uri.parse(ringtone));
            if (tone != null) title = tone.getTitle(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ringtonePreference.setSummary(title != null ? title : ringtone);
    }
}
