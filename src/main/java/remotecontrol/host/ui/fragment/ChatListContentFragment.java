/*
 * Shows one stored conversation read-only. The caller hands in ChatRecord objects through
 * setMessages, onViewCreated renders each one with appendMessageView into the message container,
 * and then wires the title button to notifyBack, which forwards to the host activity's
 * ContentCallback. The search case opens the url_search string in whatever app handles
 * ACTION_VIEW.
 */
package remotecontrol.host.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import remotecontrol.host.R;

import unnamed.ChatRecord;

/**
 * Read-only view of one stored conversation. setMessages must be called before onViewCreated, which iterates
 * messages.
 */
public class ChatListContentFragment extends Fragment implements View.OnClickListener {
	
	private ScrollView scrollView = null;
	private LinearLayout messageContainer = null;
	/**
	 * A raw list whose elements are cast to ChatRecord in onViewCreated, so any other element type
	 * throws ClassCastException there.
	 */
	private ArrayList messages;
	private LayoutInflater inflater = null;
	
	private String title;
	
	ContentCallback listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_list_content, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		inflater = LayoutInflater.from(this.getActivity());
		
        // When the view is recreated on the same fragment instance, the field still holds the
        // previous container, so its old rows are removed before the field is replaced.
        if(messageContainer != null){
        	messageContainer.removeAllViews();
        }
        
		messageContainer = (LinearLayout)this.getActivity().findViewById(R.id.message_container);
		scrollView = (ScrollView)this.getActivity().findViewById(R.id.chat_scrollview);

		// Records are appended in list order, so index 0 ends up at the top and the view scrolls
		// to the last one.
		for(int ii=0; ii<messages.size(); ii++){
			appendMessageView(((ChatRecord)messages.get(ii)).getMessage(), 
					((ChatRecord)messages.get(ii)).getTime(), 
					((ChatRecord)messages.get(ii)).getType());
		}

		ImageButton exit = (ImageButton)this.getActivity().findViewById(R.id.fragment_title_setting);
		
		exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		
		switch(view.getId()){
		case R.id.fragment_title_setting:
			notifyBack();
			break;
		case R.id.chat_list_content_search:
			
			// startActivity throws ActivityNotFoundException if no installed app handles
			// ACTION_VIEW for this URI.
			Intent intent = new Intent(Intent.ACTION_VIEW, 
					 Uri.parse(getString(R.string.url_search)));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast throws ClassCastException if the host activity does not implement
		// ContentCallback.
		listener = (ContentCallback)activity;
	}	
	
	/**
	 * Uses the same type mapping as ChatFragment: 1 left, 2 other, 3 right, 4 divider. Other
	 * values add nothing. Needs inflater and messageContainer from onViewCreated.
	 */
	public void appendMessageView(String message, String time, int type){
		View view;
		switch (type){
		case 4:
			// Inflating with a null root drops the item root's layout_ attributes, so the
			// container applies its default layout params, unlike ChatFragment, which inflates
			// against a throwaway RelativeLayout.
			view = inflater.inflate(R.layout.fragment_chat_item_divider, null);
			((TextView)view.findViewById(R.id.chat_item_message)).setText(message);
			((TextView)view.findViewById(R.id.chat_item_time)).setText(time);
			
			messageContainer.addView(view);
			break;
		case 1:
			view = inflater.inflate(R.layout.fragment_chat_item_left, null);
			((TextView)view.findViewById(R.id.chat_item_message)).setText(message);
			((TextView)view.findViewById(R.id.chat_item_time)).setText(time);
			
			messageContainer.addView(view);
			break;
		case 2:
			view = inflater.inflate(R.layout.fragment_chat_item_other, null);
			((TextView)view.findViewById(R.id.chat_item_message)).setText(message);
			((TextView)view.findViewById(R.id.chat_item_time)).setText(time);
			
			messageContainer.addView(view);
			break;
		case 3:
			view = inflater.inflate(R.layout.fragment_chat_item_right, null);
			((TextView)view.findViewById(R.id.chat_item_message)).setText(message);
			((TextView)view.findViewById(R.id.chat_item_time)).setText(time);
			
			messageContainer.addView(view);
			break;
		}
		
		// Posted so the scroll runs after the new row is laid out.
		scrollView.post(new Runnable() {
	        @Override 
	        public void run() { 
	        	scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	        } 
	    });
	}
	
	/**
	 * listener is null until onAttach runs, and the host must implement ContentCallback.
	 */
	public void notifyBack(){
		listener.onBackRequested();
	}
	
    /**
     * Keeps the caller's list itself; later changes to it appear on the next onViewCreated.
     */
    public void setMessages(ArrayList messages){
    	this.messages = messages;
    }
    
    public void setTitle(String title){
    	this.title = title;
    } 
    
	public interface ContentCallback {
		
		void onBackRequested();
	}
}
