/*
 * OkHttp interceptor that reads the whole response body into memory and returns a copy of the
 * response whose new body is built from those bytes with the same media type.
 */
package app.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResponseBufferInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request.url().toString();
        Response response = chain.proceed(request);
        ResponseBody body;
        MediaType mediaType = null;
        byte[] bodyBytes = new byte[0];

        body = response.body();
        // With no body, the copy gets an empty body and a null media type.
        if (body != null) {
            mediaType = body.contentType();
            bodyBytes = body.bytes();
        }
        return response.newBuilder().body(ResponseBody.create(mediaType, bodyBytes)).build();

    }
}
