package app.core;

/**
 * A job scheduled with a priority and task, then started or cancelled.
 */
public interface ScheduledJob {
	void schedule(JobPriority priority, JobTask jobTask);
	void cancel();

	int getPriority();
	void start();

	Class getJobClass();
}
