package me.syrolor.hdb.object;

/**
 * A mutable count that anonymous runnables can share.
 */
public class Counter {

	private int count = 0;

	public void reset() {
		count = 0;
	}

	public int get() {
		return count;
	}

	public void add() {
		count++;
	}
}
