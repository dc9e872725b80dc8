/*
 * A scheduled job that posts a local notice synchronously, using its job id as the notice tag.
 */
package com.zenbevio.csharp;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Shows the local notice whose tag is the job id.
 */
public class AlarmService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        NoticeReceiver.showNotice(this, params.getJobId());
        // false tells the scheduler the work is already done, so no jobFinished call follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
