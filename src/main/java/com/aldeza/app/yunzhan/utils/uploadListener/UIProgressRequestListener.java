/*
 * Turns upload callbacks, which may arrive on any thread, into abstract onUI callbacks that run on
 * the main thread. Each event is wrapped in a Message with a code and posted to a Handler bound to
 * the main Looper, and the handler calls the matching onUI method. setCall must be given the Call
 * before cancel, onSuccess or onFail can cancel it. Subclasses supply only the four onUI methods.
 */
package com.aldeza.app.yunzhan.utils.uploadListener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import okhttp3.Call;

/**
 * UI层的回调（在主线程执行）
 *
 */
public abstract class UIProgressRequestListener implements ProgressRequestListener {

    private Call call;

    private final static int REQUEST_UPDATE = 0x01; //进度更新的标志
    private final static int REQUEST_SUCCESS = 0x02; //进度成功的标志
    private final static int CALL_CANCEL = 0x03;//上传取消标志
    private final static int REQUEST_FAIL = 0x04;//上传失败标志
    /**
     * Bound to the main Looper when the listener is constructed, so handleMessage runs on the UI
     * thread no matter which thread posts to it.
     */
    private final Handler mHandler = new UIHandler(Looper.getMainLooper(),this);

    private static class UIHandler extends Handler{
        /**
         * Held weakly so a pending message does not keep the listener alive; once the listener is
         * collected, later messages are dropped silently.
         */
        private final WeakReference<UIProgressRequestListener> mUIProgressRequestListenerWeakReference;

        public UIHandler(Looper looper,UIProgressRequestListener uiProgressRequestListener) {
            super(looper);
            mUIProgressRequestListenerWeakReference = new WeakReference<UIProgressRequestListener>(uiProgressRequestListener);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_UPDATE:
                    // Only progress updates swallow exceptions from the cast or the UI callback;
                    // the other cases let them propagate on the main thread.
                    try{
                        UIProgressRequestListener uiProgressRequestListener= mUIProgressRequestListenerWeakReference.get();
                        if(uiProgressRequestListener!=null){
                            ProgressModel progressModel = (ProgressModel) msg.obj;
                            uiProgressRequestListener.onUIRequestProgress(progressModel.getCurrentBytes(), progressModel.getContentLength(), progressModel.isDone());
                        }
                    }catch (Exception e){
                        //ignore
                    }
                    break;

                case REQUEST_SUCCESS:
                    UIProgressRequestListener uiProgressRequestListener= mUIProgressRequestListenerWeakReference.get();
                    if(uiProgressRequestListener!=null){
                        uiProgressRequestListener.onUISuccess(msg.obj);
                    }
                    break;
                case CALL_CANCEL:
                    UIProgressRequestListener uiProgressRequestListener2= mUIProgressRequestListenerWeakReference.get();
                    if(uiProgressRequestListener2!=null){
                        uiProgressRequestListener2.onUICancel();
                    }
                    break;
                case REQUEST_FAIL:
                    UIProgressRequestListener uiProgressRequestListener3= mUIProgressRequestListenerWeakReference.get();
                    if(uiProgressRequestListener3!=null){
                        uiProgressRequestListener3.onUIFail((Exception)msg.obj);
                    }
                    break;
                default:
                    // Unknown codes fall through to the base Handler.
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onRequestProgress(long bytesWritten, long contentLength, boolean done) {
        try {
            // Message.obtain takes a message from the pool, and the ProgressModel bundles the
            // three values because a Message carries one object.
            Message message = Message.obtain();
            message.obj = new ProgressModel(bytesWritten, contentLength, done);
            message.what = REQUEST_UPDATE;
            //发送消息
            mHandler.sendMessage(message);
        }catch (Exception e){
            //ignore
        }
    }

    @Override
    public void onSuccess(Object obj) {
        // If the call is still live, cancel() posts CALL_CANCEL first, so onUICancel runs before
        // onUISuccess; if it was already canceled, only the success message is posted.
        cancel(); //上传成功就取消请求
        Message message = Message.obtain();
        message.obj = obj;
        message.what = REQUEST_SUCCESS;
        //发送消息
        mHandler.sendMessage(message);
    }

    @Override
    public void onFail(Exception e) {
        // Same ordering as success: a live call yields onUICancel before onUIFail.
        cancel(); //上传失败就取消请求
        Message message = Message.obtain();
        message.obj = e;
        message.what = REQUEST_FAIL;
        //发送消息
        mHandler.sendMessage(message);
    }

    @Override
    public void onCancel() {
        Message message = Message.obtain();
        message.what = CALL_CANCEL;
        //发送消息
        mHandler.sendMessage(message);
    }

    @Override
    public void cancel() {
        try {
            // Only a live call is canceled and reported, so a second cancel posts nothing; with no
            // call set, the exception is caught and printed and nothing is posted.
            if (!call.isCanceled()) {
                call.cancel();
                onCancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCall(Call call) {
        this.call = call;
    }

    @Override
    public Call getCall() {
        return this.call;
    }

    /**
     * 抽象方法UI回调
     *
     * @param bytesWritten  写入的字节长度
     * @param contentLength 实体内容字节总长度
     * @param done          是否写入完成
     */
    public abstract void onUIRequestProgress(long bytesWritten, long contentLength, boolean done);

    /**
     * 上传成功的方法
     *
     * @param obj
     */
    public abstract void onUISuccess(Object obj);

    /**
     * 上传取消的方法
     */
    public abstract void onUICancel();

    /**
     *  上传失败
     * @param e
     */
    public abstract void onUIFail(Exception e);
}
