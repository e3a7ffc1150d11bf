/*
 * Holds one message as mutable properties: the sender's name and bus address, the creation, send
 * and receive times, the addressee, the receiver, priority, type, subject and a Serializable
 * payload. Each getter returns what its setter stored. MessageOffice.send overwrites sender,
 * fromAddress and sendTime before delivery, so any values a caller set in those fields do not
 * survive sending.
 */
package com.sylelix.message;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息的一般实现
 */
public class GenericMessage implements Message {
	private String from;
	/**
	 * Replaced on send by this member's bus address. On receipt, MessageOffice.handleNotification
	 * resets its local flag for the receiving member.
	 */
	private Address fromAddress;
	private String sender;
	private Date createTime;
	private Date sendTime;
	/**
	 * MessageOffice.send compares this with from: when they are equal and not null, the message is
	 * delivered on this member only.
	 */
	private String to;
	private Date recvTime;
	private String receiver;
	private int priority;
	private int type;
	private String subject;
	/**
	 * Must be Serializable because MessageOffice sends the whole message as a bus notification.
	 */
	private Serializable data;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public Address getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(Address address) {
		this.fromAddress = address;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date time) {
		this.sendTime = time;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public Date getRecvTime() {
		return recvTime;
	}

	public void setRecvTime(Date recvTime) {
		this.recvTime = recvTime;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public int getPriority() {
		return priority;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Serializable getData() {
		return data;
	}

	public void setData(Serializable data) {
		this.data = data;
	}
}
