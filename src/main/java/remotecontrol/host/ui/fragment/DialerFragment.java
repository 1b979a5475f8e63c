/*
 * Keypad screen where the user types a numeric ID, checks its length and passes it to the host
 * activity to place a call. Every button goes through onClick. appendDigit keeps the field within
 * the limit for the format that DeviceUtils.isShortIdFormat selects, and adds a space separator in
 * the long format. submitNumber validates the ID, then dial strips the separator, parses it, shows
 * a progress dialog and calls listener.placeCall. The activity reports the outcome back through
 * handleConnectResult or handleErrorCode. Any pending accessCode in the shared
 * RemoteControlManager is typed in once and then cleared.
 */
package remotecontrol.host.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import remotecontrol.host.R;
import remotecontrol.host.ui.AnySupportCustomDialogFragment;
import remotecontrol.host.ui.CustomContextMenu;
import remotecontrol.host.ui.KoinoProgressDialogFragment;
import remotecontrol.host.ui.MainActivity;

import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.RemoteControlManager;

public class DialerFragment extends Fragment implements View.OnClickListener {
    /**
     * The host activity, cast in onAttach; all navigation, calling and cancelling go through it.
     */
    public DialerListener listener;
    public AnySupportCustomDialogFragment messageDialog;
    public KoinoProgressDialogFragment progressDialog;
    public CustomContextMenu settingsMenu;
    public final String LOG_TAG = "HelpU";
    public final int REQUEST_SETTINGS = 1;
    /**
     * Null until onViewCreated runs, so any method that touches the field needs the view to exist
     * first.
     */
    public EditText numberField = null;
    /**
     * Process-wide singleton, so accessCode, cryptEnabled and defaultFlag are shared with other
     * screens.
     */
    public RemoteControlManager appState = RemoteControlManager.getInstance();

