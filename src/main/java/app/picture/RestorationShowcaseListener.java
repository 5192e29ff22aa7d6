package app.picture;

import android.content.SharedPreferences;

import c.d.a.c_2;
import c.d.a.d.b;

/**
 * Marks the restoration showcase as seen. Callbacks a and b store the same flag, so whichever
 * fires persists it; c does nothing.
 */
public final class RestorationShowcaseListener implements b {
    public final SharedPreferences prefs;

    public RestorationShowcaseListener(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void a(c_2 showcaseView) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("showcase_picture_loader_restoration", true);
        edit.apply();
    }

    @Override
    public void b() {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("showcase_picture_loader_restoration", true);
        edit.apply();
    }

    @Override
    public void c(c_2 showcaseView, boolean flag) {

    }
}
