/*
 * Increments ChannelStore.version on every change to the preferences it listens to, whatever key
 * changed.
 */
package app.ui2;

public final class PrefsChangeListener implements android.content.SharedPreferences.OnSharedPreferenceChangeListener {
    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(android.content.SharedPreferences sharedPreferences, String str) {
        ChannelStore.version++;
    }
}
