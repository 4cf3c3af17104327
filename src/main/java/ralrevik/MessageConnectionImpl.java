/*
 * Creates text or binary messages and simulates sending them: send rejects a null message, prints
 * a notice, sleeps TIMER_LENGTH milliseconds, prints again and returns without transmitting
 * anything, and close does nothing. Nothing ever arrives: receive throws an IOException, and a
 * listener is only kept.
 */
package ralrevik;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public class MessageConnectionImpl implements MessageConnection {
	private final String type;
	private MessageListener listener = null;
	private static final long TIMER_LENGTH = 500;

	public MessageConnectionImpl(String type) {
		this.type = type;
		listener = null;
	}

	public Message newMessage(String messageType) {
		if (messageType == MessageConnection.TEXT_MESSAGE)
			return new TextMessageImpl(messageType, null);

		if (messageType == MessageConnection.BINARY_MESSAGE)
			return new BinaryMessageImpl(messageType, null);

		return null;
	}

	public Message newMessage(String messageType, String address) {
		Message message = newMessage(messageType);
		if (message != null)
			message.setAddress(address);

		return message;
	}

	public void send(Message message) throws IOException, InterruptedIOException {
		if (message == null)
			throw new IllegalArgumentException("parameter can not be null");

		System.out.println("开始发送短信,请等待" + TIMER_LENGTH + "毫秒...");
		try {
			// An interrupt ends the wait early and is ignored, so send still returns normally.
			Thread.sleep(TIMER_LENGTH);
		} catch (InterruptedException ex) {
		}

		System.out.println("发送完毕，请查看模拟器所显示的结果");
	}

	public Message receive() throws IOException, InterruptedIOException {
		throw new IOException("模拟连接不接收短信");
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		this.listener = listener;
	}

	public int numberOfSegments(Message m) {
		if (m instanceof TextMessageImpl) {
			// Integer division by 70 plus one: 69 characters give 1 segment, 70 give 2 and 140
			// give 3.
			return ((TextMessageImpl) m).data.length() / 70 + 1;
		}

		return 1;
	}

	public void close() throws IOException {

	}
}
