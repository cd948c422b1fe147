package sap.b1workflow.engine.bpmn.runtime.job;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import sap.b1.log.LogHelper;
import sap.b1workflow.engine.command.context.CommandExecutor;
import sap.b1workflow.engine.entity.bpmn.JobEntity;
import sap.b1workflow.engine.thread.JobFetcherThread;

/**
 * Job executor for one company. It owns one JobFetcherThread and a thread pool that runs jobs
 * through the command executor. start, stop and executeJob are synchronized.
 */
public final class JobExecutor {
  protected boolean isActive = false;
  private boolean isAutoActivate = true;
  
  protected String companyName;
  protected ThreadPoolExecutor threadPoolExecutor;
  protected BlockingQueue<Runnable> threadPoolQueue;

  protected CommandExecutor commandExecutor;
  private JobFetcherThread jobFetcherThread = null;

  public JobExecutor(String companyName) {
    this.companyName = companyName;
  }

  public String getName() {
    return companyName;
  }

  public boolean isAutoActivate() {
    return isAutoActivate;
  }

  public void setAutoActivate(boolean isAutoActivate) {
    this.isAutoActivate = isAutoActivate;
  }

  public CommandExecutor getCommandExecutor() {
    return commandExecutor;
  }

  public void setCommandExecutor(CommandExecutor commandExecutor) {
    this.commandExecutor = commandExecutor;
  }


  /**
   * A second start while active only logs a message. The fetcher thread, queue and pool are
   * created only when still null, so values set before start are kept.
   */
  public synchronized void start() {
    if (isActive) {
      LogHelper.getInstance().logInfo(JobExecutor.class, "start", "Ignoring duplicate JobExecutor start invocation");

      return;
    }

    isActive = true;

    // Create the thread which will continuously poll the database
    // for available jobs
    if (jobFetcherThread == null) {
      jobFetcherThread = new JobFetcherThread(this, companyName);
      jobFetcherThread.setSchemaName(companyName);
    }

    // Potentially adjust threadpool settings
    if (threadPoolQueue == null) {
      // By default, an ArrayBlockingQueue with max capacity of 10 is used
      threadPoolQueue = new ArrayBlockingQueue<Runnable>(10);
    }

    if (threadPoolExecutor == null) {
      // The pool keeps 10 core threads. Once the queue holds 10 tasks, it grows to at most 20000
      // threads. Extra idle threads end after 1000 ms. With the pool and queue both full, execute
      // throws RejectedExecutionException.
      threadPoolExecutor = new ThreadPoolExecutor(10, 20000, 1000, TimeUnit.MILLISECONDS, threadPoolQueue);
    }

    LogHelper.getInstance().logInfo(JobExecutor.class, "start", "JobExecutor is starting the JobFetcherThread");
    jobFetcherThread.start();
  }

  /**
   * shutdown lets jobs already submitted finish and rejects new ones. The fetcher thread, pool and
   * queue references are then dropped and the executor is inactive, so a later start makes them
   * anew.
   */
  public synchronized void stop() {
    LogHelper.getInstance().logInfo(JobExecutor.class, "stop", "Stopping job executor %s" , companyName);
    if (!isActive) {
      LogHelper.getInstance().logInfo(JobExecutor.class, "stop", "Job executor %s is not active, no need to stop", companyName);
      return;
    }
    isActive = false;
    
    if (null != jobFetcherThread) {
      LogHelper.getInstance().logInfo(JobExecutor.class, "stop", "Shutting down Job executor  %s's job fetcher thread", companyName);
      jobFetcherThread.shutMeDown();
      jobFetcherThread = null;
    }
    if (null != threadPoolExecutor) {
      LogHelper.getInstance().logInfo(JobExecutor.class, "stop", "Shutting down Job executor %s's threadPoolExecutor", companyName);
      threadPoolExecutor.shutdown();
      threadPoolExecutor = null;
      threadPoolQueue = null;
    }
    LogHelper.getInstance().logInfo(JobExecutor.class, "stop", "Job executor %s shutted", companyName);
  }

  /**
   * Before start and after stop threadPoolExecutor is null; the job is then rejected, as a full
   * pool rejects it.
   */
  public synchronized void executeJob(String jobId) {
    if (null == threadPoolExecutor) {
      throw new RejectedExecutionException("Job executor " + companyName + " is stopped");
    }
    threadPoolExecutor.execute(new RunnableJob(commandExecutor, companyName, jobId));
  }
  public synchronized void executeJob(JobEntity job) {
    if (null == threadPoolExecutor) {
      throw new RejectedExecutionException("Job executor " + companyName + " is stopped");
    }
    threadPoolExecutor.execute(new RunnableJob(commandExecutor, companyName, job));
  }
  
}
