package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The saved chat list: one row (a TextView layout) per ChatTitle, showing its title. The list it is
 * given is the one it shows, so reload() refills the caller's list too.
 */
public class ChatAdapter extends ArrayAdapter<ChatTitle> {
    private final int resource;

    public ChatAdapter(Context context, int resource, ArrayList<ChatTitle> titles) {
        super(context, resource, titles);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ((TextView) view).setText(getItem(position).getTitle());
        return view;
    }

    /** Reads the titles again from ChatDatabase. */
    public void reload() {
        ChatDatabase chatStore = new ChatDatabase(getContext());
        setNotifyOnChange(false);
        clear();
        addAll(chatStore.getTitles());
        setNotifyOnChange(true);
        chatStore.close();
    }
}
