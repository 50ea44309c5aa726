/*
 * Contract for a job that takes a priority, starts and can be cancelled.
 */
package app.core;

public interface ScheduledJob {
	void schedule(Priority priority, FetchCallback jobTask);
	void cancel();

	int getPriority();
	void start();

	Class getJobClass();
}
