/*
 * Builds a message dialog with one, two or three buttons: callers chain CustomDialogBuilder
 * setters, build() hands the builder to the fragment constructor, and onCreateDialog later creates
 * a plain Dialog and lets bindViews pick a layout from the copied button count. The bound positive
 * and negative Button views are kept in fields so clickPositive can press the positive one from
 * code. The window has no title, a transparent background and keeps the screen on while showing.
 */
package remotecontrol.host.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import remotecontrol.host.R;

/**
 * Dialog with a message and one to three buttons, configured through CustomDialogBuilder. Every
 * value is copied from the builder once, in the constructor, so builder changes made after build()
 * are not seen.
 */
public class AnySupportCustomDialogFragment extends DialogFragment {
    public String positiveText;
    public String neutralText;
    public String negativeText;
    public String message;
    public View.OnClickListener positiveListener;
    public View.OnClickListener neutralListener;
    public View.OnClickListener negativeListener;
    public Button positiveButton;
    public Button negativeButton;
    /**
     * Number of button setter calls copied from the builder; bindViews switches on it, so it
     * counts calls, not distinct buttons.
     */
    public int layoutType;

    /** Android's, when it recreates the dialog: the listeners are gone then, so the dialog closes. */
    public AnySupportCustomDialogFragment() {
    }

    /**
     * Reads every value through the builder's static getters, so a null builder fails with a
     * NullPointerException at the first one.
     */
    public AnySupportCustomDialogFragment(CustomDialogBuilder builder) {
        this.layoutType = CustomDialogBuilder.getLayoutType(builder);
        this.positiveText = CustomDialogBuilder.getPositiveText(builder);
        this.neutralText = CustomDialogBuilder.getNeutralText(builder);
        this.negativeText = CustomDialogBuilder.getNegativeText(builder);
        this.message = CustomDialogBuilder.getMessage(builder);
        this.positiveListener = CustomDialogBuilder.getPositiveListener(builder);
        this.neutralListener = CustomDialogBuilder.getNeutralListener(builder);
        this.negativeListener = CustomDialogBuilder.getNegativeListener(builder);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means Android is restoring the fragment after recreation;
        // dismissAllowingStateLoss works even once state has been saved, where a plain dismiss
        // could throw IllegalStateException.
        if (savedInstanceState != null) {
            this.dismissAllowingStateLoss();
        }
        // Execution still goes on after that dismiss, so a restored fragment builds a dialog from
        // its empty fields: layoutType is 0 and bindViews sets no content view. getActivity needs
        // the fragment to be attached here.
        Dialog dialog = new Dialog(this.getActivity());
        // Window features have to be requested before a content view is set, which is why this
        // runs before bindViews calls setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.bindViews(dialog);
        return dialog;
    }

    /**
     * The layout depends on how many buttons the builder was given, not on which ones. A count of 1
     * binds the single-button layout with only the positive button. A count of 2 binds the
     * two-button layout with positive and negative. A count of 3 binds the three-button layout
     * with positive, neutral and negative. A count of 0, or 4 and above, binds no content view.
     */
    public final void bindViews(Dialog dialog) {
        switch (this.layoutType) {
            case 1:
                dialog.setContentView(R.layout.dialog_one_button);
                TextView messageTextView = dialog.findViewById(R.id.dialog_single_message);
                messageTextView.setText(this.message);
                this.positiveButton = dialog.findViewById(R.id.dialog_single_button);
                // With no positiveText the button keeps the label from the layout.
                if (this.positiveButton != null && this.positiveText != null) {
                    this.positiveButton.setText(this.positiveText);
                }

                this.positiveButton.setOnClickListener(this.positiveListener);
                break;
            case 2:
                dialog.setContentView(R.layout.dialog_two_buttons);
                TextView messageTextView1 = dialog.findViewById(R.id.dialog_message);
                messageTextView1.setText(this.message);
                this.positiveButton = dialog.findViewById(R.id.dialog_button_positive);
                this.negativeButton = dialog.findViewById(R.id.dialog_button_negative);
                if (this.positiveButton != null && this.positiveText != null) {
                    this.positiveButton.setText(this.positiveText);
                }

                this.positiveButton.setOnClickListener(this.positiveListener);
                if (this.negativeButton != null && this.negativeText != null) {
                    this.negativeButton.setText(this.negativeText);
                }

                this.negativeButton.setOnClickListener(this.negativeListener);
                break;
            case 3:
                dialog.setContentView(R.layout.dialog_three_buttons);
                TextView choiceTextView = dialog.findViewById(R.id.dialog_message);
                choiceTextView.setText(this.message);
                this.positiveButton = dialog.findViewById(R.id.dialog_button_positive);
                Button neutralButton = dialog.findViewById(R.id.dialog_button_neutral);
                this.negativeButton = dialog.findViewById(R.id.dialog_button_negative);
                // A null text leaves the layout's own label on that button.
                if (this.positiveText != null) {
                    this.positiveButton.setText(this.positiveText);
                }
                if (this.neutralText != null) {
                    neutralButton.setText(this.neutralText);
                }
                if (this.negativeText != null) {
                    this.negativeButton.setText(this.negativeText);
                }
                this.positiveButton.setOnClickListener(this.positiveListener);
                neutralButton.setOnClickListener(this.neutralListener);
                this.negativeButton.setOnClickListener(this.negativeListener);
        }

    }

