// Stand-in for Snacky (de.mateware.snacky.Snacky, not served): its builder hands on to Material's
// Snackbar, tinted by type (success, info, warning, error) as Snacky does.
package de.mateware.snacky;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class Snacky {
    public static final int LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE;
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;

    private Snacky() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private View view;
        private CharSequence text = "";
        private int textResId;
        private int duration = Snackbar.LENGTH_SHORT;
        private int actionTextResId;

        Builder() {
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.textResId = 0;
            this.text = text;
            return this;
        }

        public Builder setText(int textResId) {
            this.textResId = textResId;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setActionText(int actionTextResId) {
            this.actionTextResId = actionTextResId;
            return this;
        }

        public Snackbar success() {
            return make(Color.parseColor("#388E3C"));
        }

        public Snackbar info() {
            return make(Color.parseColor("#3F51B5"));
        }

        public Snackbar warning() {
            return make(Color.parseColor("#FFA000"));
        }

        public Snackbar error() {
            return make(Color.parseColor("#D32F2F"));
        }

        private Snackbar make(int backgroundColor) {
            // This stub accepts only a view and throws without one, whereas Snacky can also take
            // the view from an activity given through setActivity.
            if (view == null) {
                throw new IllegalStateException("Snacky needs a view (setView) to show the snackbar on");
            }
            CharSequence message = textResId != 0 ? view.getContext().getText(textResId) : text;
            Snackbar snackbar = Snackbar.make(view, message, duration);
            snackbar.setBackgroundTint(backgroundColor);
            snackbar.setTextColor(Color.WHITE);
            // Snacky lets callers attach an action click listener; this stub has no such setter,
            // so its action button can only dismiss the bar.
            if (actionTextResId != 0) {
                CharSequence action = view.getContext().getText(actionTextResId);
                // Snackbar dismisses itself after the action's click listener has run.
                snackbar.setAction(action, v -> { });
                snackbar.setActionTextColor(Color.WHITE);
            }
            return snackbar;
        }
    }
}
