// Stand-in for the IBM MQ client, not part of the program: hands the work on to ActiveMQ (see README).
package com.ibm.msg.client.jms;

public class JmsFactoryFactory {

	public static JmsFactoryFactory getInstance(String provider) {
		return new JmsFactoryFactory();
	}

	public JmsConnectionFactory createConnectionFactory() {
		return new JmsConnectionFactory();
	}
}
