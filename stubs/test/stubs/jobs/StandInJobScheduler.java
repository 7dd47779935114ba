// Stand-in for Android's job scheduler as a JobIntentService uses it (a system service): see the class comment.
package stubs.jobs;

import android.app.JobSchedulerImpl;
import android.app.Notification;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for Android's job scheduler, as far as a JobIntentService uses it. Robolectric's keeps an
 * enqueued job but drops its work and never starts the job's service; this one starts it at once as
 * the system does: it creates the service, binds it, starts the job through the job engine the
 * service returns, and hands the work out when the engine asks for it. Everything else is
 * Robolectric's. Tests only; {@link #install} puts it in place of the application's job scheduler.
 */
public class StandInJobScheduler extends JobSchedulerImpl {
    private final Queue<JobWorkItem> work = new ConcurrentLinkedQueue<>();

    public static StandInJobScheduler install(Context context) {
        StandInJobScheduler scheduler = new StandInJobScheduler(context);
        ShadowContextImpl base = Shadow.extract(((ContextWrapper) context.getApplicationContext()).getBaseContext());
        base.setSystemService(Context.JOB_SCHEDULER_SERVICE, scheduler);
        return scheduler;
    }

    private StandInJobScheduler(Context context) {
        super(context, null);
    }

    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.add(item);
        try {
            Intent bind = new Intent().setComponent(job.getService());
            Service service = Robolectric.buildService(Class.forName(job.getService().getClassName())
                    .asSubclass(Service.class), bind).create().get();
            IJobService engine = IJobService.Stub.asInterface(service.onBind(bind));
            engine.startJob(new JobParameters(callback, null, job.getId(), job.getExtras(), null, null, 0,
                    false, false, false, null, null, null));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return RESULT_SUCCESS;
    }

    /** The system's side of a running job: the work to do, and the service's acknowledgements. */
    private final IJobCallback.Stub callback = new IJobCallback.Stub() {
        @Override public JobWorkItem dequeueWork(int jobId) { return work.poll(); }
        @Override public boolean completeWork(int jobId, int workId) { return true; }
        @Override public void acknowledgeStartMessage(int jobId, boolean ongoing) { }
        @Override public void acknowledgeStopMessage(int jobId, boolean reschedule) { }
        @Override public void jobFinished(int jobId, boolean reschedule) { }
        @Override public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) { }
        @Override public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) { }
        @Override public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
        @Override public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
        @Override public void setNotification(int jobId, int id, Notification n, int policy) { }
    };
}
