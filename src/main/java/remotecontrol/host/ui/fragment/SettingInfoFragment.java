/*
 * Shows the version-info screen. It fills two text views from RemoteControlManager, one with the
 * app name and one with the add-on's version name. The homepage button opens the configured URL
 * with a VIEW intent. The back button and goBack both hand the back action to the host activity
 * through BackListener instead of navigating to a page themselves.
 */
package remotecontrol.host.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import remotecontrol.host.R;

import unnamed.DeviceUtils;
import unnamed.RemoteControlManager;

public class SettingInfoFragment extends Fragment implements View.OnClickListener {
    public BackListener listener;
    public RemoteControlManager settings = RemoteControlManager.getInstance();

    public interface BackListener {
        void onBackRequested();
    }


    // Lifecycle ===========================================================================================================================================================================================
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement BackListener.
        listener = (BackListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        DeviceUtils.setupScreen(getActivity());
        DeviceUtils.setupContentScreen(getActivity());
        TextView tvHelpVersion = (TextView) getActivity().findViewById(R.id.tvHelpVersion);
        TextView tvAddOnVersion = (TextView) getActivity().findViewById(R.id.tvAddOnVersion);
        Button btnHomepage = (Button) getActivity().findViewById(R.id.btnHomepage);
        ImageButton btnBack = (ImageButton) getActivity().findViewById(R.id.btnBack);

        btnHomepage.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        // The help-version view shows getAppName's value, and the add-on view shows the add-on's
        // version name. Both are read each time the view is created.
        tvHelpVersion.setText(settings.getAppName(getActivity()));
        tvAddOnVersion.setText(settings.getAddonVersionName(getActivity()));
    }

    // Public methods ======================================================================================================================================================================================
    public void goBack() {
        // The host activity decides which page comes next.
        listener.onBackRequested();
    }

    // click event =========================================================================================================================================================================================
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHomepage: {
                // Unlike IntroFragment's help link, this intent is started without first checking
                // that an activity can handle it.
                String webUrl = getString(R.string.homepage_url);

                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(webUrl));
                startActivity(intent);
                break;
            }

            case R.id.btnBack: {
                goBack();
                break;
            }
        }
    }
}
