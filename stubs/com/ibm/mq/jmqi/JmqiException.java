// Stand-in for the IBM MQ client, not part of the program: only what the error report calls (see README).
package com.ibm.mq.jmqi;

public abstract class JmqiException extends Exception {

	public abstract String getWmqLogMessage();

	public abstract String getWmqMsgExplanation();

	public abstract String getWmqMsgSummary();

	public abstract String getWmqMsgUserResponse();

	public abstract int getWmqMsgSeverity();
}
