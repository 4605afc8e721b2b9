/*
 * Runs registered TimerJob callbacks on a shared 500 ms tick: the constructor schedules this task
 * on its own Timer, and each run subtracts 500 from every job's remaining time. A job that reaches
 * zero is reloaded from interval and loses one repeat; when none are left it is removed before its
 * final callback. Jobs of type 1 then get their callback. All access to tasks goes through lock,
 * and run waits on the lock while the list is empty until addTask wakes it.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class TaskScheduler extends TimerTask {
	public Timer timer;
	public Object lock;
	public Vector tasks;
	
	public TaskScheduler() {
		this.lock = new Object();
		this.tasks = new Vector();
		this.timer = new Timer();
		try {
			this.timer.schedule(this, 500L, 500L);
		}
		catch (IllegalStateException ex) {}
	}
	
	/**
	 * Replaces any earlier job with the same id before appending.
	 */
	public final void addTask(final TimerJob job) {
		synchronized (this.lock) {
			for (int i = 0; i < this.tasks.size(); ++i) {
				if (((TimerJob)this.tasks.elementAt(i)).id == job.id) {
					this.tasks.removeElementAt(i);
					break;
				}
			}
			this.tasks.addElement(job);
			this.lock.notifyAll();
		}
	}
	
	public final void run() {
		synchronized (this.lock) {
			if (this.tasks.size() <= 0) {
				try {
					this.lock.wait();
				}
				catch (InterruptedException ex) {}
			}
			try {
				for (int i = 0; i < this.tasks.size(); ++i) {
					final TimerJob job = (TimerJob)this.tasks.elementAt(i);
					job.remaining -= 500;
					if (job.remaining <= 0) {
						job.remaining = job.interval;
						// jobs with this repeat count are never counted down
						if (job.repeatCount != -2147483647 && --job.repeatCount <= 0) {
							this.tasks.removeElementAt(i);
							--i;
						}
						switch (job.type) {
						case 1: {
							// a failing callback skips neither the later jobs nor their countdown
							try {
								job.callback.onTimer(job.id, job);
							}
							catch (Exception ex) {}
							break;
						}
						}
					}
				}
			}
			catch (Exception ex) {}
		}
	}
	
	public final void cancelTasksNamed(final String name) {
		if (name == null) {
			return;
		}
		synchronized (this.lock) {
			for (int i = 0; i < this.tasks.size(); ++i) {
				if (name.equals(((TimerJob)this.tasks.elementAt(i)).name)) {
					this.tasks.removeElementAt(i);
					--i;
				}
			}
		}
	}
}
