/*
 * Shows a file-transfer prompt with a message, a positive and a negative button and an optional
 * check box, configured through FiletransferDialogBuilder. build() passes the builder to the
 * constructor, which copies its fields; onCreateDialog then makes an untitled, transparent Dialog
 * that keeps the screen on, and bindViews fills the single dialog_filetransfer layout. The button
 * fields let clickPositive press the positive button from code, and isCheckBoxChecked reads the
 * box from the live dialog.
 */
package remotecontrol.host.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import remotecontrol.host.R;

public class AnySupportFiletransferDialogFragment extends DialogFragment {
    public String positiveText;
    public String negativeText;
    public String message;
    public String checkBoxText;
    public View.OnClickListener positiveListener;
    public View.OnClickListener negativeListener;
    public Button positiveButton;
    public Button negativeButton;
    /**
     * Decides whether the check box is visible; false by default, so the box is hidden unless
     * setCheckBox(true, ...) was called.
     */
    public boolean checkBoxShown = false;

    /** Android's, when it recreates the dialog: the listeners are gone then, so the dialog closes. */
    public AnySupportFiletransferDialogFragment() {
    }

    /**
     * Copies values once; setters called on the builder after build() do not reach this fragment.
     */
    public AnySupportFiletransferDialogFragment(AnySupportFiletransferDialogFragment.FiletransferDialogBuilder builder) {
        this.positiveText = AnySupportFiletransferDialogFragment.FiletransferDialogBuilder.getPositiveText(builder);
        this.negativeText = AnySupportFiletransferDialogFragment.FiletransferDialogBuilder.getNegativeText(builder);
        this.message = AnySupportFiletransferDialogFragment.FiletransferDialogBuilder.getMessage(builder);
        this.checkBoxText = AnySupportFiletransferDialogFragment.FiletransferDialogBuilder.getCheckBoxText(builder);
        this.positiveListener = AnySupportFiletransferDialogFragment.FiletransferDialogBuilder.getPositiveListener(builder);
        this.negativeListener = AnySupportFiletransferDialogFragment.FiletransferDialogBuilder.getNegativeListener(builder);
        this.checkBoxShown = AnySupportFiletransferDialogFragment.FiletransferDialogBuilder.isCheckBoxShown(builder);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore after recreation the fragment dismisses itself without risking an
        // IllegalStateException, yet the method goes on to build and return a dialog from its
        // default fields, with checkBoxShown false.
        if (savedInstanceState != null) {
            this.dismissAllowingStateLoss();
        }
        Dialog dialog = new Dialog(this.getActivity());
        // Requested before bindViews calls setContentView, as window features must be.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.bindViews(dialog);
        return dialog;
    }

    public final void bindViews(Dialog dialog) {
        // The layout is fixed here: both buttons are bound on every call, whatever the builder
        // set.
        dialog.setContentView(R.layout.dialog_filetransfer);
        TextView messageTextView = dialog.findViewById(R.id.filetransfer_message);
        messageTextView.setText(this.message);
        this.positiveButton = dialog.findViewById(R.id.filetransfer_button_positive);
        this.negativeButton = dialog.findViewById(R.id.filetransfer_button_negative);
        // A null text keeps the layout's label; a null listener clears any click listener on the
        // button.
        if (this.positiveButton != null && this.positiveText != null) {
            this.positiveButton.setText(this.positiveText);
        }

        this.positiveButton.setOnClickListener(this.positiveListener);
        if (this.negativeButton != null && this.negativeText != null) {
            this.negativeButton.setText(this.negativeText);
        }

        this.negativeButton.setOnClickListener(this.negativeListener);
        CheckBox checkBox = dialog.findViewById(R.id.filetransfer_checkbox_all);
        if (this.checkBoxShown) {
            checkBox.setText(this.checkBoxText);
        } else {
            // GONE, not INVISIBLE, so the hidden box takes no space in the layout.
            checkBox.setVisibility(View.GONE);
        }

    }

    /**
     * This reads the user's current choice from the check box view itself. It therefore reflects
     * clicks made after the dialog opened, and it is separate from the builder's checkBoxShown flag.
     */
    public boolean isCheckBoxChecked() {
        // requireDialog throws IllegalStateException when the fragment has no dialog, for example
        // before onCreateDialog or after the fragment is destroyed; a hidden box is still found
        // and its checked state returned.
        return ((CheckBox)this.requireDialog().findViewById(R.id.filetransfer_checkbox_all)).isChecked();
    }

    public void clickPositive() {
        // positiveButton is assigned only in bindViews, so before the dialog is created this call
        // is ignored.
        if (this.positiveButton != null) {
            this.positiveButton.performClick();
        }

    }

    /**
     * Plain holder for the dialog's values; unlike CustomDialogBuilder it keeps no button count,
     * since the layout does not depend on one.
     */
    public static class FiletransferDialogBuilder {
        public String positiveText;
        public String negativeText;
        public String message;
        public String checkBoxText;
        public View.OnClickListener positiveListener;
        public View.OnClickListener negativeListener;
        public boolean checkBoxShown;

        public FiletransferDialogBuilder() {
        }

        /**
         * Static accessors used by the fragment's constructor to copy each field.
         */
        public static String getPositiveText(AnySupportFiletransferDialogFragment.FiletransferDialogBuilder builder) {
            return builder.positiveText;
        }

        public static String getNegativeText(AnySupportFiletransferDialogFragment.FiletransferDialogBuilder builder) {
            return builder.negativeText;
        }

        public static String getMessage(AnySupportFiletransferDialogFragment.FiletransferDialogBuilder builder) {
            return builder.message;
        }

        public static String getCheckBoxText(AnySupportFiletransferDialogFragment.FiletransferDialogBuilder builder) {
            return builder.checkBoxText;
        }

        public static View.OnClickListener getPositiveListener(AnySupportFiletransferDialogFragment.FiletransferDialogBuilder builder) {
            return builder.positiveListener;
        }

        public static View.OnClickListener getNegativeListener(AnySupportFiletransferDialogFragment.FiletransferDialogBuilder builder) {
            return builder.negativeListener;
        }

        public static boolean isCheckBoxShown(AnySupportFiletransferDialogFragment.FiletransferDialogBuilder builder) {
            return builder.checkBoxShown;
        }

        public AnySupportFiletransferDialogFragment.FiletransferDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Sets only the listener; positiveText is left as it is, null unless the public field was
         * assigned, in which case bindViews keeps the layout's label.
         */
        public AnySupportFiletransferDialogFragment.FiletransferDialogBuilder setPositiveListener(View.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public AnySupportFiletransferDialogFragment.FiletransferDialogBuilder setNegativeListener(View.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /**
         * shown decides whether the box is visible. text is the label, which is applied only
         * when shown is true.
         */
        public AnySupportFiletransferDialogFragment.FiletransferDialogBuilder setCheckBox(boolean shown, String text) {
            this.checkBoxShown = shown;
            this.checkBoxText = text;
            return this;
        }

        /**
         * Each call yields a separate fragment from the current values, so one builder can produce
         * several.
         */
        public AnySupportFiletransferDialogFragment build() {
            return new AnySupportFiletransferDialogFragment(this);
        }
    }
}
