/*
 * Runs ReadMQMessages.main end to end against a broker that is started once for the whole class on
 * a free port, and checks both its captured console output and the XML files it writes under
 * QueueMessages and TopicMessages. Each test sends messages through queueManager, runs the reader
 * with a message limit, then compares file contents and the printed totals. Folders are cleared
 * before every test, but not between the runs inside one test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.jms.Connection;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ReadMQMessagesTest {

	static int iPORT;
	static StandInQueueManager queueManager;

	@BeforeAll
	static void startQueueManager() throws Exception {
		iPORT = freePort();
		queueManager = new StandInQueueManager(iPORT, "QM1");
	}

	@AfterAll
	static void stopQueueManager() throws Exception {
		queueManager.stop();
	}

	@BeforeEach
	void deleteMessageFolders() {
		// A directory can only be deleted once it is empty, so its files go first; this clears one
		// level only.
		for (String folder : new String[] { "QueueMessages", "TopicMessages" }) {
			File[] files = new File(folder).listFiles();
			if (files != null) {
				for (File file : files) file.delete();
			}
			new File(folder).delete();
		}
	}

	/**
	 * Port 0 makes the OS pick an unused port, and the socket closes before returning so the port
	 * is free to bind.
	 */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * The ten positional arguments are host, port, channel, queue manager, user, password, queue,
	 * message limit, topic and subscription.
	 */
	static String run(int port, String queue, int n, String topic, String subscription) {
		return run("localhost", "" + port, "CH1", "QM1", "user", "pass", queue, "" + n, topic, subscription);
	}

	/**
	 * Output is restored in finally even if main throws, and is then echoed so it still shows in
	 * the test log.
	 */
	static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ReadMQMessages.main(args);
		} finally {
			System.setOut(out);
		}
		System.out.print(printed);
		return printed.toString();
	}

	static String read(String path) throws IOException {
		return Files.readString(Path.of(path));
	}

	@Test
	void argumentCheck() {
		// With nine arguments (no subscription), the reader must refuse before it creates either
		// folder.
		String printed = run("localhost", "" + iPORT, "CH1", "QM1", "user", "pass", "Q0", "1", "T0");
		assertTrue(printed.contains("Please provide all parameters"));
		assertFalse(new File("QueueMessages").exists());
		assertFalse(new File("TopicMessages").exists());
	}

	@Test
	void queueRead() throws Exception {
		for (String text : new String[] { "<m>1</m>", "<m>2</m>", "<m>3</m>" }) queueManager.send("queue", "Q1", text);
		String printed = run(iPORT, "Q1", 2, "T1", "S1");
		assertEquals("<m>1</m>", read("QueueMessages/1.xml"));
		assertEquals("<m>2</m>", read("QueueMessages/2.xml"));
		assertTrue(printed.contains("Total Queue Messages read : 2"));

		// One message is left and the limit is 5, so this run reads one and then runs out; the
		// test expects it in 3.xml with 1.xml untouched, so numbering continues past existing
		// files.
		printed = run(iPORT, "Q1", 5, "T1", "S1");
		assertEquals("<m>1</m>", read("QueueMessages/1.xml"));
		assertEquals("<m>3</m>", read("QueueMessages/3.xml"));
		assertTrue(printed.contains("No more messages..."));
		assertTrue(printed.contains("Total Queue Messages read : 1"));
	}

	@Test
	void nonTextQueueMessageStaysOnQueue() throws Exception {
		// create=false joins the in-JVM broker named QM1 rather than starting a new one.
		Connection connection = new ActiveMQConnectionFactory("vm://QM1?create=false").createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Queue queue = session.createQueue("Q4");
			session.createProducer(queue).send(session.createBytesMessage());
			String printed = run(iPORT, "Q4", 5, "T4", "S4");
			assertTrue(printed.contains("Exception : java.lang.ClassCastException"));
			// A JMS connection delivers nothing until started; a received message proves the
			// failed read did not consume it.
			connection.start();
			assertNotNull(session.createConsumer(queue).receive(1000));
		} finally {
			connection.close();
		}
	}

	@Test
	void durableTopicRead() throws Exception {
		// This first run creates durable subscription S2, so the two messages published afterwards
		// are kept for the second run.
		run(iPORT, "Q2", 5, "T2", "S2");
		queueManager.send("topic", "T2", "<t>1</t>");
		queueManager.send("topic", "T2", "<t>2</t>");
		String printed = run(iPORT, "Q2", 5, "T2", "S2");
		assertEquals("<t>1</t>", read("TopicMessages/1.xml"));
		assertEquals("<t>2</t>", read("TopicMessages/2.xml"));
		assertTrue(printed.contains("Total Topic Messages read : 2"));
	}

	@Test
	void errorReport() throws Exception {
		// Nothing listens on a fresh free port, so connecting fails.
		String printed = run(freePort(), "Q3", 5, "T3", "S3");
		assertTrue(printed.contains("JMS Error code:"));
		assertTrue(printed.contains("Exception : java.net.ConnectException"));
		assertFalse(new File("QueueMessages").exists());
		assertFalse(new File("TopicMessages").exists());
	}
}
