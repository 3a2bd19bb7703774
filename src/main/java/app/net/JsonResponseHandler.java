/*
 * Splits a JSON reply into success or error. A status of 0 under the first field name passes the
 * object under the third name to onSuccess. Any other status, with a missing one read as -1, goes
 * to onError along with the message from the second name.
 */
package app.net;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 对服务返回的json数据进行处理
 *
 */
public abstract class JsonResponseHandler implements ResponseCallback {

	private int status = -1;
	private String message;

	@Override
	public void onResponse(JSONObject jsonObject) {
		String[] fieldNames = getFieldNames();
		// With null or fewer than three names, the defaults status, msg and data are used.
		if (fieldNames == null || fieldNames.length < 3) {
			fieldNames = new String[]{"status", "msg", "data"};
		}
		status = jsonObject.optInt(fieldNames[0], -1);
		message = jsonObject.optString(fieldNames[1]);
		if (status == 0) {
			onSuccess(jsonObject.optJSONObject(fieldNames[2]));
		} else {
			onError(status, jsonObject.optString(fieldNames[1]));
		}
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		// Network and read failures also end in onError, with a code from
		// VolleyHelper.toErrorCode.
		status = VolleyHelper.toErrorCode(volleyError);
		message = volleyError.toString();
		onError(status, message);
	}

	/**
	 * @return 1. 状态json字段名称 2. 消息json字段名称, 3. 实体json字段名称
	 */
	protected abstract String[] getFieldNames();
}
