/*
 * Nests StatusEnum. Its numeric codes follow declaration order, from 0 for NONE to 4 for ERROR,
 * with no gaps.
 */
package com.renrovel.mobile_terminal_4.model.sentEtoll;

public class EtollSentRegistrationStatus {
/**
 * Registration states of a sent e-toll entry; value keeps the numeric code for each state.
 */
public enum StatusEnum {
	NONE(0),
	PENDING(1),
	REGISTERED(2),
	TIMEOUT(3),
	ERROR(4);

	private final int value;

	StatusEnum(int value) {
		this.value = value;
	}
}
}
