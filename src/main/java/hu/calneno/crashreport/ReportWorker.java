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
				while (reporter.pending.size() > 0)
					reporter.sendReport((String) reporter.pending.remove(0));
		} catch (Exception e) {
		} finally {
			reporter.stopWorker();
		}
	}
}
