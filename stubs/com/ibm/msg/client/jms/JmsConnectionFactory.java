// Stand-in for the IBM MQ client, not part of the program: connects to an ActiveMQ broker (see README).
package com.ibm.msg.client.jms;

import com.ibm.mq.jms.MQQueue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

public class JmsConnectionFactory {

	private final Map<String, Object> properties = new HashMap<>();

	public void setStringProperty(String name, String value) {
		properties.put(name, value);
	}

	public void setIntProperty(String name, int value) {
		properties.put(name, value);
	}

	public Connection createConnection(String userName, String password) throws JMSException {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(userName, password,
				"tcp://" + properties.get("XMSC_WMQ_HOST_NAME") + ":" + properties.get("XMSC_WMQ_PORT"));
		factory.setClientID((String) properties.get("XMSC_CLIENT_ID"));
		return wrap(Connection.class, factory.createConnection());
	}

	// Sessions of the returned connection give an MQQueue for "queue:///NAME"; all else goes to ActiveMQ.
	private static <T> T wrap(Class<T> type, Object target) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (type == Session.class && method.getName().equals("createQueue")) {
				return new MQQueue(((String) args[0]).replaceFirst("^queue:///", ""));
			}
			try {
				Object result = method.invoke(target, args);
				return method.getName().equals("createSession") ? wrap(Session.class, result) : result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
	}
}
