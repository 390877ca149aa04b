package com.privirex.app.protocol.share;

/**
 * One row of a share campaign's ranking: the sharer's account and name, how many people the share
 * brought in, and the bonus (-1 when none is shown).
 */
public class ShareRankEntry {
	public final String account;
	public final String name;
	public final int count;
	public final double bonus;

	public ShareRankEntry( String account, String name, int count, double bonus ) {
		this.account = account;
		this.name = name;
		this.count = count;
		this.bonus = bonus;
	}
}
