/*
 * Final screen that shows the session start and end times, read as stored long preferences, with
 * an exit button that finishes the activity and then ends the whole process. Once its views are
 * set up, it wakes every thread waiting on the shared appState.activeFlag monitor. The host
 * activity must implement EndFragmentListener, because onAttach casts to it.
 */
package remotecontrol.host.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Locale;

import remotecontrol.host.R;

import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.RemoteControlManager;

public class EndFragment extends Fragment implements View.OnClickListener {
    public EndFragmentListener listener;
    public RemoteControlManager appState = RemoteControlManager.getInstance();

    /**
     * System.exit(0) terminates the process right after finish is requested, so nothing else in
     * the app runs afterwards.
     */
    public void exitApp() {
        getActivity().finish();
        System.exit(0);
    }

    /**
     * Turns epoch milliseconds into a 24-hour time of day in the default time zone and drops the
     * date. For example, 0 in a UTC zone gives "00:00:00".
     */
    public final String formatTime(long milliseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        String formattedTime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
        return formattedTime;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DeviceUtils.prepareWindow(getActivity());
        DeviceUtils.prepareScreen(getActivity());

        TextView txtStartTime = (TextView) getActivity().findViewById(R.id.txtStartTime);
        TextView txtEndTime = (TextView) getActivity().findViewById(R.id.txtEndTime);
        Button btnExit = (Button) getActivity().findViewById(R.id.btnExit);

        // Read the stored session start and end times
        long startTime = appState.getLongPref(getActivity(), "START_TIME");
        // Both values come from the same preference store under fixed keys.
        long endTime = appState.getLongPref(getActivity(), "END_TIME");

        txtStartTime.setText(formatTime(startTime));
        txtEndTime.setText(formatTime(endTime));

        // Add click handler for buttons
        btnExit.setOnClickListener(this);

        // notifyAll must be called while holding activeFlag's monitor, or it throws
        // IllegalMonitorStateException. It runs after the times are displayed.
        synchronized (appState.activeFlag) {
            Logger.d("HelpU", String.format("[Main] EndFragment started"));
            appState.activeFlag.notifyAll();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnExit:
                exitApp();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_end, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the activity does not implement EndFragmentListener.
        listener = (EndFragmentListener) activity;
    }

    public interface EndFragmentListener {

    }
}
