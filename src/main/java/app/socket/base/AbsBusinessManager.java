/*
 * Wraps a BasicWebSocketManager for one named address and routes work through a Handler on the
 * main looper. connect, disconnect, close, scheduleReconnect and pushMessage only post a message,
 * and handleMessage then performs the connect, close or send on the main thread. Text arriving
 * from the socket is logged and posted as WHAT_PUSH, so the subclass hook onPushMessage also runs
 * on the main thread. sendText is the one synchronous path and sends on the caller's thread.
 */
package app.socket.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.net.websocket.WebSocketClient;
import app.util2.PrintUtils;

/**
 * 基本WebSocket封装，实现了默认消息发送、Handler和AbsBusinessManager交互，
 * 但未实现握手等操作的封装
 */
public abstract class AbsBusinessManager implements WebSocketListener,Handler.Callback{

    private BasicWebSocketManager client;
    private String name;//业务WebSocket名称
    private String address;
    /**
     * Bound to the main looper with this object as its callback, and rebuilt by initHandler.
     */
    private Handler handler;

    /**
     * 发送消息到主线程Handler处理
     * @param Enum 消息的类型
     * @param data 消息的数据
     */
    private void dispatch(int Enum, String data) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = Enum;
            message.obj = data;
            try {
                // If posting throws, a fresh handler is built but this message is not reposted.
                handler.sendMessage(message);
            }catch(Exception ex){
                initHandler();
            }
        }
    }

    /**
     * 连接描述
     * @return
     */
    private String describe(){
        // For name "N" and address "A" on thread "main" with id 1, this yields "[N:A/main tid=1]".
        return "["+name+":"+address+"/"+ Thread.currentThread().getName() + " tid="+ Thread.currentThread().getId()+"]";
    }
    /**
     * 初始化
     */
    private void init(){
        // BasicWebSocketManager throws NullPointerException for a null or empty address, which
        // aborts this constructor.
        client = new BasicWebSocketManager(address, this);
        initHandler();
    }

    private void initHandler(){
        synchronized (AbsBusinessManager.class) {
            handler = new Handler(Looper.getMainLooper(), this);
        }
    }
    /**
     * 默认构造方法
     * @param name
     * @param address
     */
    public AbsBusinessManager(String name, String address){
        this.name = name;
        this.address = address;
        init();
    }

    /**
     * 连接WebSocket服务器
     */
    public void connect(){
        dispatch(WHAT_CONNECT, null);
    }

    /**
     * 发送消息
     *
     * @param message
     * @return
     */
    public final boolean sendText(String message) {
        // Sends immediately on the calling thread. When not connected, it logs and returns false
        // instead of queueing.
        if(isConnected()){
            return client.send(message);
        }
        PrintUtils.mainLog.e(TAG, "无法发送信息，连接已断开");
        return false;
    }

    /**
     * Queues the text for handleMessage, which sends it on the main thread and reports the result
     * via logSendResult.
     */
    public final void pushMessage(String message){
        dispatch(WHAT_SEND_TEXT, message);
    }

    public final String getAddress() {
        return address;
    }

    public final String getName() {
        return name;
    }

    /**
     * 获取客户端
     * @return
     */
    public WebSocketClient getClient(){
        return client.getClient();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == WHAT_SEND_TEXT) {//发送消息
            String txt = (String)message.obj;
            boolean result = client.send(txt);
            logSendResult(result, txt);
            return true;
        }else if (message.what == WHAT_PUSH) {
            String text = (String)message.obj;
            // Null or empty pushes are dropped before reaching onPushMessage.
            if(TextUtils.isEmpty(text)==false){
                onPushMessage(text);
            }
            return true;
        } else if (message.what == WHAT_CONNECT) {//连接
            // The size limit is read on each connect, so a subclass override takes effect on the
            // next connect.
            client.connect(getMaxMessageSize());
            return true;
        }else if(message.what == WHAT_CLOSE){//关闭
            client.close();
            return true;
        }else if (message.what == WHAT_RECONNECT) {
            // Reconnect is skipped while connected. Otherwise connect posts WHAT_CONNECT, so the
            // actual connect runs on a later pass of the main loop.
            if(isConnected()==false)
                connect();
            return true;
        }
        // Returning false lets the Handler's own handleMessage see unknown codes.
        return false;
    }

    /**
     * 是否已连接
     *
     * @return
     */
    public final boolean isConnected() {
        return client.isConnected();
    }

    /**
     * 计划量推送重连任务
     */
    public void scheduleReconnect(){
        dispatch(WHAT_RECONNECT,null);
    }
    @Override
    public void onBinaryMessage(byte[] payload) {
        PrintUtils.traceLog.v(
                TAG,
                describe()
                        + " onBinaryMessage() \n" + new String(payload));

    }

    /**
     * 断开连接
     */
    public void disconnect(){
        dispatch(WHAT_CLOSE, null);
    }

    /**
     * 设置连接地址
     *
     * @param address
     */
    public final void setAddress(String address) {
        if(TextUtils.isEmpty(address)==false) {
            // The new address also goes to the manager, which uses it on the next connect. An open
            // connection is kept.
            if(client!=null) {
                client.setAddress(address);
            }
            this.address = address;
        }
    }

    /**
     * 设置名称
     *
     * @param name
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Same as disconnect: both post WHAT_CLOSE.
     */
    public void close() {
        dispatch(WHAT_CLOSE, null);
    }

    @Override
    public void onOpen() {
        PrintUtils.traceLog.v(
                TAG,
                describe()
                        + " onOpen() ");
    }

    @Override
    public void onMessage(String payload) {
        PrintUtils.traceLog.v(
                TAG,
                describe()
                        + " onMessage() \n" + payload);
        // Called on the socket's thread. Posting hands the payload over to the main thread.
        dispatch(WHAT_PUSH, payload);
    }

    @Override
    public void onRawMessage(byte[] payload) {
        PrintUtils.traceLog.v(TAG, describe()
                + " onRawTextMessage() \n" + new String(payload));
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        PrintUtils.mainLog.e(TAG,describe()+" onClose() code="+code+", msg="+reason+", remote="+remote);
    }

    /**
     * 记录发送结果，子类可覆盖
     * @param resultFlag
     * @param txt
     */
    protected void logSendResult(boolean resultFlag, String txt){
        PrintUtils.mainLog.i(TAG, (resultFlag ? "发送推送信息成功" : "发送推送信息失败")+">>"+txt);
    }

    /**
     * 推送信息
     * @param txt
     */
    protected void onPushMessage(String txt){

    }

    /**
     * 获取允许接收的最大字节数
     * @return
     */
    protected int getMaxMessageSize(){
        // 128 * 1024 = 131072 bytes, used as both the message limit and the frame limit.
        return 128*1024;
    }

    /**
     * Message codes for handleMessage. WHAT_PUSH carries received text, and each of the others is
     * posted by one of this class's public methods.
     */
    public static final int WHAT_SEND_TEXT = 0;// 发送
    public static final int WHAT_PUSH =1;// 推送
    public static final int WHAT_CONNECT = 2;//连接
    public static final int WHAT_CLOSE = 3;//关闭连接
    public static final int WHAT_RECONNECT = 4;//计划重连
    public final static String TAG = "AbsBusinessManager" + "#WebSocket";

}
