/*
 * Turns the update-check JSON into an UpdateAppResp in two steps: the constructor parses the outer
 * response, and takeVersionData converts its data part.
 */
package cc.telsafen.riverPatrol.update;

import cc.telsafen.riverPatrol.comm.base.BaseResponse;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

public class ParseVersionJsonData {

    private BaseResponse<BaseResponse> baseResponse;

    public ParseVersionJsonData(String jsonData) {
        Gson gson = new Gson();
        try {
            // Parsed with the raw class, so data is not typed as UpdateAppResp; takeVersionData
            // handles this by writing data back to JSON and reading it again as UpdateAppResp.
            baseResponse = gson.fromJson(jsonData, BaseResponse.class);
        } catch (JsonParseException e) {
            // not JSON (an error page, say): no version data
        }
    }

    /**
     * Never returns null: with no parsed response or no data, the result is a fresh UpdateAppResp
     * with its fields left at their defaults.
     */
    public UpdateAppResp takeVersionData() {
        UpdateAppResp versionInfo = new UpdateAppResp();
        if (baseResponse != null && baseResponse.getData() != null) {
            Gson gson = new Gson();
            String dataToJson = gson.toJson(baseResponse.getData());
            UpdateAppResp updateAppResp = gson.fromJson(dataToJson, new TypeToken<UpdateAppResp>() {
            }.getType());
            if (updateAppResp != null) {
                versionInfo.setUrl(updateAppResp.getUrl());
                versionInfo.setVersionCode(updateAppResp.getVersionCode());
                versionInfo.setVersionName(updateAppResp.getVersionName());
                versionInfo.setDescInfo(updateAppResp.getDescInfo());
                versionInfo.setIsforce(updateAppResp.getIsforce());
            }
        }
        return versionInfo;
    }
}
