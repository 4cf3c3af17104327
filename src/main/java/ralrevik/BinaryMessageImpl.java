/*
 * Holds a binary message's address and payload in plain fields, with the timestamp read from the
 * clock at construction. The payload array is stored and returned as the same reference, and
 * getTimestamp builds a new Date on each call.
 */
package ralrevik;

import java.util.Date;

import javax.wireless.messaging.BinaryMessage;

final class BinaryMessageImpl implements BinaryMessage {
	protected byte payloadData[] = null;
	protected String address = null;
	/**
	 * Milliseconds since the epoch, fixed when constructed; the setters do not change it.
	 */
	protected long timestamp;

	protected BinaryMessageImpl(String address, byte data[]) {
		payloadData = data;
		this.address = address;
		timestamp = System.currentTimeMillis();
	}

	public final byte[] getPayloadData() {
		return payloadData;
	}

	public final void setPayloadData(byte data[]) {
		payloadData = data;
	}

	public final String getAddress() {
		return address;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final Date getTimestamp() {
		return new Date(timestamp);
	}

}
