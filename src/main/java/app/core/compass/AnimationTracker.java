/*
 * Process-wide shared state for the compass: a count that CompassUpdateTask raises by the
 * rotations it starts, and a lock held while the count is checked and raised.
 */
package app.core.compass;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Counts the image rotations that are running. The compass update task starts new rotations only
 * while the count is zero; every finished rotation takes one off.
 */
public class AnimationTracker {
	public static final AtomicInteger activeCount = new AtomicInteger(0);
	/** Held by the update task while it checks the count and adds the rotations it starts. */
	public static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public static int getActiveCount() {
		return activeCount.get();
	}
}
