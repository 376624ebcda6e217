/*
 * Declares one broadcast method whose message type is fixed when the interface is parameterized.
 */
package se.mirolio.gmbroadcast;

public interface Producer<MessageType> {

	void broadcast(MessageType message);
}
