// Stand-in for the IBM MQ client, not part of the program: a queue of the ActiveMQ broker (see README).
package com.ibm.mq.jms;

import org.apache.activemq.command.ActiveMQQueue;

public class MQQueue extends ActiveMQQueue {

	public MQQueue(String queueName) {
		super(queueName);
	}
}
