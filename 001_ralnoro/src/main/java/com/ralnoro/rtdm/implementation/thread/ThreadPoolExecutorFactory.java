package com.ralnoro.rtdm.implementation.thread;

import com.ralnoro.analytics.ph.RTDMException;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Factory class used to create new thread pool executors.
 */
public class ThreadPoolExecutorFactory
{
    /** Logger. */
    private final static Logger _logger = LogManager.getLogger(ThreadPoolExecutorFactory.class);
    
    /* Name for the thread pool.  */
    private final String _name;

    /** Core pool size.  Default = 0. */
    private int _corePoolSize = 0;

    /** Maximum number of threads.  Default = Integer.MAX_VALUE. */
    private int _maxThreads = Integer.MAX_VALUE;

    /** Keep alive time. Default = 60 seconds. */
    private long _keepAliveTime = 60;

    /** Keep alive time unit. Default = SECONDS. */
    private TimeUnit _keepAliveTimeUnit = TimeUnit.SECONDS;

    /** Rejection policy. */ 
    private RejectedExecutionHandler _rejectionPolicy = new ThreadPoolExecutor.AbortPolicy();
    
    /** Queue capacity.  Default = 0. */
    private int _queueCapacity = 0;

    /** Pre-start core threads. Default = false. */  
    private boolean _preStartCoreThreads = false;

    /**
     * Default constructor. 
     * 
     * @param name name of thread pool
     */
    public ThreadPoolExecutorFactory(String name)
    {
        _name = name;
    }

    /**
     * Thread factory. 
     */
    static class SASDSThreadFactory implements ThreadFactory
    {
        static final AtomicInteger poolNumber = new AtomicInteger(1);
        final ThreadGroup group;
        final AtomicInteger threadNumber = new AtomicInteger(1);
        final String namePrefix;

        SASDSThreadFactory(String name)
        {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // The pool number is static and shared by all factories, so names stay distinct across
            // executors, e.g. "x-pool-3-thread-1".
            namePrefix = name + "-pool-" + poolNumber.getAndIncrement() + "-thread-";
        }
        @Override
        public Thread newThread(Runnable r)
        {
            // Stack size 0 leaves the stack size to the JVM. New threads inherit daemon status and
            // priority from the creating thread, so both are reset below; non-daemon threads keep
            // the JVM alive until the executor is shut down.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(),0);
            if (t.isDaemon())
            {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY)
            {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            if (_logger.isTraceEnabled())
            {
                _logger.trace("Created thread " + t.getName());
            }
            return t;
        }
    }
    
    /**
     * Maps the stored capacity onto a queue type: 0 gives a SynchronousQueue, so each task must be
     * handed straight to a thread, and Integer.MAX_VALUE gives an unbounded LinkedBlockingQueue.
     * Any other value must be positive, since ArrayBlockingQueue throws IllegalArgumentException
     * for capacity below 1; setQueueCapacity keeps negatives out.
     */
    private BlockingQueue<Runnable> createQueue()
    {
        if (_queueCapacity == 0)
        {
            //Rendezvous style queue
            return new SynchronousQueue<Runnable>();
        }
        else if (_queueCapacity == Integer.MAX_VALUE)
        {
            //Unbounded queue
            return new LinkedBlockingQueue<Runnable>();
        }
        else
        {
            // Bounded queue
            return new ArrayBlockingQueue<Runnable>(_queueCapacity);
        }
        
    }
    
    /**
     * Create a new instance of a thread pool executor
     * 
     * @return ThreadPoolExecutor The thread pool executor.
     * @throws RTDMException If there is a problem when creating the thread pool executor.
     */
    public ThreadPoolExecutor createInstance() throws RTDMException
    {
        // toString is built even when debug logging is off.
        _logger.debug("Creating thread pool executor:" + toString());
        
        // ThreadPoolExecutor throws IllegalArgumentException if core size is negative, max threads
        // is below core size, or keep-alive is negative, so setters alone do not make every
        // combination valid. A new thread factory is built per call, so each executor gets its own
        // pool number in thread names.
        ThreadPoolExecutor retVal = new ThreadPoolExecutor(_corePoolSize, 
            _maxThreads, 
            _keepAliveTime, 
            _keepAliveTimeUnit,
            createQueue(),
            new SASDSThreadFactory(_name),
            _rejectionPolicy);
        
        //Pre-start thread pool if configured and we have core threads configured
        if ((_corePoolSize > 0) && _preStartCoreThreads)
        {
            retVal.prestartAllCoreThreads();
        }
        
        return retVal; 

    }
    
    /**
     * Retrieve minimum number of threads in the pool.
     * 
     * @return Returns the corePoolSize.
     */
    public int getCorePoolSize()
    {
        return _corePoolSize;
    }

