/*
 * Runs a live chat screen backed by the shared RemoteControlManager singleton. onViewCreated finds
 * the views through the activity, fills in token and session, picks the toggle's visibility,
 * starts the chronometer from state.startTime and replays stored messages from the notifier.
 * Incoming messages arrive through onChatMessage and are posted to the handler before being
 * appended. Typed text goes through onClick to both the screen and the notifier. Leaving goes
 * through the exit dialog, whose positive button calls the host's onChatEnd; closeChat dismisses
 * any open dialogs and finishes the activity.
 */
package remotecontrol.host.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import remotecontrol.host.R;
import remotecontrol.host.ui.AnySupportCustomDialogFragment;
import remotecontrol.host.ui.KoinoProgressDialogFragment;

import unnamed.ChatRecord;
import unnamed.DeviceUtils;
import unnamed.MessageListener;
import unnamed.NotificationSink;
import unnamed.RemoteControlManager;

/**
 * Live chat screen for the current session. It shows the token, session and elapsed time, shows
 * sent messages, appends incoming ones, and lets the user flip screenPaused or leave.
 */
public class ChatFragment extends Fragment implements View.OnClickListener,
		MessageListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Set in onAttach by casting the host activity, so it is null before attach, and a host that
	 * does not implement ChatCallbacks fails there with ClassCastException.
	 */
	ChatCallbacks listener;
	private LinearLayout messageContainer;
	private ScrollView scrollView;
	private EditText messageInput;

	private LayoutInflater inflater;
	/**
	 * Every session value shown here comes from this shared instance: token, session, capture
	 * mode, projectionReady, screenPaused, start time, sessionRestoring and the notifier.
	 */
	private RemoteControlManager state = RemoteControlManager.getInstance();
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment;
	 * onChatMessage posts through it so view changes run on that thread.
	 */
	private Handler handler = new Handler();

	private Chronometer timer;
	private KoinoProgressDialogFragment progressDialog;
	private AnySupportCustomDialogFragment customDialog;

	public interface ChatCallbacks {
		void onChatEnd();

		void onToggle(boolean value);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// appendMessageView inflates rows with this inflater, so it has to be set before
		// loadSavedMessages runs at the end of this method.
		this.inflater = LayoutInflater.from(this.getActivity());

		// These lookups search the activity's whole view hierarchy rather than the view argument.
		messageContainer = (LinearLayout) this.getActivity().findViewById(
				R.id.message_container);
		scrollView = (ScrollView) this.getActivity().findViewById(R.id.chat_scrollview);

		messageInput = (EditText) this.getActivity().findViewById(R.id.chat_input);

		ImageButton sendChat = (ImageButton) this.getActivity().findViewById(
				R.id.chat_send);
		ImageButton closeChat = (ImageButton) this.getActivity().findViewById(
				R.id.chat_exit);
		final ToggleButton toggle = (ToggleButton) this.getActivity().findViewById(
				R.id.chat_toggle);
		timer = (Chronometer) this.getActivity().findViewById(R.id.chronometer);

		sendChat.setOnClickListener(this);
		closeChat.setOnClickListener(this);
		toggle.setOnCheckedChangeListener(this);

		TextView token = (TextView) this.getActivity().findViewById(R.id.chat_token);
		TextView session = (TextView) this.getActivity().findViewById(R.id.chat_session);
		token.setText(state.lastToken);
		session.setText(state.lastSession);

		// The toggle is shown only when capture is permitted. In the two Lollipop capture modes it
		// also needs projectionReady set.
		if (state.captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED
				|| (state.captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP && !state.projectionReady)
				|| (state.captureMode == RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG && !state.projectionReady)) {
			hideToggle();
		} else {
			showToggle();
		}

		// setChecked fires onCheckedChanged here, but isPressed is false, so screenPaused is rewritten
		// and the host is not told.
		if (state.screenPaused.get()) {
			toggle.setChecked(true);
		}

		timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Replaces the chronometer's own text on every tick with the start time and
				// elapsed minutes and seconds.
				timer.setText(formatElapsed());
			}
		});

		// start the timer from the stored base time
		timer.setBase(state.startTime);
		timer.start();
				
		// While sessionRestoring is set, a waiting dialog is shown; cancelling it opens the exit
		// confirmation.
		if (state.sessionRestoring.get()) {
			showProgressDialog();
		}

		// Runs last, after inflater, messageContainer and scrollView are set, because every
		// replayed record goes through appendMessageView.
		loadSavedMessages();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		listener = (ChatCallbacks) activity;
	}

	@Override
	public void onDestroyView() {
		// Stops ticks before the view is torn down, so the tick listener no longer updates the
		// chronometer.
		timer.stop();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		state.notifier.setListener(null);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Paired with setListener(null) in onPause, so notifier holds this fragment only between
		// onResume and onPause.
		state.notifier.setListener(this);
		super.onResume();
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean value) {
		// screenPaused follows every change, including setChecked from onViewCreated and resetToggle.
		// Only user presses reach the host.
		if (view.getId() == R.id.chat_toggle) {
			if (value) {
				state.screenPaused.set(true);

				if (view.isPressed()) {
					listener.onToggle(true);
				}
			} else {
				state.screenPaused.set(false);

				if (view.isPressed()) {// only changes made by the user are reported
					listener.onToggle(false);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.chat_send:
				// Text is taken as typed, so whitespace-only input is not empty and is still sent.
				String text = messageInput.getText().toString();
				// Empty input is ignored. A sent message is shown as type 3 and then stored twice,
				// through sendMessage with 0 and saveEntry with 3.
				if (!text.isEmpty()) {
					addMessage(text, 3);
					state.notifier.sendMessage(text,
							0);
					state.notifier.saveEntry(text, 3);
					// The input is cleared only after a non-empty message has been shown and
					// handed to the notifier.
					messageInput.setText("");
				}
				break;
			case R.id.chat_exit:
				showExitDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * Lets the host open the same confirmation dialog as the exit button.
	 */
	public void requestExit() {
		showExitDialog();
	}

	/**
	 * Unchecking here clears screenPaused but never calls onToggle, because the change is not a press.
	 */
	public void resetToggle() {
		((ToggleButton) this.getActivity().findViewById(R.id.chat_toggle)).setChecked(false);
	}

	/**
	 * Formats device-local time as 24-hour HH:mm:ss, for example 14:05:09, using a new formatter
	 * on each call.
	 */
	public String getCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

		return sdf.format(calendar.getTime());
	}

	/**
	 * New messages are stamped with the current time, while loadSavedMessages passes each record's
	 * stored time straight to appendMessageView.
	 */
	public void addMessage(String message, int type) {
		appendMessageView(message, getCurrentTime(), type);
	}

	/**
	 * Maps type 1 to the left layout, 2 to other, 3 to right and 4 to a divider; any other type
	 * adds no row but still scrolls. Each row is inflated against a throwaway RelativeLayout with
	 * attachToRoot false, so its layout attributes are resolved without attaching it there.
	 */
	private void appendMessageView(String message, String time,
			int type) {
		View view;
		switch (type) {
		case 4:
			view = inflater.inflate(R.layout.fragment_chat_item_divider,
					new RelativeLayout(this.getActivity()), false);
			((TextView) view.findViewById(R.id.chat_item_message))
					.setText(message);
			((TextView) view.findViewById(R.id.chat_item_time))
					.setText(time);

			messageContainer.addView(view);
			break;
		case 1:
			view = inflater.inflate(R.layout.fragment_chat_item_left,
					new RelativeLayout(this.getActivity()), false);
			((TextView) view.findViewById(R.id.chat_item_message))
					.setText(message);
			((TextView) view.findViewById(R.id.chat_item_time))
					.setText(time);

			messageContainer.addView(view);
			break;
		case 2:
			view = inflater.inflate(R.layout.fragment_chat_item_other,
					new RelativeLayout(this.getActivity()), false);
			((TextView) view.findViewById(R.id.chat_item_message))
					.setText(message);
			((TextView) view.findViewById(R.id.chat_item_time))
					.setText(time);

			messageContainer.addView(view);
			break;
		case 3:
			view = inflater.inflate(R.layout.fragment_chat_item_right,
					new RelativeLayout(this.getActivity()), false);
			((TextView) view.findViewById(R.id.chat_item_message))
					.setText(message);
			((TextView) view.findViewById(R.id.chat_item_time))
					.setText(time);

			messageContainer.addView(view);
			break;
		}
		// Posting the scroll queues it behind the current work, so it runs after the new row has
		// been laid out and the bottom includes it.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	private void loadSavedMessages() {
		// The notifier is read once into a local so the null check and the loadMessages call use
		// the same object.
		NotificationSink sink = state.notifier;
		ArrayList<ChatRecord> loaded;

		// A null notifier leaves the list empty.
		if (sink != null) {
			loaded = sink.loadMessages();
			for (ChatRecord rec : loaded) {
				appendMessageView(rec.getMessage(), rec.getTime(),
						rec.getType());
			}
		}
	}

	private void showProgressDialog() {
		// Kept in a field so the exit dialog's Finish button and closeChat can dismiss it later.
		progressDialog = new KoinoProgressDialogFragment(this.getActivity(), this.getActivity().getResources()
				.getString(R.string.label_chatting_wait));
		// Back and outside touches do not close it; its cancel listener opens the exit
		// confirmation instead.
		progressDialog.setCancelable(false);
		progressDialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showExitDialog();
			}
		});
		progressDialog.show(getParentFragmentManager(), "");
	}

	private void showExitDialog() {
		// Each call builds a new dialog and overwrites customDialog.
		customDialog = new AnySupportCustomDialogFragment.CustomDialogBuilder()
				.setMessage(
						this.getResources()
								.getString(
										R.string.info_teacher_quit_confirm))
				.setPositiveListener(new View.OnClickListener() {// Finish

							@Override
							public void onClick(View view) {
								// Finish dismisses the waiting dialog first, then tells the host
								// the chat ended, then closes this dialog; Cancel only closes this
								// dialog.
								if (progressDialog != null) {
									progressDialog.dismissAllowingStateLoss();
								}
								
								listener.onChatEnd();

								customDialog.dismissAllowingStateLoss();
							}
						}).setNegativeListener(new View.OnClickListener() {// Cancel

							@Override
							public void onClick(View view) {
								customDialog.dismissAllowingStateLoss();
							}
						}).build();

		// Back and outside touches are ignored, so only the Finish and Cancel buttons close it.
		customDialog.setCancelable(false);
		customDialog.show(getParentFragmentManager(), "");
	}

	/**
	 * Dismisses whichever dialogs exist, shows the end message as a long toast only when
	 * DeviceUtils.isSupported returns false, and then finishes the host activity.
	 */
	public void closeChat() {
		if (progressDialog != null) {
			progressDialog.dismissAllowingStateLoss();
		}
		if (customDialog != null) {
			customDialog.dismissAllowingStateLoss();
		}
		
		String endMsg = this.getResources().getString(R.string.MSG_INFO_TEACHER_QUIT);
		
		if(!DeviceUtils.isSupported()){
			// Uses the application context, which stays valid after the activity finishes on the
			// next line.
			Toast.makeText(this.getActivity().getApplicationContext(), endMsg,  Toast.LENGTH_LONG).show();
		}
		this.getActivity().finish();
	}
	
	private void showToggle() {
		ToggleButton toggle = (ToggleButton) this.getActivity().findViewById(R.id.chat_toggle);

		// Only GONE becomes VISIBLE; an INVISIBLE toggle stays invisible.
		if (toggle.getVisibility() == View.GONE) {
			toggle.setVisibility(View.VISIBLE);
		}
	}

	private void hideToggle() {
		ToggleButton toggle = (ToggleButton) this.getActivity().findViewById(R.id.chat_toggle);

		// Only VISIBLE becomes GONE; an INVISIBLE toggle is left as it is.
		if (toggle.getVisibility() == View.VISIBLE) {
			toggle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Treats the chronometer base as wall-clock milliseconds. The start time is shown as HH:mm:ss,
	 * followed by whole elapsed minutes and seconds: a start at 09:15:00 read 125 s later gives
	 * elapsedSec 125, leftMin 2 and leftSec 5, so the text is "09:15:00 (02:05 label)". Minutes do
	 * not wrap into hours, so 3725 s shows as 62:05.
	 */
	private String formatElapsed() {
		
      long elapsedSec = (System.currentTimeMillis() - timer.getBase()) / 1000;
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(timer.getBase());
      
      long leftSec = elapsedSec%60;
      long leftMin = elapsedSec/60;
      
      return String.format(Locale.getDefault(), "%02d:%02d:%02d (%02d:%02d %s)", calendar.get(Calendar.HOUR_OF_DAY),
      		calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), leftMin, leftSec,getResources().getString(R.string.support_chat_elapsedtime));
  }
	@Override
	public void onChatMessage(final int type, final String message) {
		// Whatever thread calls this, the row is added on the handler's thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				addMessage(message, type);
			}
		});
	}

}
