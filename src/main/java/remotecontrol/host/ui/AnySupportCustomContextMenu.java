/*
 * Shows a list menu as an AlertDialog inside a DialogFragment, built from the public context
 * field, with an adapter of the nested abstract MenuAdapter type handed to the builder. The dialog
 * window has no title, a transparent background, keeps the screen on and ignores touches outside
 * it.
 */
package remotecontrol.host.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import androidx.fragment.app.DialogFragment;

public class AnySupportCustomContextMenu extends DialogFragment
{
   /**
    * Must be assigned before the fragment is shown, because onCreateDialog hands it to
    * AlertDialog.Builder.
    */
   public Context context;

   public static AnySupportCustomContextMenu.MenuAdapter getAdapter(AnySupportCustomContextMenu menu)
   {
      return null;
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      AnySupportCustomContextMenu.MenuAdapter adapter = null;
      builder.setAdapter(adapter, (dialogInterface, which) -> {
         // No adapter is ever set, so a click ends in a NullPointerException.
         AnySupportCustomContextMenu.getAdapter(AnySupportCustomContextMenu.this);
         throw null;
      });
      builder.setInverseBackgroundForced(true);
      Dialog dialog = builder.create();
      dialog.setCanceledOnTouchOutside(false);
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      return dialog;
   }

   @Override
   public void onCancel(DialogInterface dialog)
   {
      // Outside touches are ignored, so back is the way to cancel; the fragment is then dismissed
      // from here.
      this.dismiss();
   }

   public abstract class MenuAdapter extends BaseAdapter
   {
   }
}
