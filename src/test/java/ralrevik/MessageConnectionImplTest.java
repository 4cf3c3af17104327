/*
 * Tests the SMS connection on a server-mode address: the message types it creates, how it counts
 * segments, and that send accepts a text message and refuses null.
 */
package ralrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

public class MessageConnectionImplTest {

	private final MessageConnectionImpl connection = new MessageConnectionImpl("sms://:5000");

	@Test
	public void makesMessagesCountsSegmentsAndSimulatesSend() throws Exception {
		assertTrue(connection.newMessage(MessageConnection.BINARY_MESSAGE) instanceof BinaryMessage);
		TextMessage text = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
		// 69 characters fit one segment and 70 need two, which fixes the boundary between them.
		text.setPayloadText(repeat(69));
		assertEquals(1, connection.numberOfSegments(text));
		text.setPayloadText(repeat(70));
		assertEquals(2, connection.numberOfSegments(text));
		// No assertion follows, so the test passes if send returns without throwing.
		connection.send(text);
	}

	@Test(expected = IllegalArgumentException.class)
	public void sendRejectsNull() throws Exception {
		connection.send(null);
	}

	/**
	 * Builds a string of n 'a' characters.
	 */
	private static String repeat(int n) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < n; i++) {
			buffer.append('a');
		}
		return buffer.toString();
	}
}
