// Stand-in for the IBM MQ queue manager, not part of the program: an embedded ActiveMQ broker (see README).
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

public class StandInQueueManager {

	private final BrokerService broker = new BrokerService();
	private final Connection connection;
	private final Session session;

	public StandInQueueManager(int port, String queueManagerName) throws Exception {
		broker.setBrokerName(queueManagerName);
		// Messages live only in memory and are lost when the broker stops, whereas an IBM MQ queue
		// manager keeps persistent messages across a restart.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://localhost:" + port);
		broker.start();
		connection = new ActiveMQConnectionFactory("vm://" + queueManagerName + "?create=false").createConnection();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	// kind is "queue" (put) or "topic" (publish)
	public void send(String kind, String name, String text) throws JMSException {
		Destination destination = kind.equals("topic") ? session.createTopic(name) : session.createQueue(name);
		session.createProducer(destination).send(session.createTextMessage(text));
		System.out.println("Sent to " + kind + " " + name + " : " + text);
	}

	public void stop() throws Exception {
		connection.close();
		broker.stop();
	}

	public static void main(String[] args) throws Exception {
		StandInQueueManager queueManager = new StandInQueueManager(Integer.parseInt(args[0]), args[1]);
		System.out.println("Stand-in queue manager " + args[1] + " listening on localhost:" + args[0]);
		System.out.println("Enter lines: queue NAME TEXT | topic NAME TEXT (end of input stops it)");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] parts = line.trim().split(" ", 3);
			if (parts.length == 3 && (parts[0].equals("queue") || parts[0].equals("topic"))) {
				queueManager.send(parts[0], parts[1], parts[2]);
			} else {
				System.out.println("Ignored: " + line);
			}
		}
		queueManager.stop();
	}
}
