/*
 * Shows a server web page in a WebView under a top bar that has a back button. The URL is built
 * from the base address, the path from getPagePath and the saved login token as the query.
 * Subclasses change the page and the title by overriding the two hooks, as PatrolRecordWvActivity
 * does.
 */
package cc.telsafen.riverPatrol.report;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.telsafen.riverPatrol.R;
import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.comm.TopMenuHeader;
import cc.telsafen.riverPatrol.comm.UrlConstants;
import cc.telsafen.riverPatrol.utils.SharedPreferencesUtils;

/**
 * 我的上报记录：显示服务器的记录页面
 */
public class ReportRecordWvActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_wv);

        // The decor view is used as the root, so TopMenuHeader can find the bar anywhere in the
        // content layout.
        TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
        topMenu.topMenuTitle.setText(getTitleText());
        topMenu.topMenuTitle.setTextColor(Color.parseColor("#333333"));
        topMenu.topMenuTitle.setTextSize(18);
        topMenu.topMenuRight.setVisibility(View.GONE);
        topMenu.topMenuLeft.setBackgroundResource(R.drawable.img_back);
        topMenu.topMenuLeft.setVisibility(View.VISIBLE);
        // Clicking the left icon finishes this activity.
        topMenu.BundleEvent(this, topMenu.topMenuLeft);

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // For the report page this builds MAIN + "app/report/record" + "?token=" + the token saved
        // under SP_KEY_TOKEN in SP_FILE_NAME.
        webView.loadUrl(UrlConstants.MAIN + getPagePath() + UrlConstants.PARAM_TOKEN
                + SharedPreferencesUtils.getParam(this, Constants.SP_KEY_TOKEN, "", Constants.SP_FILE_NAME));
    }

    protected String getTitleText() {
        return "上报记录";
    }

    protected String getPagePath() {
        return UrlConstants.METHOD_REPORT_RECORD;
    }
}
