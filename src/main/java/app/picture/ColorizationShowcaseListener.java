package app.picture;

import android.content.SharedPreferences;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

/**
 * Marks the colorization showcase as seen. onSequenceCanceled and onSequenceFinish store the same flag,
 * so whichever fires persists it; onSequenceStep does nothing.
 */
public final class ColorizationShowcaseListener implements TapTargetSequence.Listener {
    public final SharedPreferences prefs;
    public ColorizationShowcaseListener(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onSequenceCanceled(TapTarget showcaseView) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("showcase_picture_loader_colorization", true);
        edit.apply();
    }

    @Override
    public void onSequenceFinish() {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("showcase_picture_loader_colorization", true);
        edit.apply();
    }

    @Override
    public void onSequenceStep(TapTarget showcaseView, boolean flag) {

    }
}