    /**
     * Inserts at the cursor, not at the end, and moves the cursor past what was inserted. Input
     * beyond the length limit is silently dropped.
     */
    public final void appendDigit(String digit) {
        if (DeviceUtils.isShortIdFormat()) {
            // short format: at most 4 characters
            if (numberField.length() < 4) {
                int cursorPos = numberField.getSelectionStart();
                StringBuffer buffer = new StringBuffer(numberField.getText()
                        .toString());
                buffer.insert(cursorPos, digit);
                numberField.setText(buffer.toString());
                numberField.setSelection(cursorPos + 1);
            }
        } else {
            // long format: 6 digits with a separator after the third
            if (numberField.length() < 7) {
                int cursorPos = numberField.getSelectionStart();
                StringBuffer buffer = new StringBuffer(numberField.getText()
                        .toString());
                // The separator is added together with the fourth digit. For example, with "123"
                // and the cursor at 3, pressing 4 gives "123 4" and moves the cursor to 5.
                if (numberField.length() == 3) {
                    buffer.insert(cursorPos, " " + digit);
                    numberField.setText(buffer.toString());
                    numberField.setSelection(cursorPos + 2);
                } else {
                    buffer.insert(cursorPos, digit);
                    numberField.setText(buffer.toString());
                    numberField.setSelection(cursorPos + 1);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DeviceUtils.prepareWindow(getActivity());
        DeviceUtils.prepareScreen(getActivity());

        Button btnNumber0 = (Button) getActivity().findViewById(R.id.btn0);
        Button btnNumber1 = (Button) getActivity().findViewById(R.id.btn1);
        Button btnNumber2 = (Button) getActivity().findViewById(R.id.btn2);
        Button btnNumber3 = (Button) getActivity().findViewById(R.id.btn3);
        Button btnNumber4 = (Button) getActivity().findViewById(R.id.btn4);
        Button btnNumber5 = (Button) getActivity().findViewById(R.id.btn5);
        Button btnNumber6 = (Button) getActivity().findViewById(R.id.btn6);
        Button btnNumber7 = (Button) getActivity().findViewById(R.id.btn7);
        Button btnNumber8 = (Button) getActivity().findViewById(R.id.btn8);
        Button btnNumber9 = (Button) getActivity().findViewById(R.id.btn9);
        Button btnDelete = (Button) getActivity().findViewById(R.id.btnDelete);
        Button btnSubmit = (Button) getActivity().findViewById(R.id.btnSubmit);
        ImageButton btnClear = (ImageButton) getActivity().findViewById(R.id.btnClear);
        ImageButton btnSettings = (ImageButton) getActivity().findViewById(R.id.btnSettings);
        // Views are looked up through the activity rather than through the view passed in, so they
        // must be reachable from the activity's window.
        numberField = (EditText) getActivity().findViewById(R.id.txtNumber);
        TextView txtHeader = (TextView) getActivity().findViewById(R.id.txtHeader);

        // Add click handler for button to the dialer
        btnNumber0.setOnClickListener(this);
        btnNumber1.setOnClickListener(this);
        btnNumber2.setOnClickListener(this);
        btnNumber3.setOnClickListener(this);
        btnNumber4.setOnClickListener(this);
        btnNumber5.setOnClickListener(this);
        btnNumber6.setOnClickListener(this);
        btnNumber7.setOnClickListener(this);
        btnNumber8.setOnClickListener(this);
        btnNumber9.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnSettings.setOnClickListener(this);

        // Do not show soft keyboard
        numberField.setInputType(EditorInfo.TYPE_NULL);
        numberField.setFocusable(false);
        numberField.setFocusableInTouchMode(false);

        // Fill number field if the appState contains an ID
        if (!appState.accessCode.isEmpty()) {
            // Each character is fed through appendDigit, so a stored ID gets the same length limit
            // and separator as typed input.
            for (int i = 0; i < appState.accessCode.length(); i++) {
                appendDigit(String.valueOf(appState.accessCode.charAt(i)));
            }
            // Cleared so that recreating the view does not type the same ID again.
            appState.accessCode = "";
        }
        // The header string may carry styled colour spans, which are made fully opaque before
        // display.
        txtHeader.setText(makeSpansOpaque(getText(R.string.dialFragmentHeader)));
    }

    /**
     * Text without spans is returned unchanged. Otherwise each foreground colour span is replaced,
     * over the same range with the same flags, by one whose alpha byte is forced to full. For
     * example, 0x80FF0000 becomes 0xFFFF0000.
     */
    public final CharSequence makeSpansOpaque(CharSequence text) {
        if (text instanceof  Spanned) {
            SpannableString spanned = new SpannableString(text);
            int end = spanned.length();
            for(ForegroundColorSpan span : spanned.getSpans(0, end, ForegroundColorSpan.class)) {
                spanned.setSpan(new ForegroundColorSpan(
                        span.getForegroundColor() | 0xFF000000),
                        spanned.getSpanStart(span),
                        spanned.getSpanEnd(span),
                        spanned.getSpanFlags(span));
                // The replacement is added before the old span is removed, so the range is never
                // left without a colour span.
                spanned.removeSpan(span);
            }
            return spanned;
        }
        return text;
    }

    /**
     * Removes the single character before the cursor and does nothing at position 0. In the long
     * format the separator is deleted as its own step. appendDigit only re-adds it when the length
     * is exactly 3.
     */
    public void deleteDigit() {
        int cursorPos = numberField.getSelectionStart();
        if (cursorPos > 0) {
            String string = numberField.getText().toString();
            StringBuffer buffer = new StringBuffer(string);
            buffer.delete(cursorPos - 1, cursorPos);
            numberField.setText(buffer.toString());
            numberField.setSelection(cursorPos - 1);
        }
    }

    public void clearNumber() {
        numberField.setText(null);
    }

    /**
     * The short format needs 4 characters. The long format needs at least 5, such as "123 4", so
     * that at least one digit follows the separator.
     */
    public void submitNumber() {
        String number = numberField.getText().toString();
        if (DeviceUtils.isShortIdFormat()) {
            if (number.equals("") || number.length() < 4) {
                showMessage(getResources().getString(R.string.invalidID));
                return;
            }
        } else {
            if (number.equals("") || number.length() < 5) {
                showMessage(getResources().getString(R.string.invalidID));
                return;
            }
        }
        // Only a number that passed the length check reaches dial from here.
        dial();
    }

    public final void showMessage(String msg) {
        // Skipped when the fragment is not attached, because getResources and the fragment manager
        // need a host.
        if (isAdded() && !isDetached()) {
            // Kept in a field so the anonymous positive listener can dismiss this same dialog.
            messageDialog = new AnySupportCustomDialogFragment.CustomDialogBuilder()
                    .setMessage(msg)
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            messageDialog.dismissAllowingStateLoss();
                        }
                    })
                    .build();
            // Not cancelable, so only the positive button closes the message.
            messageDialog.setCancelable(false);
            if (getActivity() != null) {
                messageDialog.show(getActivity().getSupportFragmentManager(), "");
            }
        }
    }

