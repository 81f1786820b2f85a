/*
 * Stand-in for the host platform's scheduler: dispatch runs the job's task class at once, on the
 * calling thread, and returns the job id.
 */
package kd.bos.schedule.executor;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.schedule.api.JobInfo;

public class JobClient {
    public static String dispatch(JobInfo job) {
        AbstractTask task = (AbstractTask) TypesContainer.createInstance(job.getTaskClassname());
        task.execute(RequestContext.get(), job.getParams());
        return job.getId();
    }
}
