/*
 * Declares one receive method; each call's class argument fixes the message type it returns.
 */
package se.mirolio.gmbroadcast;

public interface Consumer {
	
	<MessageType> MessageType blockingReceive(Class<? extends MessageType> type);
}
