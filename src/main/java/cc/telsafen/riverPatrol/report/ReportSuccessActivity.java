/*
 * Final screen after a report is sent. Each of its two click handlers closes the report-content
 * screen through its static instance, then closes this screen.
 */
package cc.telsafen.riverPatrol.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cc.telsafen.riverPatrol.R;
import cc.telsafen.riverPatrol.comm.Constants;

public class ReportSuccessActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_success);
    }

    /**
     * Acts only when launched with extras. It returns name, address, lat and lng under
     * ATY_RESULT_CODE to ReportContentActivity, which already holds the same result for
     * ReportFragment.onActivityResult.
     */
    public void backMainAtyClick(View view) {
        if(getIntent() != null && getIntent().getExtras() != null){
            Intent intent = new Intent();
            // String.valueOf turns a missing name or address into the text "null", while lat and
            // lng are parsed from their string form.
            intent.putExtra("name",String.valueOf(getIntent().getExtras().get("name")));
            intent.putExtra("address", String.valueOf(getIntent().getExtras().get("address")));
            intent.putExtra("lat", Double.valueOf(getIntent().getExtras().get("lat").toString()));
            intent.putExtra("lng", Double.valueOf(getIntent().getExtras().get("lng").toString()));
            setResult(Constants.ATY_RESULT_CODE,intent);
            if (ReportContentActivity.instance != null) {
                ReportContentActivity.instance.finish();
            }
            this.finish();
        }
    }

    public void toLookMyReportClick(View view) {
        // Opens the record list. Because both screens are then finished, going back from the list
        // skips them.
        Intent intent = new Intent(this,ReportRecordWvActivity.class);
        startActivity(intent);
        if (ReportContentActivity.instance != null) {
            ReportContentActivity.instance.finish();
        }
        this.finish();
    }
}
