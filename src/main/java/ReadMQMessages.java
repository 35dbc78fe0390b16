/*
 * Reads up to a given number of text messages from an IBM MQ queue, then from a durable topic
 * subscription, and writes each message body to its own numbered .xml file. main parses ten
 * positional arguments into static fields, builds a client-mode connection factory, and opens one
 * connection and one client-acknowledged session, which both readers share through static fields.
 * It then calls the queue reader and the topic reader in that order. Each reader stops at the
 * count or at the first receive that gets nothing within 150 ms, and it prints the cause chain of
 * any failure instead of rethrowing. main's finally block closes the session and then the
 * connection.
 */
import com.ibm.mq.MQException;
import com.ibm.mq.jmqi.JmqiException;
import com.ibm.mq.jms.MQQueue;
import com.ibm.msg.client.jms.JmsConnectionFactory;
import com.ibm.msg.client.jms.JmsExceptionDetail;
import com.ibm.msg.client.jms.JmsFactoryFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

public class ReadMQMessages {

	/**
	 * main sets these fields, and both readers use them. If a reader runs before main has set
	 * them, it fails with a NullPointerException, which its own catch block prints.
	 */
	static Connection connection = null;
	static Session session = null;
	/**
	 * Each reader reassigns this field to its own output folder, so after a call it holds the
	 * folder of the reader that ran last.
	 */
	static File directory = null;

	static String strHOST_NAME = null;
	static int iPORT = 0;
	static String strCHANNEL = null;
	static String strQUEUE_MANAGER = null;
	static String strUserName = null;
	static String strPassword = null;
	static String strMqQueueName = null;
	static String strMqTopicName = null;
	static String strTopicSubscriptionName = null;
	/**
	 * The cap applies to each reader on its own, not to the total. With 5, each reader saves at
	 * most 5 messages. With zero or a negative number, neither loop body runs, and each reader
	 * prints a total of 0.
	 */
	static int iNumberOfMsgsToRead = 0;

	/**
	 * These are relative paths, so the folders are created under the process's working directory.
	 */
	static String strQMessageFilePath = "QueueMessages"; 
	static String strTMessageFilePath = "TopicMessages";
	
