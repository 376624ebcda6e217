/*
 * Runs the producer and consumer against a live RabbitMQ queue named after Note, starting each
 * test from a purged queue. The tests check that messages return in send order, that an
 * unserializable message raises BroadcastException, and that an unreadable body raises it but
 * leaves the queue.
 */
package se.mirolio.gmbroadcast.ampq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.rabbitmq.client.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import se.mirolio.gmbroadcast.BroadcastException;

public class AMPQTest {

	public static class Note {
		public String text;
	}

	private static final String QUEUE = Note.class.getCanonicalName();

	private Channel channel;

	@Before
	public void emptyQueue() throws Exception {
		channel = AMPQProducer.initializeQueue(QUEUE);
		// Purged so that messages left by an earlier test are not received first.
		channel.queuePurge(QUEUE);
	}

	@After
	public void close() throws Exception {
		channel.getConnection().close();
	}

	private static void broadcast(String text) {
		final Note note = new Note();
		note.text = text;
		new AMPQProducer<Note>().broadcast(note);
	}

	private static String receive() {
		return new AMPQConsumer().<Note> blockingReceive(Note.class).text;
	}

	@Test(timeout = 10000)
	public void roundTripKeepsOrder() {
		broadcast("first");
		broadcast("second");
		assertEquals("first", receive());
		assertEquals("second", receive());
	}

	@Test(timeout = 10000, expected = BroadcastException.class)
	public void unserializableMessageThrows() {
		new AMPQProducer<Object>().broadcast(new Object());
	}

	@Test(timeout = 10000)
	public void badBodyThrowsAndIsTakenOff() throws Exception {
		// Published raw, bypassing the producer, so the body is not JSON and sits ahead of
		// "after"; the first receive fails on it, and the second must then return "after".
		channel.basicPublish("", QUEUE, null, "not json".getBytes());
		broadcast("after");
		try {
			receive();
			fail();
		} catch (BroadcastException e) {
			assertEquals("after", receive());
		}
	}
}
