/*
 * Envelope for server replies, holding an int code, a message and typed data. It also has a helper
 * that packs a code and a message into a Handler Message.
 */
package cc.telsafen.riverPatrol.comm.base;

import android.os.Bundle;
import android.os.Message;

/**
 * 服务器统一返回 {code, msg, data}，code 为 0 表示成功
 */
public class BaseResponse<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * 生成带 "code" 和 "msg" 的消息
     */
    public static Message sendCodeMsg(int code, String msg, int what) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        message.setData(bundle);
        message.what = what;
        return message;
    }

    @Override
    public String toString() {
        return "BaseResponse{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