	public static void main(String[] args) {

		try {
			// Fewer than ten arguments throws here. The catch block below prints the exception,
			// and finally skips both closes because the fields are still null. Any arguments past
			// the tenth are ignored.
			if(args.length < 10){
				System.out.println("Please provide all parameters");
				throw new IllegalArgumentException("Number of arguments must be 10");
			}

			strHOST_NAME = args[0];
			// A non-numeric port or count throws NumberFormatException, which ends up in the
			// generic branch of the catch block.
			iPORT = Integer.parseInt(args[1]);
			strCHANNEL = args[2];
			strQUEUE_MANAGER = args[3];
			strUserName = args[4];
			strPassword = args[5];
			// Only the queue name gets the queue URI prefix; the topic name is used exactly as
			// given.
			strMqQueueName = "queue:///" + args[6];
			iNumberOfMsgsToRead = Integer.parseInt(args[7]);
			strMqTopicName = args[8];
			strTopicSubscriptionName = args[9];
	
			System.out.println("Creating JMS(Java messaging service) factory ...");

			JmsFactoryFactory ff = JmsFactoryFactory.getInstance("com.ibm.msg.client.wmq");

			System.out.println("Creating JMS connection factory...");

			JmsConnectionFactory cf = ff.createConnectionFactory(); 

			System.out.println("Setting WMQ properties and SSL properties...");

			cf.setStringProperty("XMSC_WMQ_SSL_CIPHER_SUITE", "*TLS12ORHIGHER");

			cf.setStringProperty("XMSC_WMQ_HOST_NAME", strHOST_NAME);
			cf.setIntProperty("XMSC_WMQ_PORT", iPORT);
			cf.setStringProperty("XMSC_WMQ_CHANNEL", strCHANNEL);
			// The user name doubles as the JMS client ID. Under JMS, a durable subscription is
			// identified by the client ID together with the subscription name, so changing the
			// user name points the program at a different subscription.
			cf.setStringProperty("XMSC_CLIENT_ID", strUserName);
			// 1 = client connection mode
			cf.setIntProperty("XMSC_WMQ_CONNECTION_MODE", 1);
			cf.setStringProperty("XMSC_WMQ_QUEUE_MANAGER", strQUEUE_MANAGER);

			System.out.println("Creating Queue Manager connection...");

			connection = cf.createConnection(strUserName, strPassword);

			System.out.println("Creating session...");

			// With CLIENT_ACKNOWLEDGE, a message counts as consumed only when acknowledge() is
			// called. Under JMS, that call acknowledges every message the session has consumed so
			// far.
			session = connection.createSession(false, Session.CLIENT_ACKNOWLEDGE);

			System.out.println("Reading Queue Messages...");
			// The queue reader catches its own failures, so the topic reader still runs even if
			// queue reading fails.
			QueueGetMessages();
			System.out.println("Completed Reading Queue Messages...");

			System.out.println("Reading Topic Messages...");
			TopicGetMessages();
			System.out.println("Completed Reading Topic Messages...");
			
		} catch (Throwable ex) {
			// This loop walks the cause chain and prints the details of each link. Stack traces
			// are printed only for causes, never for the top-level exception. For example, a
			// JMSException wrapping a JmqiException prints the error code, then the
			// JmqiException's stack trace, then its WMQ fields.
			Throwable throwable = ex;
			while (throwable != null) {
				if (throwable instanceof JMSException) {
					JMSException je1 = (JMSException) throwable;
					System.out.println("JMS Error code: " + je1.getErrorCode());

					// The second line labelled Explanation actually prints the user action.
					if (throwable instanceof JmsExceptionDetail) { // Additional WebSphere MQ information is available.
						JmsExceptionDetail jed = (JmsExceptionDetail) je1;
						System.out.println("JMS Explanation: " + jed.getExplanation());
						System.out.println("JMS Explanation: " + jed.getUserAction());
					}
				} else if (throwable instanceof MQException) {
					MQException mqe = (MQException) throwable;
					System.out.println("WMQ Completion code: " + mqe.getCompCode());
					System.out.println("WMQ Reason code: " + mqe.getReason());
				} else if (throwable instanceof JmqiException) {
					JmqiException jmqie = (JmqiException) throwable;
					System.out.println("WMQ Log Message: " + jmqie.getWmqLogMessage());
					System.out.println("WMQ Explanation: " + jmqie.getWmqMsgExplanation());
					System.out.println("WMQ Msg Summary: " + jmqie.getWmqMsgSummary());
					System.out.println("WMQ Msg User Response: " + jmqie.getWmqMsgUserResponse());
					System.out.println("WMQ Msg Severity: " + jmqie.getWmqMsgSeverity());
				} else {
					System.out.println("Exception : " + throwable.toString());
				}

				throwable = throwable.getCause();
				if (throwable != null) {
					throwable.printStackTrace();
				}
			}
		}  finally {
			// Both fields stay null if setup failed before they were created, which is why each
			// close is guarded.
			if (session != null) { 
				try {
					session.close();
				} catch (JMSException jmsex) { 
					System.out.println("Session could not be closed.");
					System.out.println("Exception : " + jmsex.toString());
				}
			}

			if (connection != null) {
				try {
					connection.close();
				} catch (JMSException jmsex) { 
					System.out.println("Connection could not be closed.");
					System.out.println("Exception : " + jmsex.toString());
				}
			}
		}	
	}

