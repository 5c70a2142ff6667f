/*
 * Runs each named task with at most one run at a time: trigger stores the newest runnable per name
 * in pending, and processQueue moves a name to running and schedules it on the shared Timer only
 * when that name is not running. A name leaves running after release, or after the task ends when
 * auto_release is set, then after its guard time; removal re-runs processQueue so a trigger that
 * came meanwhile starts.
 */
package com.fenrerix.common;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class OnceScheduler {
	 static Map<String, RunQ> running = new ConcurrentHashMap<String, RunQ>();
	 private static Map<String, RunQ> pending = new ConcurrentHashMap<String, RunQ>();
	 static Timer timer = new Timer(); 
	 
	 public static synchronized void trigger(String name, Runnable runnable, long guard_time, boolean auto_release) {
	   // A later trigger for the same name replaces an earlier pending one.
	   pending.put(name, new RunQ(name, runnable, guard_time, auto_release));
	   
	   if (!running.containsKey(name)) {
	    processQueue();
	   }
	  }
	 
	 public static synchronized void release(String name)
	  {
	    RunQ q;
	    if ((q = running.get(name)) != null) {
	      q.ended();
	    }
	  }

	  static synchronized void processQueue()
	  {
	    for (String name : pending.keySet())
	    {
	     
	      if (!running.containsKey(name))
	      {
	    	  RunQ q = pending.get(name);
	    	  
	          // trigger
	          running.put(name, q);
	          pending.remove(name);

	          timer.schedule(new TimerTask()
	          {
	            public void run() {
	              q.run();
	            }
	          }, 0L);
	      }
	    }
	  }
	 
	 static class RunQ
	  implements Runnable
	{
	  public Runnable runnable;
	  public String key;
	  public long guardTime;
	  public boolean autorel;

	  public RunQ(String key, Runnable run, long guard_time, boolean auto_release) {
	    this.runnable = run;
	    this.key = key;
	    this.guardTime = guard_time;
	    this.autorel = auto_release;
	  }

	  public void run() {
	    try {
	      this.runnable.run();
	    } catch (Throwable e) {
	      e.printStackTrace();
	    } finally {
	      if (this.autorel) ended(); 
	    }
	  }

	  public void ended()
	  {
	    long dt = this.guardTime;
	    // Zero guard time frees the name at once instead of via the timer.
	    if (dt == 0L) {
	      release();
	      return;
	    }

	    timer.schedule(new TimerTask()
	    {
	      public void run() {
	        OnceScheduler.RunQ.this.release();
	      }
	    }
	    , dt);
	  }

	  
	  final void release()
	  {
	   running.remove(this.key);
	    processQueue();
	  }
	}

}
