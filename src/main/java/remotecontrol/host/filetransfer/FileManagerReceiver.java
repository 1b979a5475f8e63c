/*
 * Broadcast receiver that opens a received file when it gets the file-transfer action with a
 * file_path extra. The file's URI and a MIME type taken from its lowercased extension go into an
 * ACTION_VIEW intent. Whatever app handles that type opens the file, and a failed launch is only
 * logged.
 */
package remotecontrol.host.filetransfer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

import unnamed.Logger;

public class FileManagerReceiver extends BroadcastReceiver {
    public final String tag = "FileManagerReceiver";
    /**
     * Only the text after the last dot is lowercased, e.g. "/sdcard/A.JPG" becomes
     * "/sdcard/A.jpg". A path with no dot comes back unchanged and a warning is logged.
     */
    public String fixExtensionCase(String path) {
        int dotIndex = path.lastIndexOf(".");
        if (dotIndex < 0) {
            Logger.warn(tag,"checkMimeType "+path);
            return path;
        }
        String extension = path.substring(dotIndex+1);
        String pathUpToDot = path.substring(0,dotIndex+1);
        extension = extension.toLowerCase();
        return pathUpToDot+extension;
    }
    
    public void openFile(Context context, Intent intent) {
        String file_path = intent.getExtras().getString("file_path", null);
        
        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(file_path));
        // This first call gives only the extension, e.g. "jpg"; the next line maps it to a MIME
        // type, which is null when the extension is unknown.
        String mime = MimeTypeMap.getFileExtensionFromUrl(fixExtensionCase(file_path));
        mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mime);
        Logger.info(tag, "onReceive uri getPath "+uri.getPath()+" type "+mime);
        newIntent.setDataAndType(uri, mime);
        // Starting an activity from a receiver's context outside any activity requires NEW_TASK.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        // If no installed app handles the intent, the failure is logged and the broadcast is
        // otherwise ignored.
        try {
            context.startActivity(newIntent);
        } catch (Exception e) {
            Logger.error(tag, "not found Activity "+e.toString());
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(tag, "onReceive");
        String action = intent.getAction();
        if (action.equals("kr.co.helpu.action.FILE_TRANSFER")) {
            Logger.info(tag, "onReceive kr.co.helpu.action.FILE_TRANSFER file path "+ intent.getExtras().getString("file_path", null));
            openFile(context, intent);
        }
    }

}
