/*
 * Sends HTTP requests through one shared OkHttpClient and reports the outcome to a
 * ResponseCallback. Each public method builds its request inside a Runnable handed to
 * ThreadUtils.executeOnMainOrRun and enqueues the call asynchronously. callbackFor turns the
 * OkHttp result into onResponse with a JSONObject or onErrorResponse with a VolleyError, and also
 * delivers it through executeOnMainOrRun. buildRequest adds the caller's headers, or Connection:
 * close when no map is given.
 */
package app.net;

import android.util.Pair;

import app.util2.FileUtils;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;

import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

	/**
	 * Shared by every request: each call passes through ResponseBufferInterceptor, and OkHttp does
	 * not retry on its own after a connection failure.
	 */
	private static final OkHttpClient client = new OkHttpClient.Builder()
			.addInterceptor(new ResponseBufferInterceptor())
			.retryOnConnectionFailure(false)
			.build();

	private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
		// Null values are skipped; header() replaces any earlier value under the same name, so
		// caller headers win over ones set before this.
		for (final String key : headers.keySet()) {
			final String value = headers.get(key);
			if (value != null) {
				builder.header(key, value);
			}
		}
	}

	private static Request buildRequest(Request.Builder builder, Map<String, String> headers) {
		// The Connection: close default applies only when the map is null; an empty map adds no
		// headers at all.
		if (headers != null) {
			addHeaders(builder, headers);
		} else {
			HashMap<String, String> temp = new HashMap<String, String>();
			temp.put("Connection", "close");
			addHeaders(builder, temp);
		}
		return builder.build();
	}

	/**
	 * tag prefixes the debug log lines, so the output shows which public method sent the request.
	 */
	private static Callback callbackFor(final String tag, final ResponseCallback callback) {
		return new Callback() {

			@Override
			public void onFailure(final Call call, final IOException exception) {
				// With no callback the outcome is dropped, but the request has still been sent.
				if (callback == null) {
					return;
				}
				// The IOException is wrapped in a VolleyError, so callers see one error type for
				// network and read failures.
				runOnWorker(new Runnable() {
					@Override
					public void run() {
						callback.onErrorResponse(new VolleyError(exception));
					}
				});
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				if (callback == null) {
					return;
				}
				runOnWorker(new Runnable() {
					@Override
					public void run() {
						if(response.body() != null) {
							try {
								final String result = response.body().string();
								PrintUtils.debugLogger.print(tag + ".result>>" + result);
								// A body that is not a JSON object throws JSONException, which is
								// handled in the branch below.
								JSONObject jsonObject = new JSONObject(result);
								callback.onResponse(jsonObject);
							} catch (JSONException e) {
								try {
									final String result = response.body().string();
									// In the non-object case the raw text is wrapped as {code: 0,
									// message, result}, so the callback still gets onResponse
									// rather than an error.
									JsonBuilder jsonBuilder = new JsonBuilder();
									jsonBuilder.put("code", 0);
									jsonBuilder.put("message", "result is not a JSONObject");
									jsonBuilder.put("result", result);
									PrintUtils.debugLogger.print(tag + ".NewResult>>" + jsonBuilder.getJson().toString());
									callback.onResponse(jsonBuilder.getJson());
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							} catch (Exception e) {
								// Any other failure, such as an IOException while reading the
								// body, is reported through onErrorResponse.
								callback.onErrorResponse(new VolleyError(e));
							}
						} else  {
							// A missing body is reported as an empty JSONObject, not as an error.
							callback.onResponse(new JSONObject());
						}
					}
				});
			}

		};
	}

	/**
	 * Sends the file as a part named file with type application/octet-stream, followed by one text
	 * part per fieldList pair; a null or empty fieldList sends only the file.
	 */
	public static void uploadFile(String url, final File file, Map<String, String> headers,
	                              final List<Pair<String, String>> fieldList, final ResponseCallback callback) {
		runOnWorker(new Runnable() {
			@Override
			public void run() {
				// The file is read when the body is written during the call, not here.
				RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
				Headers fileHeaders = Headers.of("Content-Disposition",
						"form-data; name=\"file\"; " + "filename=\"" + FileUtils.getFileName(file.getPath()) + "\"");
				MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
						.setType(MultipartBody.FORM);
				multipartBuilder.addPart(fileHeaders, fileBody);
				if (fieldList != null && fieldList.size() > 0) {
					for (Pair<String, String> field : fieldList) {
						multipartBuilder.addFormDataPart(field.first, field.second);
					}
				}

				MultipartBody requestBody = multipartBuilder.build();
				Request.Builder rb = new Request.Builder().url(url).post(requestBody);
				Request request = buildRequest(rb, headers);
				client.newCall(request).enqueue(callbackFor("uploadFile", callback));
			}
		});
	}
	
	/**
	 * Request building and callback delivery both go through here, so
	 * ThreadUtils.executeOnMainOrRun decides which thread they run on.
	 */
	private static void runOnWorker(Runnable runnable) {
		ThreadUtils.executeOnMainOrRun(runnable);
	}

	public static void postFormData(final String url, final Map<String, String> headers,
	                                final List<Pair<String, String>> fieldList, final ResponseCallback callback) {
		runOnWorker(new Runnable() {
			@Override
			public void run() {
				MultipartBody.Builder multiPartBodyBuilder = new MultipartBody.Builder();
				multiPartBodyBuilder.setType(MultipartBody.FORM);

				if (fieldList != null && !fieldList.isEmpty()) {
					for (Pair<String, String> field : fieldList) {
						multiPartBodyBuilder.addFormDataPart(field.first, field.second);
					}
				}
				// MultipartBody.Builder.build throws IllegalStateException when there are no
				// parts, so fieldList needs at least one pair.
				MultipartBody multipartBody = multiPartBodyBuilder.build();
				Request.Builder builder = new Request.Builder().url(url).post(multipartBody);
				Request request = buildRequest(builder, headers);
				client.newCall(request).enqueue(callbackFor("formData", callback));
			}
		});
	}

	public static void postJson(final String url, final Map<String, String> headers,
	                            final String json, final ResponseCallback callback) {
		runOnWorker(new Runnable() {
			@Override
			public void run() {
				RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
				Request.Builder rBuilder = new Request.Builder().url(url).post(body);
				// If the caller's map also holds Content-Type, buildRequest's header() call
				// replaces this value.
				rBuilder.addHeader("Content-Type", "application/json; charset=utf-8");
				Request request = buildRequest(rBuilder, headers);
				client.newCall(request).enqueue(callbackFor("post", callback));
			}
		});
	}

	/**
	 * Plain GET with no body; any parameters must already be part of url.
	 */
	public static void get(final String url, final Map<String, String> headers,
	                        final ResponseCallback callback) {
		runOnWorker(new Runnable() {
			@Override
			public void run() {
				Request.Builder rBuilder = new Request.Builder().url(url).get();
				Request request = buildRequest(rBuilder, headers);
				client.newCall(request).enqueue(callbackFor("get", callback));
			}
		});
	}
}
