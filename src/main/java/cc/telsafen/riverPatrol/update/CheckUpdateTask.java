/*
 * Asks the server for the latest app version in the background and, back on the UI thread, offers
 * an update dialog when that version is newer than the installed one. doInBackground builds the
 * check URL with the saved token and a type of 0 and fetches it with HttpAPKUtils; onPostExecute
 * parses the reply with ParseVersionJsonData and compares version codes.
 */
package cc.telsafen.riverPatrol.update;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.comm.UrlConstants;
import cc.telsafen.riverPatrol.utils.SharedPreferencesUtils;

public class CheckUpdateTask extends AsyncTask<Void, Void, String> {

    private Context mContext;

    /**
     * The context must be a FragmentActivity, because onPostExecute casts it to show the dialog.
     */
    public CheckUpdateTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Void... args) {
        return HttpAPKUtils.get(UrlConstants.MAIN
                + UrlConstants.APP_UPDATE_CHECK_URL
                + UrlConstants.PARAM_TOKEN
                + SharedPreferencesUtils.getParam(mContext, Constants.SP_KEY_TOKEN, "", Constants.SP_FILE_NAME)
                + UrlConstants.PARAM_TYPE
                + "0");
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result means the request failed, so nothing is shown.
        if (!TextUtils.isEmpty(result)) {
            ParseVersionJsonData parseVersionJsonData = new ParseVersionJsonData(result);
            UpdateAppResp versionInfo = parseVersionJsonData.takeVersionData();
            int versionCode = AppVersionUtils.getVersionCode(mContext);
            if (versionInfo.getVersionCode() > versionCode) {
                UpdateIOSStyleDialog.show((FragmentActivity)mContext
                        , versionInfo.getDescInfo()
                        , versionInfo.getUrl()
                        , versionInfo.getIsforce());
            }
        }
    }

}
