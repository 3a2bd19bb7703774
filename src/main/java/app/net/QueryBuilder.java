/*
 * Joins field=value pairs with & in the order they are added. Nothing is URL-encoded, so values
 * containing &, = or spaces must be encoded by the caller.
 */
package app.net;

public class QueryBuilder {
	private final StringBuilder builder = new StringBuilder();
	private boolean isEmpty() {
		return builder.length() == 0;
	}
	
	private void appendSeparator() {
		// Example: add("a", 1) then add("b", true) gives a=1&b=true; a null String value is
		// appended as the text null.
		if (!isEmpty()) {
			builder.append("&");
		}
	}

	public void add(String field, String value) {
		appendSeparator();
		builder.append(field).append("=").append(value);
	}

	public String build() {
		return builder.toString();
	}
	
	public void add(String field, int value) {
		appendSeparator();
		builder.append(field).append("=").append(value);
	}
	
	public void add(String field, boolean value) {
		appendSeparator();
		builder.append(field).append("=").append(value);
	}
	
	public void add(String field, long value) {
		appendSeparator();
		builder.append(field).append("=").append(value);
	}

	@Override
	public String toString() {
		return toQueryString();
	}

	public String toQueryString() {
		return builder.toString();
	}
}
