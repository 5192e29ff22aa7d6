package app.picture;

import android.content.SharedPreferences;

import c.d.a.c_2;
import c.d.a.d.b;

/**
 * Marks the intro showcase as seen. Callbacks a and b store the same flag, so whichever fires
 * persists it; c does nothing.
 */
public final class IntroShowcaseListener implements b {
    public final SharedPreferences prefs;
    public IntroShowcaseListener(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void a(c_2 showcaseView) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("showcase_colorized_intro_109", true);
        edit.apply();
    }

    @Override
    public void b() {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("showcase_colorized_intro_109", true);
        edit.apply();
    }

    @Override
    public void c(c_2 showcaseView, boolean flag) {

    }
}
