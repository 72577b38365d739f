/*
 * Sends report-related requests with OkGo and reports each outcome to the caller's Handler as a
 * Message. Each URL ends with the token from shared preferences, which is the empty string if none
 * is stored, and each request is tagged with the caller's context. On success, each method uses
 * its own what code: 200 for commit, 203 for the image upload and 204 for issue types. On a
 * network error, each method sends an empty message with what 201.
 */
package cc.telsafen.riverPatrol.report;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cc.telsafen.riverPatrol.comm.Constants;
import cc.telsafen.riverPatrol.comm.UrlConstants;
import cc.telsafen.riverPatrol.comm.base.BaseCallBack;
import cc.telsafen.riverPatrol.comm.base.BaseResponse;
import cc.telsafen.riverPatrol.picker.ImgResponse;
import cc.telsafen.riverPatrol.utils.SharedPreferencesUtils;
import cc.telsafen.riverPatrol.wheel.IssueType;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ReportService {

    public static void commit(final Context context, final Handler handler, ReportForm reportForm) {
        String toJson = new Gson().toJson(reportForm);
        // The whole form is serialised by Gson and sent as the JSON body.
        PostRequest post = OkGo.post(UrlConstants.MAIN + UrlConstants.METHOD_REPORT_COMMIT + UrlConstants.PARAM_TOKEN + SharedPreferencesUtils.getParam(context, Constants.SP_KEY_TOKEN, "", Constants.SP_FILE_NAME)).tag(context);
        post.upJson(toJson).execute(new BaseCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse, Call call, Response response) {
                super.onSuccess(baseResponse, call, response);
                // sendCodeMsg wraps the server's code and msg in a Message with what 200.
                Message message = BaseResponse.sendCodeMsg(baseResponse.getCode(), baseResponse.getMsg(), 200);
                handler.sendMessage(message);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Carries no code or message, and all three methods use the same 201, so the
                // handler cannot tell from what alone which request failed.
                handler.sendEmptyMessage(201);
            }
        });
    }


    /**
     * 多图上传
     */
    public static void imgUpload(final Context context, final Handler handler, List<File> file) {
        PostRequest post = OkGo.post(UrlConstants.MAIN + UrlConstants.METHOD_IMG_UPLOAD + UrlConstants.PARAM_TOKEN + SharedPreferencesUtils.getParam(context, Constants.SP_KEY_TOKEN, "", Constants.SP_FILE_NAME)).tag(context);
        // Multipart mode is required so that every file in the list is sent as a part under the
        // field name "file".
        post.isMultipart(true);
        post.addFileParams("file", file);
        post.execute(new BaseCallBack<BaseResponse<List<ImgResponse>>>() {
            @Override
            public void onSuccess(BaseResponse baseResponse, Call call, Response response) {
                super.onSuccess(baseResponse, call, response);
                if (baseResponse.getData() != null) {
                    // The elements are not typed as ImgResponse, so each one is turned back into
                    // JSON and parsed. Example: three elements give three ImgResponse objects in
                    // "imgs".
                    List<Object> imgsSrc = (List<Object>) baseResponse.getData();
                    // An empty list still sends 203, with an empty "imgs" list.
                    if (imgsSrc != null) {
                        ArrayList<ImgResponse> imgs = new ArrayList<>();
                        for (int i = 0; i < imgsSrc.size(); i++) {
                            String toJson = new Gson().toJson(imgsSrc.get(i));
                            ImgResponse imgResponse = new Gson().fromJson(toJson, ImgResponse.class);
                            imgs.add(imgResponse);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("imgs",imgs);
                        // The server's code and msg travel in the bundle beside the list, so the
                        // handler must check them as well as the images.
                        bundle.putInt("code",baseResponse.getCode());
                        bundle.putString("msg",baseResponse.getMsg());
                        Message message = new Message();
                        message.what = 203;
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }else{
                    // With null data, the 203 message carries no "imgs" list, so the handler must
                    // allow for it being absent.
                    Message message = BaseResponse.sendCodeMsg(baseResponse.getCode(), baseResponse.getMsg(), 203);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                handler.sendEmptyMessage(201);
            }
        });

    }

    /**
     * 获取问题类型
     */
    public static void getIssueType(final Context context, final Handler handler) {
        GetRequest get = OkGo.get(UrlConstants.MAIN + UrlConstants.METHOD_ISSUE_TYPE + UrlConstants.PARAM_TOKEN + SharedPreferencesUtils.getParam(context, Constants.SP_KEY_TOKEN, "", Constants.SP_FILE_NAME)).tag(context);
        get.execute(new BaseCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse, Call call, Response response) {
                super.onSuccess(baseResponse, call, response);
                Log.i("aaa", baseResponse.toString());
                if (baseResponse.getData() != null) {
                    // Each element is round-tripped through Gson into an IssueType, the same way
                    // the image list is.
                    List<Object> datas = (List<Object>) baseResponse.getData();
                    ArrayList<IssueType> itParents = new ArrayList<>();
                    for(int i=0;i<datas.size();i++){
                        String itParentJson = new Gson().toJson(datas.get(i));
                        IssueType itParent = new Gson().fromJson(itParentJson, IssueType.class);
                        itParents.add(itParent);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("itParents",itParents);
                    bundle.putInt("code",baseResponse.getCode());
                    bundle.putString("msg",baseResponse.getMsg());
                    Message message = new Message();
                    message.what = 204;
                    message.setData(bundle);
                    handler.sendMessage(message);
                }else {
                    // With null data, the 204 message has no "itParents" list.
                    Message message = BaseResponse.sendCodeMsg(baseResponse.getCode(), baseResponse.getMsg(), 204);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                handler.sendEmptyMessage(201);
            }
        });
    }

}
