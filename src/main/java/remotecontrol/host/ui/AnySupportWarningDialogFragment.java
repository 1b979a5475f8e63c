/*
 * Shows a warning dialog with a positive and a negative button, set through WarningDialogBuilder
 * and copied into the fragment by its constructor. onCreateDialog creates an untitled, transparent
 * Dialog that keeps the screen on, then bindViews sets the dialog_warning layout and wires both
 * buttons; the message field is filled from the remote_support_warning string rather than from the
 * builder.
 */
package remotecontrol.host.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import remotecontrol.host.R;

public class AnySupportWarningDialogFragment extends DialogFragment {
    public String positiveText = null;
    public String negativeText = null;
    public String message = null;
    public View.OnClickListener positiveListener = null;
    public View.OnClickListener negativeListener = null;
    public Button positiveButton;
    public Button negativeButton;

    /** Android's, when it recreates the dialog: the listeners are gone then, so the dialog closes. */
    public AnySupportWarningDialogFragment() {
    }

    /**
     * Copies the builder's values once; the message copied here is replaced later in bindViews.
     */
    public AnySupportWarningDialogFragment(AnySupportWarningDialogFragment.WarningDialogBuilder builder) {
        this.positiveText = AnySupportWarningDialogFragment.WarningDialogBuilder.getPositiveText(builder);
        this.negativeText = AnySupportWarningDialogFragment.WarningDialogBuilder.getNegativeText(builder);
        this.message = AnySupportWarningDialogFragment.WarningDialogBuilder.getMessage(builder);
        this.positiveListener = AnySupportWarningDialogFragment.WarningDialogBuilder.getPositiveListener(builder);
        this.negativeListener = AnySupportWarningDialogFragment.WarningDialogBuilder.getNegativeListener(builder);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment dismisses itself with dismissAllowingStateLoss, which
        // unlike dismiss does not throw once state is saved; a dialog is still built and returned
        // below.
        if (savedInstanceState != null) {
            this.dismissAllowingStateLoss();
        }
        Dialog dialog = new Dialog(this.getActivity());
        // Must precede setContentView in bindViews, or the window rejects the feature request.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.bindViews(dialog);
        return dialog;
    }

    public final void bindViews(Dialog dialog) {
        dialog.setContentView(R.layout.dialog_warning);
        // Overwrites whatever the builder supplied, so the builder's message never survives
        // binding; getString needs the fragment to be attached.
        this.message = this.getString(R.string.remote_support_warning);
        // The two buttons are looked up under different id prefixes, dialog_button_positive and
        // warning_button_negative, so both ids must exist in dialog_warning.
        this.positiveButton = dialog.findViewById(R.id.dialog_button_positive);
        // A null text leaves the layout's label, while the listener is set even when null,
        // clearing any listener on the button.
        if (this.positiveButton != null && this.positiveText != null) {
            this.positiveButton.setText(this.positiveText);
        }

        this.positiveButton.setOnClickListener(this.positiveListener);
        this.negativeButton = dialog.findViewById(R.id.warning_button_negative);
        if (this.negativeButton != null && this.negativeText != null) {
            this.negativeButton.setText(this.negativeText);
        }

        this.negativeButton.setOnClickListener(this.negativeListener);
    }

    public static class WarningDialogBuilder {
        public String positiveText = null;
        public String negativeText = null;
        public String message = null;
        public View.OnClickListener positiveListener = null;
        public View.OnClickListener negativeListener = null;

        public WarningDialogBuilder() {
        }

        public static String getPositiveText(AnySupportWarningDialogFragment.WarningDialogBuilder builder) {
            return builder.positiveText;
        }

        public static String getNegativeText(AnySupportWarningDialogFragment.WarningDialogBuilder builder) {
            return builder.negativeText;
        }

        public static String getMessage(AnySupportWarningDialogFragment.WarningDialogBuilder builder) {
            return builder.message;
        }

        public static View.OnClickListener getPositiveListener(AnySupportWarningDialogFragment.WarningDialogBuilder builder) {
            return builder.positiveListener;
        }

        public static View.OnClickListener getNegativeListener(AnySupportWarningDialogFragment.WarningDialogBuilder builder) {
            return builder.negativeListener;
        }

        /**
         * Text and listener are stored together; either may be null, and bindViews treats a null
         * text as keeping the layout's label.
         */
        public AnySupportWarningDialogFragment.WarningDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AnySupportWarningDialogFragment.WarningDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Each call creates a new fragment; the builder keeps its values and can be reused.
         */
        public AnySupportWarningDialogFragment build() {
            return new AnySupportWarningDialogFragment(this);
        }
    }
}
