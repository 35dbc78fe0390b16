// Stand-in for the IBM MQ client, not part of the program: only what the error report calls (see README).
package com.ibm.mq;

public abstract class MQException extends Exception {

	public abstract int getCompCode();

	public abstract int getReason();
}
