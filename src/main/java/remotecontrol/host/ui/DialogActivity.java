/*
 * Shows one prompt per launch for a remote-control session and reports the user's answer back to
 * the shared RemoteControlManager singleton. onCreate reads the prompt kind and its data from
 * Intent extras, clears the manager's enabledFlag and registers itself with the manager, then
 * dispatchDialogType builds a dialog fragment that cannot be cancelled. Each answer button in the
 * show methods sends its answer to either controlHandler or fileTransferHandler, dismisses the
 * fragment and finishes the activity; onDestroy then sets the flag back and unregisters. The
 * screen-capture kind instead starts the system capture request and relays its result from
 * onActivityResult. Pressing home answers no through onUserLeaveHint.
 */
package remotecontrol.host.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import remotecontrol.host.R;
import remotecontrol.host.ui.AnySupportCustomDialogFragment.CustomDialogBuilder;
import remotecontrol.host.ui.AnySupportFiletransferDialogFragment.FiletransferDialogBuilder;
import unnamed.ControlHandler;
import unnamed.RemoteControlManager;

public class DialogActivity extends FragmentActivity {

	/**
	 * Session id from the "agentID" extra, -1 when the extra is absent; it is passed to every
	 * controlHandler answer and to the capture result.
	 */
	public int agentId;
	/**
	 * The most recently built dialog of each kind; click handlers read these fields when clicked,
	 * not when built, and onUserLeaveHint uses them to answer no.
	 */
	public AnySupportCustomDialogFragment customDialog;
	public AnySupportFiletransferDialogFragment fileTransferDialog;
	/**
	 * Fetched once per instance; its handlers receive every answer, and its activity list holds
	 * this activity from onCreate until onDestroy.
	 */
	public RemoteControlManager agent = RemoteControlManager.getInstance();
	/**
	 * One code ties together startActivityForResult for the capture intent, the filter in
	 * onActivityResult, and finishActivity in closeCaptureRequest and in the capture case.
	 */
	public final int requestCode = 100;
	/**
	 * A fileCount above 1 enables the apply-to-all checkbox; customAgreeType picks the agree
	 * message (only type 1 has one) and is sent back in sendAgreeAnswer.
	 */
	public int fileCount, customAgreeType;
	/**
	 * fileName1 is the file that each file prompt shows and answers for; fileName2 is used only as
	 * the new name in the rename prompt.
	 */
	public String fileName1, fileName2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so these calls come ahead
		// of super.onCreate; the zero color makes the window fully transparent, so only the dialog
		// is visible.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		super.onCreate(savedInstanceState);
		agent.addActivity(this);
		Intent intent = getIntent();
		// A missing extra defaults to 0, which shows the quick-setting yes/no prompt.
		int dialogType = intent.getIntExtra("dialogType", 0);
		agentId = intent.getIntExtra("agentID", -1);
		fileCount = intent.getIntExtra("fileCount",0);
		fileName1 = intent.getStringExtra("fileName1");
		fileName2 = intent.getStringExtra("fileName2");
		customAgreeType = intent.getIntExtra("cusAgreeType",0);
		// Stays false for as long as this activity lives; onDestroy sets it back to true.
		agent.enabledFlag.set(false);
		dispatchDialogType(dialogType, agentId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, so the flag is restored whether the activity ended through an
		// answer, the capture result or the close command.
		agent.enabledFlag.set(true);
		agent.removeActivity(this);
	}

