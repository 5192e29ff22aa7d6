package app.picture;

import android.content.SharedPreferences;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

/**
 * Marks the restoration showcase as seen. onSequenceCanceled and onSequenceFinish store the same flag,
 * so whichever fires persists it; onSequenceStep does nothing.
 */
public final class RestorationShowcaseListener implements TapTargetSequence.Listener {
    public final SharedPreferences prefs;

    public RestorationShowcaseListener(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onSequenceCanceled(TapTarget showcaseView) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("showcase_picture_loader_restoration", true);
        edit.apply();
    }

    @Override
    public void onSequenceFinish() {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("showcase_picture_loader_restoration", true);
        edit.apply();
    }

    @Override
    public void onSequenceStep(TapTarget showcaseView, boolean flag) {

    }
}
