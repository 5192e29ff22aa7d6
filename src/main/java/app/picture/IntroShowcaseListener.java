package app.picture;

import android.content.SharedPreferences;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

/**
 * Marks the intro showcase as seen. onSequenceCanceled and onSequenceFinish store the same flag,
 * so whichever fires persists it; onSequenceStep does nothing.
 */
public final class IntroShowcaseListener implements TapTargetSequence.Listener {
    public final SharedPreferences prefs;
    public IntroShowcaseListener(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onSequenceCanceled(TapTarget showcaseView) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("showcase_colorized_intro_109", true);
        edit.apply();
    }

    @Override
    public void onSequenceFinish() {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean("showcase_colorized_intro_109", true);
        edit.apply();
    }

    @Override
    public void onSequenceStep(TapTarget showcaseView, boolean flag) {

    }
}
