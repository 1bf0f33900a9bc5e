package com.belviren.client.contacts;

import android.content.Context;

import com.belviren.client.mru.MRU;

import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 
 * This class manages all co-ordination between the caller which is expected to
 * instantiate the current class and its callback, and the ContactSortRequest
 * instances which do the actual work of fetching and scoring the contacts.
 */

public class ContactRequestManager {

    /**
     * Use an ArrayBlockingQueue as the work queue for the ThreadPoolExecutor,
     * that way it will be a queue with a bounded size limit.
     */
    private ArrayBlockingQueue<Runnable> workQueue;

    /**
     * An ID used to identify each sort request
     */
    private volatile int requestID = 0;

    /**
     * Use a ThreadPool with a single worker thread
     */
    private ThreadPoolExecutor tpe = null;

    private boolean runSynchronously = false;

    /**
     * The ContactSortRequest which is the latest added request to the
     * ThreadPool
     */
    private ContactSortRequest curRequest = null;

    /**
     * The ContactSortRequest which has been just created using one of the
     * create... methods of this class
     */
    private ContactSortRequest newlyCreatedRequest;

    /**
     * The callback to this ContactRequestManager instance to inform of the
     * completion of searching the phone.
     */
    private AsyncContactSorterCallback callback;

    public ContactRequestManager(AsyncContactSorterCallback callback) {
        this.callback = callback;
    }

    /**
     * Requests created after this call report to the given callback.
     */
    synchronized void setCallback(AsyncContactSorterCallback callback) {
        this.callback = callback;
    }

    /**
     * Create a sort request.
     * 
     * @param contacts
     *            The contacts to be sorted
     * @param spokenName
     *            The name spoken by the user for the search
     * @param mru
     *            The most recently used data
     * @return ID of the sort request created
     */
    synchronized int createNewSortRequest(
            Vector<ContactMatch> contacts, String spokenName,
            ContactType type, int[] request_params, MRU mru) {
        // Cancels any running request and discards the pool, so results from an earlier search are
        // never read back after a new request is created; start() builds a fresh pool.
        stop();

        newlyCreatedRequest = new ContactSortRequest(contacts, spokenName,
                10.0f, type, request_params, mru, ++requestID, callback);
        return requestID;
    }

    /**
     * Create a fetch and sort request.
     * 
     * @param spokenName
     *            The name spoken by the user for the search
     * @param request_params
     *            params
     * @param mru
     *            The most recently used data
     * @return ID of the sort request created
     */
    synchronized int createNewFetchAndSortRequest(Context context,
            ContactType type, String spokenName, int[] request_params, MRU mru) {
        stop();

        newlyCreatedRequest = new ContactFetchAndSortRequest(context, type,
                spokenName, 10.0f, request_params, mru, ++requestID, callback);
        return requestID;
    }

    public synchronized ContactMatch scoreContacts(boolean shouldStartByGroups) {
        // Requires a prior create call. Scoring runs on the caller's thread and ignores whether
        // start() was called.
        return newlyCreatedRequest.scoreContacts(shouldStartByGroups);
    }

    /**
     * This is where the distribution of jobs begins
     */
    public synchronized void start() {
        if (newlyCreatedRequest == null) {
            throw new RuntimeException(
                    "calling start without having created a ContactSortRequest");
        }
        if (runSynchronously) {
            // Runs on the caller's thread while holding this lock. curRequest is assigned only
            // after the run returns, so isRunning() does not see it mid-run.
            newlyCreatedRequest.run();
            curRequest = newlyCreatedRequest;
        } else {
            if (tpe == null) {
                // create a bounded capacity queue of size 3 for requests
                // waiting while the single worker thread is busy.
                workQueue = new ArrayBlockingQueue<Runnable>(3);
                // One worker with at most three queued tasks. A task submitted while the queue is
                // full is rejected by the executor's default policy.
                tpe = new ThreadPoolExecutor(1, // core size
                        1, // Worker Thread thread count
                        15, // keep alive time
                        TimeUnit.SECONDS, workQueue);
                tpe.allowCoreThreadTimeOut(true);
            }

            // Called again without a new create, start() stops the previous run before
            // resubmitting.
            if (curRequest != null) {
                curRequest.stopRunning();
            }
            // Drops queued requests that have not started, so only the newest one runs.
            workQueue.clear();
            tpe.purge();
            curRequest = newlyCreatedRequest;
            tpe.execute(newlyCreatedRequest);
        }
    }

    /**
     * Determine whether a sort is going on currently.
     * 
     * @return true if the ContactRequestManager is busy sorting contacts,
     *         false otherwise.
     */
    public synchronized boolean isRunning() {
        return (curRequest != null) && !curRequest.isDone();
    }

    /**
     * Ask this instance of ContactRequestManager to stop the current work
     */
    public synchronized void stop() {
        if (curRequest != null) {
            curRequest.stopRunning();
            curRequest = null;
        }
        if (tpe != null) {
            // Interrupts the worker and drops queued tasks. The pool cannot be reused, hence the
            // reset to null.
            tpe.shutdownNow();
            tpe = null;
        }
        if (workQueue != null) {
            workQueue = null;
        }
    }

    /**
     * One of the public methods used to fetch the results of a contact search
     * operation
     * 
     * @return The best contact match chosen
     */
    public synchronized ContactMatch getBestContact() {
        // Null when nothing was started or after stop().
        return (curRequest != null) ? curRequest.getBestContact() : null;
    }

    /**
     * One of the public methods used to fetch the results of a contact search
     * operation
     * 
     * @return The sorted contacts vector
     */
    public synchronized Vector<ContactMatch> getSortedContacts() {
        return (curRequest != null) ? curRequest.getSortedContacts() : null;
    }

    public boolean isSynchronous() {
        return runSynchronously;
    }

    public synchronized void setRunSynchronously(boolean b) {
        runSynchronously = b;
        // Leaves curRequest in place, so earlier results stay readable.
        if (runSynchronously) {
            if (tpe != null) {
                tpe.shutdownNow();
                tpe = null;
            }
            if (workQueue != null) {
                workQueue = null;
            }
        }
    }

}
