package se.mirolio.gmbroadcast.ampq;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.QueueingConsumer;

import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;

import se.mirolio.gmbroadcast.BroadcastException;
import se.mirolio.gmbroadcast.Consumer;

/**
 * An implementation of a consumer. Receives a message using RabbitMQ.
 */
public class AMPQConsumer implements Consumer {

	ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Receive one message, waiting until one is on the queue named after the type.
	 *
	 * @param type The class of the message to receive.
	 * @return The received message.
	 */
	@Override
	public <MessageType> MessageType blockingReceive(Class<? extends MessageType> type) {

		try {
			final String queueName = type.getCanonicalName();
			final Channel channel = AMPQProducer.initializeQueue(queueName);
			try {
				// Takes exactly one message off the queue.
				channel.basicQos(1);
				final QueueingConsumer consumer = new QueueingConsumer(channel);
				final String consumerTag = channel.basicConsume(queueName, false, consumer);
				final QueueingConsumer.Delivery delivery = consumer.nextDelivery();
				channel.basicCancel(consumerTag);

				// Acked before it is read, so that a bad body does not stay first.
				channel.basicAck(delivery.getEnvelope().getDeliveryTag(), false);
				return objectMapper.readValue(delivery.getBody(), type);
			} finally {
				channel.getConnection().close();
			}
		} catch (IOException | InterruptedException e) {
			throw new BroadcastException(e);
		}
	}
}
