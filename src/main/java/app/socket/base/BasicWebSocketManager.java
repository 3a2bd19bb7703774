/*
 * Owns one WebSocketClient for its address and adapts the client's callbacks to a
 * WebSocketListener. connect builds a fresh client and callback adapter only when none is
 * connected, passing the size limit as both the message and frame maximum. close disconnects and
 * clears both, so the next connect starts over. send and isConnected read the client field once
 * into a local.
 */
package app.socket.base;

import android.text.TextUtils;
import android.util.Log;

import app.net.websocket.WebSocketClientCallback;
import app.net.websocket.WebSocketClient;
import app.net.websocket.WebSocketConfig;

class BasicWebSocketManager{
	private WebSocketClient client;
	private String address;
	private WebSocketClientCallback listener;
	private final WebSocketListener callback;

	BasicWebSocketManager(String address, WebSocketListener callback){
        this.address = address;
		this.callback = callback;
		if (TextUtils.isEmpty(this.address)) {
			throw new NullPointerException("address is null");
		}

	}

	WebSocketClient getClient() {
		return client;
	}

	boolean isConnected(){
		WebSocketClient c = client;
		return c != null && c.isConnected();
	}

	/**
	 * 连接WebSocket服务器
	 */
	public void connect(int recvMaxSize) {
		// A connected client is kept. A null or disconnected one is replaced by a new client.
		if (client == null || !client.isConnected()) {
			try {
				client = new WebSocketClient();
				listener = new WebSocketClientCallback() {

					@Override
					public void onOpen() {
						if(callback!=null){
							callback.onOpen();
						}
					}

					@Override
					public void onBinaryMessage(byte[] data) {
						if(callback!=null) {
							// A binary frame is delivered twice: first as bytes, then decoded with
							// the platform default charset and passed to onMessage.
							callback.onBinaryMessage(data);
							try {
								//转化给文本消息回调
								 String message = new String(data);
								callback.onMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					@Override
					public void onClose(int code, String reason) {
						if(callback!=null){
							// The adapter always reports remote as false, because the client
							// callback carries no such flag.
							callback.onClose(code, reason, false);
						}
					}

					@Override
					public void onMessage(String message) {
						if(callback!=null){
							callback.onMessage(message);
						}
					}

					@Override
					public void onRawMessage(byte[] payload) {
						if(callback!=null){
							callback.onRawMessage(payload);
						}
					}
				};
				WebSocketConfig config = new WebSocketConfig();
				config.setMaxMessageSize(recvMaxSize);
				config.setMaxFrameSize(recvMaxSize);
				client.connect(address, listener, config);
			} catch (Exception e) {
				// Connection errors are only logged. The new client stays in the field, and
				// isConnected decides whether a later connect replaces it.
				Log.e(BasicWebSocketManager.class.getSimpleName(), "WebSocket连接异常", e);
			}
		}
	}


	/**
	 * 设置地址
	 * @param address
	 */
	public final void setAddress(String address) {
		if(TextUtils.isEmpty(address)==false) {
			this.address = address;
		}
	}

	/**
	 * 推送消息给发射源
	 * @param message
	 * @return
	 */
	public final boolean send(String message) {
		// Reading the field once means a close() that sets it to null between the check and the
		// call cannot make this call sendText on null.
		WebSocketClient c = client;
		if (c != null && c.isConnected()) {
			return c.sendText(message);
		}
		return false;
	}

	/**
	 * 关闭连接
	 */
	void close(){
		try {
			if(client!=null) {
				client.disconnect();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			// Cleared even when disconnect throws, so isConnected then reports false and the next
			// connect creates a new client.
			client = null;
			listener = null;
		}
	}
}
