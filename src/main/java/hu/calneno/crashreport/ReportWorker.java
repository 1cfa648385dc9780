/*
 * Sends the reporter's pending reports one by one on a background thread and clears the reporter's
 * thread field when none are left or a send throws.
 */
package hu.calneno.crashreport;

class ReportWorker implements Runnable
{
	final CrashReporter reporter;
	
	ReportWorker(CrashReporter reporter)
	{
		this.reporter = reporter;
	}
	
	@Override
	public void run()
	{
		try {
			while (reporter.thread != null)
			{
				while (reporter.pending.size() > 0)
					reporter.sendReport((String) reporter.pending.remove(0));
				// nothing pending: end here; the next queued report starts a new worker
				synchronized (reporter)
				{
					// Rechecked under the lock that queueReport holds while adding, so the
					// decision to stop sees every report added before it.
					if (reporter.pending.size() == 0)
						reporter.stopWorker();
				}
			}
		} catch (Exception e) {
		} finally {
			reporter.stopWorker();
		}
	}
}
