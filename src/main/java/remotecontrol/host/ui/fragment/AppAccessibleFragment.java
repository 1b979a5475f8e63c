/*
 * Inflates the accessibility screen and, once its view exists, runs DeviceUtils.prepareDevice and
 * then prepareAccess on the host activity before creating an AccessibilityHelper for it. The host
 * activity is cast to AppAccessibleCallback in onAttach, and notifyListener forwards to its
 * onNotify.
 */
package remotecontrol.host.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import remotecontrol.host.R;

import unnamed.AccessibilityHelper;
import unnamed.DeviceUtils;

public class AppAccessibleFragment extends Fragment implements View.OnClickListener {

	AppAccessibleCallback listener;
	private AccessibilityHelper accessibilityHelper;

	public interface AppAccessibleCallback {
		void onNotify();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_app_accessible, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		DeviceUtils.prepareDevice(this.getActivity());
		DeviceUtils.prepareAccess(this.getActivity());

		// Created after both DeviceUtils calls, with the same host activity.
		accessibilityHelper = new AccessibilityHelper(this.getActivity());
			
		onViewReady();
	}
	
	private void onViewReady(){
		

	}


	@Override
	public void onClick(View view) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast throws ClassCastException if the host activity does not implement
		// AppAccessibleCallback.
		listener = (AppAccessibleCallback) activity;
	}

	/**
	 * Valid only once onAttach has stored the listener; before that listener is null and this call
	 * throws.
	 */
	public void notifyListener() {
		listener.onNotify();
	}
}