	@Override
	public void onUserLeaveHint() {
		// leaving the prompt (home) answers no; a one-button prompt has no negative button
		if (customDialog != null && customDialog.negativeButton != null)
			customDialog.negativeButton.performClick();
		if (fileTransferDialog != null && fileTransferDialog.negativeButton != null)
			fileTransferDialog.negativeButton.performClick();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the capture request's result is handled: the result code and data go to
		// controlHandler together with agentId, and the activity finishes even when no handler is
		// set.
		if (requestCode == this.requestCode) {
			ControlHandler handler = agent.controlHandler;
			if (handler != null) {
				handler.onActivityResult(resultCode, data, agentId);
			}
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void closeCaptureRequest() {
		finishActivity(requestCode);
	}

	public final String getManufacturerMessage() {
		String manufacturer = RemoteControlManager.getManufacturer();
		String dialogMessage;
		// Exact, case-sensitive match. Only "samsung" gets its own text; every other value, listed
		// or not, gets camera_or_browse.
		if (manufacturer.equals("samsung"))
			dialogMessage = getResources().getString(R.string.camera_or_browse_samsung);
		else if (manufacturer.equals("PANTECH"))
			dialogMessage = getResources().getString(R.string.camera_or_browse);
		else if (manufacturer.equals("LGE"))
			dialogMessage = getResources().getString(R.string.camera_or_browse);
		else if (manufacturer.equals("KTTech"))
			dialogMessage = getResources().getString(R.string.camera_or_browse);
		else
			dialogMessage = getResources().getString(R.string.camera_or_browse);
		return dialogMessage;
	}

	/**
	 * Maps the "dialogType" extra to a prompt. A value outside 0 to 13 shows nothing and leaves
	 * the transparent activity open.
	 */
	public void dispatchDialogType(int dialogType, final int agentId) {
		switch (dialogType) {
			case 0:
				showCustomYesNoDialog(agentId);
				break;
			case 1:
				showCustomChoiceDialog(agentId);
				break;
			case 2:
				// Closes any capture request still open from an earlier launch before a new one is
				// started.
				finishActivity(requestCode);
				// On API 35 and up, a notice is shown first and the system capture prompt starts
				// only after the positive tap; below that, the prompt starts at once. Either way
				// the result arrives in onActivityResult.
				if (Build.VERSION.SDK_INT > 34) {
					customDialog = new AnySupportCustomDialogFragment.CustomDialogBuilder()
									.setMessage(getResources().getString(R.string.screen_capture_notice))
									.setPositiveListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// The notice is dismissed but the activity is not
											// finished, because it must stay alive to receive the
											// capture result.
											customDialog.dismissAllowingStateLoss();
											MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
											Intent intent = mediaProjectionManager.createScreenCaptureIntent();
											startActivityForResult(intent, requestCode);
										}
									}).build();
					customDialog.setCancelable(false);
					customDialog.show(getSupportFragmentManager(), "" );
				}
				else {
					MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
					startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), requestCode);
				}
				break;
			case 3:
				showFileReceiveConfirmDialog(agentId);
				break;
			case 4:
				showFileSendConfirmDialog(agentId);
				break;
			case 5:
				showFileReceiveOverwriteDialog(agentId);
				break;
			case 6:
				showFileSendOverwriteDialog(agentId);
				break;
			case 7: // showSendFileDialog
				showSendFileDialog(agentId);
				break;
			case 8: // showDeleteFileDialog
				showDeleteFileDialog(agentId);
				break;
			case 9: // showReceiveFileDialog
				showReceiveFileDialog(agentId);
				break;
			case 10://showFileNamesDialog
				showFileNamesDialog(agentId);
				break;
			case 11:
				showCustomConfirmDialog(agentId);
				break;
			case 12:
				showCustomAgreeDialog(agentId);
				break;
			// Close command: only the custom dialog is dismissed here before finishing.
			case 13:
				if (customDialog != null)
					customDialog.dismissAllowingStateLoss();
				finish();
				break;
		}
	}

	/**
	 * Quick-setting prompt: true for yes and false for no, sent to onQuickSetting with agentId.
	 */
	public void showCustomYesNoDialog(final int agentId) {
		customDialog = new CustomDialogBuilder()
					.setMessage(getResources().getString(R.string.quick_setting_confirm))
					.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The answer is sent first, then the dialog is dismissed and the
							// activity finished; every button in this class follows this order.
							agent.controlHandler.onQuickSetting(true, agentId);
							customDialog.dismissAllowingStateLoss();
							finish();
						}
					}).setNegativeListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							agent.controlHandler.onQuickSetting(false, agentId);
							customDialog.dismissAllowingStateLoss();
							finish();
						}
					}).build();
		// Not cancelable, so back or a touch outside cannot close it without an answer.
		customDialog.setCancelable(false);
		customDialog.show(getSupportFragmentManager(), "");
	}

	/**
	 * Three choices, sent to onCameraOrBrowse as codes: 1 for camera, 2 for browse, 0 for cancel.
	 */
	public void showCustomChoiceDialog(final int agentId) {
		customDialog = new AnySupportCustomDialogFragment.CustomDialogBuilder()
					.setMessage(getManufacturerMessage())
					.setPositiveButton(getResources().getString(R.string.camera), new OnClickListener() {
						@Override
						public void onClick(View v) {
							agent.controlHandler.onCameraOrBrowse(1, agentId);
							customDialog.dismissAllowingStateLoss();
							finish();
						}
					})
					.setNeutralButton(getResources().getString(R.string.browse), new OnClickListener () {
						@Override
						public void onClick(View v) {
							agent.controlHandler.onCameraOrBrowse(2, agentId);
							customDialog.dismissAllowingStateLoss();
							finish();
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener () {
						@Override
						public void onClick(View v) {
							agent.controlHandler.onCameraOrBrowse(0, agentId);
							customDialog.dismissAllowingStateLoss();
							finish();
						}
					}).build();
		customDialog.setCancelable(false);
		customDialog.show(getSupportFragmentManager(), "");
	}

	/**
	 * Camera-open prompt: true or false goes to onOpenCamera with agentId.
	 */
	public void showCustomConfirmDialog(final int agentId) {
		customDialog = new AnySupportCustomDialogFragment.CustomDialogBuilder()
					.setMessage(getResources().getString(R.string.camera_open_confirm))
					.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							agent.controlHandler.onOpenCamera(true,agentId);
							customDialog.dismissAllowingStateLoss();
							finish();
						}
					}).setNegativeListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							agent.controlHandler.onOpenCamera(false,agentId);
							customDialog.dismissAllowingStateLoss();
							finish();
						}
					}).build();
		customDialog.setCancelable(false);
		customDialog.show(getSupportFragmentManager(), "");
	}

	public void showCustomAgreeDialog(final int agentId) {
		// Only type 1 has a message; any other type shows an empty one but still has both buttons.
		String dialogMessage =  "";
		if (customAgreeType == 1)
			dialogMessage = getResources().getString(R.string.custom_agree_confirm);
		customDialog = new AnySupportCustomDialogFragment.CustomDialogBuilder()
					.setMessage(dialogMessage)
					.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Answer code 1 means agree and 2 means decline; it is sent together
							// with agentId and the type.
							agent.controlHandler.sendAgreeAnswer(agentId, customAgreeType, 1);
							customDialog.dismissAllowingStateLoss();
							finish();
						}
					}).setNegativeListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							agent.controlHandler.sendAgreeAnswer(agentId, customAgreeType, 2);
							customDialog.dismissAllowingStateLoss();
							finish();
						}
					}).build();
		customDialog.setCancelable(false);
		customDialog.show(getSupportFragmentManager(), "");
	}

	// 파일 이름과 갯수를 보여준다 -> 3
	public void showFileReceiveConfirmDialog(final int agentId) {
		String dialogMessage = String.format(getResources().getString(R.string.file_receive_confirm), fileName1);
		String checkBoxMessage = "";
		boolean isEnable = false;
		// The apply-to-all checkbox is enabled only when more than one file is pending; with
		// fileCount 1, or the default 0, it is disabled and has an empty label.
		if (fileCount > 1) {
			checkBoxMessage = String.format(getResources().getString(R.string.file_receive_apply_all), fileCount);
			isEnable = true;
		}
		fileTransferDialog = new FiletransferDialogBuilder()
					.setMessage(dialogMessage)
					.setCheckBox(isEnable, checkBoxMessage)
					.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The count is fileCount when the box is checked and 1 otherwise: with
							// fileCount 3, checked gives 3 and unchecked gives 1. A refusal passes
							// 0 but still reports the checkbox state.
							agent.fileTransferHandler.answerReceiveAll(true, fileTransferDialog.isCheckBoxChecked(),fileTransferDialog.isCheckBoxChecked() ? fileCount : 1);
							fileTransferDialog.dismissAllowingStateLoss();
							finish();
						}
					}).setNegativeListener(new OnClickListener() {
						@Override
						public void onClick(View v){
							agent.fileTransferHandler.answerReceiveAll(false, fileTransferDialog.isCheckBoxChecked(),0);
							fileTransferDialog.dismissAllowingStateLoss();
							finish();
						}
					}).build();
		fileTransferDialog.setCancelable(false);
		fileTransferDialog.show(getSupportFragmentManager(), "");
	}

	// 파일 이름과 갯수를 보여준다 -> 4
	public void showFileSendConfirmDialog(final int agentId) {
		// Same checkbox and count rule as the receive prompt, using the send strings and
		// answerSendAll.
		String dialogMessage = String.format(getResources().getString(R.string.file_send_confirm), fileName1);
		String checkBoxMessage = "";
		boolean isEnable = false;
		if (fileCount > 1) {
			checkBoxMessage = String.format(getResources().getString(R.string.file_send_apply_all), fileCount);
			isEnable = true;
		}
		fileTransferDialog = new FiletransferDialogBuilder()
					.setMessage(dialogMessage)
					.setCheckBox(isEnable, checkBoxMessage)
					.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							agent.fileTransferHandler.answerSendAll(true, fileTransferDialog.isCheckBoxChecked(),fileTransferDialog.isCheckBoxChecked() ? fileCount : 1);
							fileTransferDialog.dismissAllowingStateLoss();
							finish();
						}
					}).setNegativeListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							agent.fileTransferHandler.answerSendAll(false, fileTransferDialog.isCheckBoxChecked(),0);
							fileTransferDialog.dismissAllowingStateLoss();
							finish();
						}
					}).build();
		fileTransferDialog.setCancelable(false);
		fileTransferDialog.show(getSupportFragmentManager(), "");
	}

	// 파일 개수와 파일 이름을 보여줌 -> 5
	public void showFileReceiveOverwriteDialog(final int agentId) {
		// Overwrite prompt for an incoming file; answers go to answerReceiveReplace with the same
		// checkbox and count rule.
		String dialogMessage = String.format(getResources().getString(R.string.file_receive_overwrite), fileName1);
		String checkBoxMessage = "";
		boolean isEnable = false;
		if (fileCount > 1) {
			checkBoxMessage = String.format(getResources().getString(R.string.file_receive_apply_all), fileCount);
			isEnable = true;
		}
		fileTransferDialog = new FiletransferDialogBuilder()
					.setMessage(dialogMessage)
					.setCheckBox(isEnable, checkBoxMessage)
					.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							agent.fileTransferHandler.answerReceiveReplace(true, fileTransferDialog.isCheckBoxChecked(), fileTransferDialog.isCheckBoxChecked() ? fileCount : 1);
							fileTransferDialog.dismissAllowingStateLoss();
							finish();
						}
					}).setNegativeListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							agent.fileTransferHandler.answerReceiveReplace(false, fileTransferDialog.isCheckBoxChecked(),0);
							fileTransferDialog.dismissAllowingStateLoss();
							finish();
						}
					}).build();
		fileTransferDialog.setCancelable(false);
		fileTransferDialog.show(getSupportFragmentManager(), "");
	}

	/* 파일 개수와 파일 이름을 보여준다 -> 6*/
	public void showFileSendOverwriteDialog(final int agentId) {
		// Overwrite prompt for an outgoing file; answers go to answerSendReplace with the same
		// checkbox and count rule.
		String dialogMessage = String.format(getResources().getString(R.string.file_send_overwrite), fileName1);
		String checkBoxMessage = "";
		boolean isEnable = false;
		if (fileCount > 1) {
			checkBoxMessage = String.format(getResources().getString(R.string.file_send_apply_all), fileCount);
			isEnable = true;
		}
		fileTransferDialog = new FiletransferDialogBuilder()
					.setMessage(dialogMessage)
					.setCheckBox(isEnable, checkBoxMessage)
					.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							agent.fileTransferHandler.answerSendReplace(true, fileTransferDialog.isCheckBoxChecked(), fileTransferDialog.isCheckBoxChecked() ? fileCount : 1);
							fileTransferDialog.dismissAllowingStateLoss();
							finish();
						}
					}).setNegativeListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							agent.fileTransferHandler.answerSendReplace(false, fileTransferDialog.isCheckBoxChecked(),0);
							fileTransferDialog.dismissAllowingStateLoss();
							finish();
						}
					}).build();
		fileTransferDialog.setCancelable(false);
		fileTransferDialog.show(getSupportFragmentManager(), "");
	}

	public void showSendFileDialog(final int agentId) {
		// Prompt for a single file without a checkbox; yes or no is sent together with fileName1.
		String dialogMessage = String.format(getResources().getString(R.string.file_send_request), fileName1);
		fileTransferDialog = new FiletransferDialogBuilder()
				.setMessage(dialogMessage)
				.setCheckBox(false, "")
				.setPositiveListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						agent.fileTransferHandler.answerSend(true,fileName1);
						fileTransferDialog.dismissAllowingStateLoss();
						finish();
					}
				}).setNegativeListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						agent.fileTransferHandler.answerSend(false,fileName1);
						fileTransferDialog.dismissAllowingStateLoss();
						finish();
					}
				}).build();
		fileTransferDialog.setCancelable(false);
		fileTransferDialog.show(getSupportFragmentManager(), "");
	}

	public void showReceiveFileDialog(final int agentId) {
		// Same single-file pattern as the send prompt, answered through answerReceive.
		String dialogMessage = String.format(getResources().getString(R.string.file_receive_request), fileName1);
		fileTransferDialog = new FiletransferDialogBuilder()
				.setMessage(dialogMessage)
				.setCheckBox(false, "")
				.setPositiveListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						agent.fileTransferHandler.answerReceive(true,fileName1);
						fileTransferDialog.dismissAllowingStateLoss();
						finish();
					}
				}).setNegativeListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						agent.fileTransferHandler.answerReceive(false,fileName1);
						fileTransferDialog.dismissAllowingStateLoss();
						finish();
					}
				}).build();
		fileTransferDialog.setCancelable(false);
		fileTransferDialog.show(getSupportFragmentManager(), "");
	}

	public void showDeleteFileDialog(final int agentId) {
		// Same single-file pattern, answered through answerDelete.
		String dialogMessage = String.format(getResources().getString(R.string.file_delete_request), fileName1);
		fileTransferDialog = new FiletransferDialogBuilder()
					.setMessage(dialogMessage)
					.setCheckBox(false, "")
					.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							agent.fileTransferHandler.answerDelete(true,fileName1);
							fileTransferDialog.dismissAllowingStateLoss();
							finish();
						}
					}).setNegativeListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							agent.fileTransferHandler.answerDelete(false,fileName1);
							fileTransferDialog.dismissAllowingStateLoss();
							finish();
						}
					}).build();
		fileTransferDialog.setCancelable(false);
		fileTransferDialog.show(getSupportFragmentManager(), "");
	}

	public void showFileNamesDialog(final int agentId) {
		// Joins the old name, the linking text, the new name and the suffix into one string, then
		// puts it into the request format; with "a.txt" and "b.txt" it reads a.txt, the linking
		// text, b.txt, then the suffix.
		String fileNames = fileName1 + getResources().getString(R.string.file_rename_to) + fileName2 + getResources().getString(R.string.file_rename_suffix);
		String dialogMessage = String.format(getResources().getString(R.string.file_rename_request),fileNames);
		fileTransferDialog = new FiletransferDialogBuilder()
					.setMessage(dialogMessage)
					.setCheckBox(false, "")
					.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the old name is sent back with the answer; fileName2 appears
							// only in the message.
							agent.fileTransferHandler.answerRename(true, fileName1);
							fileTransferDialog.dismissAllowingStateLoss();
							finish();
						}
					}).setNegativeListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							agent.fileTransferHandler.answerRename(false, fileName1);
							fileTransferDialog.dismissAllowingStateLoss();
							finish();
						}
					}).build();
		fileTransferDialog.setCancelable(false);
		fileTransferDialog.show(getSupportFragmentManager(), "");
	}
}