	/**
	 * Creates a consumer on the configured queue, starts the connection and saves up to
	 * iNumberOfMsgsToRead messages as QueueMessages/N.xml, acknowledging each one after its file
	 * is written. Any failure is printed rather than thrown, and the consumer is closed while the
	 * shared session is left open.
	 */
	public static void QueueGetMessages(){
		MessageConsumer consumer = null;

		try {

			System.out.println("Creating Queue object...");

			// create a Queue object (from IBM's implementation of the Queue interface) specifying the queue name

			MQQueue queue = (MQQueue)session.createQueue(strMqQueueName);

			System.out.println("Creating consumer object ...");

			// create a MessageConsumer object using the Queue created above

			consumer = session.createConsumer(queue);


			System.out.println("Starting Connection...");

			// start the connection

			connection.start();
			int i=1;
			int iFileNumber=1;

			System.out.println("Number of messages to read : " + iNumberOfMsgsToRead);

			directory = new File(strQMessageFilePath);
			if(!directory.exists()){
				directory.mkdir();
			}

			// i counts saved messages. The loop ends once i passes the cap or a receive times out.
			while(i<=iNumberOfMsgsToRead) {

				// receive the message with a 150 millisecond timeout

				System.out.println("Reading Message... : " + i);
				// receive returns null after 150 ms without a message. That is taken to mean the
				// queue is empty, so a message that arrives later ends the run.
				Message receivedMessage = consumer.receive(150);
				// The cast comes before the null check, and casting null is allowed. A message
				// that is not a TextMessage throws ClassCastException into the catch block, which
				// ends this reader without acknowledging that message.
				TextMessage textMessage = (TextMessage) receivedMessage; 

				if (receivedMessage != null) {

					while(new File(directory, iFileNumber + ".xml").exists()) iFileNumber++;
					saveMessageToFile(directory.getName() + "/" + iFileNumber + ".xml",textMessage.getText());
					// Acknowledging only after the file is written means a write failure leaves
					// the message unacknowledged.
					receivedMessage.acknowledge();

					System.out.println("Saved Message : " + i);
					i++;
				} else {
					// There are no more messages available
					System.out.println("No more messages...");
					break;
				}	        	
			}
			// i starts at 1, so the number of saved messages is i-1.
			System.out.println("Total Queue Messages read : " + (i-1));

		} catch (Throwable ex) {
			Throwable throwable = ex;
			while (throwable != null) {
				if (throwable instanceof JMSException) {
					JMSException je1 = (JMSException) throwable;
					System.out.println("JMS Error code: " + je1.getErrorCode());

					if (throwable instanceof JmsExceptionDetail) { // Additional WebSphere MQ information is available.
						JmsExceptionDetail jed = (JmsExceptionDetail) je1;
						System.out.println("JMS Explanation: " + jed.getExplanation());
						System.out.println("JMS Explanation: " + jed.getUserAction());
					}
				} else if (throwable instanceof MQException) {
					MQException mqe = (MQException) throwable;
					System.out.println("WMQ Completion code: " + mqe.getCompCode());
					System.out.println("WMQ Reason code: " + mqe.getReason());
				} else if (throwable instanceof JmqiException) {
					JmqiException jmqie = (JmqiException) throwable;
					System.out.println("WMQ Log Message: " + jmqie.getWmqLogMessage());
					System.out.println("WMQ Explanation: " + jmqie.getWmqMsgExplanation());
					System.out.println("WMQ Msg Summary: " + jmqie.getWmqMsgSummary());
					System.out.println("WMQ Msg User Response: " + jmqie.getWmqMsgUserResponse());
					System.out.println("WMQ Msg Severity: " + jmqie.getWmqMsgSeverity());
				} else {
					System.out.println("Exception : " + throwable.toString());
				}

				throwable = throwable.getCause();
				if (throwable != null) {
					throwable.printStackTrace();
				}
			}
		} finally {		
			if (consumer != null) {
				try {
					consumer.close();
				} catch (JMSException jmsex) { 
					System.out.println("Consumer could not be closed.");
					System.out.println("Exception : " + jmsex.toString());
				}
			}
		}
	}