    public final void showProgress() {
        // Stored in a field so the connect and error handlers can dismiss it later.
        progressDialog = new KoinoProgressDialogFragment(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling empties the field, closes the dialog and tells the activity to abort
                // the pending call.
                numberField.setText("");
                progressDialog.dismissAllowingStateLoss();
                listener.onCancel();
            }
        });
        if (getActivity() != null) {
            progressDialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }


    /**
     * Two options, each dismissing the menu before asking the activity to navigate, to either the
     * settings screen or the settings info screen.
     */
    public final void showSettingsMenu() {
        settingsMenu = new CustomContextMenu();
        settingsMenu.setFirstOptionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsMenu.dismissAllowingStateLoss();
                listener.onNavigate(MainActivity.FragmentId.FRAGMENT_SETTING);
            }
        });
        settingsMenu.setSecondOptionListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsMenu.dismissAllowingStateLoss();
                listener.onNavigate(MainActivity.FragmentId.FRAGMENT_SETTING_INFO);
            }
        });
        settingsMenu.show(getParentFragmentManager(), "");
    }

    /**
     * Assumes at least 4 characters, which the substring calls need. In the long format, character
     * 3 (the separator) is cut out, so "123 456" becomes 123456. In the short format the whole
     * text is parsed, so "0123" becomes 123.
     */
    public void  dial() {
        int id;
        String number = numberField.getText().toString();
        // the ID without the separator after the third digit
        String strippedId = number.substring(0, 3) + number.substring(4, number.length());
        String fullId = number;
        if (DeviceUtils.isShortIdFormat()) {
            fullId = number.substring(0, number.length());
            id = Integer.valueOf(fullId);
        } else {
            id = Integer.valueOf(strippedId);
        }

        // The progress dialog is shown before the call is requested, so a fast result can still
        // find it and dismiss it.
        showProgress();
        listener.placeCall(id);
    }

    /**
     * The progress dialog is always dismissed. Then 0 navigates to the connected screen and 1
     * shows a connection error. Any other value only closes the dialog.
     */
    public void handleConnectResult(int connectResult) {
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
        }
        switch (connectResult) {
            case 0:
                listener.onNavigate(MainActivity.FragmentId.FRAGMENT_CONNECTED);
                break;
            case 1:
                showMessage(getResources().getString(R.string.errorConnecting));
                break;
        }
    }

    public void handleErrorCode(int errorCode) {
        // The field is emptied for every code, including 0.
        numberField.setText("");
        switch (errorCode) {
            case 1:
                if (progressDialog != null) {
                    progressDialog.dismissAllowingStateLoss();
                }
                showMessage(getResources().getString(R.string.errorConnecting));
                break;
            case 2:
                if (progressDialog != null) {
                    progressDialog.dismissAllowingStateLoss();
                }
                showMessage(getResources().getString(R.string.ServBusy));
                break;
            case 4:
                if (progressDialog != null) {
                    progressDialog.dismissAllowingStateLoss();
                }
                showMessage(getResources().getString(R.string.licenseError));
                break;
            // Code 0 leaves the progress dialog open.
            case 0:
                /* Nothing is to be done here */
                break;
            // Unlisted codes, such as 3, are reported as a connection error.
            default:
                if (progressDialog != null) {
                    progressDialog.dismissAllowingStateLoss();
                }
                showMessage(getResources().getString(R.string.errorConnecting));
        }
    }

    @Override
    public void onClick(View view) {
        // Maps each keypad button to its action. Views without a listed ID are ignored.
        switch (view.getId()) {
            case R.id.btn0:
                appendDigit("0");
                break;
            case R.id.btn1:
                appendDigit("1");
                break;
            case R.id.btn2:
                appendDigit("2");
                break;
            case R.id.btn3:
                appendDigit("3");
                break;
            case R.id.btn4:
                appendDigit("4");
                break;
            case R.id.btn5:
                appendDigit("5");
                break;
            case R.id.btn6:
                appendDigit("6");
                break;
            case R.id.btn7:
                appendDigit("7");
                break;
            case R.id.btn8:
                appendDigit("8");
                break;
            case R.id.btn9:
                appendDigit("9");
                break;
            case R.id.btnDelete:
                deleteDigit();
                break;
            case R.id.btnSubmit:
                submitNumber();
                break;
            case R.id.btnClear:
                clearNumber();
                break;
            case R.id.btnSettings:
                showSettingsMenu();
                break;
                default:
                    break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for request code 1 are handled. super is still called for every code.
        final int REQUEST_SYSTEM_ALERT_WINDOW = 1;
        switch (requestCode) {
            case REQUEST_SYSTEM_ALERT_WINDOW:
                if (Settings.canDrawOverlays(getActivity())) {
                    // defaultFlag becomes true only when overlay permission is granted and
                    // encryption is enabled. Every other case sets it to false.
                    if (appState.cryptEnabled == true) {
                        appState.defaultFlag = true;
                        Logger.d(LOG_TAG, "[Main] SYSTEM_ALERT_WINDOW Permission is allowd");
                    } else {
                        appState.defaultFlag = false;
                        Logger.d(LOG_TAG, "[Main] SYSTEM_ALERT_WINDOW Permission is not allowd");
                    }
                } else {
                    appState.defaultFlag = false;
                    Logger.d(LOG_TAG, "[Main] SYSTEM_ALERT_WINDOW Permission is not allowd");
                }

                try {
                    // A short pause on the calling thread before dialling.
                    Thread.sleep(100);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }

                // Dials with whatever the field holds, whatever the result code is.
                dial(); // placeCall
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialer, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the activity does not implement DialerListener.
        listener = (DialerListener) activity;
    }

    /**
     * Callbacks the host activity provides: screen navigation, placing a call with the parsed ID,
     * and cancelling a pending call.
     */
    public interface DialerListener {
        void onNavigate(MainActivity.FragmentId id);
        void placeCall(int id);
        void onCancel();
    }
}
