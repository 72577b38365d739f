/*
 * Sends the start and end calls for a patrol task over HTTP with OkGo, and reports each outcome to
 * the caller as a Message on the given Handler. Each method builds its URL from the base address,
 * the method path and the login token kept in shared preferences. Each tags the request with the
 * context and gets its answer asynchronously through a BaseCallBack. Starting sends a position and
 * hands back the new task id. Ending needs that id and either posts the recorded trail as JSON or
 * sends one point by GET. Network errors reach the handler only as an empty message with what 201.
 */
package cc.telsafen.riverPatrol.patrol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.comm.UrlConstants;
import cc.telsafen.riverPatrol.comm.base.BaseCallBack;
import cc.telsafen.riverPatrol.comm.base.BaseEndPatrolReq;
import cc.telsafen.riverPatrol.comm.base.BasePatrolCacheReq;
import cc.telsafen.riverPatrol.comm.base.BaseResponse;
import cc.telsafen.riverPatrol.utils.SharedPreferencesUtils;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @ClassName PatrolService
 * @Description 巡护相关接口
 */
public class PatrolService {

    /**
     * @Title: startPatrol
     * @description 请求开始巡护任务
     */
    public static void startPatrol(Context context, final Handler handler, double lat, double lng) {
        // The token is read from preferences on every call, so a token stored later is used by the
        // next request. The context also serves as the request tag.
        OkGo.get(UrlConstants.MAIN + UrlConstants.METHOD_START_PATROL + UrlConstants.PARAM_TOKEN + SharedPreferencesUtils.getParam(context, Constants.SP_KEY_TOKEN, "", Constants.SP_FILE_NAME))
                .tag(context)
                .params("lat", lat)
                .params("lng", lng)
                .execute(new BaseCallBack<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse barseRes, Call call, Response response) {
                        super.onSuccess(barseRes, call, response);
                        // When data is null, the reply still carries the server code and message
                        // under what 205. Only this branch adds a taskId to the Bundle, so
                        // receivers must not expect it otherwise.
                        if (barseRes.getData() != null) {
                            // The data arrives untyped. It is turned back into JSON and parsed
                            // again to get a typed PatrolTask, and only its id is passed on.
                            String s = new Gson().toJson(barseRes.getData());
                            PatrolTask task = new Gson().fromJson(s, PatrolTask.class);
                            int taskId = task.getId();
                            Message msg = new Message();
                            // The Bundle carries taskId, code and msg under those keys, and what
                            // 205 tells the handler which request answered.
                            Bundle b = new Bundle();
                            b.putInt("taskId", taskId);
                            b.putInt("code", barseRes.getCode());
                            b.putString("msg", barseRes.getMsg());
                            msg.setData(b);
                            msg.what = 205;
                            handler.sendMessage(msg);
                        } else {
                            Message msg = BaseResponse.sendCodeMsg(barseRes.getCode(), barseRes.getMsg(), 205);
                            handler.sendMessage(msg);
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Only an empty message with what 201 is sent, so the handler gets no
                        // server code or text for the failure.
                        handler.sendEmptyMessage(201);
                    }
                });
    }

    /**
     * @Title: endPatrol
     * @description 请求巡护任务结束
     */
    public static void endPatrol(Context context, final Handler handler, int taskId, List<BasePatrolCacheReq> baseAppLocReqs) {
        // The task id and the cached trail points are wrapped in one request object, which Gson
        // turns into the JSON body.
        BaseEndPatrolReq baseEndPatrolReq = new BaseEndPatrolReq();
        baseEndPatrolReq.setId(taskId);
        baseEndPatrolReq.setTrails(baseAppLocReqs);
        String loc = new Gson().toJson(baseEndPatrolReq);
        // The URL is the same as in the GET variant below, but this request posts the trail in the
        // body instead of using query parameters.
        OkGo.post(UrlConstants.MAIN + UrlConstants.METHOD_END_PATROL + UrlConstants.PARAM_TOKEN + SharedPreferencesUtils.getParam(context, Constants.SP_KEY_TOKEN, "", Constants.SP_FILE_NAME))
                .tag(context)
                .upJson(loc)
                .execute(new BaseCallBack<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse barseRes, Call call, Response response) {
                        super.onSuccess(barseRes, call, response);
                        // There is no branch on the server code. Every reply, success or refusal,
                        // goes out with 206 plus its code and message, and the handler must check
                        // the code.
                        Message msg = BaseResponse.sendCodeMsg(barseRes.getCode(), barseRes.getMsg(), 206);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Both start and end use 201 for failure, so the handler cannot tell from
                        // what alone which call failed.
                        handler.sendEmptyMessage(201);
                    }
                });
    }

    /**
     * @Title: endPatrolOriginal
     * @description 以GET方式请求巡护任务结束
     */
    public static void endPatrolOriginal(Context context, final Handler handler, double lat, double lng, int taskId) {
        // Sends only one latitude/longitude pair and the task id as query parameters, with no
        // trail.
        OkGo.get(UrlConstants.MAIN + UrlConstants.METHOD_END_PATROL + UrlConstants.PARAM_TOKEN + SharedPreferencesUtils.getParam(context, Constants.SP_KEY_TOKEN, "", Constants.SP_FILE_NAME))
                .tag(context)
                .params("lat", lat)
                .params("lng", lng)
                .params("id", taskId)
                .execute(new BaseCallBack<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse barseRes, Call call, Response response) {
                        super.onSuccess(barseRes, call, response);
                        Message msg = BaseResponse.sendCodeMsg(barseRes.getCode(), barseRes.getMsg(), 206);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        handler.sendEmptyMessage(201);
                    }
                });
    }

}
