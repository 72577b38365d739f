/*
 * Shows the update prompt as a two-button dialog over an activity. Cancel finishes the activity
 * when the update is forced, and confirm starts DownloadService with the download URL, so the
 * download runs outside the dialog.
 */
package cc.telsafen.riverPatrol.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import cc.telsafen.riverPatrol.R;

import com.fishcoo.neardoo.mycorelib.view.dialog.IosDialogUtil;
import com.fishcoo.neardoo.mycorelib.view.dialog.IosNormalDialog;
import com.fishcoo.neardoo.mycorelib.view.dialog.OnButtonListener;

/**
 * ios风格的弹出框
 */
class UpdateIOSStyleDialog {

	/**
	 * isForce equal to 1 marks a forced update; any other value lets the user dismiss the prompt
	 * and keep using the activity.
	 */
	static void show(final FragmentActivity activity, String content, final String downloadUrl, final int isForce) {

		if (isContextValid(activity)) {
			final IosNormalDialog dialog = IosDialogUtil.getNormalDialog(activity
					.getString(R.string.android_auto_update_notify_ticker), content, new OnButtonListener() {
				@Override
				public void onCanceClick() {
					if (isForce == 1) {
						activity.finish();
					}
				}

				@Override
				public void onComfirmClick(Object id) {
					// 下载apk
					goToDownload(activity, downloadUrl);
				}
			});
			dialog.setCancle(activity.getString(R.string.android_auto_update_dialog_btn_cancel));
			dialog.setComfirm(activity.getString(R.string.android_auto_update_dialog_btn_download));
			dialog.show(activity.getSupportFragmentManager(), "");
		}
	}

	/**
	 * False for any non-Activity context as well as a finishing activity; show then does nothing.
	 */
	private static boolean isContextValid(Context context) {
		return (context instanceof Activity && !((Activity) context).isFinishing());
	}

	private static void goToDownload(Context context, String downloadUrl) {
		// The URL travels in the "url" extra.
		Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
		intent.putExtra("url", downloadUrl);
		context.startService(intent);
	}

	private static void goToBrowser(Context mContext, String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		mContext.startActivity(intent);
	}
}