    /**
     * Does nothing until bindViews has bound a layout, since positiveButton is assigned only
     * there, and also when layoutType is 0 or above 3; otherwise performClick runs
     * positiveListener as a tap would.
     */
    public void clickPositive() {
        if (this.positiveButton != null) {
            this.positiveButton.performClick();
        }

    }

    /**
     * Every button setter adds one to layoutType, and so does a listener setter whose button has no
     * listener yet. For example, setPositiveButton then setNegativeButton gives 2. Adding
     * setNeutralButton makes it 3. setPositiveButton followed by setPositiveListener stays at 1.
     */
    public static class CustomDialogBuilder {
        public String positiveText = null;
        public String neutralText = null;
        public String negativeText = null;
        public String message = null;
        public View.OnClickListener positiveListener = null;
        public View.OnClickListener neutralListener = null;
        public View.OnClickListener negativeListener = null;
        // Incremented for every button set; selects the one-, two- or three-button layout.
        public int layoutType = 0;

        public CustomDialogBuilder() {
        }

        /**
         * The fragment's constructor reads the builder only through these static accessors, one
         * per field.
         */
        public static int getLayoutType(CustomDialogBuilder builder) {
            return builder.layoutType;
        }

        public static String getPositiveText(CustomDialogBuilder builder) {
            return builder.positiveText;
        }

        public static String getNeutralText(CustomDialogBuilder builder) {
            return builder.neutralText;
        }

        public static String getNegativeText(CustomDialogBuilder builder) {
            return builder.negativeText;
        }

        public static String getMessage(CustomDialogBuilder builder) {
            return builder.message;
        }

        public static View.OnClickListener getPositiveListener(CustomDialogBuilder builder) {
            return builder.positiveListener;
        }

        public static View.OnClickListener getNeutralListener(CustomDialogBuilder builder) {
            return builder.neutralListener;
        }

        public static View.OnClickListener getNegativeListener(CustomDialogBuilder builder) {
            return builder.negativeListener;
        }

        /**
         * The message does not count toward layoutType; a builder with only a message keeps 0 and
         * its dialog gets no content view.
         */
        public AnySupportCustomDialogFragment.CustomDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Calling this twice adds two, so the count 2 picks the two-button layout even though no
         * negative button was given; its negative button then shows the layout's label and gets a
         * null listener.
         */
        public AnySupportCustomDialogFragment.CustomDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            ++this.layoutType;
            return this;
        }

        /**
         * This changes only the listener; it raises the layout count only when none was set.
         */
        public AnySupportCustomDialogFragment.CustomDialogBuilder setPositiveListener(View.OnClickListener listener) {
            if (this.positiveListener == null) {
                ++this.layoutType;
            }
            this.positiveListener = listener;
            return this;
        }

        /**
         * The neutral values are bound only by the three-button layout. With setPositiveButton and
         * setNeutralButton alone the count is 2, so the two-button layout shows and the neutral
         * text and listener are never used.
         */
        public AnySupportCustomDialogFragment.CustomDialogBuilder setNeutralButton(String text, View.OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            ++this.layoutType;
            return this;
        }

        public AnySupportCustomDialogFragment.CustomDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            ++this.layoutType;
            return this;
        }

        /**
         * Same rule as setPositiveListener. Passing null leaves the field null, so the next call
         * raises the count again: setNegativeListener(null) twice gives 2. setPositiveButton then
         * setNegativeListener gives 2 with negativeText null, so the negative button keeps the
         * layout's label.
         */
        public AnySupportCustomDialogFragment.CustomDialogBuilder setNegativeListener(View.OnClickListener listener) {
            if (this.negativeListener == null) {
                ++this.layoutType;
            }
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each call creates a new fragment from the builder's current values, and the builder
         * keeps its count, so further setters on it add to the same total.
         */
        public AnySupportCustomDialogFragment build() {
            return new AnySupportCustomDialogFragment(this);
        }
    }
}
