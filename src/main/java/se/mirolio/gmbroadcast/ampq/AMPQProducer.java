package se.mirolio.gmbroadcast.ampq;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import se.mirolio.gmbroadcast.BroadcastException;
import se.mirolio.gmbroadcast.Producer;

/**
 * An implementation of a producer. Sends a message using RabbitMQ.
 *
 * @param <MessageType> The type of message to send.
 */
public class AMPQProducer<MessageType> implements Producer<MessageType> {

	ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Broadcast a message.
	 *
	 * @param message The message to broadcast.
	 */
	@Override
	public void broadcast(MessageType message) {

		try {
			// The queue is named after the message's runtime class, so consumers must use the same
			// class. A null message throws NullPointerException here.
			final String queueName = message.getClass().getCanonicalName();

			final byte[] serializedMessage = serializeMessage(message);

			final Channel channel = initializeQueue(queueName);

			try {
				sendMessage(queueName, channel, serializedMessage);
			} finally {
				channel.getConnection().close();
			}
		} catch (IOException e) {
			// Jackson serialization errors are IOExceptions too, so every failure surfaces as a
			// BroadcastException.
			throw new BroadcastException(e);
		}
	}

	/**
	 * Declare a queue for the specified name in Rabbit MQ.
	 *
	 * @param queueName The name to use for the queue.
	 * @return The created channel for the queue.
	 * @throws IOException
	 */
	static Channel initializeQueue(String queueName) throws IOException {
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost("localhost");
		Connection connection = factory.newConnection();
		Channel channel = connection.createChannel();

		// The queue is non-durable, non-exclusive and not auto-deleted. Redeclaring it with the
		// same arguments is harmless.
		try {
			channel.queueDeclare(queueName, false, false, false, null);
		} catch (IOException e) {
			connection.abort();
			throw e;
		}
		return channel;
	}

	private byte[] serializeMessage(MessageType message) throws IOException,
			JsonGenerationException, JsonMappingException {
		return objectMapper.writeValueAsBytes(message);
	}

	private void sendMessage(String queueName, Channel channel,
			final byte[] serializedMessage) throws IOException {
		// The empty exchange name selects the default exchange, which routes by queue name
		// straight to that queue.
		channel.basicPublish("", queueName, null, serializedMessage);
	}

}
