/*
 * Shows a three-row menu in a borderless window pinned to the top right of the screen, with rows
 * wired to listeners that callers set through the setters. The listeners are read only inside
 * onCreateDialog, so they must be set before the fragment is shown; changing them afterwards does
 * not touch an already created dialog.
 */
package remotecontrol.host.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import remotecontrol.host.R;

public class CustomContextMenu extends DialogFragment
{
   public View.OnClickListener firstOptionListener = null;
   public View.OnClickListener secondOptionListener = null;
   public View.OnClickListener thirdOptionListener = null;

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      Dialog dialog = new Dialog(this.getActivity());
      // Requested before setContentView below, which window features require.
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      dialog.setContentView(R.layout.context_menu);
      // Width fills the screen and height wraps the content.
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
      // Together with the full-width layout, the menu appears along the top edge, right-aligned.
      dialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
      WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
      // A zero dim amount leaves the content behind the menu at full brightness.
      params.dimAmount = 0.0F;
      dialog.getWindow().setAttributes(params);
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
      // A null listener leaves the row as the layout defines it, with no click handler set here.
      if (this.firstOptionListener != null)
      {
         dialog.findViewById(R.id.menu_item_settings).setOnClickListener(this.firstOptionListener);
      }

      if (this.secondOptionListener != null)
      {
         dialog.findViewById(R.id.menu_item_version_info).setOnClickListener(this.secondOptionListener);
      }

      // The third row is shown only for a caller that gives it a listener.
      if (this.thirdOptionListener != null)
      {
         // findViewById returns the row as a LinearLayout, so the menu_item_close view must be
         // that type in context_menu or a ClassCastException follows.
         LinearLayout thirdOption = dialog.findViewById(R.id.menu_item_close);
         thirdOption.setVisibility(View.VISIBLE);
         thirdOption.setOnClickListener(this.thirdOptionListener);
      }

      return dialog;
   }

   public void setFirstOptionListener(View.OnClickListener firstOptionListener)
   {
      this.firstOptionListener = firstOptionListener;
   }

   public void setSecondOptionListener(View.OnClickListener secondOptionListener)
   {
      this.secondOptionListener = secondOptionListener;
   }

   public void setThirdOptionListener(View.OnClickListener thirdOptionListener)
   {
      this.thirdOptionListener = thirdOptionListener;
   }
}
