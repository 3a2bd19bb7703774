package app.bus.callback;

import app.net.JsonResponseHandler;

public class ResultJsonHandler extends JsonResponseHandler {
	@Override
	protected String[] getFieldNames() {
		return new String[]{
				"code",
				"message",
				"result"
		};
	}
}
