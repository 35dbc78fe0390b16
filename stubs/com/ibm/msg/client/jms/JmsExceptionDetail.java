// Stand-in for the IBM MQ client, not part of the program: only what the error report calls (see README).
package com.ibm.msg.client.jms;

public interface JmsExceptionDetail {

	String getExplanation();

	String getUserAction();
}