	/**
	 * Works like the queue reader, but reads from a durable subscription on the topic and saves
	 * into TopicMessages. Under JMS, a durable subscription keeps messages published while no
	 * subscriber is active, so a later run can still pick them up.
	 */
	public static void TopicGetMessages(){
		TopicSubscriber subscriber = null;
		try {

			System.out.println("Creating Topic Object...");

			Topic topic = session.createTopic(strMqTopicName);

			System.out.println("Creating Subscriber...");

			subscriber = session.createDurableSubscriber(topic, strTopicSubscriptionName);
			System.out.println("Starting Connection...");

			// The connection may already be started by the queue reader. Under JMS, calling start
			// on a started connection is ignored.
			connection.start();

			directory = new File(strTMessageFilePath);
			if(!directory.exists()){
				directory.mkdir();
			}

			int i=1;
			int iFileNumber=1;
			while(i<=iNumberOfMsgsToRead){				
				System.out.println("Reading Message... : " + i);
				Message receivedMessage = subscriber.receive(150);
				TextMessage textMessage = (TextMessage) receivedMessage;

				if (receivedMessage != null) {
					while(new File(directory, iFileNumber + ".xml").exists()) iFileNumber++;
					saveMessageToFile(directory.getName() + "/" + iFileNumber + ".xml",textMessage.getText());
					receivedMessage.acknowledge();
					System.out.println("Saved Message : " + i);
					i++;
				}
				else {
					// There are no more messages available
					System.out.println("No more messages...");
					break;
				}
			}

			System.out.println("Total Topic Messages read : " + (i-1));

		} catch (Throwable ex) {
			Throwable throwable = ex;
			while (throwable != null) {
				if (throwable instanceof JMSException) {
					JMSException je1 = (JMSException) throwable;
					System.out.println("JMS Error code: " + je1.getErrorCode());

					if (throwable instanceof JmsExceptionDetail) { // Additional WebSphere MQ information is available.
						JmsExceptionDetail jed = (JmsExceptionDetail) je1;
						System.out.println("JMS Explanation: " + jed.getExplanation());
						System.out.println("JMS Explanation: " + jed.getUserAction());
					}
				} else if (throwable instanceof MQException) {
					MQException mqe = (MQException) throwable;
					System.out.println("WMQ Completion code: " + mqe.getCompCode());
					System.out.println("WMQ Reason code: " + mqe.getReason());
				} else if (throwable instanceof JmqiException) {
					JmqiException jmqie = (JmqiException) throwable;
					System.out.println("WMQ Log Message: " + jmqie.getWmqLogMessage());
					System.out.println("WMQ Explanation: " + jmqie.getWmqMsgExplanation());
					System.out.println("WMQ Msg Summary: " + jmqie.getWmqMsgSummary());
					System.out.println("WMQ Msg User Response: " + jmqie.getWmqMsgUserResponse());
					System.out.println("WMQ Msg Severity: " + jmqie.getWmqMsgSeverity());
				} else {
					System.out.println("Exception : " + throwable.toString());
				}

				throwable = throwable.getCause();
				if (throwable != null) {
					throwable.printStackTrace();
				}
			}
		} finally {
			if (subscriber != null) {
				try {
					subscriber.close();
				} catch (JMSException jmsex) { 
					System.out.println("Receiver could not be closed.");
					System.out.println("Exception : " + jmsex.toString());
				}
			}
		}
	}

	/**
	 * Creates the file if it is missing, then FileWriter truncates it and writes the text in the
	 * platform default charset. try-with-resources closes the writer even when write fails, and
	 * any IOException goes back to the calling reader's catch block, so that message is not
	 * acknowledged.
	 */
	public static void saveMessageToFile(String canonicalFilename, String text) throws IOException {
		final File file = new File(canonicalFilename);
		if (!file.exists()) file.createNewFile();
		try (final BufferedWriter out = new BufferedWriter(new FileWriter(file))) {
			out.write(text);
		}
	}

}
