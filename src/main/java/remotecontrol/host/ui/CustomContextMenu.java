package remotecontrol.host.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import remotecontrol.host.R;

/**
 * Menu dialog pinned to the top-right corner at full screen width, with no dimming of the content
 * behind it.
 */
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
      dialog.getWindow().requestFeature(1);
      dialog.getWindow().addFlags(128);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      dialog.setContentView(R.layout.context_menu);
      // Width fills the screen and height wraps the content. Gravity 53 is top combined with
      // right.
      dialog.getWindow().setLayout(-1, -2);
      dialog.getWindow().setGravity(53);
      WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
      // A zero dim amount leaves the content behind the menu at full brightness.
      params.dimAmount = 0.0F;
      dialog.getWindow().setAttributes(params);
      dialog.getWindow().addFlags(4);
      // A null listener is skipped, so that row keeps whatever click behaviour the layout gives
      // it.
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