    /**
     * Set minimum number of threads in pool.
     * 
     * @param corePoolSize The corePoolSize to set.
     */
    public void setCorePoolSize(int corePoolSize)
    {
        _corePoolSize = corePoolSize;
    }

    /**
     * Retrieve maximum number of threads in pool.
     * 
     * @return Returns the maxPoolSize.
     */
    public int getMaxThreads()
    {
        return _maxThreads;
    }

    /**
     * Set maximum number of threads in pool. Values < 1 will set max size to Integer.MAX_VALUE.
     * 
     * @param maxThreads The maxThreads to set.
     */
    public void setMaxThreads(int maxThreads)
    {
    	// Values below 1 mean no limit, because ThreadPoolExecutor rejects a maximum below 1.
    	if(maxThreads < 1)
    	{
    		_maxThreads = Integer.MAX_VALUE;
    	}
    	else
    	{
    		_maxThreads = maxThreads;
    	}
    }

    /**
     * Retrieve time to keep an idle thread alive.
     * 
     * @return Returns the keepAliveTime.
     */
    public long getKeepAliveTime()
    {
        return _keepAliveTime;
    }

    /**
     * Set the time to keep an idle thread alive. If value is < 0, sets time to Integer.MAX_VALUE;
     * 
     * @param keepAliveTime The keepAliveTime to set.
     */
    public void setKeepAliveTime(long keepAliveTime)
    {
    	// Negative values mean effectively forever; ThreadPoolExecutor rejects a negative
    	// keep-alive.
    	if(keepAliveTime < 0)
    	{
    		_keepAliveTime = Integer.MAX_VALUE;
    	}
    	else
    	{
    		_keepAliveTime = keepAliveTime;
    	}
    }

    /**
     * Retrieves the time unit for how long to keep an idle thread alive.
     * 
     * @return Returns the keepAliveTimeUnit.
     */
    public TimeUnit getKeepAliveTimeUnit()
    {
        return _keepAliveTimeUnit;
    }

    /**
     * Set the time unit for how long to keep an idle thread alive.
     * 
     * @param keepAliveTimeUnit The keepAliveTimeUnit to set.
     */
    public void setKeepAliveTimeUnit(TimeUnit keepAliveTimeUnit)
    {
        _keepAliveTimeUnit = keepAliveTimeUnit;
    }

    /**
     * Retrieves the handler for tasks that cannot be executed by the thread pool.
     * 
     * @return Returns the rejectionPolicy.
     */
    public RejectedExecutionHandler getRejectionPolicy()
    {
        return _rejectionPolicy;
    }

    /**
     * Set the handler for tasks that cannot be executed by the thread pool.
     * 
     * @param rejectionPolicy The rejectionPolicy to set.
     */
    public void setRejectionPolicy(RejectedExecutionHandler rejectionPolicy)
    {
        _rejectionPolicy = rejectionPolicy;
    }

    /**
     * Retrieves the capacity of the task queue to use.
     * 
     * @return Returns the queueCapacity.
     */
    public int getQueueCapacity()
    {
        return _queueCapacity;
    }

    /**
     * Set the capacity of the task queue to use. A value of 0 will use a rendezvous queue.
     * A value < 0 will use an unbounded queue. A value > 0 will use a bounded queue with a maximum
     * capacity of queueCapacity.
     * 
     * @param queueCapacity The queueCapacity to set.
     */
    public void setQueueCapacity(int queueCapacity)
    {
    	// Any negative value is stored as Integer.MAX_VALUE, which createQueue treats as the
    	// unbounded case.
    	if(queueCapacity < 0)
    	{
    		_queueCapacity = Integer.MAX_VALUE;
    	}
    	else
    	{
    		_queueCapacity = queueCapacity;
    	}
    }

    /**
     * Returns indicator whether to pre-start core threads.
     * 
     * @return Returns the preStartCoreThreads indicator.
     */
    public boolean isPreStartCoreThreads()
    {
        return _preStartCoreThreads;
    }

    /**
     * Sets whether to pre-start core threads.
     * 
     * @param preStartCoreThreads The value for preStartCoreThreads.
     */
    public void setPreStartCoreThreads(boolean preStartCoreThreads)
    {
        _preStartCoreThreads = preStartCoreThreads;
    }

    @Override
    public String toString()
    {
        StringBuffer retVal = new StringBuffer();
        
        retVal.append(_name);
        retVal.append("\nCore pool size: " + _corePoolSize);
        retVal.append("\nMax threads: " + _maxThreads);
        // Throws NullPointerException if the time unit or rejection policy was set to null.
        retVal.append("\nKeep alive time: " + _keepAliveTime + " " + _keepAliveTimeUnit.name());
        retVal.append("\nRejection Policy: " + _rejectionPolicy.getClass().getSimpleName());
        retVal.append("\nQueue capacity: " + _queueCapacity);
        retVal.append("\nPre start core threads: " + _preStartCoreThreads);
        
        return retVal.toString();
    }
}
