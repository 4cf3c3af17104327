/*
 * Stores a text message's address, kept in the url field, and its payload text, with a timestamp
 * taken when constructed; getTimestamp returns a new Date on each call.
 */
package ralrevik;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

public class TextMessageImpl implements TextMessage {
	protected String data;
	protected String url;
	protected long timeStamp;

	public TextMessageImpl(String url, String data) {
		this.data = data;
		this.url = url;
		timeStamp = System.currentTimeMillis();
	}

	public String getPayloadText() {
		return data;
	}

	public void setPayloadText(String data) {
		this.data = data;
	}

	public String getAddress() {
		return url;
	}

	public void setAddress(String url) {
		this.url = url;
	}

	public Date getTimestamp() {
		return new Date(timeStamp);
	}

}
