/*
 * Reuses the record web-page screen and overrides only the title and the path, so it loads the
 * patrol record page with the same token handling.
 */
package cc.telsafen.riverPatrol.patrol;

import cc.telsafen.riverPatrol.comm.UrlConstants;
import cc.telsafen.riverPatrol.report.ReportRecordWvActivity;

/**
 * 我的巡河记录：显示服务器的记录页面
 */
public class PatrolRecordWvActivity extends ReportRecordWvActivity {

    @Override
    protected String getTitleText() {
        return "巡河(渠)记录";
    }

    @Override
    protected String getPagePath() {
        return UrlConstants.METHOD_PATROL_RECORD;
    }
}
