/*
 * Lists saved conversations. After DeviceUtils prepares device and access, a ChatDatabase supplies
 * titles to a ChatAdapter that backs the list view. Tapping a row fetches that group's contents
 * from the store and passes them with the title to the host activity's onChatSelected. The reset
 * button clears the store and refreshes the adapter, and the title button asks the host to
 * navigate to the settings screen.
 */
package remotecontrol.host.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import remotecontrol.host.R;
import remotecontrol.host.ui.MainActivity;

import unnamed.ChatAdapter;
import unnamed.ChatDatabase;
import unnamed.ChatTitle;
import unnamed.DeviceUtils;
import unnamed.Logger;

public class ChatListFragment extends Fragment implements View.OnClickListener {
	
	private ChatDatabase chatStore;
	private ListView chatListView;
	private ChatAdapter adapter;
	
	ChatListCallbacks listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_list, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		DeviceUtils.prepareDevice(this.getActivity());
		DeviceUtils.prepareAccess(this.getActivity());
		
		// Created before initChatInfo and kept for row clicks and reset, which both read from it.
		chatStore = new ChatDatabase(this.getActivity());
		
		// Any exception from loading the list is logged with its text and swallowed, so the
		// buttons below are still wired.
		try{
			initChatInfo();  
		}catch(Exception e){
			Logger.d("HelpU", String.format("[Main] initChatList <error : %s>",e.toString()));

		}
		
		Button clearButton = (Button)this.getActivity().findViewById(R.id.button_reset);
		// Both buttons are null-checked, so a layout without one of them skips its listener.
		if(clearButton != null){
			clearButton.setOnClickListener(this);
		}
		
		//init title
		ImageButton setting = (ImageButton)this.getActivity().findViewById(R.id.fragment_title_setting);
		
		if(setting != null){
			setting.setOnClickListener(this);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast throws ClassCastException if the host activity does not implement
		// ChatListCallbacks.
		listener = (ChatListCallbacks)activity;
	}	
	
	@Override
	public void onClick(View view) {

		switch(view.getId()){
		case R.id.button_reset:
			resetChatInfo();
			break;
		case R.id.fragment_title_setting:
			openSettings();
			break;
		default:
			break;
		}
	}
	
	public void initChatInfo(){

		chatListView = (ListView)this.getActivity().findViewById(R.id.chat_list);
		
		// The click listener captures this list, so a row's position indexes the titles loaded
		// here.
		final ArrayList<ChatTitle> titles = new ArrayList<ChatTitle>();

		titles.addAll(chatStore.getTitles());
		
		adapter = new ChatAdapter(this.getActivity(), R.layout.fragment_chat_list_item, titles);
		chatListView.setAdapter(adapter);

		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// The row's group id selects which stored contents are fetched, and the title is
				// passed along with them.
				int groupId = titles.get(position).getGroupId();
				String title = titles.get(position).getTitle();
				
				ArrayList contents = chatStore.getContents(groupId);
				
				listener.onChatSelected(contents, title);
			}
		});		
	}
	

	protected void resetChatInfo(){

		// Clears the store's tables first, then reloads the adapter and tells the list its data
		// changed so it redraws.
		chatStore.resetTables();
		
		adapter.reload();
		adapter.notifyDataSetChanged();
	}
	
	public void openSettings(){
		listener.onNavigate(MainActivity.FragmentId.FRAGMENT_SETTING);
	}

	public interface ChatListCallbacks {
		
		void onChatSelected(ArrayList msg, String title);
		void onNavigate(MainActivity.FragmentId id);
	}
}
