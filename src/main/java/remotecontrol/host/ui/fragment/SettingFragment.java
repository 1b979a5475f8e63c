/*
 * Shows the settings screen: a save-chat check box backed by RemoteControlManager, a chat-list
 * button, and a back button. The host activity navigates through Navigator. Before showing this
 * screen it should call setPendingPage to record where back leads. goBack either finishes the
 * activity, when the page to return to is the init page, or navigates to the recorded page.
 */
package remotecontrol.host.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import remotecontrol.host.R;
import remotecontrol.host.ui.MainActivity;

import unnamed.DeviceUtils;
import unnamed.RemoteControlManager;

public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * The page back returns to. Only intro, dialer or init are stored; it stays null until an
     * accepted page is set.
     */
    public MainActivity.FragmentId pendingPage;
    public Navigator navigator;
    public RemoteControlManager settings = RemoteControlManager.getInstance();

    public interface Navigator {
        void onNavigate(MainActivity.FragmentId page);
    }

    // Lifecycle ===========================================================================================================================================================================================
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navigator = (Navigator) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DeviceUtils.setupScreen(getActivity());
        DeviceUtils.setupContentScreen(getActivity());
        Button btnChatList = (Button) getActivity().findViewById(R.id.btnChatList);
        ImageButton btnBack = (ImageButton) getActivity().findViewById(R.id.btnBack);
        CheckBox cbSaveChat = (CheckBox) getActivity().findViewById(R.id.cbSaveChat);
        btnChatList.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        // The box is set from the stored value before the listener is attached, so this first
        // setChecked does not write the value back.
        cbSaveChat.setChecked(settings.getSaveChat(getActivity()));
        cbSaveChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Every toggle is saved right away, so the setting survives even if the user
                // leaves without pressing back.
                settings.saveChat(getActivity(), isChecked);
            }
        });
    }

    // Public methods ======================================================================================================================================================================================
    public void setPendingPage(MainActivity.FragmentId page) {
        // Any other page is ignored and the previous value is kept. For example, passing
        // FRAGMENT_SETTING after FRAGMENT_DIALER leaves FRAGMENT_DIALER.
        if (page == MainActivity.FragmentId.FRAGMENT_INTRO || page == MainActivity.FragmentId.FRAGMENT_DIALER || page == MainActivity.FragmentId.FRAGMENT_INIT)
            pendingPage = page;
    }

    public void goBack() {
        // Coming from init means there is no earlier page to return to, so the whole activity is
        // closed.
        if (pendingPage == MainActivity.FragmentId.FRAGMENT_INIT) {
            getActivity().finish();
        } else {
            // If no accepted page was ever recorded, null is passed to the navigator.
            navigator.onNavigate(pendingPage);
        }
    }

    // click event =========================================================================================================================================================================================
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnChatList: {
                navigator.onNavigate(MainActivity.FragmentId.FRAGMENT_CHAT_LIST);
                break;
            }

            case R.id.btnBack: {
                goBack();
                break;
            }
        }
    }
}
